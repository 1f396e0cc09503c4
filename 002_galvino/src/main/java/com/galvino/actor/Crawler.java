/*
 * Crawler enemy (kind 10) with 26 health (17 + 9). It fires straight shots that cost 15 energy,
 * while its current state is 0 or a shot is still in flight.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

public final class Crawler extends Actor {

    public Crawler(Sprite sprite) {
        kind = 10;
        body = new Sprite(sprite);
        health = getPathLength() + 9;
    }

    public final void update() {
        if (states[stateIndex][0] == 0 || age > 0) {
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
