/*
 * Base for enemy actors: a body Sprite for position, collision and animation, per-slot state rows,
 * and one shot that flies along a precomputed path. Each draw call paints the body, advances its
 * frame when enough time has passed, handles loop animations and then calls the subclass update,
 * which usually sets active and calls aimShot. aimShot computes the path once, guarded by the
 * baseX sentinel. paint then steps the shot through drawShot until age passes the path length,
 * tests the hit, and calls drawLanding while exploding stays true.
 */
package com.galvino.actor;

import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

import javax.microedition.lcdui.Graphics;

public abstract class Actor extends Drawable implements Offsets {

    public int slots;
    public int kind;
    /**
     * One row of four ints per slot. Column 0 is the state, 1 the timer and 2 the stat used by the
     * accessors below. Rows exist only after initStates.
     */
    int[][] states;
    /**
     * Selects the row whose column 0 the subclasses' update methods read.
     */
    public int stateIndex;
    public int frameTicks;
    public int health;
    /**
     * When set, only the death animation can be started, and draw stops advancing the body and
     * then stops painting it once it reaches the last frame.
     */
    public boolean locked;
    public boolean paused = false;
    protected Sprite body;
    /**
     * Shared templates: each actor builds its own bullet Sprite from this one in initShotSprite,
     * and its own effect Sprite from postSprite in the constructor.
     */
    private static Sprite bulletSprite;
    private static Sprite postSprite =
        new Sprite("/K700/ani/actor/enemy_post.sprite",
        "/K700/ani/actor/enemy_post.png");
    protected Sprite shot;
    protected Sprite effect;
    protected Sprite missile;
    protected boolean active = false;
    protected boolean exploding = false;
    /**
     * World-space shot path with one point per frame of flight. Index age - 1 is drawn, and the
     * last point is where the shot lands.
     */
    protected long[] xs;
    protected long[] ys;
    /**
     * Frames the current shot has flown. 0 means no shot is in flight, and subclasses treat age >
     * 0 as keeping the shot active.
     */
    public int age;
    /**
     * Static, and set true by every constructor; drawShot does nothing while it is false.
     */
    public static boolean running;
    /**
     * Integer.MIN_VALUE means no path has been aimed yet. aimShot stores the scroll offset here,
     * and the base drawLanding resets it so the next shot is aimed again.
     */
    protected int baseX = Integer.MIN_VALUE;
    /**
     * Screen y passed to the latest draw; Turret aims from it.
     */
    protected int screenY;
    /**
     * Sprite.now() at the last timed frame step, used to pace frames in draw.
     */
    private long lastTick;
    private int tickCount;
    public int variant = 0;
    public int remaining;
    public boolean fired = false;
    protected int cooldown = 0;
    protected int phase = 0;
    public boolean visible;
    public boolean ready;
    public int count;

    /**
     * Animation that played before the last setAnimation; restoreAnimation switches back to it.
     */
    private int savedFrame;

    static {
        bulletSprite =
            new Sprite("/K700/ani/actor/enemy_bullet.sprite",
            "/K700/ani/actor/enemy_bullet.png");
    }

    public Actor() {
        layer = 1;
        // initShotSprite is overridable and runs here, before any subclass constructor body, so an
        // override must not rely on subclass fields.
        initShotSprite();
        effect = new Sprite(postSprite);
        lastTick = Sprite.now();
        age = 0;
        ready = false;
        running = true;
    }

    protected void initShotSprite() {
        shot = new Sprite(bulletSprite);
    }

    /**
     * The slots field keeps the value passed in, while a negative count still yields one row:
     * initStates(-3) stores -3 but allocates a single row. Nothing is set while Sprite.isFrozen().
     */
    public final void initStates(int slots) {
        if (Sprite.isFrozen()) {
            return;
        }
        this.slots = slots;
        if (slots < 0) slots = 1;
        states = new int[slots][];
        for (int i = 0 ; i < states.length; i ++) {
            states[i] = new int[4];
        }
    }

