/*
 * Defines an enemy of type 21 that neither acts in update nor hurts on touch. It starts unharmed
 * and scores no points, and hitting it with Player's fire key costs the hero energy.
 */
package com.galvino.actor;

import com.galvino.util.Sprite;

public final class Scout extends Enemy {

   public Scout(Sprite moveSprite) {
      this.typeId = 21;
      this.anim = new Sprite(moveSprite);
      this.health = 6;
      this.unharmed = true;
      this.noPoints = true;
   }

   public final void update() {}

   public final int getDeathAnim() {
      return 4;
   }

   public final void onTouch() {}

}
