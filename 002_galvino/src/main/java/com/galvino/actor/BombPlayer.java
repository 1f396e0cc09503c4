/*
 * Runs the player actor of a bomb-and-aim scene. handleKey turns key presses into sprite animation
 * sets, damages the stage's current actor when it overlaps GameScreen's sight sprite, and sets
 * busy, which blocks further action keys. tick runs each frame, counting ticks to end the timed
 * sets 6, 15 and 7 and returning the sprite to idle. updateAndDraw draws and advances the sprite
 * and passes facing to GameScreen. mapFrame turns a logical animation number into kind 0's or kind
 * 1's frame set, and nudge shifts the sprite for some of them. setStage must be called before
 * handleKey or explode, since both use stage.
 */
package com.galvino.actor;

import com.galvino.engine.Sprite;
import com.galvino.game.MainCanvas;
import com.galvino.game2.GameScreen;
import com.galvino.level.Level;

import javax.microedition.lcdui.Graphics;

public final class BombPlayer {

    /**
     * Main animated sprite, set through setSprite; handleKey, tick and updateAndDraw all use it,
     * so it must be set before any of them runs.
     */
    public Sprite sprite;
    /**
     * Chooses the table in mapFrame and nudge; only 0 and 1 have entries, and any other value
     * makes mapFrame return -1.
     */
    public int kind;
    /**
     * Weapon code 4 to 7 passed to GameScreen; on a hit it sets the damage: 4 or 5 take 3, 6 takes
     * 8, 7 takes 5.
     */
    public int facing = 4;
    /**
     * Counts down once per accepted fire press while it is 0 or more; at -1, facing is reset by
     * kind and sent to GameScreen. For example, 0 becomes -1 on a press, which triggers the reset.
     */
    public int cooldown = -1;
    /**
     * Lowered by 8 each time fire hits a target of kind 20, 21 or 22.
     */
    public int drift;
    /**
     * Replays left for key 42; each replay that starts uses one.
     */
    public int ammo;
    public int rockets;
    public int specials;
    /**
     * Sprite x minus stage.originX, recorded by explode.
     */
    public int blastOffset;
    /**
     * Set by arm; cleared when an action switches the frame set or a timed set ends in tick.
     */
    public boolean pending = false;
    public boolean exploded = false;
    /**
     * While true, handleKey ignores every action key; most actions set it, and tick clears it.
     */
    public boolean busy = false;
    /**
     * Static, so all instances share it; while true it blocks arm, a repeat startDetonation and
     * all key handling.
     */
    public static boolean detonating = false;
    /**
     * Held true while tick sees set 7 showing.
     */
    public boolean locked;
    /**
     * Set when fire switches the aim frame. updateAndDraw only updates GameScreen's hero animation
     * while it is false, and setAnimation clears it.
     */
    public boolean changed;
    private int limit = 8;
    private Level stage;
    /**
     * Number of tick calls since the current timed set began.
     */
    private int timer = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int initialAmmo = 3;
    public int pendingShots;
    private Actor target;
    private Sprite bombSprite;
    private Sprite bombShadowSprite;
    private Sprite burstSprite;
    /**
     * Counts skipped fire presses while key repeat is on.
     */
    private int tapCount;

    /**
     * Loads the bomb, bomb shadow and burst sprites, each starting at frame 0.
     */
    public BombPlayer() {
        bombSprite = new Sprite("/K700/ani/actor/bomb.sprite",
                "/K700/ani/actor/bomb.png");
        bombSprite.setFrame(0);
        MainCanvas.refreshScreen();
        bombShadowSprite = new Sprite("/K700/ani/actor/bomb_s.sprite",
                "/K700/ani/actor/bomb_s.png");
        bombShadowSprite.setFrame(0);
        MainCanvas.refreshScreen();
        burstSprite = new Sprite("/K700/ani/actor/burst1.sprite",
                "/K700/ani/actor/burst1.png");
        burstSprite.setFrame(0);
        MainCanvas.refreshScreen();
    }

