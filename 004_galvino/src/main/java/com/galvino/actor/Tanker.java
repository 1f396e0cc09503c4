/*
 * Defines a heavier enemy with the same lob-and-burst attack as Crawler, but with a 20-step curve
 * and one shot sprite whose animation turns to 1 past halfway. Its burst is drawn relative to the
 * stage's baseX. It starts shooting only on frame 4 of its move animation, and its landing does
 * not reset shotStep itself.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Tanker extends Enemy {

   private boolean attacking = false;


   public Tanker(Sprite moveSprite, Sprite burstSprite, Sprite shotSprite) {
      this.typeId = 5;
      this.anim = new Sprite(moveSprite);
      this.burstAnim = new Sprite(burstSprite);
      this.bulletAnim = new Sprite(shotSprite);
      this.health = 20;
   }

   public final int getDeathAnim() {
      return 3;
   }

   public final void onTouch() {
      if(!GameStage.getInstance().stage.getController().invulnerable) {
         GameStage.getInstance().stage.getController().energy -= 30;
      }

   }

   public final void update() {
      if(!this.dead) {
         // Stops shooting outside segment type 2 when no shot is under way. Otherwise a new shot
         // begins only when the move animation is on frame 4, and on any other frame shooting
         // keeps its previous value.
         if(this.segments[this.segmentIndex][0] != 2 && this.shotStep <= 0) {
            this.shooting = false;
         } else if(this.anim.getFrame() == 4) {
            this.shooting = true;
         }

         if(this.shooting) {
            this.aimShot();
         }
      }

   }

   protected final void setPlacement(int index, int finalX, int y, int initSpeed, int maxSpeed) {
      this.initCurve(this.getShotSteps(), finalX, y - 30, 34L, initSpeed, maxSpeed);
   }

   protected final boolean drawLanding(Graphics g) {
      if(this.burstAnim.getFrame() == 0) {
         this.attacking = true;
         GameStage.getInstance().shake();
         // With 20 steps this reads xs[19], the final curve point.
         this.burstAnim.setX((int)this.xs[this.getShotSteps() - 1]);
         this.burstAnim.setY((int)this.ys[this.ys.length - 1]);
         if(this.burstAnim.collidesWith(GameStage.getInstance().getHeroSprite())) {
            GameStage.getInstance().stage.getController().queueFlinch();
            if(!GameStage.getInstance().isInBanner()) {
               this.onTouch();
            }
         }
      }

      // Unlike Crawler, which subtracts the stage distance, the screen x here subtracts
      // stage.baseX.
      this.burstAnim.paint(g, this.burstAnim.getX() - GameStage.getInstance().stage.baseX, (int)this.ys[this.ys.length - 1]);
      this.burstAnim.nextFrame();
      if(this.burstAnim.getFrame() == this.burstAnim.getFrameCount() - 1) {
         this.attacking = false;
         return false;
      } else {
         return true;
      }
   }

   public final int getShotSteps() {
      return 20;
   }

   protected final void drawShot(Graphics g) {
      this.attacking = true;
      // 20/2 is 10, so animation 1 applies from step 11; nothing in this class sets it back.
      if(this.shotStep > this.getShotSteps() / 2) {
         this.bulletAnim.setAnimation(1);
      }

      super.drawShot(g);
   }

   public final boolean isVisible() {
      return !this.shooting && !this.attacking;
   }
}
