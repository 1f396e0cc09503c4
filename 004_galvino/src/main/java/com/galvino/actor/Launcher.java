/*
 * Defines enemy type 101, a 400-health enemy that switches between a chasing mode, where its step
 * comes from walkSpeed, and a stationary shooting mode driven by the segment table. Entering
 * animation 10 builds an eight-point vertical path from its current y to targetY; updateBehavior
 * follows it frame by frame and, at the end, leaves chasing mode and returns to animation 0. While
 * not chasing, update fires aimed shots when the segment animation is 1 or 2, with the muzzle side
 * chosen by the static facing.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;
import com.galvino.util.TextUtil;

public final class Launcher extends Enemy {
    /**
     * Eight y values from the y at entry to animation 10 to targetY, indexed by animation frame.
     */
    private long[] knockbackYs;

    /**
     * Resting y where the knockback path ends; changeState(10) reads it, so it must be set first.
     */
    public int targetY;
    /**
     * Shared by all instances; Enemy.aimShot shifts the muzzle 8 pixels right for 1 and 9 pixels
     * left for 0.
     */
    public static int facing;
    
    public Launcher(final Sprite sprite) {
        this.typeId = 101;
        this.anim = new Sprite(sprite);
        this.health = 400;
        this.walkSpeed = 8;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().invulnerable) {
    		GameStage.getInstance().stage.getController().energy -= 25;
    	}
    }
    @Override
    public final int getDeathAnim() {
        return 8;
    }
    @Override
    public final boolean advance() {
        // No progress is made while animation 10 plays.
        if (anim.getAnimation() == 10) {
            return false;
        }
        // The counter reaches 10 first and then hits counts up, so from zero the 14th call
        // deactivates the enemy and returns true.
        if (this.counter >= 10) {
            ++this.hits;
            if (this.hits == 4) {
                this.hits = 0;
                this.active = false;
                return true;
            }
        }
        if (this.counter < 10) {
            ++this.counter;
        }
        return false;
    }
    @Override
    public final void resetCounter() {
    	this.counter = 0;
    }
    
    @Override
    public final void update() {
        if (this.chasing == 0) {
            if (this.segments[this.segmentIndex][0] == 2 || this.segments[this.segmentIndex][0] == 1 || this.shotStep > 0) {
                this.shooting = true;
            }
            else {
                this.shooting = false;
            }
            if (this.shooting) {
                this.aimShot();
            }
        }
    }
    @Override
    public final int getAttackAnim() {
        // Picks attack animation 5 when randomBelow(2) yields 0, otherwise 6.
        if (TextUtil.randomBelow(2) < 1) {
            return 5;
        }
        return 6;
    }
    @Override
    public final void setX(final int x) {
    	// Horizontal position is frozen during the attack animations 5 and 6.
    	if (this.anim.getAnimation() == 5 || this.anim.getAnimation() == 6) {
    		return;
    	}
        this.anim.setX(x);
    }
    
    @Override
    public final int getHurtAnim() {
    	return -1;
    }
    @Override
    public final int getHurtRepeats() {
    	return -1;
    }
    @Override
    public final int getRecoverAnim() {
    	return 0;
    }
    
    @Override
    public final int getSegmentStep(final int index) {
        // In chasing mode the step is walkSpeed, or 0 during animation 10, bypassing the segment
        // table.
        if (this.chasing == 1) {
            return (this.anim.getAnimation() == 10) ? 0 : this.walkSpeed;
        }
        return this.segments[index][2];
    }
    @Override
    public final void setSegmentStep(final int index, final int value) {
    	// In chasing mode a written step updates walkSpeed instead of the segment table.
    	if (this.chasing == 1) {
            this.walkSpeed = value;
            return;
        }
        this.segments[index][2] = value;
    }
    
    @Override
    public final void changeState(final int state) {
    	super.changeState(state);
    	if (state == 10) {
    		// The knockback path is rebuilt whenever animation 10 is requested, even when the base
    		// class ignored the request.
    		this.knockbackYs = TextUtil.splitRange(8, this.anim.getY(), this.targetY);
    	}
    }
    
    @Override
    public final void updateBehavior() {
        if (this.anim.getAnimation() == 10 && this.chasing != 0) {
            // The path is indexed by frame, so animation 10 may have at most eight frames; at the
            // last frame, on the path's final value, y snaps to targetY and chasing stops.
            if (this.anim.getFrame() == this.anim.getFrameCount() - 1 && this.knockbackYs[this.anim.getFrame()] == this.knockbackYs[this.knockbackYs.length - 1]) {
                this.chasing = 0;
                this.anim.setY(this.targetY);
                this.anim.setAnimation(0);
            }
            else {
                this.anim.setY((int)this.knockbackYs[this.anim.getFrame()]);
            }
        }
    }
}