    /**
     * Ignored while Sprite.isFrozen() is true, so sprite and its position stay as they were.
     */
    public final void setSprite(Sprite spr, int x, int y) {
        if (Sprite.isFrozen())
            return;
        sprite = spr;
        sprite.setX(x);
        sprite.setY(y);
    }

    public final void setPosition(int x, int y) {
        sprite.setX(x);
        sprite.setY(y);
    }

    public final void setStage(Level v) {
        stage = v;
    }

    /**
     * After this, handleKey and explode need a new setStage before they can run.
     */
    public final void release() {
        stage = null;
        System.gc();
    }

    /**
     * Once exploded, the sprite is neither drawn nor advanced after it reaches its last frame.
     * While paused it is drawn but not advanced.
     */
    public final void updateAndDraw(Graphics g, int eff, int scrollX) {
        if (Sprite.isFrozen())
            return;
        if (exploded) {
            int fr = sprite.getFrameIndex();
            int nf = sprite.getFrameCount();
            if (fr == nf - 1) return;
        }
        sprite.draw(g, eff, scrollX);
        if (GameScreen.paused)
            return;
        // Set 11 and, during a replay, set 8 drop back to idle set 0 when they reach their last
        // frame.
        if (sprite.getFrame() == mapFrame(kind, 11)) {
            int idx = sprite.getFrameIndex();
            int last = sprite.getFrameCount() - 1;
            if (idx == last) {
                setAnimation(0);
                return;
            }
        }
        if (sprite.getFrame() == mapFrame(kind, 8)
                && GameScreen.getInstance().replaying) {
            int idx = sprite.getFrameIndex();
            int last = sprite.getFrameCount() - 1;
            if (idx == last) {
                setAnimation(0);
                return;
            }
        }
        sprite.advance();
        if (!changed) {
            GameScreen.getInstance().setHeroAnim(facing, false);
            GameScreen.getInstance().updateSparkle(facing);
        }
    }

