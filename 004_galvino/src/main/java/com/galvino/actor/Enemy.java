/*
 * Holds the shared state and per-frame logic of every enemy: a sprite animation steered by a
 * segment table, plus an optional aimed shot that flies along a precomputed trail. paint is the
 * per-frame entry: it draws, runs updateBehavior, steps the animation on a time base, swaps the
 * hurt animation for the recover animation, then calls the subclass update, which in several
 * subclasses decides to shoot and calls aimShot to fill xs and ys once per shot. drawEffects then
 * steps the bullet through drawShot until it lands and calls drawLanding, which re-arms aiming,
 * while drawPost marks the landing point.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;
import com.galvino.util.TextUtil;

public abstract class Enemy
extends Renderable implements Tuning {

    public int segmentCount;

    public int typeId;

    public int chasing = 0;
    public int walkSpeed;

    public boolean active = false;

    /**
     * One row per segment, each of four ints: slot 0 holds the segment's animation, slot 1 its
     * time and slot 2 its step, read and written through the accessors below.
     */
    int[][] segments;

    public int segmentIndex;
    public int stateTime;

    public int health;

    protected Sprite anim;

    public boolean dead;
    
    public boolean hidden = false;
    
    protected boolean shooting = false;
    protected boolean landing = false;
    
    protected long[] xs;
    protected long[] ys; 

    protected int counter = 0;
    protected int hits = 0;

    /**
     * Integer.MIN_VALUE means no shot has been aimed; aimShot stores the scroll distance here and
     * skips re-aiming until drawLanding restores the marker.
     */
    protected int aimScrollX = Integer.MIN_VALUE;
    /**
     * The y passed to the latest paint call, which some subclasses use as the shot origin.
     */
    protected int screenY;

    public boolean unharmed;
    public boolean noPoints;
    public int closeHits;

    /**
     * Shared by all enemies; each constructor sets it true, and drawShot draws nothing while it is
     * false.
     */
    public static boolean ready;

    private static Sprite postSprite;
    protected Sprite postAnim;

    private static Sprite bulletSprite;
    protected Sprite bulletAnim;
    
    /**
     * 0 when idle; while a shot flies, values 1 through getShotSteps select trail point shotStep -
     * 1, and the next step past that lands it.
     */
    public int shotStep;
    
    /**
     * Wall-clock time of the last animation step, compared in paint against the frame delay.
     */
    private long lastTick;
    
    private int frameTicks;
    /**
     * Animation active before the latest accepted changeState, put back by restoreState.
     */
    private int savedAnim;

    protected Sprite burstAnim;

    static {
        // Loaded once per class; each instance paints its own copy made from these templates, so
        // frames advance independently.
        Enemy.postSprite = new Sprite("/ani/actor/enemy_post.sprite", "/ani/actor/enemy_post.png");
        Enemy.bulletSprite = new Sprite("/ani/actor/enemy_bullet.sprite", "/ani/actor/enemy_bullet.png");
    }

    public Enemy() {
        index = 1;
        initBulletAnim();
        postAnim = new Sprite(postSprite);
        lastTick = System.currentTimeMillis();
        shotStep = 0;
        noPoints = false;
        ready = true;
    }

    protected void initBulletAnim() {
        bulletAnim = new Sprite(bulletSprite);
    }

    public final void setSegmentCount(final int segmentCount) {
        this.segmentCount = segmentCount;
        // A negative count still yields one row, so segmentIndex 0 stays valid; a count of zero
        // yields an empty table.
        this.segments = new int[(this.segmentCount < 0) ? 1 : this.segmentCount][];
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i] = new int[4];
        }
    }

    public final void setSegmentAnim(final int index, final int value) {
        this.segments[index][0] = value;
    }

    public final int getSegmentAnim(final int index) {
        return this.segments[index][0];
    }

    public final void setSegmentTime(final int index, final int value) {
        this.segments[index][1] = value;
    }

    public final int getSegmentTime(final int index) {
        return this.segments[index][1];
    }

    public void setSegmentStep(final int index, final int value) {
        this.segments[index][2] = value;
    }

    public int getSegmentStep(final int index) {
        return this.segments[index][2];
    }

    public void changeState(final int state) {
        try {
            // Re-requesting the current animation is ignored so stateTime is not reset; once dead,
            // only the death animation is accepted.
            if (this.anim.getAnimation() == state) {
                return;
            }
            if (this.dead && state != this.getDeathAnim()) {
                return;
            }
            this.savedAnim = this.anim.getAnimation();
            this.anim.setAnimation(state);
            this.stateTime = 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void restoreState() {
        this.anim.setAnimation(this.savedAnim);
    }

    protected void drawOverlay(final Graphics graphics, final int x, final int y) {
    }

    protected void stepOverlay() {
    }

    public boolean hasOverlay() {
        return false;
    }

    public int getOverlayWidth() {
        return 0;
    }
    
    public void paint(final Graphics graphics, final int x, final int y) {
        this.screenY = y;
        if (this.hasOverlay()) {
            this.drawOverlay(graphics, x, y);
        }
        // A dead enemy stops drawing once its death animation reaches the last frame.
        if (!this.dead || !this.atLastFrame()) {
        	this.anim.paint(graphics, x, y);
        }
        this.updateBehavior();
        // Elapsed milliseconds are counted in tenths of a second, so a frame delay of 2 steps the
        // animation once at least 200 ms have passed since lastTick.
        if ((System.currentTimeMillis() - this.lastTick) / 100L >= this.anim.getFrameDelay()) {
            // For type 100, reaching animation 8 on a step marks the stage cleared.
            if (this.typeId == 100 && this.anim.getAnimation() == 8) {
            	GameStage.getInstance().stageCleared = true;
            }
            if (!GameStage.paused) {
                // A dead enemy at its last frame is frozen; while loading, only an unfinished
                // death animation keeps stepping so it can reach its end.
                if ((this.dead && this.atLastFrame()) || GameStage.loading) {
                    if (GameStage.loading && this.anim.getAnimation() == this.getDeathAnim() && this.anim.getFrame() < this.anim.getFrameCount() - 1) {
                        this.anim.nextFrame();
                    }
                } else {
                    this.anim.nextFrame();
                }
                if (!GameStage.loading && this.hasOverlay()) {
                    this.stepOverlay();
                }
            }
            // Each step spent in the hurt animation counts one tick; after getHurtRepeats + 1
            // ticks the recover animation takes over.
            if (this.typeId != 100 && this.anim.getAnimation() == this.getHurtAnim()) {
                ++this.frameTicks;
                if (this.frameTicks > this.getHurtRepeats()) {
                    this.anim.setAnimation(this.getRecoverAnim());
                    this.frameTicks = 0;
                }
            }
            this.lastTick = System.currentTimeMillis();
        }
        //cycle in special enemies
        if (this.typeId == 100 && this.anim.getAnimation() == this.getHurtAnim()) {
            // Type 100 counts every paint call here rather than each animation step, so its hurt
            // animation ends after getHurtRepeats + 1 calls.
            ++this.frameTicks;
            if (this.frameTicks > this.getHurtRepeats()) {
                this.anim.setAnimation(this.getRecoverAnim());
                this.frameTicks = 0;
            }
        }
        // update runs after drawing and stepping, so shooting decisions see this frame's animation
        // state.
        this.update();
    }

    public void drawEffects(final Graphics graphics) {
        if (this.shooting) {
            this.drawShot(graphics);
        }
        if (this.landing) {
            // drawLanding returns whether landing continues, letting an override spread the
            // landing effect over several frames.
            this.landing = this.drawLanding(graphics);
        }
    }

    public void drawPost(final Graphics graphics) {
        if (this.shooting) {
            // The post marks the last trail point, shifted from world to screen x by the current
            // scroll distance.
            this.postAnim.paint(graphics, (int)this.xs[this.getShotSteps() - 1] - GameStage.getInstance().getDistance(), (int)this.ys[this.getShotSteps() - 1]);
            this.postAnim.nextFrame();
        }
    }

    public final boolean hitsSprite(final Sprite sprite) {
        return this.anim.collidesWith(sprite);
    }

    public final int getX() {
        return this.anim.getX();
    }

    public final int getY() {
        return this.anim.getY();
    }

    public final int getCenterX() {
        return this.anim.getLeft() + this.anim.getWidth() / 2;
    }

    public final int getWidth() {
        return this.anim.getWidth();
    }

    public final int getHeight() {
        return this.anim.getHeight();
    }

    public void setX(final int x) {
        this.anim.setX(x);
    }

    public final void setY(final int value) {
        this.anim.setY(value);
    }

    public final int getAnimation() {
        return this.anim.getAnimation();
    }

    public final int getFrame() {
        return this.anim.getFrame();
    }

    protected final void initTrail(final int steps, final int startX, final int startY, final int endX, final int endY) {
        // Both endpoints are written back after splitRange so the trail starts and ends exactly at
        // the given points; steps must be at least 1.
        this.xs = TextUtil.splitRange(steps, startX, endX);
        this.ys = TextUtil.splitRange(steps, startY, endY);
        this.xs[0] = startX;
        this.ys[0] = startY;
        this.xs[steps - 1] = endX;
        this.ys[steps - 1] = endY;
    }

    // x runs linearly, y follows two parabola halves meeting at midY in the middle sample
    protected final void initCurve(final int steps, final long startX, final long startY, final long midY, final long endX, final long endY) {
        this.xs = TextUtil.splitRange(steps, startX, endX);
        final long[] ys = new long[steps];
        int step = 1;
        // Subtraction binds tighter than the shifts, so this is (startY - midY) * 8192 / steps², a
        // fixed-point factor with 10 fraction bits; the loop then adds about (startY - midY) * 4 *
        // step² / steps². For steps 10, startY 100 and midY 40 the factor is 4915, and step 5
        // gives 40 + 59 = 99, which the start point then overwrites with 100.
        final long upper = (startY - midY << 3 << 10) / (steps * steps);
        long lower = (endY - midY << 3 << 10) / (steps * steps);
        ys[steps / 2] = midY;
        for (int k = steps / 2; k > 0; --k, ++step) {
            ys[k - 1] = midY + upper * step * step / 2L / 1024L;
        }
        int step2 = 1;
        // Fills the second half up to the last index, which the end point overwrites afterwards.
        for (int k = steps / 2; k < steps - 1; ++k, ++step2) {
            ys[k + 1] = midY + lower * step2 * step2 / 2L / 1024L;
        }
        this.ys = ys;
        this.xs[0] = startX;
        this.ys[0] = startY;
        this.xs[steps - 1] = endX;
        this.ys[steps - 1] = endY;
    }

    protected void drawShot(final Graphics graphics) {
    	if (GameStage.loading || !Enemy.ready) {
            return;
        }
        // Outside pause the shot advances one step per call; while paused it holds, except that an
        // unstarted shot is pinned to step 1 so the trail index stays valid.
        if (!GameStage.paused && !GameStage.loading) {
            ++this.shotStep;
        }
        else if (this.shotStep == 0) {
            this.shotStep = 1;
        }
        // Past the last step the shot lands: the bullet's last drawn position is tested against
        // the hero, and touch damage is skipped while a banner is shown.
        if (this.shotStep > this.getShotSteps()) {
            if (this.hitPlayer()) {
                GameStage.getInstance().stage.getController().queueFlinch();
                if (!GameStage.getInstance().isInBanner()) {
                	this.onTouch();
                }
            }
            this.shooting = false;
            this.shotStep = 0;
            this.landing = true;
        }
        else {
            final int x = (int)this.xs[this.shotStep - 1];
            final int y = (int)this.ys[this.shotStep - 1];
            this.bulletAnim.setX(x);
            this.bulletAnim.setY(y);
            // The bullet's stored position stays in world coordinates for hit tests; only the
            // painted x subtracts the scroll distance.
            this.bulletAnim.paint(graphics, x - GameStage.getInstance().getDistance(), y);
            if (!GameStage.paused && !GameStage.loading) {
                this.bulletAnim.nextFrame();
            }
        }
    }

    protected final boolean hitPlayer() {
        return this.bulletAnim.collidesWith(GameStage.getInstance().getHeroSprite());
    }

    public boolean isVisible() {
        return true;
    }
    
    public final boolean atLastFrame() {
    	if (this.anim.getFrame() == this.anim.getFrameCount() - 1) {
    		return true;
    	}
    	return false;
    }
    
    protected void aimShot() {
    	// Aims only once per shot, fixing the trail from the muzzle to the hero's x and a point 30
    	// pixels above the hero's y at the moment of aiming.
    	if (this.aimScrollX == Integer.MIN_VALUE) {
    		int offsetX = 0;
    		int targetY = 0;
    		// Types without an entry below keep offset (0, 30); each listed type moves the shot
    		// origin from the sprite position to its own muzzle.
    		int offsetY = 30;
    		this.aimScrollX = GameStage.getInstance().getDistance();
    		targetY = GameStage.getInstance().getHeroSprite().getY() - 30;
    		if (this.typeId == 1) {
    			offsetX = -4;
    			offsetY = -37;
    		}
    		else if (this.typeId == 0) {
    			offsetX = -4;
    			offsetY = -26;
    		}
    		else if (this.typeId == 3) {
    			offsetX = -1;
    			offsetY = -5;
    		}
    		else if (this.typeId == 10) {
    			offsetX = -3;
    			offsetY = -8;
    		}
    		else if (this.typeId == 11) {
    			offsetX = 9;
    			offsetY = -17;
    		}
    		else if (this.typeId == 5) {
    			offsetX = -1;
    			offsetY = -20;
    		}
    		else if (this.typeId == 23) {
    			offsetX = -8;
    			offsetY = -29;
    		}
    		else if (this.typeId == 101) {
    			// Type 101 picks its muzzle side from the static Launcher.facing; any other facing
    			// value keeps the default offset.
    			if (Launcher.facing == 1) {
    				offsetX = 8;
    				offsetY = -26;
    			}
    			else if (Launcher.facing == 0) {
    				offsetX = -9;
    				offsetY = -26;
    			}
    		}
    		this.setPlacement(this.getShotSteps(), this.anim.getX() + offsetX, this.anim.getY() + offsetY, GameStage.getInstance().getHeroSprite().getX(), targetY);
    	}
    }
    
    protected void setPlacement(int range, int x1, int y1, int x2, int y2) {
    	this.initTrail(range, x1, y1, x2, y2);
    }

    public abstract int getDeathAnim();

    public int getHurtAnim() {
    	return -1;
    }
    public int getHurtRepeats() {
    	return -1;
    }
    public int getRecoverAnim() {
    	return 0;
    }

    public abstract void onTouch();

    public abstract void update();

    protected boolean drawLanding(final Graphics graphics) {
        // The base landing lasts no frames: it clears the flag and re-arms aimShot for the next
        // shot.
        this.landing = false;
        this.aimScrollX = Integer.MIN_VALUE;
        return this.landing;
    }

    /**
     * Length of every trail built by aimShot, and the step count after which a shot lands.
     */
    public int getShotSteps() {
        return 17;
    }

    public int getAttackAnim() {
        return -1;
    }

    public void updateBehavior() {
    }

	public boolean advance() {
		// Base enemies never signal from advance.
		return false;
	}
	
	public void resetCounter() {
		this.counter = 0;
	}
}
