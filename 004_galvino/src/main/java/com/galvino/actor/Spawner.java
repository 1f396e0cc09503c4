/*
 * Defines enemy type 100, a 180-health chasing enemy whose touch costs 50 energy. Enemy.paint
 * treats this type specially: its hurt animation 7 switches to animation 2 after two paint calls,
 * and reaching animation 8 marks the stage cleared.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Sprite;

public final class Spawner extends Enemy {
    public Spawner(final Sprite sprite) {
        this.typeId = 100;
        this.anim = new Sprite(sprite);
        this.health = 180;
        this.chasing = 1;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().invulnerable) {
    		GameStage.getInstance().stage.getController().energy -= 50;
    	}
    }
    
    @Override
    public final int getDeathAnim() {
        return 8;
    }
    
    @Override
    public final boolean advance() {
        // Each time MainCanvas.isFrameElapsed(10) holds, the enemy deactivates and counts one more
        // hit, which getAttackAnim reads.
        if (MainCanvas.isFrameElapsed(10)) {
            this.active = false;
            ++this.hits;
            return true;
        }
        return false;
    }
    
    @Override
    public final void resetCounter() {
    	this.counter = 0;
    }
    
    @Override
    public final void update() {
    }
    
    @Override
    public final int getAttackAnim() {
    	// Hit counts not divisible by 3 give animation 5 and every third gives 6: hits 1 and 2
    	// yield 5, while hits 3, like the starting 0, yields 6.
    	if (this.hits % 3 != 0) {
            return 5;
        }
    	return 6;
    }
    
    @Override
    public final void setX(final int x) {
    	// Position is held still while attack animation 5 or 6 plays.
    	if (this.anim.getAnimation() == 5 || this.anim.getAnimation() == 6) {
    		return;
    	}
        this.anim.setX(x);
    }
    
    @Override
    public final int getHurtAnim() {
    	return 7;
    }
    @Override
    public final int getHurtRepeats() {
    	return 1;
    }
    @Override
    public final int getRecoverAnim() {
    	return 2;
    }
}
