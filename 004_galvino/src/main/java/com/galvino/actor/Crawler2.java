package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Crawler2 extends Enemy {
    public Crawler2(final Sprite sprite) {
        this.shots = 1;
        this.typeId = 23;
        this.anim = new Sprite(sprite);
        this.range = 6;
        this.flagB = true;
    }

    @Override
    public final boolean advance() {
        if (this.counter >= 15) {
            ++this.hits;
            if (this.hits > 4) {
                this.hits = 0;
                this.active = false;
                return true;
            }
        }
        if (this.counter < 15) {
            ++this.counter;
        }
        return false;
    }
    
    @Override
    public final int getMode() {
    	return 1;
    }

    @Override
    public final void update() {
        if (this.frames[this.frameIndex][0] == 1 || this.deathFrame > 0) {
            this.drawingDeath = true;
        }
        else {
            this.drawingDeath = false;
        }
        if (this.drawingDeath) {
            this.placeHud();
        }
    }

    @Override
    public final int getAttackFrame() {
        return -1;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().grabbing) {
    		GameStage.getInstance().stage.getController().energy -= 15;
    	}
    }
}
