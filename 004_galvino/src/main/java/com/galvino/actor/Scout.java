package com.galvino.actor;

import com.galvino.util.Sprite;

public final class Scout extends Enemy {

   public Scout(Sprite moveSprite) {
      this.typeId = 21;
      this.anim = new Sprite(moveSprite);
      this.range = 6;
      this.flagA = true;
      this.flagB = true;
   }

   public final void update() {}

   public final int getAttackFrame() {
      return 4;
   }

   public final void onTouch() {}

}
