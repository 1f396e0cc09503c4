package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;
import com.galvino.util.TextUtil;

public final class Launcher extends Enemy {
    private long[] ys2;

    public int targetY;
    public static int facing;
    
    public Launcher(final Sprite sprite) {
        this.typeId = 101;
        this.anim = new Sprite(sprite);
        this.range = 400;
        this.maxHp = 8;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().grabbing) {
    		GameStage.getInstance().stage.getController().energy -= 25;
    	}
    }
    @Override
    public final int getAttackFrame() {
        return 8;
    }
    @Override
    public final boolean advance() {
        if (anim.getAnimation() == 10) {
            return false;
        }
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
        if (this.shots == 0) {
            if (this.frames[this.frameIndex][0] == 2 || this.frames[this.frameIndex][0] == 1 || this.deathFrame > 0) {
                this.drawingDeath = true;
            }
            else {
                this.drawingDeath = false;
            }
            if (this.drawingDeath) {
                this.placeHud();
            }
        }
    }
    @Override
    public final int getMode() {
        if (TextUtil.randomBelow(2) < 1) {
            return 5;
        }
        return 6;
    }
    @Override
    public final void setPose(final int x) {
    	if (this.anim.getAnimation() == 5 || this.anim.getAnimation() == 6) {
    		return;
    	}
        this.anim.setX(x);
    }
    
    @Override
    public final int getNextFrame() {
    	return -1;
    }
    @Override
    public final int getRepeatLimit() {
    	return -1;
    }
    @Override
    public final int getStartFrame() {
    	return 0;
    }
    
    @Override
    public final int getFrameExtra(final int index) {
        if (this.shots == 1) {
            return (this.anim.getAnimation() == 10) ? 0 : this.maxHp;
        }
        return this.frames[index][2];
    }
    @Override
    public final void setFrameExtra(final int index, final int value) {
    	if (this.shots == 1) {
            this.maxHp = value;
            return;
        }
        this.frames[index][2] = value;
    }
    
    @Override
    public final void changeState(final int state) {
    	super.changeState(state);
    	if (state == 10) {
    		this.ys2 = TextUtil.splitRange(8, this.anim.getY(), this.targetY);
    	}
    }
    
    @Override
    public final void updateBehavior() {
        if (this.anim.getAnimation() == 10 && this.shots != 0) {
            if (this.anim.getFrame() == this.anim.getFrameCount() - 1 && this.ys2[this.anim.getFrame()] == this.ys2[this.ys2.length - 1]) {
                this.shots = 0;
                this.anim.setY(this.targetY);
                this.anim.setAnimation(0);
            }
            else {
                this.anim.setY((int)this.ys2[this.anim.getFrame()]);
            }
        }
    }
}
