/*
 * Holds the hero's state and turns keypad input into hero poses. onKey picks a pose for each key,
 * frameFor turns pose numbers into the animation index for the chosen hero, and nudge shifts the
 * sprite for moving poses. tick runs the timers that end the flinch, fall and recovery poses, and
 * render paints the sprite and advances its frames. The busy flag blocks new input until the
 * current pose ends, and the static locked flag, set by fall, blocks input and flinching until the
 * fall finishes. setWorld must be called before onKey, tick or die, because they read the stage.
 */
package com.galvino.actor;

import com.galvino.game.stage.GameStage;
import com.galvino.level.Stage;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.Sprite;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Player {

    public Sprite sprite;
    /**
     * Starting weapon. onKey resets it to 4 or 5, depending on the hero, once ammo runs out.
     */
    public int gun = 4;
    /**
     * -1 means no limited ammo; values of 0 and up count down by one per shot.
     */
    public int ammo = -1;
    private Stage world;
    private int maxHealth = 8;
    public int energy;
    public int lives = 3;
    public int bombs;
    public boolean flinching = false;
    public boolean dead = false;
    public boolean busy = false;
    /**
     * Counts tick calls within the current pose. It is reset when a timed pose ends or a fall
     * starts.
     */
    private int timer = 0;
    private Sprite bombSprite;
    private Sprite smallBombSprite;
    private Sprite burstSprite;
    public int points = 0;
    public int kills = 0;
    public int hero;
    public int knifeDistance;
    public int bossDistance;
    public int dogDistance;
    /**
     * Static, so it is shared by all Player objects.
     */
    public static boolean locked;
    public boolean invulnerable;
    /**
     * Counts swallowed fire presses while MainCanvas.longPressFlag is set.
     */
    private int tapCount;
    public boolean moving;
    private Enemy target;
    public int lastX;

    /**
     * Loads the bomb, small bomb and burst sprites used by renderBomb and renderBurst, repainting
     * the screen after each load.
     */
    public Player() {
        this.bombSprite = new Sprite("/ani/actor/bomb.sprite", "/ani/actor/bomb.png");
        this.bombSprite.setAnimation(0);
        MainCanvas.repaintScreen();
        this.smallBombSprite = new Sprite("/ani/actor/bomb_s.sprite", "/ani/actor/bomb_s.png");
        this.smallBombSprite.setAnimation(0);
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

    public final void moveTo(int x, int y) {
        this.sprite.setX(x);
        this.sprite.setY(y);
    }

    public final void setWorld(Stage world) {
        this.world = world;
    }

    public final void release() {
        // After this, onKey, tick and die would dereference a null world until setWorld is called
        // again.
        this.world = null;
        System.gc();
    }

    public final void render(Graphics g, int x, int y) {
        // Once a dead hero's animation reaches its last frame, nothing is drawn any more.
        if (this.dead && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
            return;
        }

        this.sprite.paint(g, x, y);
        // While the game is paused, the sprite is painted but no frame advances.
        if (!GameStage.paused) {
            // Pose 11 ends on its last frame by returning to pose 0 without advancing.
            if (this.sprite.getAnimation() == frameFor(this.hero, 11) && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                this.setAnim(0);
                return;
            }

            // The throw pose 8 ends the same way, but only while GameStage reports a throw in
            // progress.
            if (this.sprite.getAnimation() == frameFor(this.hero, 8) && GameStage.getInstance().throwing && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                this.setAnim(0);
                return;
            }

            this.sprite.nextFrame();
            // While moving is false, which setAnim ensures, each frame also replays the hero and
            // item animations for the current gun. A fire press that changes the pose sets moving
            // and stops this.
            if (!this.moving) {
                GameStage.getInstance().playHeroAnim(this.gun, false);
                GameStage.getInstance().playItemAnim(this.gun);
            }
        }
    }

    /**
     * Type 0 draws the large bomb and type 1 the small one; any other value draws nothing.
     */
    public final void renderBomb(Graphics g, int type, int x, int y) {
        if (type == 0) {
            this.bombSprite.paint(g, x, y);
            this.bombSprite.nextFrame();
        } else if (type == 1) {
            this.smallBombSprite.paint(g, x, y);
            this.smallBombSprite.nextFrame();
        }
    }

    public final boolean renderBurst(Graphics g, int x, int y) {
        this.burstSprite.paint(g, x, y);
        this.burstSprite.nextFrame();
        // This is tested after advancing, so false comes back as soon as the next frame would be
        // the last. That last frame is drawn only if the caller calls again.
        if (this.burstSprite.getFrame() == this.burstSprite.getFrameCount() - 1) {
            return false;
        } else {
            return true;
        }
    }

    public final void queueFlinch() {
        // Ignored during a fall, so a hit cannot interrupt it.
        if (!locked) {
            this.flinching = true;
            this.busy = true;
        }
    }

    public final void die() {
        this.fall();
        this.dead = true;
        // Stored relative to the stage's baseX.
        this.lastX = this.sprite.getX() - this.world.baseX;
    }

    public final void fall() {
        // Runs once per fall: further calls are ignored until locked is cleared.
        if (!locked) {
            locked = true;
            System.out.print("true");
            this.setAnim(7);
            this.flinching = false;
            this.busy = true;
            this.timer = 0;
        }
    }

    public final void tick() {
        ++this.timer;
        // Pose 6 ends after three ticks and returns to pose 0.
        if (this.sprite.getAnimation() == frameFor(this.hero, 6)) {
            if (this.timer >= 3) {
                this.busy = false;
                this.timer = 0;
                this.flinching = false;
                this.sprite.setAnimation(frameFor(this.hero, 0));
            }
        } else if (this.sprite.getAnimation() == frameFor(this.hero, 15)) {
            // Pose 15 ends after twelve ticks and unlocks input. Invulnerability is dropped only
            // if the game state is Config.stateIdle.
            if (this.timer >= 12) {
                this.busy = false;
                this.timer = 0;
                locked = false;
                if (GameStage.getInstance().state == Config.stateIdle) {
                    this.invulnerable = false;
                }

                this.flinching = false;
                this.sprite.setAnimation(frameFor(this.hero, 0));
            }
        } else if (this.sprite.getAnimation() == frameFor(this.hero, 7)) {
            // Pose 7 keeps the hero invulnerable on every tick until it ends at fifteen ticks.
            this.invulnerable = true;
            if (this.timer >= 15) {
                this.busy = false;
                this.timer = 0;
                // If the fall is still locked, the hero is unlocked and moved 20 right of the
                // scroll position unless dead or paused. onKey(KEY_NUM9) then starts recovery pose
                // 15, which also nudges the hero 16 right; busy was cleared above, so that key
                // press is not swallowed. If locked was already cleared, the fall ends in death.
                if (locked) {
                    locked = false;
                    System.out.print("false");
                    if (!this.dead && !GameStage.paused) {
                        this.moveTo(this.world.getScrollX() + 20, this.sprite.getY());
                    }

                    this.onKey(Canvas.KEY_NUM9);
                    this.invulnerable = false;
                } else {
                    this.dead = true;
                }
            }
        } else if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1 && this.busy) {
            this.busy = false;
            this.timer = 0;
        }

    }

    public final void walkRight() {
        if (!this.dead) {
            // The pose and the busy flag are set only on the first call; later calls just step.
            if (this.sprite.getAnimation() != frameFor(this.hero, 9)) {
                if (this.flinching) {
                    this.flinching = false;
                }

                this.sprite.setAnimation(frameFor(this.hero, 9));
                this.busy = true;
            }

            // nudge takes the animation index, so hero 0 moves 8 right through index 13 and hero 1
            // through index 9.
            this.nudge(frameFor(this.hero, 9));
        }
    }

    public final void onKey(int key) {
        // Input is ignored while paused, or while the stage shows a dialog, a script or a
        // cutscene.
        if (!GameStage.paused && !this.world.showingDialog && !this.world.scripted && !this.world.cutscene) {
            if (locked || this.dead) {
                // A press during a fall or after death is swallowed. It clears locked only once
                // timer has reached 15.
                if (this.timer >= 15) {
                    locked = false;
                }

                return;
            }

            if (this.busy) {
                return;
            }

            switch (key) {
                // Key -5 shares the fire branch with key 5.
                case -5:
                case Canvas.KEY_NUM5:
                    // with the long-press flag set, only every second press fires
                    if (MainCanvas.longPressFlag) {
                        // Toggles tapCount: the first press sets it to 1 and returns, and the
                        // second resets it and fires.
                        if (this.tapCount > 0) {
                            this.tapCount = 0;
                        } else {
                            ++this.tapCount;
                            return;
                        }
                    }

                    GameStage g = GameStage.getInstance();
                    // The sight's horizontal offset from the hero picks the aim pose. [-240,-160)
                    // gives 2, [-160,-40) gives 4, [40,160) gives 3 and [160,240) gives 1.
                    // Anything else, including -40 to 39, gives 5. For example, an offset of 100
                    // gives pose 3, which is animation 4 for hero 0.
                    int distance = g.sightSprite.getX() - this.sprite.getX();
                    int frame = frameFor(this.hero, 5);
                    if (-240 <= distance && distance < -160) {
                        frame = frameFor(this.hero, 2);
                    } else if (-160 <= distance && distance < -40) {
                        frame = frameFor(this.hero, 4);
                    } else if (40 <= distance && distance < 160) {
                        frame = frameFor(this.hero, 3);
                    } else if (160 <= distance && distance < 240) {
                        frame = frameFor(this.hero, 1);
                    }

                    if (this.sprite.getAnimation() != frame) {
                        this.flinching = false;
                        this.moving = true;
                        this.sprite.setAnimation(frame);
                    }

                    this.target = this.world.getCurrentActor();
                    if (this.target != null) {
                        int targetType = this.target.typeId;
                        // A hit needs the sight over the target and the target not already in its
                        // hurt animation, so one hurt animation absorbs repeated presses.
                        if (this.target.hitsSprite(GameStage.getInstance().sightSprite) && this.target.getAnimation() != this.target.getHurtAnim()) {
                            int offset;
                            // Types 2 and 101 take no damage from this shot. Other types lose 3
                            // for guns 4 and 5, 8 for gun 6, 5 for gun 7 and 0 for any other gun.
                            if (this.target.typeId != 2 && this.target.typeId != 101) {
                                if (this.gun == 4 || this.gun == 5) {
                                    offset = 3;
                                } else if (this.gun == 6) {
                                    offset = 8;
                                } else if (this.gun == 7) {
                                    offset = 5;
                                } else {
                                    offset = 0;
                                }

                                this.target.health -= offset;
                            }

                            // The hurt animation plays only if the target survives and has one,
                            // meaning an index above 0.
                            if (this.target.health > 0) {
                                if (this.target.getHurtAnim() > 0) {
                                    this.target.changeState(this.target.getHurtAnim());
                                }
                            }

                            // Hitting type 20, 21 or 22 costs the hero 8 energy, whatever the
                            // invulnerable flag, and causes a flinch. On level 4 it also clears
                            // the target's unharmed flag.
                            if (targetType == 20 || targetType == 21 || targetType == 22) {
                                this.energy -= 8;
                                this.queueFlinch();
                                if (this.world.level == 4) {
                                    this.target.unharmed = false;
                                }
                            }
                        }
                    }

                    // The shot uses up ammo after damage is dealt. With ammo 1, the first shot
                    // leaves 0 and the second leaves -1. At -1 the gun reverts to 4 for hero 1 or
                    // 5 for hero 0, and gun and ammo are copied into GameStage; every later shot
                    // repeats this.
                    if (this.ammo >= 0) {
                        --this.ammo;
                    }

                    if (this.ammo == -1) {
                        if (this.hero == 1) {
                            this.gun = 4;
                        }

                        if (this.hero == 0) {
                            this.gun = 5;
                        }

                        GameStage.getInstance().gun = this.gun;
                        GameStage.getInstance().ammo = this.ammo;
                    }

                    // Only guns 4 to 7 play the firing animations.
                    if (this.gun == 4 || this.gun == 5 || this.gun == 6 || this.gun == 7) {
                        GameStage.getInstance().playHeroAnim(this.gun, true);
                        GameStage.getInstance().playItemAnim(this.gun);
                    }
                    break;
                // Key -1 shares pose 11 with key 2; render returns it to pose 0 at its last frame.
                case -1:
                case Canvas.KEY_NUM2:
                    if (this.sprite.getAnimation() != frameFor(this.hero, 11)) {
                        this.sprite.setAnimation(frameFor(this.hero, 11));
                        this.busy = true;
                    }
                    break;
                case Canvas.KEY_STAR:
                    // Bombs cannot be thrown while GameStage.bossFight is 1.
                    if (GameStage.bossFight == 1) {
                        return;
                    }

                    // One throw at a time: a bomb is spent only if none is in flight or bursting.
                    // This pose does not set busy; render ends it.
                    if (this.bombs > 0 && !GameStage.getInstance().throwing && !GameStage.getInstance().bursting) {
                        --this.bombs;
                        GameStage.getInstance().startTrajectory();
                        if (this.sprite.getAnimation() != frameFor(this.hero, 8)) {
                            this.sprite.setAnimation(frameFor(this.hero, 8));
                        }
                    }
                    break;
                case Canvas.KEY_NUM0:
                    int index = frameFor(this.hero, 16);
                    // Pose 17 replaces 16 when any of the knife, dog or boss distances is
                    // positive.
                    if (this.knifeDistance > 0 || this.dogDistance > 0 || this.bossDistance > 0) {
                        index = frameFor(this.hero, 17);
                    }

                    if (this.sprite.getAnimation() != index) {
                        this.sprite.setAnimation(index);
                        this.busy = true;
                    }
                    break;
                case Canvas.KEY_NUM1:
                    if (this.sprite.getAnimation() != frameFor(this.hero, 13)) {
                        this.sprite.setAnimation(frameFor(this.hero, 13));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.hero, 13));
                    break;
                case Canvas.KEY_NUM3:
                    if (this.sprite.getAnimation() != frameFor(this.hero, 12)) {
                        this.sprite.setAnimation(frameFor(this.hero, 12));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.hero, 12));
                    break;
                case Canvas.KEY_NUM4:
                    if (!this.dead) {
                        if (this.sprite.getAnimation() != frameFor(this.hero, 10)) {
                            if (this.flinching) {
                                this.flinching = false;
                            }

                            this.sprite.setAnimation(frameFor(this.hero, 10));
                            this.busy = true;
                        }

                        this.nudge(frameFor(this.hero, 10));
                    }
                    break;
                case Canvas.KEY_NUM6:
                    this.walkRight();
                    break;
                case Canvas.KEY_NUM7:
                    if (this.sprite.getAnimation() != frameFor(this.hero, 14)) {
                        this.sprite.setAnimation(frameFor(this.hero, 14));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.hero, 14));
                    break;
                case Canvas.KEY_NUM9:
                    if (this.sprite.getAnimation() != frameFor(this.hero, 15)) {
                        this.sprite.setAnimation(frameFor(this.hero, 15));
                        this.busy = true;
                    }

                    this.nudge(frameFor(this.hero, 15));
            }

        }
    }

    /**
     * index is an animation index from frameFor, not a pose number, which is why the two heroes
     * list different cases: hero 1 uses 9, 10 and 12 to 15, and hero 0 uses 13, 14 and 21 to 24.
     * Positive amounts move right. For example, pose 12 for hero 0 is animation 23, a step of 16
     * to the right.
     */
    public final void nudge(int index) {
        if (this.hero == 1) {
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
        } else if (this.hero == 0) {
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

    /**
     * Clears moving, so render resumes replaying the gun animations.
     */
    public final void setAnim(int key) {
        this.sprite.setAnimation(frameFor(this.hero, key));
        this.moving = false;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    // maps a pose number to the animation index of the sprite sheet for the given hero
    public static int frameFor(int hero, int index) {
        // Hero 1 keeps poses 0 to 15 unchanged and maps 16 to 22 and 17 to 16. Hero 0 reorders
        // every pose above 0, for example pose 9 to 13. Any other hero or pose gives -1.
        if (hero == 1) {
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
        } else if (hero == 0) {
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

    public final int getMaxEnergy() {
        // 100 for heroes 0 and 1, and 0 for any other hero.
        return this.hero == 1 ? 100 : (this.hero == 0 ? 100 : 0);
    }

    public final boolean canTarget(Enemy enemy) {
        // Type 100 can be hit only during middle frames: 4 to 7 of animation 6, or 3 to 6 of
        // animation 5. In its other animations only the collision test applies.
        if (enemy.typeId == 100) {
            if (enemy.getAnimation() == 6) {
                if (enemy.getFrame() <= 3 || enemy.getFrame() >= 8) {
                    return false;
                }
            } else {
                if (enemy.getAnimation() == 5 && (enemy.getFrame() <= 2 || enemy.getFrame() >= 7)) {
                    return false;
                }
            }
        }

        if (enemy.typeId == 101) {
            // Type 101 can be hit only on frames 3 to 5 and 7 to 9.
            int time = enemy.getFrame();
            if (time != 3 && time != 4 && time != 5 && time != 7 && time != 8 && time != 9) {
                return false;
            }
        }

        // Finally, the hero sprite must overlap the enemy's animation sprite.
        return this.sprite.collidesWith(enemy.anim);
    }
}
