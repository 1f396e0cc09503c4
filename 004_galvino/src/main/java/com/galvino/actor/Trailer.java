/*
 * Defines enemy type 7, which carries a second overlay sprite painted and stepped along with it,
 * and fires one aimed shot at a time. aimShot takes its origin from the last painted screen y, and
 * setPlacement shifts the trail by fixed offsets. drawShot walks the trail while adding a growing
 * horizontal drift, and paints with the offsets removed again. A landed hit costs 10 energy unless
 * the controller is invulnerable.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Trailer extends Enemy {
    private Sprite overlay;
    /**
     * Offsets added to the trail by setPlacement and subtracted again when painting the bullet.
     */
    private int offsetX;
    private int offsetY;
    
    public Trailer(final Sprite sprite, final Sprite sprite2) {
    	this.offsetX = 15;
    	this.offsetY = 25;
        this.typeId = 7;
        this.anim = new Sprite(sprite);
        this.overlay = new Sprite(sprite2);
        // With the default 17 shot steps this gives 29 health.
        this.health = this.getShotSteps() + 12;
    }
    
    @Override
    public final void update() {
        if (this.segments[this.segmentIndex][0] == 1 || this.shotStep > 0) {
            this.shooting = true;
        }
        else {
            this.shooting = false;
        }
        if (this.shooting) {
            this.aimShot();
        }
    }
    
    @Override
    public final int getDeathAnim() {
        return 2;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().invulnerable) {
    		GameStage.getInstance().stage.getController().energy -= 10;
    	}
    }
    
    @Override
    protected final void drawOverlay(final Graphics graphics, final int x, final int y) {
        this.overlay.paint(graphics, x, y);
    }
    @Override
    protected final void stepOverlay() {
        this.overlay.nextFrame();
    }
    @Override
    public final boolean hasOverlay() {
        return true;
    }
    
    @Override
    public final int getOverlayWidth() {
        return this.overlay.getWidth();
    }
    
    @Override
    protected final void setPlacement(final int steps, final int startX, final int startY, final int endX, final int endY) {
    	// Both ends move right by offsetX, but only the end moves down by offsetY, so the slope
    	// changes as well as the position.
    	this.initTrail(steps, startX + this.offsetX, startY, endX + this.offsetX, endY + this.offsetY);
    }
    
    @Override
    protected final void drawShot(final Graphics graphics) {
    	if (GameStage.loading || !Enemy.ready) {
            return;
        }
        if (!GameStage.paused && !GameStage.loading) {
            ++this.shotStep;
        }
        else if (this.shotStep == 0) {
            this.shotStep = 1;
        }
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
            // Screen scroll here comes from the stage's baseX rather than the scroll distance used
            // by the base class.
            final int scrollX = GameStage.getInstance().stage.baseX;
            // Each step adds 10 pixels on top of the trail, so at step 17 the bullet sits 160
            // pixels further right than its trail point; the hit test uses this drifted position.
            final int x = (int)this.xs[this.shotStep - 1] + 10 * (this.shotStep - 1);
            this.bulletAnim.setX(x);
            this.bulletAnim.setY((int)this.ys[this.shotStep - 1]);
            // Painting subtracts the offsets, while the stored position used by hitPlayer keeps
            // them.
            this.bulletAnim.paint(graphics, x - scrollX - this.offsetX, (int)this.ys[this.shotStep - 1] - this.offsetY);
            if (!GameStage.paused && !GameStage.loading) {
                this.bulletAnim.nextFrame();
            }
        }
    }
    
    @Override
    public final void drawPost(final Graphics graphics) {
        if (this.shooting) {
            // The post is pulled left by the aim-time scroll distance plus one and a quarter post
            // widths, 20 pixels for a 16-pixel-wide post, and raised by twice its height.
            final int shift = this.aimScrollX + this.postAnim.getWidth() + (this.postAnim.getWidth() >> 2);
            this.postAnim.paint(graphics, (int)this.xs[this.getShotSteps() - 1] - shift, (int)this.ys[this.getShotSteps() - 1] - (this.postAnim.getHeight() << 1));
            this.postAnim.nextFrame();
        }
    }
    
    @Override
    protected final void aimShot() {
    	if (this.aimScrollX == Integer.MIN_VALUE) {
            this.aimScrollX = GameStage.getInstance().getDistance();
            final int targetY = GameStage.getInstance().getHeroSprite().getY() - 30;
            // Origin y is the last painted screen y minus half the sprite height, not the sprite's
            // own y.
            this.setPlacement(this.getShotSteps(), this.anim.getX(), this.screenY - this.anim.getHeight() / 2, GameStage.getInstance().getHeroSprite().getX(), targetY);
        }
    }
}
