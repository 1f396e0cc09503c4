package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Tanker extends Enemy {

   private boolean attacking = false;


   public Tanker(Sprite moveSprite, Sprite dieSprite, Sprite shotSprite) {
      this.typeId = 5;
      this.anim = new Sprite(moveSprite);
      this.dieAnim = new Sprite(dieSprite);
      this.bulletAnim = new Sprite(shotSprite);
      this.range = 20;
   }

   public final int getAttackFrame() {
      return 3;
   }

   public final void onTouch() {
      if(!GameStage.getInstance().stage.getController().grabbing) {
         GameStage.getInstance().stage.getController().energy -= 30;
      }

   }

   public final void update() {
      if(!this.locked) {
         if(this.frames[this.frameIndex][0] != 2 && this.deathFrame <= 0) {
            this.drawingDeath = false;
         } else if(this.anim.getFrame() == 4) {
            this.drawingDeath = true;
         }

         if(this.drawingDeath) {
            this.placeHud();
         }
      }

   }

   protected final void setPlacement(int index, int finalX, int y, int initSpeed, int maxSpeed) {
      this.initCurve(this.getRange(), finalX, y - 30, 34L, initSpeed, maxSpeed);
   }

   protected final boolean drawFrame(Graphics g) {
      if(this.dieAnim.getFrame() == 0) {
         this.attacking = true;
         GameStage.getInstance().finishStage();
         this.dieAnim.setX((int)this.xs[this.getRange() - 1]);
         this.dieAnim.setY((int)(this.ys[this.ys.length - 1] + 0L));
         if(this.dieAnim.collidesWith(GameStage.getInstance().getHeroSprite())) {
            GameStage.getInstance().stage.getController().queueFlinch();
            if(!GameStage.getInstance().isInBanner()) {
               this.onTouch();
            }
         }
      }

      this.dieAnim.paint(g, this.dieAnim.getX() - GameStage.getInstance().stage.baseX, (int)this.ys[this.ys.length - 1]);
      this.dieAnim.nextFrame();
      if(this.dieAnim.getFrame() == this.dieAnim.getFrameCount() - 1) {
         this.attacking = false;
         return false;
      } else {
         return true;
      }
   }

   public final int getRange() {
      return 20;
   }

   protected final void drawBullets(Graphics g) {
      this.attacking = true;
      if(this.deathFrame > this.getRange() / 2) {
         this.bulletAnim.setAnimation(1);
      }

      super.drawBullets(g);
   }

   public final boolean isVisible() {
      return !this.drawingDeath && !this.attacking;
   }
}
