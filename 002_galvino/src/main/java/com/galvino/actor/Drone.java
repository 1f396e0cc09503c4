/*
 * Drone enemy (kind 1) with 25 health. It fires straight shots that cost 15 energy, while its
 * current state is 2 or a shot is still in flight.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

public final class Drone extends Actor {

	public Drone(Sprite sprite) {
		kind = 1;
		body = new Sprite(sprite);
		health = getPathLength() + 8;
	}

	public final void update() {
		if (states[stateIndex][0] == 2 || age > 0) {
			active = true;
		} else {
			active = false;
		}

		if (active) aimShot();
	}

	public final int getDeathAnim() {
		return 3;
	}

	public final void deductCost() {
		if (!GameScreen.getInstance().level.getPlayer().invulnerable) {
            GameScreen.getInstance().level.getPlayer().energy -= 15;
        }
	}

}
