/*
 * Defines enemy type 23, with six health, chasing set to 1 and no points awarded. Its update fires
 * aimed shots through the Enemy trail code while the current segment's animation slot is 1 or a
 * shot is still in flight. A landed hit costs the player 15 energy unless the controller is
 * invulnerable.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Crawler2 extends Enemy {
    public Crawler2(final Sprite sprite) {
        this.chasing = 1;
        this.typeId = 23;
        this.anim = new Sprite(sprite);
        this.health = 6;
        this.noPoints = true;
    }

    @Override
    public final boolean advance() {
        // The counter climbs to 15 first and every later call bumps hits, so from zero counter and
        // hits the 20th call deactivates the enemy and returns true.
        if (this.counter >= 15) {
            ++this.hits;
            if (this.hits > 4) {
                this.hits = 0;
                this.active = false;
                return true;
            }
        }
        if (this.counter < 15) {
            ++this.counter;
        }
        return false;
    }
    
    @Override
    public final int getAttackAnim() {
    	return 1;
    }

    @Override
    public final void update() {
        if (this.segments[this.segmentIndex][0] == 1 || this.shotStep > 0) {
            this.shooting = true;
        }
        else {
            this.shooting = false;
        }
        if (this.shooting) {
            this.aimShot();
        }
    }

    @Override
    public final int getDeathAnim() {
        return -1;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().invulnerable) {
    		GameStage.getInstance().stage.getController().energy -= 15;
    	}
    }
}