    /**
     * Stage flags and pause drop every key. During a detonation, keys are swallowed, though a
     * press once timer is at least 15 clears detonating. timer only advances in tick.
     */
    public final void handleKey(int key) {
        if (GameScreen.paused)
            return;
        if (stage.scripted)
            return;
        if (stage.busy)
            return;
        if (stage.finished)
            return;
        if (detonating || exploded) {
            int t = timer;
            if (t >= 15) {
                detonating = false;
            }
            return;
        }
        if (busy) return;
        switch (key) {
            // 53 is the keypad '5' code; -5 shares this fire handler.
            case -5:
            case 53: {
                // with key repeat on, only every second press is taken
                boolean pass = true;
                if (MainCanvas.keyRepeating) {
                    int t = tapCount;
                    if (t > 0) {
                        pass = true;
                        tapCount = 0;
                    } else {
                        tapCount++;
                        pass = false;
                    }
                }
                if (!pass) {
                    return;
                }
                GameScreen game = GameScreen.getInstance();
                Sprite h = game.sightSprite;
                int hx = h.getX();
                int sx = sprite.getX();
                // dx picks the aim set. From -240 up to -160 gives 2, from -160 up to -40 gives 4,
                // from 40 up to 160 gives 3, and from 160 up to 240 gives 1. Anything else,
                // including -40 to 39, gives 5. For example, sight x 300 and sprite x 120 give dx
                // 180 and set 1.
                int dx = hx - sx;
                int anim = mapFrame(kind, 5);
                if (-240 <= dx && dx < -160) {
                    anim = mapFrame(kind, 2);
                } else if (-160 <= dx && dx < -40) {
                    anim = mapFrame(kind, 4);
                } else if (40 <= dx && dx < 160) {
                    anim = mapFrame(kind, 3);
                } else if (160 <= dx && dx < 240) {
                    anim = mapFrame(kind, 1);
                }
                // Setting the frame only when it differs avoids restarting the animation that is
                // already showing.
                if (sprite.getFrame() != anim) {
                    pending = false;
                    changed = true;
                    sprite.setFrame(anim);
                }
                // Damage applies only when the current actor overlaps the sight and its animation
                // differs from its loop index. Kinds 2 and 101 lose no health. For example, facing
                // 6 and health 20 leave 12.
                target = stage.getCurrentActor();
                if (target != null) {
                    Actor t = target;
                    int k = t.kind;
                    if (target.collidesWith(
                            GameScreen.getInstance().sightSprite)) {
                        int la = target.getAnimation();
                        int opp = target.getLoopIndex();
                        if (la != opp) {
                            if (target.kind != 2 && target.kind != 101) {
                                int d = target.health;
                                int dv = 0;
                                if (facing == 4
                                        || facing == 5) {
                                    dv = 3;
                                } else if (facing == 6) {
                                    dv = 8;
                                } else if (facing == 7) {
                                    dv = 5;
                                }
                                target.health = d - dv;
                            }
                            if (target.health > 0) {
                                if (target.getLoopIndex() > 0) {
                                    target.setAnimation(target.getLoopIndex());
                                }
                            }
                            // Hitting kind 20, 21 or 22 arms the player; on level 4 that target is
                            // also hidden. k holds the kind from before the hit.
                            if (k == 20 || k == 21 || k == 22) {
                                drift -= 8;
                                arm();
                                if (stage.levelNo == 4) {
                                    target.visible = false;
                                }
                            }
                        }
                    }
                }
                if (cooldown >= 0) {
                    cooldown--;
                }
                if (cooldown == -1) {
                    if (kind == 1)
                        facing = 4;
                    if (kind == 0)
                        facing = 5;
                    GameScreen.getInstance().weapon = facing;
                    GameScreen.getInstance().ammo = cooldown;
                }
                // Only facings 4 to 7 pass the fired flag to GameScreen.
                int f = facing;
                if (f == 4 || f == 5
                        || f == 6 || f == 7) {
                    GameScreen.getInstance().setHeroAnim(facing, true);
                    GameScreen.getInstance()
                            .updateSparkle(facing);
                }
                break;
            }
            // 50 is '2'. It and -1 start set 11, which updateAndDraw returns to idle at its end.
            case -1:
            case 50:
                if (sprite.getFrame() != mapFrame(kind, 11)) {
                    sprite.setFrame(mapFrame(kind, 11));
                    busy = true;
                }
                break;
            // 42 is '*'. It starts a replay only outside bonus round 1, with ammo left and no
            // replay or trail already running.
            case 42:
                if (GameScreen.bonusRound == 1) return;
                if (ammo > 0 && !GameScreen.getInstance().replaying
                        && !GameScreen.getInstance().replayTrail) {
                    ammo--;
                    GameScreen.getInstance().startReplay();
                    if (sprite.getFrame() != mapFrame(kind, 8)) {
                        sprite.setFrame(mapFrame(kind, 8));
                    }
                    break;
                }
                break;
            // 48 is '0'. It uses set 17 when any rockets, specials or pending shots remain, and
            // set 16 otherwise.
            case 48: {
                int eff = mapFrame(kind, 16);
                if (rockets > 0 || specials > 0
                        || pendingShots > 0) {
                    eff = mapFrame(kind, 17);
                }
                if (sprite.getFrame() != eff) {
                    sprite.setFrame(eff);
                    busy = true;
                }
                break;
            }
            // The keypad keys below start their set and then nudge. The nudge runs on every
            // accepted press, even when that set is already showing.
            case 49:
                if (sprite.getFrame() != mapFrame(kind, 13)) {
                    sprite.setFrame(mapFrame(kind, 13));
                    busy = true;
                }
                nudge(mapFrame(kind, 13));
                break;
            case 51:
                if (sprite.getFrame() != mapFrame(kind, 12)) {
                    sprite.setFrame(mapFrame(kind, 12));
                    busy = true;
                }
                nudge(mapFrame(kind, 12));
                break;
            // '4' does nothing once exploded.
            case 52:
                if (!exploded) {
                    if (sprite.getFrame() != mapFrame(kind, 10)) {
                        if (pending) pending = false;
                        sprite.setFrame(mapFrame(kind, 10));
                        busy = true;
                    }
                    nudge(mapFrame(kind, 10));
                }
                break;
            case 54:
                playSpecial();
                break;
            case 55:
                if (sprite.getFrame() != mapFrame(kind, 14)) {
                    sprite.setFrame(mapFrame(kind, 14));
                    busy = true;
                }
                nudge(mapFrame(kind, 14));
                break;
            case 57:
                if (sprite.getFrame() != mapFrame(kind, 15)) {
                    sprite.setFrame(mapFrame(kind, 15));
                    busy = true;
                }
                nudge(mapFrame(kind, 15));
                break;
        }
    }

