/*
 * Defines enemy type 3, which fires a fan of five shots instead of the single base-class shot.
 * When the segment animation is 2, 3 or 4 and a volley is pending, update launches one bullet
 * every third canvas frame, sweeping index 4 down to 0 for animation 3 and 0 up to 4 otherwise.
 * setupBullet aims each bullet a further sixth of the screen width along. drawEffects and drawPost
 * walk every firing bullet along its own straight trail, land it and apply 15 energy of touch
 * damage, and changeState re-arms the next volley.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import com.galvino.game.stage.GameStage;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.Sprite;
import com.galvino.util.TextUtil;

public final class Volley extends Enemy {
    /**
     * True until a full sweep finishes; changeState sets it again.
     */
    private boolean pending;
    /**
     * Next bullet index in the current sweep, -1 when no sweep runs; it is static, so all Volley
     * instances share one sweep, and each constructor resets it.
     */
    private static int sweep;
    private int[] delays;
    /**
     * Per-bullet trails of getShotSteps points, built by setupBullet.
     */
    private long[][] xCurves;
    private long[][] yCurves;
    /**
     * Scroll distance when each bullet was aimed, or Integer.MIN_VALUE while it still needs
     * aiming.
     */
    private int[] startX;
    private boolean[] firing;
    /**
     * Step of each bullet along its trail, 0 when idle; static and reallocated by each
     * constructor, so all instances use the newest array.
     */
    public static int[] bulletTimers;
    private Sprite[] bulletSprites;
    private Sprite[] postSprites;

    public Volley(final Sprite sprite) {
        this.typeId = 3;
        this.anim = new Sprite(sprite);
        // 29 with the default 17 shot steps.
        this.health = this.getShotSteps() + 12;
        Volley.sweep = -1;
        this.pending = true;
        this.bulletSprites = new Sprite[5];
        this.postSprites = new Sprite[5];
        this.delays = new int[5];
        this.firing = new boolean[5];
        this.xCurves = new long[5][];
        this.yCurves = new long[5][];
        Volley.bulletTimers = new int[5];
        this.startX = new int[5];
        for (int i = 0; i < 5; ++i) {
            // Each bullet and post gets its own copy so their frames advance separately.
            this.bulletSprites[i] = new Sprite(this.bulletAnim);
            this.postSprites[i] = new Sprite(this.postAnim);
            this.postSprites[i].setAnimation(0);
            this.delays[i] = 0;
            this.firing[i] = false;
            this.startX[i] = Integer.MIN_VALUE;
        }
    }
    
    @Override
    public final void update() {
        final int segment = this.segments[this.segmentIndex][0];
        if (this.pending && (segment == 2 || segment == 3 || segment == 4)) {
            // Animation 3 sweeps from index 4 down to 0; after bullet 0 fires the index stays at
            // 0, and the next qualifying frame sees firing[0] and ends the volley, so five bullets
            // take six launch frames.
            if (segment == 3) {
                if (Volley.sweep == -1) {
                    Volley.sweep = 4;
                }
                if (MainCanvas.getInstance().frameCounter % 3 == 0) {
                    if (Volley.sweep == 0 && this.firing[0]) {
                        this.pending = false;
                        Volley.sweep = -1;
                    }
                    else {
                        this.firing[Volley.sweep] = true;
                        this.setupBullet(Volley.sweep);
                        if (Volley.sweep > 0) {
                            --Volley.sweep;
                        }
                    }
                }
            }
            else {
                // Other animations sweep from 0 up to 4 and end the same way once bullet 4 is seen
                // firing.
                if (Volley.sweep == -1) {
                    Volley.sweep = 0;
                }
                if (MainCanvas.getInstance().frameCounter % 3 == 0) {
                    if (Volley.sweep == 4 && this.firing[4]) {
                        this.pending = false;
                        Volley.sweep = -1;
                    }
                    else {
                        this.firing[Volley.sweep] = true;
                        this.setupBullet(Volley.sweep);
                        if (Volley.sweep < 4) {
                            ++Volley.sweep;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public final int getDeathAnim() {
        return 5;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().invulnerable) {
    		GameStage.getInstance().stage.getController().energy -= 15;
    	}
    }
    
    private void setupBullet(final int index) {
        if (this.startX[index] == Integer.MIN_VALUE) {
            this.startX[index] = GameStage.getInstance().getDistance();
            // Targets are spread in sixths of the screen width past the aim-time scroll distance:
            // with a width of 240, index 0 aims 40 pixels on and index 4 aims 200.
            final int targetX = this.startX[index] + (index + 1) * Config.screenWidth / 6;
            final int targetY = GameStage.getInstance().getHeroSprite().getY() - 30;
            final int steps = this.getShotSteps();
            final int originX = this.anim.getX();
            // Origin y is the last painted screen y minus half the sprite height.
            final int originY = this.screenY - this.anim.getHeight() / 2;
            this.xCurves[index] = TextUtil.splitRange(steps, originX, targetX);
            this.yCurves[index] = TextUtil.splitRange(steps, originY, targetY);
            // Endpoints are written back so each trail starts and ends exactly at its origin and
            // target.
            this.xCurves[index][0] = originX;
            this.yCurves[index][0] = originY;
            this.xCurves[index][steps - 1] = targetX;
            this.yCurves[index][steps - 1] = targetY;
        }
    }

    @Override
    public final void drawPost(final Graphics graphics) {
        for (int i = 0; i < 5; ++i) {
            if (this.firing[i]) {
                final int distance = GameStage.getInstance().getDistance();
                // Each firing bullet's post marks its trail end, shifted to screen x by the
                // current scroll distance.
                this.postSprites[i].paint(graphics, (int)this.xCurves[i][this.getShotSteps() - 1] - distance, (int)this.yCurves[i][this.getShotSteps() - 1]);
                this.postSprites[i].nextFrame();
            }
        }
    }
    
    @Override
    public final void drawEffects(final Graphics graphics) {
        for (int i = 0; i < 5; ++i) {
            if (this.firing[i]) {
                // Loading or an unready state stops the whole loop, not just this bullet.
                if (GameStage.loading || !Enemy.ready) {
                    return;
                }
                if (!GameStage.paused && !GameStage.loading) {
                    ++Volley.bulletTimers[i];
                }
                else {
                    // Unlike the base shot, pausing sets the timer back to 1 rather than holding
                    // it.
                    Volley.bulletTimers[i] = 1;
                }
                // After getShotSteps steps the bullet lands: its last drawn position is tested
                // against the hero, then it is reset and marked unaimed so a later sweep can reuse
                // it.
                if (Volley.bulletTimers[i] > this.getShotSteps()) {
                    if (this.bulletSprites[i].collidesWith(GameStage.getInstance().getHeroSprite())) {
                        GameStage.getInstance().stage.getController().queueFlinch();
                        if (!GameStage.getInstance().isInBanner()) {
                        	this.onTouch();
                        }
                    }
                    this.firing[i] = false;
                    this.startX[i] = Integer.MIN_VALUE;
                    Volley.bulletTimers[i] = 0;
                    this.bulletSprites[i].setAnimation(0);
                    this.bulletSprites[i].setFrame(0);
                    this.landing = true;
                    if (i == 4) {
                        // Landing bullet 4 sets the shared sweep index to 0.
                        Volley.sweep = 0;
                    }
                }
                else {
                    final int distance = GameStage.getInstance().getDistance();
                    this.bulletSprites[i].setX((int)this.xCurves[i][Volley.bulletTimers[i] - 1]);
                    this.bulletSprites[i].setY((int)this.yCurves[i][Volley.bulletTimers[i] - 1]);
                    this.bulletSprites[i].paint(graphics, (int)this.xCurves[i][Volley.bulletTimers[i] - 1] - distance, (int)this.yCurves[i][Volley.bulletTimers[i] - 1]);
                    if (!GameStage.paused && !GameStage.loading) {
                        this.bulletSprites[i].nextFrame();
                    }
                }
            }
        }
    }
    
    @Override
    public final void changeState(final int state) {
    	super.changeState(state);
    	// Every state request re-arms the volley, even one the base class ignores.
    	this.pending = true;
    }
}