    public final void setState(int slot, int value) {
        final int idx = 0;
        states[slot][idx] = value;
    }

    public final int getState(int slot) {
        return states[slot][0];
    }

    public final void setTimer(int slot, int value) {
        final int idx = 1;
        states[slot][idx] = value;
    }

    public final int getTimer(int slot) {
        return states[slot][1];
    }

    public void setStat(int slot, int value) {
        final int idx = 2;
        states[slot][idx] = value;
    }

    public int getStat(int slot) {
        return states[slot][2];
    }

    /**
     * Does nothing if anim already plays. While locked, only getDeathAnim() can replace the
     * animation. The previous animation is kept for restoreAnimation, and frameTicks restarts at
     * 0. Any exception from the body Sprite is printed and swallowed.
     */
    public void setAnimation(int anim) {
        try {
            if (body.getAnimation() == anim) return;
            if (locked && anim != getDeathAnim()) return;
            savedFrame = body.getAnimation();
            body.setAnimation(anim);
            frameTicks = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void restoreAnimation() {
        if (Sprite.isMuted()) return;
        body.setAnimation(savedFrame);
    }

    protected void drawOverlay(Graphics g, int x, int y) {}

    protected void updateOverlay() {}

    public boolean usesOverlay() {
        return false;
    }

    public int getRank() {
        return 0;
    }

    /**
     * Called once per rendered frame with screen coordinates. The overlay is painted under the
     * body, and update runs at the end of every call, whether or not a frame advanced.
     */
    public void draw(Graphics g, int x, int y) {
        screenY = y;
        if (usesOverlay()) drawOverlay(g, x, y);
        if (!locked || !isAtLastFrame()) body.draw(g, x, y);
        onFrame();
        // Frames advance only when the time since lastTick, divided by 100, reaches the body's
        // frame ticks. With getFrameTicks() 2, a gap of 150 gives 1 and waits, while a gap of 200
        // advances.
        if ((Sprite.now() - lastTick) / 100 >= body.getFrameTicks()) {
            // For kind 100, reaching animation 8 marks the level as cleared; the inner conditional
            // always yields 8 here.
            if (kind == 100) {
                if (body.getAnimation() == (
                    kind == 100 ?
                    8 : -1
                )) {
                    GameScreen.getInstance().levelCleared = true;
                }
            }
            if (!GameScreen.paused) {
                // Locked actors hold their last frame. While loading, only a death animation keeps
                // stepping, and it stops at its final frame.
                if ((locked && isAtLastFrame()) || GameScreen.loading) {
                    if (GameScreen.loading && body.getAnimation() == getDeathAnim() &&
                        body.getFrameIndex() < body.getFrameCount() - 1) {
                        body.nextFrame();
                    }
                } else {
                    body.nextFrame();
                }
                if (!GameScreen.loading && usesOverlay()) updateOverlay();
            }
            // After more than getLoopDelay timed ticks on the loop animation, the body returns to
            // getStartFrame. With the default index of -1, this triggers only if the body's
            // animation is -1. Kind 100 counts below on every draw call instead.
            if (kind != 100 &&
                body.getAnimation() == getLoopIndex()) {
                tickCount ++;
                if (tickCount > getLoopDelay()) {
                    body.setAnimation(getStartFrame());
                    tickCount = 0;
                }
            }
            lastTick = Sprite.now();
        }

        if (kind == 100 &&
            body.getAnimation() == getLoopIndex()) {
            tickCount ++;
            if (tickCount > getLoopDelay()) {
                body.setAnimation(getStartFrame());
                tickCount = 0;
            }
        }

        update();
    }

    /**
     * Drives the shot: drawShot runs while active, then drawLanding runs on each call until it
     * returns false.
     */
    public void paint(Graphics g) {
        if (active) drawShot(g);
        if (exploding) exploding = drawLanding(g);
    }

    /**
     * Draws the effect at the path's final point, shifted by the scroll. xs and ys must already
     * have been set by aimShot.
     */
    public void paintEffect(Graphics g) {
        if (active) {
            effect.draw(
                g,
                (int)xs[getPathLength() - 1] - GameScreen.getInstance().getScrollX(),
                (int)ys[getPathLength() - 1]
            );

            effect.nextFrame();
        }
    }

    public final boolean collidesWith(Sprite other) {
        return body.collidesWith(other);
    }

    public final int getCenterX() {
        return body.getLeft() + (body.getWidth() / 2);
    }

    public void setX(int x) {
        body.setX(x);
    }

    public final int getX() {
        return body.getX();
    }

    public final void setY(int y) {
        body.setY(y);
    }

    public final int getY() {
        return body.getY();
    }

    public final int getWidth() {
        return body.getWidth();
    }

    public final int getHeight() {
        return body.getHeight();
    }

    /**
     * Straight path from (x0, y0) to (x1, y1). The end points are written back after interpolation
     * so the first and last points match exactly; pathLen must be at least 1.
     */
    protected final void setPath(
        int pathLen, int x0, int y0, int x1, int y1
    ) {
        xs = GraphicsUtil.interpolateInts(
            pathLen,
            x0,
            x1
        );
        ys = GraphicsUtil.interpolateInts(
            pathLen,
            y0,
            y1
        );
        xs[0] = x0;
        ys[0] = y0;
        xs[pathLen - 1] = x1;
        ys[pathLen - 1] = y1;
    }

    protected final void setCurvedPath(
        int pathLen, long x0, long y0, long peak, long x1, long y1
    ) {
        xs = GraphicsUtil.interpolateTimes(
            pathLen,
            x0,
            x1
        );
        // Parabolic arc through the peak at the middle, slopes kept in fixed point
        long[] pts = new long[pathLen];
        final int precision = 10;
        // Each slope is (end - peak) * 8 * 1024 / pathLen², so a point k steps from the middle
        // lies at peak + (end - peak) * 4k² / pathLen². With pathLen 20, y0 100 and peak 23,
        // leftSlope = 630784 / 400 = 1576, pts[9] = 23 + 788 / 1024 = 23, and pts[0] = 23 + 78800
        // / 1024 = 99, which is then overwritten with 100.
        long leftSlope = (y0 - peak) << 3 << precision;
        long rightSlope = (y1 - peak) << 3 << precision;
        leftSlope /= pathLen * pathLen;
        rightSlope /= pathLen * pathLen;
        pts[pathLen / 2] = peak;
        // The left half fills indexes pathLen/2 - 1 down to 0, and the right half fills pathLen/2
        // + 1 up to pathLen - 1.
        for (int i = pathLen / 2, angle = 1; i > 0; i --, angle ++) {
            pts[i - 1] = peak + leftSlope * angle * angle / 2 / (1 << precision);
        }
        for (int i = pathLen / 2, angle = 1; i < pathLen - 1; i ++, angle ++) {
            pts[i + 1] = peak + rightSlope * angle * angle / 2 / (1 << precision);
        }
        ys = pts;
        xs[0] = x0;
        ys[0] = y0;
        xs[pathLen - 1] = x1;
        ys[pathLen - 1] = y1;
    }

    /**
     * Returns early while loading, so the else branch below runs only while paused, where it
     * raises age from 0 to 1 to keep xs[age - 1] in range.
     */
    protected void drawShot(Graphics g) {
        if (GameScreen.loading || !running) {
            return;
        }
        if (!GameScreen.loading && !GameScreen.paused) age ++;
        else if (age == 0) age = 1;
        int pathLen = getPathLength();
        // After the last point has been drawn, the hit test uses the shot position from that
        // frame. A hit queues a flinch and, unless the game is ending, costs energy; then the
        // landing starts. With length 17, that happens on the 18th unpaused call.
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

        int layerScroll = GameScreen.getInstance().getScrollX();

        int aimX = (int) (xs[age - 1]);
        int aimY = (int) (ys[age - 1]);

        // The shot keeps world coordinates for collision and is drawn shifted by the current
        // scroll.
        shot.setX(aimX);
        shot.setY(aimY);

        shot.draw(g, aimX - layerScroll, aimY);

        if (!GameScreen.paused && !GameScreen.loading) shot.nextFrame();
    }

    protected final boolean hitsPlayer() {
        if (shot.collidesWith(GameScreen.getInstance().getHeroSprite())) {
            return true;
        }
        return false;
    }

    /**
     * Runs once per shot, because baseX stays set until the landing resets it. targetY is taken 30
     * above the hero before the offsets below reassign baseOffsetY. Kinds not listed start at x +
     * 0, y + 30. Kind 1 with its body at (50, 80) starts at (46, 62).
     */
    protected void aimShot() {
        if (baseX == Integer.MIN_VALUE) {
            int enemyOffsetX = 0;
            int enemyOffsetY = 0;
            int baseOffsetY = 30;
            baseX = GameScreen.getInstance().getScrollX();
            int targetY = GameScreen.getInstance().getHeroSprite().getY()
                - baseOffsetY;
            int pathLen = getPathLength();
            if (kind == 1) {
                enemyOffsetX = -4;
                baseOffsetY = -18;
            } else if (kind == 0) {
                enemyOffsetX = 0;
                baseOffsetY = -13;
            } else if (kind == 3) {
                enemyOffsetX = -1;
                baseOffsetY = -5;
            } else if (kind == 10) {
                enemyOffsetX = -3;
                baseOffsetY = -8;
            } else if (kind == 11) {
                enemyOffsetX = 9;
                baseOffsetY = -17;
            } else if (kind == 5) {
                enemyOffsetX = -1;
                baseOffsetY = -20;
            } else if (kind == 23) {
                enemyOffsetX = -8;
                baseOffsetY = -29;
            } else if (kind == 101) {
                // Kind 101 picks its side from Boss.facing; any other facing value keeps the
                // offsets at 0 and +30.
                if (Boss.facing == 1) {
                    enemyOffsetX = 8;
                    baseOffsetY = -26;
                } else if (Boss.facing == 0) {
                    enemyOffsetX = -9;
                    baseOffsetY = -26;
                }
            }
            int x = body.getX() + enemyOffsetX;
            int y = body.getY() + baseOffsetY;
            placeShot(
                pathLen,
                x,
                y,
                GameScreen.getInstance().getHeroSprite().getX(),
                targetY
            );
        }
    }

    protected void placeShot(
        int pathLen, int startX, int startY, int targetX, int targetY
    ) {
        setPath(pathLen, startX, startY, targetX, targetY);
    }

    public abstract int getDeathAnim();

    public int getLoopIndex() {
        return -1;
    }

    public int getLoopDelay() {
        return -1;
    }

    public int getStartFrame() {
        if (Sprite.isFrozen()) {
            return 0;
        }
        return 0;
    }

    public abstract void deductCost();

    public abstract void update();

    public final int getAnimation() {
        return body.getAnimation();
    }

    public final int getFrameIndex() {
        return body.getFrameIndex();
    }

    /**
     * Ends the landing at once and resets baseX, so the next shot is aimed again.
     */
    protected boolean drawLanding(Graphics g) {
        exploding = false;
        baseX = Integer.MIN_VALUE;
        return exploding;
    }

    /**
     * Frames a shot flies; this also sizes xs and ys.
     */
    public int getPathLength() {
        return 17;
    }

    public boolean isDone() {
        if (Sprite.isFrozen()) {
            return false;
        }
        return true;
    }

    public final boolean isAtLastFrame() {
        if (body.getFrameIndex() == body.getFrameCount() - 1) {
            return true;
        }
        return false;
    }

    public int getLayer() {
        return -1;
    }

    public boolean isReady() {
        return false;
    }

    public void resetCooldown() {
        cooldown = 0;
    }

    public void onFrame() {

    }
}
