/*
 * Defines enemy type 6 with ten health that attacks once the player comes near and drains 12
 * energy only on its first touch. Its walking direction is taken from the sign of each step
 * written to the segment table and kept in a static facing shared by all instances. That facing
 * selects attack animation 4 or 7, and during either attack animation paint forces the step to 10
 * or -10.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Shadow extends Enemy {
    public static int facing;
    /**
     * Set on the first damaging touch; afterwards onTouch does nothing and advance never reports
     * true.
     */
    private boolean triggered;

    static {
        Shadow.facing = 0;
    }
    public Shadow(final Sprite sprite) {
    	this.triggered = false;
        this.typeId = 6;
        this.anim = new Sprite(sprite);
        this.health = 10;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().invulnerable && !this.triggered) {
    		this.triggered = true;
    		GameStage.getInstance().stage.getController().energy -= 12;
    	}
    }
    
    @Override
    public final int getDeathAnim() {
        return 8;
    }
    
    @Override
    public final boolean advance() {
    	// True while the controller sprite is within 70 pixels horizontally and no touch has
    	// landed yet.
    	if (Math.abs(GameStage.getInstance().stage.getController().sprite.getX() - this.anim.getX()) <= 70 && !triggered) {
    		return true;
    	}
    	return false;
    }
    
    @Override
    public final int getAttackAnim() {
        int mode = 4;
        if (Shadow.facing == 1) {
            mode = 7;
        }
        // The attack animation is offered only while frame 2 is showing; otherwise 0 is returned.
        if (this.anim.getFrame() == 2) {
            return mode;
        }
        return 0;
    }
    
    @Override
    public final void update() {
    }
    
    @Override
    public final void setSegmentStep(final int index, final int value) {
        super.setSegmentStep(index, value);
        // A zero step leaves facing unchanged.
        if (value < 0) {
            Shadow.facing = 0;
        }
        else if (value > 0) {
            Shadow.facing = 1;
        }
    }
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        super.paint(graphics, x, y);
        final int animation = this.anim.getAnimation();
        if ((animation == 4 || animation == 7) && this.getSegmentStep(0) != 10) {
            this.setSegmentStep(0, (Shadow.facing == 1) ? 10 : -10);
        }
    }
}
