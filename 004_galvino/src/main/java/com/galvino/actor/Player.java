package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.level.Stage;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Player {

    public Sprite sprite;
    public int direction = 4;
    public int fireDelay = -1;
    private Stage world;
    private int maxHealth = 8;
    public int energy;
    public int speed = 3;
    public int bombs;
    public boolean queued = false;
    public boolean finished = false;
    public boolean busy = false;
    private int timer = 0;
    private Sprite bombSprite;
    private Sprite shadowSprite;
    private Sprite burstSprite;
    public int pendingHit = 0;
    public int pendingLevel = 0;
    public int side;
    public int shields;
    public int boosts;
    public int freezes;
    public static boolean locked;
    public boolean grabbing;
    private int tapCount;
    public boolean moving;
    private Enemy target;
    public int lastX;

    public Player() {
        this.bombSprite = new Sprite("/ani/actor/bomb.sprite", "/ani/actor/bomb.png");
        this.bombSprite.setAnimation(0);
        MainCanvas.repaintScreen();
        this.shadowSprite = new Sprite("/ani/actor/bomb_s.sprite", "/ani/actor/bomb_s.png");
        this.shadowSprite.setAnimation(0);
        MainCanvas.repaintScreen();
        this.burstSprite = new Sprite("/ani/actor/burst1.sprite", "/ani/actor/burst1.png");
        this.burstSprite.setAnimation(0);
        MainCanvas.repaintScreen();
    }

    public final void placeSprite(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        this.sprite.setX(x);
        this.sprite.setY(y);
    }

    public final void moveBy(int dx, int dy) {
        this.sprite.setX(dx);
        this.sprite.setY(dy);
    }

    public final void setWorld(Stage world) {
        this.world = world;
    }

    public final void release() {
        this.world = null;
        System.gc();
    }

    public final void render(Graphics g, int x, int y) {
        if (this.finished && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
            return;
        }

        this.sprite.paint(g, x, y);
        if (!GameStage.paused) {
            if (this.sprite.getAnimation() == frameFor(this.side, 11) && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                this.setAnim(0);
                return;
            }

            if (this.sprite.getAnimation() == frameFor(this.side, 8) && GameStage.getInstance().running && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                this.setAnim(0);
                return;
            }

            this.sprite.nextFrame();
            if (!this.moving) {
                GameStage.getInstance().playHeroAnim(this.direction, false);
                GameStage.getInstance().playItemAnim(this.direction);
            }
        }
    }

    public final void renderBomb(Graphics g, int type, int x, int y) {
        if (type == 0) {
            this.bombSprite.paint(g, x, y);
            this.bombSprite.nextFrame();
        } else if (type == 1) {
            this.shadowSprite.paint(g, x, y);
            this.shadowSprite.nextFrame();
        }
    }

    public final boolean renderBurst(Graphics g, int x, int y) {
        this.burstSprite.paint(g, x, y);
        this.burstSprite.nextFrame();
        if (this.burstSprite.getFrame() == this.burstSprite.getFrameCount() - 1) {
            return false;
        } else {
            return true;
        }
    }

    public final void queueFlinch() {
        if (!locked) {
            this.queued = true;
            this.busy = true;
        }
    }

    public final void die() {
        this.beginCharge();
        this.finished = true;
        this.lastX = this.sprite.getX() - this.world.baseX;
    }

    public final void beginCharge() {
        if (!locked) {
            locked = true;
            System.out.print("true");
            this.setAnim(7);
            this.queued = false;
            this.busy = true;
            this.timer = 0;
        }
    }

    public final void tick() {
        ++this.timer;
        if (this.sprite.getAnimation() == frameFor(this.side, 6)) {
            if (this.timer >= 3) {
                this.busy = false;
                this.timer = 0;
                this.queued = false;
                this.sprite.setAnimation(frameFor(this.side, 0));
            }
        } else if (this.sprite.getAnimation() == frameFor(this.side, 15)) {
            if (this.timer >= 12) {
                this.busy = false;
                this.timer = 0;
                locked = false;
                if (GameStage.getInstance().state == 0) {
                    this.grabbing = false;
                }

                this.queued = false;
                this.sprite.setAnimation(frameFor(this.side, 0));
            }
        } else if (this.sprite.getAnimation() == frameFor(this.side, 7)) {
            this.grabbing = true;
            if (this.timer >= 15) {
                this.busy = false;
                this.timer = 0;
                if (locked) {
                    locked = false;
                    System.out.print("false");
                    if (!this.finished && !GameStage.paused) {
                        this.moveBy(this.world.getKind() + 20, this.sprite.getY());
                    }

                    this.onKey(57);
                    this.grabbing = false;
                } else {
                    this.finished = true;
                }
            }
        } else if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1 && this.busy) {
            this.busy = false;
            this.timer = 0;
        }

    }

    public final void doSpecial() {
        if (!this.finished) {
            if (this.sprite.getAnimation() != frameFor(this.side, 9)) {
                if (this.queued) {
                    this.queued = false;
                }

                this.sprite.setAnimation(frameFor(this.side, 9));
                this.busy = true;
            }

            this.nudge(frameFor(this.side, 9));
        }
    }

    public final void onKey(int key) {
        if (!GameStage.paused && !this.world.showingDialog && !this.world.scripted && !this.world.cutscene) {
            if (locked || this.finished) {
                if (this.timer >= 15) {
                    locked = false;
                }

                return;
            }

            if (this.busy) {
                return;
            }

            switch (key) {
                case -5:
                case 53:
                    // with the long-press flag set, only every second press fires
                    if (MainCanvas.longPressFlag) {
                        if (this.tapCount > 0) {
                            this.tapCount = 0;
                        } else {
                            ++this.tapCount;
                            return;
                        }
                    }

                    GameStage g = GameStage.getInstance();
                    int distance = g.heroSprite.getX() - this.sprite.getX();
                    int frame = frameFor(this.side, 5);
                    if (-240 <= distance && distance < -160) {
                        frame = frameFor(this.side, 2);
                    } else if (-160 <= distance && distance < -40) {
                        frame = frameFor(this.side, 4);
                    } else if (40 <= distance && distance < 160) {
                        frame = frameFor(this.side, 3);
                    } else if (160 <= distance && distance < 240) {
                        frame = frameFor(this.side, 1);
                    }

                    if (this.sprite.getAnimation() != frame) {
                        this.queued = false;
                        this.moving = true;
                        this.sprite.setAnimation(frame);
                    }

                    this.target = this.world.getCurrentActor();
                    if (this.target != null) {
                        int targetType = this.target.typeId;
                        if (this.target.hitsSprite(GameStage.getInstance().heroSprite) && this.target.getCurrentFrame() != this.target.getNextFrame()) {
                            int offset;
                            if (this.target.typeId != 2 && this.target.typeId != 101) {
                                if (this.direction == 4 || this.direction == 5) {
                                    offset = 3;
                                } else if (this.direction == 6) {
                                    offset = 8;
                                } else if (this.direction == 7) {
                                    offset = 5;
                                } else {
                                    offset = 0;
                                }

                                Enemy targetActor = this.target;
                                targetActor.range -= offset;
                            }

                            if (this.target.range > 0) {
                                if (this.target.getNextFrame() > 0) {
                                    this.target.changeState(this.target.getNextFrame());
                                }
                            }

                            if (targetType == 20 || targetType == 21 || targetType == 22) {
                                this.energy -= 8;
                                this.queueFlinch();
                                if (this.world.level == 4) {
                                    this.target.flagA = false;
                                }
                            }
                        }
                    }

                    if (this.fireDelay >= 0) {
                        --this.fireDelay;
                    }

                    if (this.fireDelay == -1) {
                        if (this.side == 1) {
                            this.direction = 4;
                        }

                        if (this.side == 0) {
                            this.direction = 5;
                        }

                        GameStage.getInstance().shield = this.direction;
                        GameStage.getInstance().weapon = this.fireDelay;
                    }

                    if (this.direction == 4 || this.direction == 5 || this.direction == 6 || this.direction == 7) {
                        GameStage.getInstance().playHeroAnim(this.direction, true);
                        GameStage.getInstance().playItemAnim(this.direction);
                    }
                    break;
                case -1:
                case 50:
                    if (this.sprite.getAnimation() != frameFor(this.side, 11)) {
                        this.sprite.setAnimation(frameFor(this.side, 11));
                        this.busy = true;
                    }
                    break;
                case 42:
                    if (GameStage.combatant == 1) {
                        return;
                    }

                    if (this.bombs > 0 && !GameStage.getInstance().running && !GameStage.getInstance().flying) {
                        --this.bombs;
                        GameStage.getInstance().startTrajectory();
                        if (this.sprite.getAnimation() != frameFor(this.side, 8)) {
                            this.sprite.setAnimation(frameFor(this.side, 8));
                        }
                    }
                    break;
                case 48:
                    int index = frameFor(this.side, 16);
                    if (this.shields > 0 || this.freezes > 0 || this.boosts > 0) {
                        index = frameFor(this.side, 17);
                    }

                    if (this.sprite.getAnimation() != index) {
                        this.sprite.setAnimation(index);
                        this.busy = true;
                    }
                    break;
                case 49:
                    if (this.sprite.getAnimation() != frameFor(this.side, 13)) {
                        this.sprite.setAnimation(frameFor(this.side, 13));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.side, 13));
                    break;
                case 51:
                    if (this.sprite.getAnimation() != frameFor(this.side, 12)) {
                        this.sprite.setAnimation(frameFor(this.side, 12));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.side, 12));
                    break;
                case 52:
                    if (!this.finished) {
                        if (this.sprite.getAnimation() != frameFor(this.side, 10)) {
                            if (this.queued) {
                                this.queued = false;
                            }

                            this.sprite.setAnimation(frameFor(this.side, 10));
                            this.busy = true;
                        }

                        this.nudge(frameFor(this.side, 10));
                    }
                    break;
                case 54:
                    this.doSpecial();
                    break;
                case 55:
                    if (this.sprite.getAnimation() != frameFor(this.side, 14)) {
                        this.sprite.setAnimation(frameFor(this.side, 14));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.side, 14));
                    break;
                case 57:
                    if (this.sprite.getAnimation() != frameFor(this.side, 15)) {
                        this.sprite.setAnimation(frameFor(this.side, 15));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.side, 15));
            }

        }
    }

    public final void nudge(int index) {
        if (this.side == 1) {
            switch (index) {
                case 9:
                    this.sprite.move(8, 0);
                    break;
                case 10:
                    this.sprite.move(-8, 0);
                case 11:
                default:
                    break;
                case 12:
                    this.sprite.move(16, 0);
                    break;
                case 13:
                    this.sprite.move(-16, 0);
                    break;
                case 14:
                    this.sprite.move(-16, 0);
                    break;
                case 15:
                    this.sprite.move(16, 0);
            }
        } else if (this.side == 0) {
            switch (index) {
                case 13:
                    this.sprite.move(8, 0);
                    break;
                case 14:
                    this.sprite.move(-8, 0);
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                default:
                    break;
                case 21:
                    this.sprite.move(16, 0);
                    break;
                case 22:
                    this.sprite.move(-16, 0);
                    break;
                case 23:
                    this.sprite.move(16, 0);
                    break;
                case 24:
                    this.sprite.move(-16, 0);
            }
        }

    }

    public final void setAnim(int key) {
        int index = 0;
        index = 0;
        index = frameFor(this.side, key);
        this.sprite.setAnimation(index);
        this.moving = false;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    // maps a pose number to the animation index of the sprite sheet for the given side
    public static int frameFor(int side, int index) {
        if (side == 1) {
            switch (index) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    return 6;
                case 7:
                    return 7;
                case 8:
                    return 8;
                case 9:
                    return 9;
                case 10:
                    return 10;
                case 11:
                    return 11;
                case 12:
                    return 12;
                case 13:
                    return 13;
                case 14:
                    return 14;
                case 15:
                    return 15;
                case 16:
                    return 22;
                case 17:
                    return 16;
                default:
                    return -1;
            }
        } else if (side == 0) {
            switch (index) {
                case 0:
                    return 0;
                case 1:
                    return 3;
                case 2:
                    return 8;
                case 3:
                    return 4;
                case 4:
                    return 7;
                case 5:
                    return 5;
                case 6:
                    return 20;
                case 7:
                    return 10;
                case 8:
                    return 12;
                case 9:
                    return 13;
                case 10:
                    return 14;
                case 11:
                    return 25;
                case 12:
                    return 23;
                case 13:
                    return 24;
                case 14:
                    return 22;
                case 15:
                    return 21;
                case 16:
                    return 11;
                case 17:
                    return 26;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }

    public final int getRange() {
        return this.side == 1 ? 100 : (this.side == 0 ? 100 : 0);
    }

    public final boolean canTarget(Enemy enemy) {
        if (enemy.typeId == 100) {
            if (enemy.getCurrentFrame() == 6) {
                if (enemy.getFrameTime() <= 3 || enemy.getFrameTime() >= 8) {
                    return false;
                }
            } else {
                if (enemy.getCurrentFrame() == 5 && (enemy.getFrameTime() <= 2 || enemy.getFrameTime() >= 7)) {
                    return false;
                }
            }
        }

        if (enemy.typeId == 101) {
            int time = enemy.getFrameTime();
            if (time != 3 && time != 4 && time != 5 && time != 7 && time != 8 && time != 9) {
                return false;
            }
        }

        return this.sprite.collidesWith(enemy.anim);
    }
}
