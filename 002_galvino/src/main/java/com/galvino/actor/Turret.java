/*
 * Turret enemy (kind 7, 29 health) drawn as a body over a base Sprite that animates along with it;
 * its rank is the base width. It fires while its state is 1 or a shot is in flight, and a hit
 * costs 10 energy. Its shot drifts right as it flies and is placed relative to the level offset
 * rather than the scroll position.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor {

    private Sprite base;
    private int offsetX = 15;
    private int offsetY = 25;

    public Turret(Sprite body, Sprite overlay) {
        kind = 7;
        this.body = new Sprite(body);
        this.base = new Sprite(overlay);
        health = getPathLength() + 12;
    }

    public final void update() {
        if (states[stateIndex][0] == 1 || age > 0) {
            active = true;
        } else {
            active = false;
        }

        if (active) {
            aimShot();
        }
    }

    public final int getDeathAnim() {
        return 2;
    }

    public final void deductCost() {
        if (!GameScreen.getInstance().level.getPlayer().invulnerable) {
            GameScreen.getInstance().level.getPlayer().energy -= 10;
        }
    }

    protected final void drawOverlay(Graphics g, int x, int y) {
        base.draw(g, x, y);
    }

    protected final void updateOverlay() {
        base.nextFrame();
    }

    public final boolean usesOverlay() {
        return true;
    }

    public final int getRank() {
        return base.getWidth();
    }

    /**
     * Aims once per shot from the screen y recorded by the last draw, half a body height up, with
     * no per-kind muzzle offsets.
     */
    protected final void aimShot() {
        if (baseX == Integer.MIN_VALUE) {
            baseX = GameScreen.getInstance().getScrollX();
            int targetY = GameScreen.getInstance().getHeroSprite().getY() - 30;
            int pathLen = getPathLength();
            int x = body.getX();
            int y = screenY - body.getHeight() / 2;
            placeShot(
                pathLen,
                x,
                y,
                GameScreen.getInstance().getHeroSprite().getX(),
                targetY
            );
        }
    }

    protected final void placeShot(
        int pathLen, int startX, int startY, int targetX, int targetY
    ) {
        // Start and target x move right by 15, and the target moves down by 25; drawShot subtracts
        // the same amounts when painting.
        setPath(pathLen, startX + offsetX, startY,
            targetX + offsetX, targetY + offsetY);
    }

    protected final void drawShot(Graphics g) {
        if (GameScreen.loading || !running) {
            return;
        }
        if (!GameScreen.paused && !GameScreen.loading) age ++;
        else if (age == 0) age = 1;
        int pathLen = getPathLength();
        if (age > pathLen) {
            if (hitsPlayer()) {
                GameScreen.getInstance().level.getPlayer().queueFlinch();
                if (!GameScreen.getInstance().isEnding()) {
                    deductCost();
                }
            }
            active = false;
            age = 0;
            exploding = true;
            return;
        }

        int layerScroll = GameScreen.getInstance().level.levelOffset;

        // The local baseX hides the field. Each frame adds another 10 to x: at age 3 with xs[2] =
        // 100, the shot is at 120 and is drawn at 120 - levelOffset - 15, ys[2] - 25.
        int baseX = (int)xs[age - 1];
        baseX += (age - 1) * 10;



        shot.setX(baseX);
        shot.setY((int)ys[age - 1]);

        shot.draw(g, baseX - layerScroll - offsetX, (int)ys[age - 1] - offsetY);

        if (!GameScreen.paused && !GameScreen.loading) shot.nextFrame();
    }



    public final void paintEffect(Graphics g) {
        if (active) {
            // Uses the field baseX, the scroll stored when aiming, plus one and a quarter effect
            // widths; a 16-wide effect gives baseX + 20. The effect is drawn two heights above the
            // path end.
            int shift = baseX + effect.getWidth() + (effect.getWidth() >> 2);
            int pathLen = getPathLength();
            effect.draw(g,
                (int)xs[pathLen - 1] - shift,
                (int)ys[pathLen - 1] - (effect.getHeight() << 1));

            effect.nextFrame();
        }
    }
    
}
