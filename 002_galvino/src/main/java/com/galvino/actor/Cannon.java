/*
 * Cannon enemy (kind 5, 20 health) that lobs an arcing shell. Where the shell lands, a separate
 * burst Sprite plays, shakes the screen and costs 30 energy on a hit. Shells fly 20 frames and
 * switch to shot animation 1 after the halfway frame. isDone stays false until both flight and
 * burst have finished.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class Cannon extends Actor {

	private boolean attacking = false;

	public Cannon(Sprite sprite, Sprite burstSprite, Sprite shotSprite) {
		kind = 5;
		body = new Sprite(sprite);
		missile = new Sprite(burstSprite);
		shot = new Sprite(shotSprite);
		health = 20;
	}

	public final void update() {
		if (locked) return;
		// With state other than 2 and no shell in flight, the cannon deactivates. Otherwise the
		// shell is armed when the body reaches frame 4, and active keeps its previous value on
		// other frames.
		if (states[stateIndex][0] != 2 && age <= 0) {
			active = false;
		} else if (body.getFrameIndex() == 4) {
			active = true;
		}
	
		if (active) aimShot();
	}

	public final int getDeathAnim() {
		return 3;
	}

	public final void deductCost() {
		if (!GameScreen.getInstance().level.getPlayer().invulnerable) {
            GameScreen.getInstance().level.getPlayer().energy -= 30;
        }
	}

	protected final void drawShot(Graphics g) {
		attacking = true;
		if (age > getPathLength() / 2) {
            shot.setAnimation(1);
        }
		super.drawShot(g);
	}
	
	protected final void placeShot(
        int pathLen, int x0, int y0, int x1, int y1
    ) {
        // The passed length is ignored: the arc always has 20 points, starts 30 above the muzzle
        // and passes through y = 23 at its middle point.
        setCurvedPath(getPathLength(), x0, y0 - 30, 23, x1, y1);
    }
	
	protected final boolean drawLanding(Graphics g) {
        // The shake and hit test happen only on the burst's first frame; the landing ends once the
        // burst reaches its last frame.
        if (missile.getFrameIndex() == 0) {
            attacking = true;
            GameScreen.getInstance().shake();
            missile.setX((int)xs[getPathLength() - 1]);
            missile.setY((int)ys[ys.length - 1]);
            if (missile.collidesWith(GameScreen.getInstance().getHeroSprite())) {
                GameScreen.getInstance().level.getPlayer().queueFlinch();
                if (!GameScreen.getInstance().isEnding()) {
                    deductCost();
                }
            }
        }
        missile.draw(
            g,
            missile.getX() - GameScreen.getInstance().getScrollX(),
            (int)ys[ys.length - 1]
        );
        missile.nextFrame();
        if (missile.getFrameIndex() == missile.getFrameCount() - 1) {
            attacking = false;
            return false;
        }
        return true;
    }

	public final int getPathLength() {
        return 20;
    }
	
	public final boolean isDone() {
        if (!active && !attacking) return true;
        return false;
    }

}
