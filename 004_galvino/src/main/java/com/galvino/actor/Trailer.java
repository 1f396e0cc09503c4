package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;

public final class Trailer extends Enemy {
    private Sprite overlay;
    private int offsetX;
    private int offsetY;
    
    public Trailer(final Sprite sprite, final Sprite sprite2) {
    	this.offsetX = 15;
    	this.offsetY = 25;
        this.typeId = 7;
        this.anim = new Sprite(sprite);
        this.overlay = new Sprite(sprite2);
        this.range = this.getRange() + 12;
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
        return 2;
    }
    
    @Override
    public final void onTouch() {
    	if (!GameStage.getInstance().stage.getController().grabbing) {
    		GameStage.getInstance().stage.getController().energy -= 10;
    	}
    }
    
    @Override
    protected final void drawOverlay(final Graphics graphics, final int x, final int y) {
        this.overlay.paint(graphics, x, y);
    }
    @Override
    protected final void onAnimEnd() {
        this.overlay.nextFrame();
    }
    @Override
    public final boolean canAttack() {
        return true;
    }
    
    @Override
    public final int getOffset() {
        return this.overlay.getWidth();
    }
    
    @Override
    protected final void setPlacement(final int steps, final int startX, final int startY, final int endX, final int endY) {
    	this.initTrail(steps, startX + this.offsetX, startY, endX + this.offsetX, endY + this.offsetY);
    }
    
    @Override
    protected final void drawBullets(final Graphics graphics) {
    	if (GameStage.loading || !Enemy.ready) {
            return;
        }
        if (!GameStage.paused && !GameStage.loading) {
            ++this.deathFrame;
        }
        else if (this.deathFrame == 0) {
            this.deathFrame = 1;
        }
        if (this.deathFrame > this.getRange()) {
            if (this.hitPlayer()) {
                GameStage.getInstance().stage.getController().queueFlinch();
                if (!GameStage.getInstance().isInBanner()) {
                	this.onTouch();
                }
            }
            this.drawingDeath = false;
            this.deathFrame = 0;
            this.dying = true;
        }
        else {
            final int scrollX = GameStage.getInstance().stage.baseX;
            final int x = (int)this.xs[this.deathFrame - 1] + 10 * (this.deathFrame - 1);
            this.bulletAnim.setX(x);
            this.bulletAnim.setY((int)this.ys[this.deathFrame - 1]);
            this.bulletAnim.paint(graphics, x - scrollX - this.offsetX, (int)this.ys[this.deathFrame - 1] - this.offsetY);
            if (!GameStage.paused && !GameStage.loading) {
                this.bulletAnim.nextFrame();
            }
        }
    }
    
    @Override
    public final void drawPost(final Graphics graphics) {
        if (this.drawingDeath) {
            final int shift = this.spawnX + this.postAnim.getWidth() + (this.postAnim.getWidth() >> 2);
            this.postAnim.paint(graphics, (int)this.xs[this.getRange() - 1] - shift, (int)this.ys[this.getRange() - 1] - (this.postAnim.getHeight() << 1));
            this.postAnim.nextFrame();
        }
    }
    
    @Override
    protected final void placeHud() {
    	if (this.spawnX == Integer.MIN_VALUE) {
            this.spawnX = GameStage.getInstance().getDistance();
            GameStage.getInstance();
            final int targetY = GameStage.getInstance().getHeroSprite().getY() - 30;
            this.setPlacement(this.getRange(), this.anim.getX(), this.screenY - this.anim.getHeight() / 2, GameStage.getInstance().getHeroSprite().getX(), targetY);
        }
    }
}
