package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Walker extends Enemy {

   public Walker(Sprite moveSprite) {
      this.typeId = 10;
      this.anim = new Sprite(moveSprite);
      this.range = this.getRange() + 9;
   }

   public final void update() {
      if(this.frames[this.frameIndex][0] != 0 && this.deathFrame <= 0) {
         this.drawingDeath = false;
      } else {
         this.drawingDeath = true;
      }

      if(this.drawingDeath) {
         this.placeHud();
      }

   }

   public final int getAttackFrame() {
      return 3;
   }

   public final void onTouch() {
      if(!GameStage.getInstance().stage.getController().grabbing) {
         GameStage.getInstance().stage.getController().energy -= 15;
      }

   }
}
