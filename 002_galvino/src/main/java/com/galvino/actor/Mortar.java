/*
 * Mortar enemy (kind 11, 15 health) that lobs a 15-point arcing shot while its state is 3 or a
 * shot is in flight. A burst Sprite then plays, shakes the screen and costs 30 energy on a hit.
 * fired3 covers both flight and burst, so isDone returns true only once both are over. The landing
 * clears age and baseX itself, so the next shot is aimed again.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class Mortar extends Actor {

	private Sprite hiddenSprite;
	private boolean fired3 = false;

	public Mortar(Sprite sprite, Sprite sprite2, Sprite sprite3, Sprite sprite4) {
		kind = 11;
		hiddenSprite = new Sprite(sprite2);
		hiddenSprite.setAnimation(0);
		shot = new Sprite(sprite3);
		body = new Sprite(sprite);
		missile = new Sprite(sprite4);
		health = 15;
	}

	/**
	 * Called from the Actor constructor; this constructor then assigns the real shot Sprite.
	 */
	protected final void initShotSprite() {
        shot = null;
    }

	public final int getDeathAnim() {
		return 4;
	}

	public final void deductCost() {
		if (!GameScreen.getInstance().level.getPlayer().invulnerable) {
            GameScreen.getInstance().level.getPlayer().energy -= 30;
        }
	}

	public final void update() {
		if (locked) return;
		if (states[stateIndex][0] == 3 || age > 0) {
			active = true;
		} else {
			active = false;
		}

		if (active) aimShot();
	}

	protected final void placeShot(
        int pathLen, int x0, int y0, int x1, int y1
    ) {
        // Always 15 points, lifted 30 above the muzzle and passing through y = 23 at the middle.
        setCurvedPath(15, x0, y0 - 30, 23, x1, y1);
    }

	protected final boolean drawLanding(Graphics g) {
        // The shake and hit test run only on the burst's first frame, at the path's last point.
        if (missile.getFrameIndex() == 0) {
            fired3 = true;
            GameScreen.getInstance().shake();
            missile.setX((int)xs[15 - 1]);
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
            age = 0;
            fired3 = false;
            baseX = Integer.MIN_VALUE;
            return false;
        }
        return true;
    }

	public final int getPathLength() {
        return 15;
    }
	
	public final boolean isDone() {
        if (!active && !fired3) return true;
        return false;
    }
	
	protected final void drawShot(Graphics g) {
		fired3 = true;
		// Past the halfway frame (age 8 of 15), the shot is swapped for the second sprite set to
		// animation 0. After the swap the reference check fails, so it happens at most once.
		if (age > getPathLength() / 2 && (shot != hiddenSprite)) {
			shot = hiddenSprite;
		}
		super.drawShot(g);
	}

}
