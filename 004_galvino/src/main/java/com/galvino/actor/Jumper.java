/*
 * Defines an enemy of type 2 that chases the hero and times its attack through advance: counter
 * climbs to 15, then five more calls finish the charge. Its update does nothing, and Player's fire
 * key deals it no damage.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Jumper extends Enemy {

    private int chargeTicks = 0;

    public Jumper(Sprite moveSprite) {
        this.chasing = 1;
        this.typeId = 2;
        this.anim = new Sprite(moveSprite);
        this.health = 6;
    }

    public final void onTouch() {
        if (!GameStage.getInstance().stage.getController().invulnerable) {
            GameStage.getInstance().stage.getController().energy -= 25;
        }

    }

    public final int getDeathAnim() {
        return 2;
    }

    public final boolean advance() {
        // Once counter is 15, each call adds a tick. The fifth such call resets chargeTicks,
        // clears active and returns true.
        if (this.counter >= 15) {
            ++this.chargeTicks;
            if (this.chargeTicks > 4) {
                this.chargeTicks = 0;
                this.active = false;
                return true;
            }
        }

        if (this.counter < 15) {
            ++this.counter;
        }

        return false;
    }

    public final int getAttackAnim() {
        return 1;
    }

    public final void update() {
    }
}
