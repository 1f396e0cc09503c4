/*
 * Defines an enemy of type 10. It starts a shot whenever its current segment's first entry is 0,
 * keeps going while a shot is under way, and costs the hero 15 energy on touch unless the hero is
 * invulnerable.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Walker extends Enemy {

   public Walker(Sprite moveSprite) {
      this.typeId = 10;
      this.anim = new Sprite(moveSprite);
      this.health = this.getShotSteps() + 9;
   }

   public final void update() {
      if(this.segments[this.segmentIndex][0] != 0 && this.shotStep <= 0) {
         this.shooting = false;
      } else {
         this.shooting = true;
      }

      if(this.shooting) {
         this.aimShot();
      }

   }

   public final int getDeathAnim() {
      return 3;
   }

   public final void onTouch() {
      if(!GameStage.getInstance().stage.getController().invulnerable) {
         GameStage.getInstance().stage.getController().energy -= 15;
      }

   }
}
