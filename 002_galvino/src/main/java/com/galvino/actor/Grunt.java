/*
 * Grunt enemy (kind 2, 6 health) that never aims a shot of its own. isReady paces its attacks,
 * each hit costs 25 energy, and it sits on layer 1.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

public final class Grunt extends Actor {

	private int shots = 0;

	public Grunt(Sprite sprite) {
		variant = 1;
		kind = 2;
		body = new Sprite(sprite);
		health = 6;
	}

	public final void update() {
		
	}

	/**
	 * The first 15 calls only raise cooldown. After that, every fifth call returns true: calls 20,
	 * 25, 30 and so on, until resetCooldown.
	 */
	public final boolean isReady() {

        if (cooldown >= 15) {
            shots++;
            if (shots > 4) {
                shots = 0;
                fired = false;
                return true;
            }
        }
        if (cooldown < 15) {
            cooldown ++;
        }
        return false;
    }

	public final int getDeathAnim() {
		return 2;
	}

	public final void deductCost() {
		if (!GameScreen.getInstance().level.getPlayer().invulnerable) {
            GameScreen.getInstance().level.getPlayer().energy -= 25;
        }
	}

	public final int getLayer() {
        return 1;
    }

}
