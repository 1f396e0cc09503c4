/*
 * Defines enemy type 22 with six health, flagged unharmed and awarding no points; its update and
 * touch handlers do nothing and its death animation is 3.
 */
package com.galvino.actor;

import com.galvino.util.Sprite;

public final class Mine extends Enemy {
    public Mine(final Sprite sprite) {
        this.typeId = 22;
        this.anim = new Sprite(sprite);
        this.health = 6;
        this.unharmed = true;
        this.noPoints = true;
    }

    @Override
    public final void update() {
    }

    @Override
    public final int getDeathAnim() {
        return 3;
    }

    @Override
    public final void onTouch() {
    }
}