    /**
     * Starts set 9, the '6' action, unless exploded. It clears pending, sets busy on a switch, and
     * nudges.
     */
    public final void playSpecial() {
        if (exploded) return;
        if (sprite.getFrame() != mapFrame(kind, 9)) {
            if (pending) pending = false;
            sprite.setFrame(mapFrame(kind, 9));
            busy = true;
        }
        nudge(mapFrame(kind, 9));
    }

    /** Shifts the sprite sideways for the given sprite frame set. */
    public final void nudge(int frame) {
        if (kind == 1) {
            Sprite s = sprite;
            switch (frame) {
                case 9:
                    s.move(8, 0);
                    break;
                case 10:
                    s.move(-8, 0);
                    break;
                case 12:
                    s.move(16, 0);
                    break;
                case 13:
                    s.move(-16, 0);
                    break;
                case 14:
                    s.move(-16, 0);
                    break;
                case 15:
                    s.move(16, 0);
                    break;
            }
        } else if (kind == 0) {
            Sprite s = sprite;
            switch (frame) {
                case 13:
                    s.move(8, 0);
                    break;
                case 14:
                    s.move(-8, 0);
                    break;
                case 21:
                    s.move(16, 0);
                    break;
                case 22:
                    s.move(-16, 0);
                    break;
                case 23:
                    s.move(16, 0);
                    break;
                case 24:
                    s.move(-16, 0);
                    break;
            }
        }
    }

    /**
     * Clearing changed lets updateAndDraw update the hero animation again.
     */
    public final void setAnimation(int a) {
        int frame = mapFrame(kind, a);
        sprite.setFrame(frame);
        changed = false;
    }

    public final int getLimit() {
        return limit;
    }

    /**
     * spriteIdx 0 draws the bomb and 1 draws its shadow; other values draw nothing. The sprite
     * advances after each draw.
     */
    public final void drawBomb(Graphics g, int spriteIdx, int x, int y) {
        if (spriteIdx == 0) {
            bombSprite.draw(g, x, y);
            bombSprite.advance();
        } else if (spriteIdx == 1) {
            bombShadowSprite.draw(g, x, y);
            bombShadowSprite.advance();
        }
    }

    /**
     * Advances after drawing, then returns false once the burst is on its last frame, so a caller
     * can stop drawing it.
     */
    public final boolean drawBurst(Graphics g, int x, int y) {
        burstSprite.draw(g, x, y);
        burstSprite.advance();
        return !(burstSprite.getFrameIndex()
                == burstSprite.getFrameCount() - 1);
    }

    /**
     * Does nothing during a detonation.
     */
    public final void arm() {
        if (detonating) return;
        pending = true;
        busy = true;
    }

    /**
     * startDetonation runs first and returns at once if a detonation is already running. exploded
     * and blastOffset are set either way.
     */
    public final void explode() {
        startDetonation();
        exploded = true;
        blastOffset = sprite.getX() - stage.originX;
    }

    /**
     * Resetting timer lets tick count the 15 ticks of set 7 from zero.
     */
    public final void startDetonation() {
        if (detonating) return;
        detonating = true;
        setAnimation(7);
        pending = false;
        busy = true;
        timer = 0;
    }

