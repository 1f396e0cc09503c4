/*
 * Target enemy (kind 21, 6 health) that never shoots or costs energy, starts visible and ready,
 * and dies with animation 4.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;

public final class Dummy extends Actor {

	public Dummy(Sprite sprite) {
		kind = 21;
		body = new Sprite(sprite);
		health = 6;
		visible = true;
		ready = true;
	}

	public final void update() {}

	public final int getDeathAnim() {
		return 4;
	}

	public final void deductCost() {}
}
