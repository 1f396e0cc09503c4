package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.util.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Crawler extends Enemy {

    private boolean attacking = false;
    private Sprite shadow;
    private Sprite shot;

    public Crawler(Sprite moveSprite, Sprite shadowSprite, Sprite shotSprite, Sprite dieSprite) {
        this.typeId = 11;
        this.shadow = new Sprite(shadowSprite);
        this.shadow.setAnimation(0);
        this.shot = new Sprite(shotSprite);
        this.bulletAnim = this.shot;
        this.anim = new Sprite(moveSprite);
        this.dieAnim = new Sprite(dieSprite);
        this.range = 15;
    }

    protected final void clearTarget() {
        this.bulletAnim = null;
    }

    public final int getAttackFrame() {
        return 4;
    }

    public final void onTouch() {
        if (!GameStage.getInstance().stage.getController().grabbing) {
            GameStage.getInstance().stage.getController().energy -= 30;
        }
    }

    public final void update() {
        if (!this.locked) {
            if (this.frames[this.frameIndex][0] != 3 && this.deathFrame <= 0) {
                this.drawingDeath = false;
            } else {
                this.drawingDeath = true;
            }

            if (this.drawingDeath) {
                this.placeHud();
            }
        }

    }

    protected final void setPlacement(int index, int finalX, int y, int initSpeed, int maxSpeed) {
        this.initCurve(this.getRange(), finalX, y - 30, 34L, initSpeed, maxSpeed);
    }

    protected final boolean drawFrame(Graphics g) {
        if (this.dieAnim.getFrame() == 0) {
            this.attacking = true;
            GameStage.getInstance().finishStage();
            this.dieAnim.setX((int) this.xs[this.getRange() - 1]);
            this.dieAnim.setY((int) (this.ys[this.ys.length - 1] + 0L));
            if (this.dieAnim.collidesWith(GameStage.getInstance().getHeroSprite())) {
                GameStage.getInstance().stage.getController().queueFlinch();
                if (!GameStage.getInstance().isInBanner()) {
                    this.onTouch();
                }
            }
        }

        this.dieAnim.paint(g, this.dieAnim.getX() - GameStage.getInstance().getDistance(), (int) this.ys[this.ys.length - 1]);
        this.dieAnim.nextFrame();
        if (this.dieAnim.getFrame() == this.dieAnim.getFrameCount() - 1) {
            this.deathFrame = 0;
            this.attacking = false;
            this.spawnX = -2147483648;
            return false;
        } else {
            return true;
        }
    }

    public final int getRange() {
        return 15;
    }

    protected final void drawBullets(Graphics g) {
        this.attacking = true;
        if (this.deathFrame > this.getRange() / 2 && this.bulletAnim != this.shadow) {
            this.bulletAnim = this.shadow;
        } else if (this.deathFrame == 0) {
            this.bulletAnim = this.shot;
        }

        super.drawBullets(g);
    }

    public final boolean isVisible() {
        return !this.drawingDeath && !this.attacking;
    }
}