    /**
     * Set 6 ends after 3 ticks. Set 15 ends after 12, clearing detonating and unlocking only when
     * GameScreen.state is 0.
     */
    public final void tick() {
        timer++;
        if (sprite.getFrame() == mapFrame(kind, 6)) {
            int t = timer;
            if (t >= 3) {
                busy = false;
                timer = 0;
                pending = false;
                sprite.setFrame(mapFrame(kind, 0));
            }
            return;
        }
        if (sprite.getFrame() == mapFrame(kind, 15)) {
            int t = timer;
            if (t >= 12) {
                busy = false;
                timer = 0;
                detonating = false;
                if (GameScreen.getInstance().state == 0) {
                    locked = false;
                }
                pending = false;
                sprite.setFrame(mapFrame(kind, 0));
            }
            return;
        }
        // When set 7 ends during a detonation, busy and detonating are cleared first so that
        // handleKey(57) passes its guards. Unless exploded, a stage flag or pause stops it, set 15
        // then follows and tick later returns it to idle.
        if (sprite.getFrame() == mapFrame(kind, 7)) {
            locked = true;
            int t = timer;
            if (t >= 15) {
                busy = false;
                timer = 0;
                if (detonating) {
                    detonating = false;
                    if (!exploded) {
                        if (!GameScreen.paused) {
                            int px = stage.getPhase() + 20;
                            int py = sprite.getY();
                            setPosition(px, py);
                        }
                    }
                    handleKey(57);
                    locked = false;
                    return;
                }
                // Set 7 ending with no detonation running marks the player exploded.
                exploded = true;
            }
            return;
        } else if (sprite.getFrameIndex() == sprite.getFrameCount() - 1) {
            if (busy) {
                busy = false;
                timer = 0;
            }
        }
    }

    /** Maps a logical animation index to the sprite frame set of the given kind. */
    public static int mapFrame(int type, int anim) {
        if (type == 1) {
            switch (anim) {
                case 0: return 0;
                case 1: return 1;
                case 2: return 2;
                case 3: return 3;
                case 4: return 4;
                case 5: return 5;
                case 6: return 6;
                case 7: return 7;
                case 8: return 8;
                case 9: return 9;
                case 10: return 10;
                case 11: return 11;
                case 12: return 12;
                case 13: return 13;
                case 14: return 14;
                case 15: return 15;
                case 16: return 22;
                case 17: return 16;
            }
        } else if (type == 0) {
            switch (anim) {
                case 0: return 0;
                case 1: return 3;
                case 2: return 8;
                case 3: return 4;
                case 4: return 7;
                case 5: return 5;
                case 6: return 20;
                case 7: return 10;
                case 8: return 12;
                case 9: return 13;
                case 10: return 14;
                case 11: return 25;
                case 12: return 23;
                case 13: return 24;
                case 14: return 22;
                case 15: return 21;
                case 16: return 11;
                case 17: return 26;
            }
        }
        return -1;
    }

    /**
     * Gives 100 for kind 0 or 1, and 0 when Sprite.isHidden() is true or for any other kind.
     */
    public final int getScore() {
        if (Sprite.isHidden()) return 0;
        if (kind == 1) return 100;
        if (kind == 0) return 100;
        return 0;
    }

    /**
     * Kind 100 can be hit only in frame indices 4 to 7 of animation 6 and 3 to 6 of animation 5.
     * Kind 101 can be hit only in frames 3, 4, 5, 7, 8 and 9. Past those checks, a hit needs the
     * sprite to collide with enemy.body.
     */
    public final boolean canHitEnemy(Actor enemy) {
        if (enemy.kind == 100) {
            if (enemy.getAnimation() == 6) {
                if (enemy.getFrameIndex() <= 3 || enemy.getFrameIndex() >= 8) {
                    return false;
                }
            } else if (enemy.getAnimation() == 5
                    && (enemy.getFrameIndex() <= 2 || enemy.getFrameIndex() >= 7)) {
                return false;
            }
        }
        if (enemy.kind == 101) {
            int fr = enemy.getFrameIndex();
            boolean ok = false;
            if (fr == 3 || fr == 4 || fr == 5 || fr == 7 || fr == 8
                    || fr == 9) {
                ok = true;
            }
            if (!ok) return false;
        }
        if (sprite.collidesWith(enemy.body)) return true;
        return false;
    }
}
