/*
 * Runs the in-game screen as a single shared instance that owns the current Level and the hero,
 * paints the top status bar, the play area and the bottom panel, and drives a background thread
 * that ticks the enemies. startLevel builds the level for the static stage number and calls
 * spawnHero. updateTick checks that stage's win rule and the hero's death and sets state to the
 * success or failure mode. paintContent then plays the matching animation, and after three seconds
 * onKeyPress moves to the next stage or back to the main menu. The run thread moves actors every
 * 100 ms, rolls pickups that paintBackground flies into the panel, removes finished actors under
 * this object's lock and paces new spawns; saveGame and loadGame keep progress as one
 * space-separated record.
 */
package com.galvino.game2;

import com.galvino.actor.Actor;
import com.galvino.actor.BombPlayer;
import com.galvino.actor.Boss;
import com.galvino.actor.Dog;
import com.galvino.actor.Drawable;
import com.galvino.actor.Flyer;
import com.galvino.actor.Offsets;
import com.galvino.actor.Rifleman;
import com.galvino.engine.FrameSheet;
import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game.ImageCache;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;
import com.galvino.level.Level;
import com.galvino.level.ParallaxLevel;
import com.galvino.level.ScrollingLevel;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends Screen implements Runnable {
    /**
     * Creates the one instance on first call; because the constructor loads images and sprite
     * files, that first call does all of this screen's resource loading.
     */
    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * Loads the crosshair, spark and mission-result sprites, defines the panel sheet frames and
     * registers the number fonts; it does not create a level, so startLevel must run before any
     * paint or key method.
     */
    private GameScreen() {
        this.sliding = true;
        this.score = 0;

        this.sightSprite = new Sprite();
        this.sparkSprite = new Sprite();
        
        Image hImg = GraphicsUtil.loadImage("/K700/ani/actor/post.png");
        Image sImg = GraphicsUtil.loadImage("/K700/ani/actor/spark.png");
        
        this.sightSprite.load("/K700/ani/actor/post.sprite", hImg);
        this.sparkSprite.load("/K700/ani/actor/spark.sprite", sImg);
        
        // The crosshair starts at the screen centre and the camera target is set to the same
        // point, so the first easing step in paintContent moves nothing.
        this.sightSprite.setX(ScreenMetrics.screenWidth / 2);
        this.sightSprite.setY(ScreenMetrics.screenHeight / 2);
        this.cameraX = this.sightSprite.getX();
        this.cameraY = this.sightSprite.getY();
        
        // frameStartMs is static and marks the start of the current timing session that
        // updateState subtracts from the current time.
        frameStartMs = Sprite.nowMillis();
        this.levelCleared = false;
        this.spriteSheet = new FrameSheet();
        // Frame indices are fixed by the paint code: 0 is the 26-pixel tile repeated across both
        // bars, 1 and 2 are the portraits for hero kinds 1 and 0, 4 to 7 are shown by the hero's
        // facing value, 9 and 10 are the health bar frame and fill, 11 and 12 are the labels
        // before score and time, and 13, 8, 6, 7 and 5 double as flying pickup icons.
        this.spriteSheet.setImage(ImageCache.getPanelImage());
        this.spriteSheet.setFrame(0, 0, 0, 26, 33);
        this.spriteSheet.setFrame(1, 82, 0, 30, 33);
        this.spriteSheet.setFrame(2, 83, 33, 29, 32);
        this.spriteSheet.setFrame(3, 26, 14, 39, 29);
        this.spriteSheet.setFrame(4, 58, 46, 25, 13);
        this.spriteSheet.setFrame(5, 0, 67, 32, 9);
        this.spriteSheet.setFrame(6, 0, 33, 24, 10);
        this.spriteSheet.setFrame(7, 32, 67, 30, 12);
        this.spriteSheet.setFrame(9, 26, 0, 56, 11);
        this.spriteSheet.setFrame(10, 26, 11, 50, 4);
        this.spriteSheet.setFrame(11, 0, 55, 29, 12);
        this.spriteSheet.setFrame(12, 29, 55, 29, 12);
        this.spriteSheet.setFrame(8, 63, 14, 16, 17);
        this.spriteSheet.setFrame(13, 64, 30, 16, 16);
        this.spriteSheet.setFrame(14, 69, 64, 8, 7);
        this.spriteSheet.setFrame(15, 69, 59, 11, 5);
        this.spriteSheet.setFrame(16, 112, 0, 30, 35);
        this.spriteSheet.setFrame(17, 142, 0, 30, 31);
        this.spriteSheet.setFrame(18, 112, 35, 30, 34);
        this.spriteSheet.setFrame(19, 142, 35, 29, 35);
        this.spriteSheet.setFrame(20, 0, 43, 51, 12);
        this.spriteSheet.setFrame(21, 51, 45, 5, 10);
        
        // The third argument is the style later passed to drawFontText: 1 for score and time in
        // the top bar, which needs ':', 0 for the 'x' counts in the panel, and 3 for the gold
        // cooldown number.
        GraphicsUtil.defineFontStrip(ImageCache.getBlueNumber1Image(), "0123456789x", 0, 1, 11);
        GraphicsUtil.defineFontStrip(ImageCache.getBlueNumber2Image(), "0123456789:", 1, 1, 11);
        GraphicsUtil.defineFontStrip(ImageCache.getGoldNumberImage(), "0123456789x", 3, 1, 11);
        
        this.failSprite = new Sprite();
        this.successSprite = new Sprite();
        
        // Images are kept in fields as well as handed to the sprites, so they stay referenced for
        // as long as the screen lives.
        this.failImage = GraphicsUtil.loadImage("/K700/ani/actor/mission_fail.png");
        this.successImage = GraphicsUtil.loadImage("/K700/ani/actor/mission_success.png");
        
        this.failSprite.load("/K700/ani/actor/mission_fail.sprite", this.failImage);
        this.successSprite.load("/K700/ani/actor/mission_success.sprite", this.successImage);
    }

    private void spawnHero(int kind) {
        // Does nothing while Sprite reports pause as blocked, so hero state, lives and health stay
        // as they were.
        if (Sprite.isPauseBlocked()) {
            return;
        }
        this.heroType = kind;
        BombPlayer hero;
        // && binds tighter than ||, so this reads (level exists and has no hero) or (hero type
        // changed since the last spawn). Only then is a new BombPlayer built; otherwise the
        // existing hero keeps its stats and is just moved back to the start point.
        if (this.level != null && this.level.getScene() == null || this.heroType != this.lastHeroType) {
            // The old hero is detached from the level before the new one is attached below.
            this.level.setScene((BombPlayer) null);
            hero = new BombPlayer();
            if (kind == 1) {
                // The hero stands at the horizontal centre with its base at panelTop minus
                // level.count, just above the bottom panel.
                hero.setSprite(new Sprite("/K700/ani/hero/liyunlong.sprite", "/K700/ani/hero/liyunlong.png"),
                    ScreenMetrics.screenWidth / 2, ScreenMetrics.panelTop - this.level.count);
                hero.kind = 1;
                // Each hero kind has its own pair of crosshair animations, 0/1 for kind 1 and 2/3
                // for kind 0, matching setHeroAnim for weapons 4 and 5.
                this.sightSprite.setAnimation(0);
                MainCanvas.refreshScreen();
            } else if (kind == 0) {
                hero.setSprite(new Sprite("/K700/ani/hero/monk_wei.sprite", "/K700/ani/hero/monk_wei.png"),
                    ScreenMetrics.screenWidth / 2, ScreenMetrics.panelTop - this.level.count);
                hero.kind = 0;
                this.sightSprite.setAnimation(2);
                MainCanvas.refreshScreen();
            }
            // Links run both ways: the hero knows its level and the level returns it from
            // getScene, which every other method here reads.
            hero.setStage(this.level);
            this.level.setScene(hero);
        } else {
            hero = this.level.getScene();
            // A reused hero keeps lives, health and ammo from the previous level unless the
            // branches below overwrite them.
            hero.setPosition(ScreenMetrics.screenWidth / 2, ScreenMetrics.panelTop - this.level.count);
        }

        this.lastHeroType = this.heroType;
        // A new game at stage 1 gets 3 lives and Continue restores the saved count. In any other
        // case a reused hero keeps what it had.
        if (MainMenu.selectedItem != MainMenu.ITEM_CONTINUE) {
            if (stage == 1) {
                hero.lives = 3;
            }
        } else {
            hero.lives = this.lives;
        }
        // offsetX holds the points earned in this level; run adds 10 per kill and onKeyPress folds
        // it into score at the end of a level, so it starts at zero here.
        hero.offsetX = 0;
        // A fresh stage-1 game sets health (drift) to 100, facing to the starting weapon frame (4
        // or 5 by kind) and ammo to 10. Every new game or next stage sets cooldown to -1, which
        // the panel draws as frame 15 instead of a number.
        if (MainMenu.selectedItem != MainMenu.ITEM_CONTINUE) {
            if (stage == 1) {
                if (hero.kind == 1) {
                    hero.drift = 100;
                    hero.facing = 4;
                    hero.ammo = 10;
                } else if (hero.kind == 0) {
                    hero.drift = 100;
                    hero.facing = 5;
                    hero.ammo = 10;
                }
            }
            hero.cooldown = -1;
        } else {
            // A saved health of zero or less is replaced by getScore(), the hero's maximum, so a
            // continued game never starts with an empty health bar.
            if (this.savedHealth <= 0) {
                this.savedHealth = hero.getScore();
            }
            hero.drift = this.savedHealth;
            // Zero means nothing was saved, so weapon and cooldown are only restored when nonzero
            // and otherwise keep the hero's current values.
            if (this.weapon != 0) {
                hero.facing = this.weapon;
            }
            if (this.ammo != 0) {
                hero.cooldown = this.ammo;
            }
            hero.ammo = this.savedBonus;
        }
        // Arriving on a stage other than prevStage refills health to 100 for either hero type,
        // overriding any saved health.
        if (this.prevStage != stage) {
            if (this.heroType == 1) {
                hero.drift = 100;
            } else if (this.heroType == 0) {
                hero.drift = 100;
            }
        }
        // Clears the exploded flag from a previous death and puts the hero back into its idle
        // animation, mapFrame(kind, 0).
        hero.exploded = false;
        hero.setAnimation(BombPlayer.mapFrame(hero.kind, 0));
    }
    
    protected final void updateState() {
        // The bar's height is that of tile frame 0 (33 pixels); the clip keeps the tiles and text
        // from spilling into the play area below.
        int _h = this.spriteSheet.getFrameHeight(0);
        GraphicsUtil.setClipRect(Screen.graphics, this.slideX, this.slideY, ScreenMetrics.screenWidth, _h);
        Screen.graphics.setClip(this.slideX, this.slideY, ScreenMetrics.screenWidth, _h);
        // screenWidth / 26 + 1 tiles cover the width with a partial last tile; a 176-pixel screen
        // draws 7 tiles, reaching 182.
        for (int i = 0; i < ScreenMetrics.screenWidth / 26 + 1; i++) {
            this.spriteSheet.drawFrame(Screen.graphics, 0, 0 + i * 26, 0);
        }
        this.spriteSheet.drawFrame(Screen.graphics, 11, 14, (_h - this.spriteSheet.getFrameHeight(11)) / 2);
        int xPos = 14 + this.spriteSheet.getFrameWidth(11);
        int yPos = (_h - ImageCache.getBlueNumber2Image().getHeight()) / 2;
        // The score shown is the stored score plus the current level's points, so kills show up at
        // once, before onKeyPress adds them for good.
        GraphicsUtil.drawFontText(Screen.graphics, new StringBuffer().append("").append(this.score + this.level.getScene().offsetX).toString(), 1, xPos, yPos);
        this.spriteSheet.drawFrame(Screen.graphics, 12, ScreenMetrics.listTop, (_h - this.spriteSheet.getFrameHeight(12)) / 2);

        if (paused) {
            // While paused the session restarts, folding the time so far into the total
            this.nowMs = Sprite.nowMillis();
            // On the first paused frame the running session is added to elapsedMs and frameStartMs
            // is reset to now; on later paused frames sessionMs is 0, so nothing more is added and
            // paused time is never counted.
            frameStartMs = this.nowMs;
            if (this.elapsedMs == 0L) {
                this.elapsedMs = this.sessionMs;
            } else {
                this.elapsedMs += this.sessionMs;
            }
        } else {
            this.nowMs = Sprite.nowMillis();
        }
        // sessionMs is the time since the last restart; with elapsedMs it gives the total play
        // time used by the clock, by the stage 5 win rule and by saveGame.
        this.sessionMs = this.nowMs - frameStartMs;

        // Example: 3725000 ms gives 3725 s, shown as "1:2:5"; fields are not zero-padded.
        int totalElapsed = (int)((this.elapsedMs + this.sessionMs) / 1000L);
        int hours = totalElapsed / 3600;
        int minutes = totalElapsed / 60 % 60;
        int seconds = totalElapsed % 60;
        String timeStr = new StringBuffer().append(hours).append(":").append(minutes).append(":").append(seconds).toString();
        int x = ScreenMetrics.listTop + this.spriteSheet.getFrameWidth(12);
        int y = (_h - ImageCache.getBlueNumber2Image().getHeight()) / 2;
        GraphicsUtil.drawFontText(Screen.graphics, timeStr, 1, x, y);
        // Stage 4 shows Level.hitCount against 10, the count updateTick requires together with 100
        // points to clear the stage.
        if (stage == 4) {
            this.spriteSheet.drawFrame(Screen.graphics, 20, 0, 36);
            this.spriteSheet.drawFrame(Screen.graphics, 21, 80, 36);
            GraphicsUtil.drawFontText(Screen.graphics, String.valueOf(Level.hitCount), 1, 60, 34);
            GraphicsUtil.drawFontText(Screen.graphics, String.valueOf(10), 1, 95, 34);
        }
        GraphicsUtil.restoreClip(Screen.graphics);
    }

    /**
     * Synchronized on this screen, the same lock run takes while it removes actors, so the effects
     * vector cannot shrink while this method walks it.
     */
    protected final synchronized void paintContent() {
        // The play area starts 33 pixels down, under the status bar, and is gameHeight tall.
        GraphicsUtil.setClipRect(Screen.graphics, this.slideX, 33 + this.slideY, ScreenMetrics.screenWidth, ScreenMetrics.gameHeight);
        fillScreen(16776960);
        this.level.paint(Screen.graphics);
        // Replay draws one trail point per frame: trailIndex counts up, point trailIndex - 1 is
        // drawn shifted by how far the level scrolled since startReplay, and the burst style
        // switches to 1 past the halfway point.
        if (this.replaying) {
            this.trailIndex++;
            int scroll = this.level.getPhase() - this.savedScroll;
            // When the last point is reached the trail's effect lands: with a bonus round, layer-1
            // actors get an age beyond their path length so run removes them once their death
            // animation ends, and Actor.running is cleared. Then the level gets stage code 4,
            // every actor except kinds 23 and 101 loses 30 health, and replayTrail takes over.
            if (this.trailIndex == ScreenMetrics.spacing) {
                if (bonusRound != 0) {
                    Level lvl = this.level;
                    for (int i = 0; i < lvl.effects.size(); i++) {
                        Drawable d;
                        if ((d = (Drawable) lvl.effects.elementAt(i)) != null && d.layer == 1) {
                            Actor a = (Actor) d;
                            a.age = a.getPathLength() + 100;
                        }
                    }
                    Actor.running = false;
                }
                this.replaying = false;
                this.level.setStage(4);
                Level lvl = this.level;
                for (Enumeration e = lvl.effects.elements(); e.hasMoreElements();) {
                    Object obj;
                    Actor a;
                    if ((obj = e.nextElement()) instanceof Actor
                            && (a = (Actor) obj).kind != 23 && a.kind != 101) {
                        a.health -= 30;
                        int idx;
                        // A survivor plays its loop animation only when it has one, meaning
                        // getLoopIndex is above zero.
                        if (a.health > 0 && (idx = a.getLoopIndex()) > 0) {
                            a.setAnimation(idx);
                        }
                    }
                }
                this.replayTrail = true;
                this.trailIndex = 0;
            } else {
                int flag = 0;
                if (this.trailIndex > ScreenMetrics.spacing / 2) {
                    flag = 1;
                }
                this.level.getScene().drawBurst(Screen.graphics, flag, (int) this.trailX[this.trailIndex - 1] - scroll, (int) this.trailY[this.trailIndex - 1]);
            }
        }
        // replayTrail keeps drawing the frame at the trail's end point until drawFrameAt reports
        // false, then stops.
        if (this.replayTrail) {
            int scroll = this.level.getPhase() - this.savedScroll;
            if (!this.level.getScene().drawFrameAt(Screen.graphics, (int) this.trailX[ScreenMetrics.spacing - 1] - scroll, (int) this.trailY[ScreenMetrics.spacing - 1])) {
                this.replayTrail = false;
            }
        }
        if (!this.level.scripted) {
            // While not paused, the camera target is the centre of the level's current actor. For
            // a kind 7 actor in animation 2 it is the last kind 7 actor in effects, and for kind 2
            // it is the centre of the visible window.
            if (!paused) {
                Actor a;
                if ((a = this.level.getCurrentActor()) != null) {
                    this.cameraX = a.getX();
                    this.cameraY = a.getY() - a.getHeight() / 2;
                    if (a.kind == 7) {
                        if (a.getAnimation() == 2) {
                            for (Enumeration e = this.level.effects.elements(); e.hasMoreElements();) {
                                Object obj;
                                if ((obj = e.nextElement()) instanceof Actor) {
                                    Actor b = (Actor) obj;
                                    if (b.kind == 7) {
                                        this.cameraX = b.getX();
                                        this.cameraY = b.getY() - b.getHeight() / 2;
                                    }
                                }
                            }
                        }
                    } else if (a.kind == 2) {
                        this.cameraX = this.level.getPhase() + ScreenMetrics.screenWidth / 2;
                        this.cameraY = ScreenMetrics.screenHeight / 2;
                    }
                }
                int scroll = this.level.getPhase();
                // With no actor, or a target outside the visible window from phase to phase +
                // screenWidth, the crosshair aims at the window's centre instead.
                if (a == null || this.cameraX < scroll || this.cameraX > scroll + ScreenMetrics.screenWidth) {
                    this.cameraX = scroll + ScreenMetrics.screenWidth / 2;
                    this.cameraY = ScreenMetrics.screenHeight / 2;
                }
                int shake = 0;
                if (stage == 5) {
                    shake = this.level.getCurrentValue();
                }
                // The crosshair moves a quarter of the remaining distance each frame and snaps
                // once within 20 pixels: from 80 pixels away it steps 20 to 60, then 15 to 45. In
                // stage 5 the level's current value is added to each x step.
                this.cameraStepX = (this.cameraX - this.sightSprite.getX()) / 4 + shake;
                this.cameraStepY = (this.cameraY - this.sightSprite.getY()) / 4;
                if (this.sightSprite.getX() != this.cameraX) {
                    this.sightSprite.setX(this.sightSprite.getX() + this.cameraStepX);
                    this.cameraMaxStep = 20;
                    if (Math.abs(this.cameraX - this.sightSprite.getX()) <= this.cameraMaxStep) {
                        this.sightSprite.setX(this.cameraX);
                    }
                }
                // The vertical step gets a fixed extra of -3 in stage 5 and +4 otherwise; it snaps
                // when the remaining distance is smaller than the step.
                if (this.sightSprite.getY() != this.cameraY) {
                    int v;
                    if (stage == 5) {
                        v = -3;
                    } else {
                        v = 4;
                    }
                    this.sightSprite.setY(this.sightSprite.getY() + this.cameraStepY + v);
                    if (Math.abs(this.cameraY - this.sightSprite.getY()) < this.cameraStepY) {
                        this.sightSprite.setY(this.cameraY);
                    }
                }
                // Clamps the crosshair so it never passes the right edge of the visible window.
                int phase = this.level.getPhase();
                int limit = this.sightSprite.getX() > phase + ScreenMetrics.screenWidth ? phase + ScreenMetrics.screenWidth : this.sightSprite.getX();
                this.sightSprite.setX(limit);
                this.sightSprite.update();
                // Drawing subtracts the scroll to get screen coordinates; levels with more than
                // two sprites scroll by originX rather than phase. The level's shake offset moves
                // both sprites vertically.
                scroll = this.level.getPhase();
                if (this.level.spriteCount > 2) {
                    scroll = this.level.originX;
                }

                this.sightSprite.draw(Screen.graphics, this.sightSprite.getX() - scroll, this.sightSprite.getY() + this.level.getShakeOffset());
                // The spark plays while the hero's changed flag is set, which onKeyRelease clears,
                // and otherwise runs on until its last frame.
                if (this.level.getScene().changed || this.sparkSprite.getFrameIndex() != this.sparkSprite.getFrameCount() - 1) {
                    this.sparkSprite.draw(Screen.graphics, this.sightSprite.getX() - scroll, this.sightSprite.getY() + this.level.getShakeOffset());
                    this.sparkSprite.update();
                }
                for (int i = 0; i < this.level.effects.size(); i++) {
                    Object e = this.level.effects.elementAt(i);
                    if (e instanceof Actor) {
                        ((Actor) e).paintEffect(Screen.graphics);
                    }
                }
            }
            // On success the first frame stamps endStamp, locks the hero, sets loading and clears
            // running. The run loop then ends and its thread waits in the loading loop, so
            // updateTick does not restart it.
            if (this.state == ScreenMetrics.MODE_SELECT) {
                if (this.endStamp == Long.MIN_VALUE) {
                    this.endStamp = Sprite.nowMillis();
                    this.level.getScene().locked = true;
                    loading = true;
                    this.running = false;
                }
                // The success sprite plays once and holds its last frame; 3000 ms after the stamp
                // the screen pauses, a level with bossFlag starts its postscript script and sets
                // bossDone, and a -5 key press is sent through onKeyPress to leave the level.
                int totalFrames = this.successSprite.getFrameCount();
                this.successSprite.draw(Screen.graphics, ScreenMetrics.screenWidth >> 1, 100);
                if (this.successSprite.getFrameIndex() != totalFrames - 1) {
                    this.successSprite.update();
                } else if (this.endStamp != Long.MIN_VALUE) {
                    if (Sprite.nowMillis() - this.endStamp > 3000L) {
                        paused = true;
                        Level lvl;
                        if ((lvl = this.level).bossFlag) {
                            lvl.busy = false;
                            lvl.startScript(new StringBuffer().append("/K700/level/").append(lvl.levelNo).append("/postcript.txt").toString());
                            lvl.bossDone = true;
                        }
                        onKeyPress(-5);
                    }
                }
            } else if (this.state == ScreenMetrics.MODE_CONFIRM) {
                // Failure uses the same timing but leaves loading alone and sends no key: after 3
                // seconds it only pauses and stops the thread, and the player's next key press
                // goes through onKeyPress's failure branch.
                if (this.endStamp == Long.MIN_VALUE) {
                    this.endStamp = Sprite.nowMillis();
                    this.level.getScene().locked = true;
                }
                int totalFrames = this.failSprite.getFrameCount();
                this.failSprite.draw(Screen.graphics, ScreenMetrics.screenWidth >> 1, 100);
                if (this.failSprite.getFrameIndex() != totalFrames - 1) {
                    this.failSprite.update();
                } else if (this.endStamp != Long.MIN_VALUE) {
                    if (Sprite.nowMillis() - this.endStamp > 3000L) {
                        paused = true;
                        this.running = false;
                    }
                }
            }
        }
        GraphicsUtil.restoreClip(Screen.graphics);
    }

    protected final void paintBackground() {
        // Paints the 33-pixel panel from panelTop down and applies finished pickups, so it also
        // changes hero stats.
        GraphicsUtil.setClipRect(Screen.graphics, this.slideX, ScreenMetrics.panelTop + this.slideY, ScreenMetrics.screenWidth, 33);
        for (int i = 0; i < ScreenMetrics.screenWidth / 26 + 1; i++) {
            this.spriteSheet.drawFrame(Screen.graphics, 0, 0 + i * 26, ScreenMetrics.panelTop + this.slideY);
        }
        if (!this.level.scripted) {
            // The portrait follows the hero's kind and sits on the bottom edge of the screen.
            if (this.level.getScene().kind == 1) {
                this.spriteSheet.drawFrame(Screen.graphics, 1, 0, ScreenMetrics.screenHeight - this.spriteSheet.getFrameHeight(1));
            } else if (this.level.getScene().kind == 0) {
                this.spriteSheet.drawFrame(Screen.graphics, 2, 0, ScreenMetrics.screenHeight - this.spriteSheet.getFrameHeight(2));
            }
            this.spriteSheet.drawFrame(Screen.graphics, 3, ScreenMetrics.rightColumnX, ScreenMetrics.labelY);
            // The hero's facing value is used directly as the sheet frame for the current weapon
            // icon, which is why weapons are frame numbers 4 to 7.
            this.spriteSheet.drawFrame(Screen.graphics, this.level.getScene().facing, ScreenMetrics.centerX, ScreenMetrics.footerY);
            this.spriteSheet.drawFrame(Screen.graphics, 14, ScreenMetrics.iconX, ScreenMetrics.iconY);
            GraphicsUtil.drawFontText(Screen.graphics, "x", 3, 179, 305);
            // A cooldown of -1 shows frame 15 in place of a number.
            if (this.level.getScene().cooldown == -1) {
                this.spriteSheet.drawFrame(Screen.graphics, 15, ScreenMetrics.valueX, ScreenMetrics.valueY);
            } else {
                GraphicsUtil.drawFontText(Screen.graphics, new StringBuffer().append("").append(this.level.getScene().cooldown).toString(), 3, ScreenMetrics.valueX, ScreenMetrics.valueY);
            }
            this.spriteSheet.drawFrame(Screen.graphics, 9, 36, ScreenMetrics.rowTop);
            // The fill scales health against the maximum from getScore: health 50 of 100 on a
            // 50-pixel fill frame draws 25 pixels.
            int len = this.level.getScene().drift * this.spriteSheet.getFrameWidth(10) / this.level.getScene().getScore();
            // Keep a sliver of the bar visible while health is nearly gone
            if (this.level.getScene().drift >= 1 && this.level.getScene().drift <= 4) {
                len = 3;
            }
            this.spriteSheet.drawClippedFrame(Screen.graphics, 10, 39, ScreenMetrics.rowBottom, len, this.spriteSheet.getFrameHeight(10));
            // Shows the spare lives, lives - 1; with 0 lives that would be -1, so it is held at 0.
            int livesLeft = this.level.getScene().lives - 1;
            if (this.level.getScene().lives == 0) {
                livesLeft = 0;
            }
            GraphicsUtil.drawFontText(Screen.graphics, new StringBuffer().append("x").append(livesLeft).toString(), 0, 33, ScreenMetrics.textLineX);
            this.spriteSheet.drawFrame(Screen.graphics, 13, 56, ScreenMetrics.textLineY);
            GraphicsUtil.drawFontText(Screen.graphics, new StringBuffer().append("x").append(this.level.getScene().ammo).toString(), 0, 72, ScreenMetrics.textBaseY);
            // An active pickup flies along points precomputed by queueEvent, one per frame. When
            // eventFrame reaches 9 it lands: 13 adds one ammo, 8 adds 25 health capped at 100, and
            // 5, 6 or 7 becomes the hero's weapon.
            if (this.eventActive) {
                this.spriteSheet.drawFrame(Screen.graphics, this.pendingEvent, (int) this.eventXs[this.eventFrame], (int) this.eventYs[this.eventFrame]);
                this.eventFrame++;
                if (this.eventFrame == 9) {
                    this.eventActive = false;
                    this.eventFrame = 0;
                    if (this.pendingEvent == 13) {
                        this.level.getScene().ammo++;
                    } else if (this.pendingEvent == 8) {
                        this.level.getScene().drift += 25;
                        if (this.level.getScene().drift > 100) {
                            this.level.getScene().drift = 100;
                        }
                    } else if (this.pendingEvent == 5 || this.pendingEvent == 6 || this.pendingEvent == 7) {
                        this.level.getScene().facing = this.pendingEvent;
                        setHeroAnim(this.pendingEvent, false);
                        updateSparkle(this.pendingEvent);
                        BombPlayer pb = this.level.getScene();
                        int code = this.pendingEvent;
                        int cd;
                        if (code == 4 || code == 5) {
                            cd = -1;
                        } else if (code == 6) {
                            cd = 20;
                        } else if (code == 7) {
                            cd = 40;
                        } else if (code == 13) {
                            cd = 1;
                        } else {
                            cd = -1;
                        }
                        pb.cooldown = cd;
                        this.ammo = this.level.getScene().cooldown;
                    }
                    // Clearing pendingEvent lets run roll the next drop, which it only does while
                    // this is -1.
                    this.pendingEvent = -1;
                }
            }
        } else {
            // In scripted scenes the level paints the panel itself.
            this.level.paintBackground(Screen.graphics);
        }
        GraphicsUtil.restoreClip(Screen.graphics);
    }

    public final void startLevel(int type) {
        // State 0 is normal play; the timer session restarts here, while elapsedMs carries over
        // unless resetTimers cleared it.
        this.state = 0;
        frameStartMs = Sprite.nowMillis();
        // A continued game with no score yet takes the saved distance as its score.
        if (MainMenu.selectedItem == MainMenu.ITEM_CONTINUE && this.score == 0) {
            this.score = this.distance;
        }
        if (MainMenu.selectedItem != MainMenu.ITEM_CONTINUE) {
            bonusRound = 0;
        }
        // At stage 1 prevStage matches stage, so spawnHero's stage-change health refill does not
        // override a continued hero's saved health.
        if (stage == 1) {
            this.prevStage = stage;
        }
        
        BombPlayer b = null;
        // The existing hero is reset and kept while the old level is released and dropped before
        // System.gc(), so the old level's memory can be reclaimed before the new one loads.
        if (this.level != null) {
            (b = this.level.getScene()).reset();
            this.level.release();
            this.level = null;
        }
        System.gc();
        Level lvl;
        // Stages 1, 3 and 5 are parallax levels, with stage 5 scrolling at speed 20; stages 2, 4
        // and 6 are scrolling levels; any other stage leaves lvl null.
        if (stage == 1) {
            lvl = new ParallaxLevel(stage);
        } else if (stage == 2) {
            lvl = new ScrollingLevel(stage);
        } else if (stage == 3) {
            lvl = new ParallaxLevel(stage);
        } else if (stage == 4) {
            lvl = new ScrollingLevel(stage);
        } else if (stage == 5) {
            ParallaxLevel parallax = new ParallaxLevel(stage);
            parallax.scrollSpeed = 20;
            lvl = parallax;
        } else if (stage == 6) {
            lvl = new ScrollingLevel(stage);
        } else {
            lvl = null;
        }
        this.level = lvl;
        MainCanvas.refreshScreen();
        // The kept hero is reattached both ways to the new level, so spawnHero reuses it when the
        // hero type is unchanged.
        if (b != null) {
            this.level.setScene(b);
            b.setStage(this.level);
        }
        // Type 1 spawns hero kind 1; any other value spawns kind 0.
        if (type == 1) {
            spawnHero(1);
        } else {
            spawnHero(0);
        }
        MainCanvas.refreshScreen();
    }

    protected final void onKeyPress(int key) {
        // The base class handles the key first; everything after needs a level, so keys before
        // startLevel do nothing else.
        super.onKeyPress(key);
        if (this.level == null) {
            return;
        }
        // Keys are ignored while the hero plays its mapFrame(kind, 7) animation.
        if (this.level.getScene().sprite.getAnimation() == BombPlayer.mapFrame(this.level.getScene().kind, 7)) {
            return;
        }
        // In an ending, keys act only once paintContent has set paused after its 3-second hold and
        // no script is running; the level's points are then added to score.
        if (isEnding()) {
            if (paused && !this.level.scripted) {
                paused = true;
                this.score += this.level.getScene().offsetX;
                // Success unlocks the hero and records prevStage. Stage 5 sets continued to 1,
                // saves, resets to stage 1 and returns to the main menu; stages below 5 move up
                // one, and stage 6 stays 6.
                if (this.state == ScreenMetrics.MODE_SELECT) {
                    this.level.getScene().locked = false;
                    this.prevStage = stage;
                    if (stage == 5) {
                        this.continued = 1;
                        saveGame();
                        stage = 1;
                        MainCanvas.setCurrentScreen(MainMenu.getInstance());
                    } else {
                        if (stage < 5) {
                            stage++;
                        }
                        // Timers are cleared before saving, so the next stage starts its clock
                        // from zero. Stage 2 starts at once; stages 3 to 6 first show their
                        // preface StoryScreen, which returns to this screen.
                        resetTimers();
                        saveGame();
                        this.levelCleared = false;
                        if (stage != 3 && stage != 4 && stage != 5 && stage != 6) {
                            startLevel(MenuScreen.selectedIndex);
                        } else {
                            Screen s = new StoryScreen(new StringBuffer().append("/K700/level/").append(stage).append("/preface.txt").toString(), MenuScreen.selectedIndex);
                            MainCanvas.setCurrentScreen(s);
                            s.setNextScreen(getInstance());
                        }
                    }
                } else if (this.state == ScreenMetrics.MODE_CONFIRM) {
                    // Failure saves, so the record keeps lives of 0, which loadGame turns into a
                    // fresh 3, and returns to the main menu.
                    saveGame();
                    this.level.getScene().locked = false;
                    MainMenu menu = MainMenu.getInstance();
                    MainCanvas.getInstance();
                    MainCanvas.setCurrentScreen(menu);
                }
                // Clearing endStamp and state lets the next ending stamp its own start time.
                this.endStamp = Long.MIN_VALUE;
                this.state = 0;
            }
            return;
        }
        // Outside an ending the level gets every key first; in a scripted scene nothing else
        // reacts.
        this.level.onEnter(key);
        if (this.level.scripted) {
            return;
        }
        // -4 asks run to retarget to the nearest enemy on the right and -3 on the left; run
        // handles this once and resets runMode to 2.
        switch (key) {
            case -4:
                this.runMode = 1;
                break;
            case -3:
                this.runMode = 0;
                break;
            default:
                break;
        }
        // -6 opens the pause menu once, with restartRequested blocking repeats. It stops the game
        // thread and drops any pending pickup and replay before switching screens.
        if (key == -6 && !PauseMenu.restartRequested) {
            paused = true;
            this.running = false;
            this.pendingEvent = -1;
            this.replaying = false;
            PauseMenu.restartRequested = true;
            PauseMenu pm = new PauseMenu();
            MainCanvas.setCurrentScreen(pm);
        }
    }

    protected final void onKeyRelease(int key) {
        super.onKeyRelease(key);
        // The level sees every release; the hero reference is cached in currentHero and nothing
        // more happens without a hero.
        if (this.level != null) {
            this.level.onExit(key);
            this.currentHero = this.level.getScene();
            if (this.currentHero == null) {
                return;
            }

            if (this.level.scripted) {
                // In scripted scenes -5 or -6 advances the script, but only after more than 5
                // frames so a release left over from an earlier press is ignored.
                if ((key == -5 || key == -6) && MainCanvas.frameCounter > 5) {
                    this.level.advanceScript();
                }
            }
            if (this.currentHero != null) {
                // Clearing changed lets the spark animation in paintContent run out.
                this.currentHero.changed = false;
                BombPlayer bombPlayer = this.currentHero;
                // A release ends the hero's mapFrame 9 or 10 animation and returns it to idle.
                if (bombPlayer.sprite.getAnimation() == BombPlayer.mapFrame(bombPlayer.kind, 10)
                        || bombPlayer.sprite.getAnimation() == BombPlayer.mapFrame(bombPlayer.kind, 9)) {
                    int baseAnim = BombPlayer.mapFrame(this.currentHero.kind, 0);
                    this.currentHero.setAnimation(baseAnim);
                }
            }
        }
    }

    public final void startReplay() {
        // The trail starts at the hero's top in level-relative x and peaks at height 23.
        // savedScroll lets paintContent move the trail as the level scrolls during the replay.
        this.savedScroll = this.level.getPhase();
        long p1x = this.level.getScene().sprite.getX() - this.level.originX;
        long p1y = this.level.getScene().sprite.getY() - this.level.getScene().sprite.getHeight();
        // Levels with more than two sprites shift the end point right by the level's current value
        // times the point count.
        if (this.level.spriteCount > 2) {
            computeTrail(ScreenMetrics.spacing, p1x, p1y, 23L, ScreenMetrics.screenWidth / 2 + this.level.getCurrentValue() * ScreenMetrics.spacing, ScreenMetrics.screenHeight / 2);
        } else {
            computeTrail(ScreenMetrics.spacing, p1x, p1y, 23L, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
        }
        this.replaying = true;
    }

    // x runs evenly from y0 to loc; y follows two parabolas meeting at height y2 in the middle
    private void computeTrail(int numPoints, long y0, long y1, long y2, long loc, long x1) {
        // The parameters are used by position: y0 and y1 are the start x and y, y2 the peak y, loc
        // and x1 the end x and y.
        this.trailX = GraphicsUtil.interpolateTimes(numPoints, y0, loc);
        long[] ints = new long[numPoints];
        // The sides use fixed point scaled by 8192, so point k from the middle sits at y2 + 4 *
        // (y1 - y2) * k^2 / n^2. With n = 10, y1 = 100 and y2 = 23, chunkB is 630784 / 100 = 6307,
        // and k = 5 gives 23 + 6307 * 25 / 2 / 1024 = 99.
        long chunkB = (y1 - y2 << 3 << 10) / (numPoints * numPoints);
        long chunkA = (x1 - y2 << 3 << 10) / (numPoints * numPoints);
        // The middle index holds the peak; the first loop fills indices n/2 - 1 down to 0 toward
        // the start height, and the second fills n/2 + 1 up to n - 1 toward the end height.
        ints[numPoints / 2] = y2;
        int sqrd;
        int idx;
        for (idx = numPoints / 2, sqrd = 1; idx > 0; idx--, sqrd++) {
            ints[idx - 1] = y2 + chunkB * sqrd * sqrd / 2L / 1024L;
        }
        for (idx = numPoints / 2, sqrd = 1; idx < numPoints - 1; idx++, sqrd++) {
            ints[idx + 1] = y2 + chunkA * sqrd * sqrd / 2L / 1024L;
        }
        this.trailY = ints;
        // The end points are set exactly, which removes any rounding left by the interpolation and
        // the fixed-point curve.
        this.trailX[0] = y0;
        this.trailY[0] = y1;
        this.trailX[numPoints - 1] = loc;
        this.trailY[numPoints - 1] = x1;
    }

    public final void shake() {
        // Hands stage code 5 to the level; replay uses the same call with code 4.
        this.level.setStage(5);
    }

    public final void updateTick() {
        // Nothing is checked while a script runs, so no win, death or thread restart happens
        // during scenes.
        if (this.level != null && this.level.scripted) {
            return;
        }
        // Point targets per stage: 200, 300, 100 and 250 for stages 1, 3, 4 and 6; stages 2 and 5
        // have none, so lvl stays 0.
        int lvl = 0;
        if (stage == 1) {
            lvl = 200;
        } else if (stage == 3) {
            lvl = 300;
        } else if (stage == 4) {
            lvl = 100;
        } else if (stage == 6) {
            lvl = 250;
        }

        // While continuing below the target, the saved distance counts toward it: distance 150
        // with 50 new points on stage 1 gives 200 and clears the stage. After a stage change only
        // the current level's points count.
        if (this.distance < lvl && MainMenu.selectedItem == MainMenu.ITEM_CONTINUE) {
            scoreGain = this.distance + this.level.getScene().offsetX;
        } else {
            scoreGain = this.level.getScene().offsetX;
        }
        if (this.prevStage != stage) {
            scoreGain = this.level.getScene().offsetX;
        }
        // Stage 2 waits for levelCleared and stage 6 for bossDefeated, which run sets when a kind
        // 101 actor is removed. Stage 5 is won by more than 180 seconds of total play.
        if (stage == 1) {
            if (this.level != null && this.level.getScene() != null && scoreGain >= 200) {
                this.state = ScreenMetrics.MODE_SELECT;
            }
        } else if (stage == 2) {
            if (this.levelCleared) {
                this.state = ScreenMetrics.MODE_SELECT;
            }
        } else if (stage == 3) {
            if (this.level != null && this.level.getScene() != null && scoreGain >= 300) {
                this.state = ScreenMetrics.MODE_SELECT;
            }
        } else if (stage == 4) {
            if (this.level != null && this.level.getScene() != null && scoreGain >= 100 && Level.hitCount >= 10) {
                this.state = ScreenMetrics.MODE_SELECT;
            }
        } else if (stage == 5) {
            if ((this.elapsedMs + this.sessionMs) / 1000L > 180L) {
                this.state = ScreenMetrics.MODE_SELECT;
            }
        } else if (stage == 6 && this.level.bossDefeated) {
            this.state = ScreenMetrics.MODE_SELECT;
        }

        // Death is handled once per hit: when the hero is pending and not yet in its mapFrame 6
        // animation, that animation starts. Health at or below zero costs a life; with none left
        // the state becomes failure and the hero explodes, otherwise health refills to the
        // maximum.
        if (!isEnding()) {
            int code = this.level.getScene().kind;
            if (this.level.getScene().pending) {
                if (this.level.getScene().sprite.getAnimation() != BombPlayer.mapFrame(code, 6)) {
                    this.level.getScene().setAnimation(6);
                    if (this.level.getScene().drift <= 0) {
                        if (this.level.getScene().lives > 0) {
                            this.level.getScene().lives--;
                        }
                        this.level.getScene().startDetonation();
                        if (this.level.getScene().lives == 0) {
                            this.state = ScreenMetrics.MODE_CONFIRM;
                            this.level.getScene().explode();
                        } else {
                            this.level.getScene().drift = this.level.getScene().getScore();
                        }
                    }
                }
            }
            // Lives are mirrored here each tick so saveGame writes the current count.
            this.lives = this.level.getScene().lives;
        }
        // Restarts the game thread when it has ended outside a scene or an ending; startThread
        // must have run once so gameThread exists.
        if (!this.gameThread.isAlive() && this.level != null && !this.level.scripted && !loading) {
            startThread();
        }
    }

    public final boolean isEnding() {
        // Both success and failure count as ending; keys and the death check are skipped while
        // either holds.
        if (this.state == ScreenMetrics.MODE_SELECT) {
            return true;
        }
        if (this.state == ScreenMetrics.MODE_CONFIRM) {
            return true;
        }
        return false;
    }

    private void queueEvent(Actor actor) {
        // run calls this after every drop roll, even one that chose nothing, so a -1 code must
        // leave the current animation alone.
        if (this.pendingEvent == -1) {
            return;
        }
        // The start point is the actor's screen position; each end point is where paintBackground
        // shows that item.
        int xPos = actor.getX() - this.level.getPhase();
        int yPos = actor.getY();
        // Ammo (13) flies to the ammo icon at x 56, health (8) to the portrait's top-left corner,
        // and weapons (5 to 7) to the weapon slot.
        if (this.pendingEvent == 13) {
            this.eventXs = GraphicsUtil.interpolateTimes(10, xPos, 56L);
            this.eventYs = GraphicsUtil.interpolateTimes(10, yPos, ScreenMetrics.textLineY);
        } else if (this.pendingEvent == 8) {
            int val = 0;
            if (this.level.getScene().kind == 1) {
                val = ScreenMetrics.screenHeight - this.spriteSheet.getFrameHeight(1);
            } else if (this.level.getScene().kind == 0) {
                val = ScreenMetrics.screenHeight - this.spriteSheet.getFrameHeight(2);
            }
            this.eventXs = GraphicsUtil.interpolateTimes(10, xPos, 0L);
            this.eventYs = GraphicsUtil.interpolateTimes(10, yPos, val);
        } else if (this.pendingEvent == 5 || this.pendingEvent == 6 || this.pendingEvent == 7) {
            this.eventXs = GraphicsUtil.interpolateTimes(10, xPos, ScreenMetrics.centerX);
            this.eventYs = GraphicsUtil.interpolateTimes(10, yPos, ScreenMetrics.footerY);
        }
        this.eventActive = true;
    }

    public final int getScrollX() {
        // The level's origin is the scroll offset returned to callers.
        return this.level.originX;
    }

    public final Sprite getHeroSprite() {
        BombPlayer b = this.level.getScene();
        return b.sprite;
    }

    /**
     * Each hero kind has its own store, named "score" plus the kind. Deleting it first leaves
     * exactly one record after addRecord, which loadGame reads.
     */
    public final void saveGame() {
        try {
            String[] recs;
            if ((recs = RecordStore.listRecordStores()) != null) {
                for (int i = 0; i < recs.length; i++) {
                    if (recs[i].equals(new StringBuffer().append("score").append(this.level.getScene().kind).toString())) {
                        RecordStore.deleteRecordStore(new StringBuffer().append("score").append(this.level.getScene().kind).toString());
                    }
                }
            }
            
            this.recordStore = RecordStore.openRecordStore(new StringBuffer().append("score").append(this.level.getScene().kind).toString(), true);

            StringBuffer sb = new StringBuffer();
            // Field order must match loadGame's indices 0 to 14: hero type, stage, weapon,
            // cooldown, lives, health, hero ammo, total ms, score, distance, kills, hit count,
            // bonus round, continued and state.
            sb.append(Integer.toString(this.heroType));
            sb.append(" ");
            sb.append(Integer.toString(stage));
            sb.append(" ");
            
            // Besides writing the record, these assignments copy hero values into fields that
            // spawnHero reads when the game continues.
            this.weapon = this.level.getScene().facing;
            sb.append(Integer.toString(this.weapon));
            sb.append(" ");
            
            this.ammo = this.level.getScene().cooldown;
            sb.append(Integer.toString(this.ammo));
            sb.append(" ");
            sb.append(Integer.toString(this.lives));
            sb.append(" ");
            
            this.savedHealth = this.level.getScene().drift;
            sb.append(Integer.toString(this.savedHealth));
            sb.append(" ");
            this.savedBonus = this.level.getScene().ammo;
            sb.append(Integer.toString(this.savedBonus));
            sb.append(" ");
            
            sb.append(Long.toString(this.elapsedMs + this.sessionMs));
            sb.append(" ");
            // onKeyPress added this level's points to score before saving; a finished game
            // (continued = 1) takes them back out of the saved score. A running game instead adds
            // them to distance, which startLevel and updateTick use when continuing.
            if (this.continued == 1) {
                this.score -= this.level.getScene().offsetX;
            }
            sb.append(Integer.toString(this.score));
            sb.append(" ");
            
            if (this.continued == 0) {
                this.distance += this.level.getScene().offsetX;
            }
            sb.append(Integer.toString(this.distance));
            sb.append(" ");
            this.savedKills = this.level.getScene().offsetY;
            sb.append(Integer.toString(this.savedKills));
            sb.append(" ");
            
            savedAttempts = Level.hitCount;
            sb.append(Integer.toString(savedAttempts));
            sb.append(" ");
            
            sb.append(Integer.toString(bonusRound));
            sb.append(" ");
            
            sb.append(Integer.toString(this.continued));
            sb.append(" ");
            
            sb.append(Integer.toString(this.state));
            sb.append(" ");
            
            byte[] rec = sb.toString().getBytes();
            this.recordStore.addRecord(rec, 0, rec.length);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            // Closing runs even after a failed save; any error from closing is ignored.
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public final boolean loadGame(int slot) {
        try {
            // Returns false at once when no store named "score" plus slot exists, without opening
            // or creating one.
            String[] recs = RecordStore.listRecordStores();
            boolean flag = false;
            if (recs != null) {
                for (int i = 0; i < recs.length; i++) {
                    if (recs[i].equals(new StringBuffer().append("score").append(slot).toString())) {
                        flag = true;
                    }
                }
            }
            if (!flag) {
                return false;
            }
            this.recordStore = RecordStore.openRecordStore(new StringBuffer().append("score").append(slot).toString(), false);
            
            RecordEnumeration re = this.recordStore.enumerateRecords(null, null, false);
            // Only the first record is read; an empty store still returns true with no fields
            // changed.
            if (re.hasNextElement()) {
                byte[] buff = re.nextRecord();
                String[] tmpBuff = GraphicsUtil.splitString(new String(buff), " ");
                int id = Integer.parseInt(tmpBuff[0]);
                stage = Integer.parseInt(tmpBuff[1]);
                this.weapon = Integer.parseInt(tmpBuff[2]);
                this.ammo = Integer.parseInt(tmpBuff[3]);
                // The saved hero type is handed to MenuScreen.slot.
                MenuScreen.slot = id;
                this.lives = Integer.parseInt(tmpBuff[4]);
                this.savedHealth = Integer.parseInt(tmpBuff[5]);
                this.savedBonus = Integer.parseInt(tmpBuff[6]);
                // A game saved with no lives left restarts with 3 lives and 10 hero ammo.
                if (this.lives == 0) {
                    this.savedBonus = 10;
                    this.lives = 3;
                }
                this.elapsedMs = Long.parseLong(tmpBuff[7]);
                this.score = Integer.parseInt(tmpBuff[8]);
                this.distance = Integer.parseInt(tmpBuff[9]);
                this.savedKills = Integer.parseInt(tmpBuff[10]);
                savedAttempts = Integer.parseInt(tmpBuff[11]);
                bonusRound = Integer.parseInt(tmpBuff[12]);
                this.continued = Integer.parseInt(tmpBuff[13]);
                // A record whose fifteenth field is missing or unreadable makes the whole load
                // return false, although the earlier fields are already applied.
                try {
                    this.state = Integer.parseInt(tmpBuff[14]);
                } catch (Exception e0) {
                    return false;
                }
                // Stages 2 and 5 always restart their clock on load; stage 5 is won on time.
                if (stage == 2 || stage == 5) {
                    this.elapsedMs = 0L;
                }
                // A finished game drops its saved distance, so it gives no head start toward point
                // targets.
                if (this.continued == 1) {
                    this.distance = 0;
                }
            }
            return true;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return false;
    }

    public final void onPause() {
        // Pausing also ends the game loop by clearing running; updateTick restarts the thread
        // later.
        if (Sprite.isPauseBlocked()) {
            return;
        }
        paused = true;
        this.running = false;
    }

    public final void onResume() {
        // Resuming sets running, but a thread whose loop has already ended is only replaced by
        // updateTick.
        if (Sprite.isResumeBlocked()) {
            return;
        }
        paused = false;
        this.running = true;
    }

    public final long getElapsedSeconds() {
        // Total play time in whole seconds, counting only time spent unpaused.
        long s = (this.elapsedMs + this.sessionMs) / 1000L;
        return s;
    }

    public final void onPointer(int x, int y) {
        BombPlayer first = this.level.getScene();
        // x1 and x0 are the hero's left and right edges, y0 its top and y1 its middle; touches are
        // compared in level coordinates by adding the scroll phase.
        int x1 = first.sprite.getX() - first.sprite.getWidth() / 2;
        first = this.level.getScene();
        int y0 = first.sprite.getY() - first.sprite.getHeight();
        first = this.level.getScene();
        int x0 = first.sprite.getX() + first.sprite.getWidth() / 2;
        first = this.level.getScene();
        int y1 = first.sprite.getY() - first.sprite.getHeight() / 2;
        // Touches become key codes: a scene advances on a -5 release, the ammo icon sends '*'
        // (42), the top-left 40-pixel square sends -6 and the top-right corner -7. Around the hero
        // the keypad layout applies: '1' and '3' above, '4', '0' and '6' at body height, '7' and
        // '9' below. Touches exactly on an edge match no region.
        if (this.level.scripted) {
            onKeyRelease(-5);
        } else if ((56 < x) && (x < 72) && (ScreenMetrics.textLineY < y) && (y < ScreenMetrics.textLineY + 16)) {
            this.level.onEnter(42);
        } else if ((x < 40) && (y < 40)) {
            onKeyPress(-6);
        } else if ((x > ScreenMetrics.screenWidth - 25) && (y < 13)) {
            onKeyPress(-7);
        } else if (y < y0) {
            if (x + this.level.getPhase() < x1) {
                this.level.onEnter(49);
            } else if (x0 < x + this.level.getPhase()) {
                this.level.onEnter(51);
            }
        } else if ((y0 < y) && (y < y1)) {
            if (x1 > x + this.level.getPhase()) {
                this.level.onEnter(52);
            } else if (x + this.level.getPhase() > x0) {
                this.level.onEnter(54);
            } else {
                this.level.onEnter(48);
            }
        } else if ((y > y1) && (y < ScreenMetrics.panelTop)) {
            if (x1 > x + this.level.getPhase()) {
                this.level.onEnter(55);
            } else if (x0 < x + this.level.getPhase()) {
                this.level.onEnter(57);
            }
        }
    }

    public final void setHeroAnim(int tile, boolean animate) {
        // Picks the crosshair animation for a weapon: 4 and 5 use 0/1 or 2/3 by hero type, 6 uses
        // 4/5 and 7 uses 6/7, with the second of each pair when animate is true.
        if ((tile == 4) || (tile == 5)) {
            if (this.heroType == 1) {
                if (animate) {
                    this.sightSprite.setAnimation(1);
                } else {
                    this.sightSprite.setAnimation(0);
                }
            } else if (this.heroType == 0) {
                if (animate) {
                    this.sightSprite.setAnimation(3);
                } else {
                    this.sightSprite.setAnimation(2);
                }
            }
        } else if (tile == 6) {
            if (animate) {
                this.sightSprite.setAnimation(5);
            } else {
                this.sightSprite.setAnimation(4);
            }
        } else if (tile == 6) {
            if (animate) {
                this.sightSprite.setAnimation(5);
            } else {
                this.sightSprite.setAnimation(4);
            }
        } else if (tile == 7) {
            if (animate) {
                this.sightSprite.setAnimation(7);
            } else {
                this.sightSprite.setAnimation(6);
            }
        }
    }

    public final void updateSparkle(int tile) {
        // Spark animation 0 goes with weapons 4 and 5 and 1 with 6 and 7; the animation is set
        // only when it differs, and other codes leave it as it is.
        if ((tile == 4) || (tile == 5)) {
            if (this.sparkSprite.getAnimation() != 0) {
                this.sparkSprite.setAnimation(0);
            }
        } else if ((tile == 6) || (tile == 7)) {
            if (this.sparkSprite.getAnimation() != 1) {
                this.sparkSprite.setAnimation(1);
            }
        }
    }

    public final void resetStage() {
        // Returns to stage 1 and drops any flying pickup and replay; the level itself is left as
        // it is.
        stage = 1;
        this.pendingEvent = -1;
        this.replaying = false;
    }

    // Game loop: moves enemies, drops finished ones, spawns new ones and retargets the crosshair
    public final void run() {
        // The loop runs until running is cleared by pause, failure or success; with no level it
        // loops again at once without sleeping.
        while (this.running) {
            try {
                if (this.level == null || this.level.effects == null) {
                    continue;
                }
                // On success the loop only yields, until the check at the bottom ends it.
                if (this.state == ScreenMetrics.MODE_SELECT) {
                    Thread.yield();
                    continue;
                }
                Thread.sleep(100L);
                if (!paused) {
                    // currentTime holds the smallest squared distance to the crosshair seen so far
                    // in this tick.
                    long currentTime = Long.MAX_VALUE;
                    if (this.level != null && this.level.effects != null) {
                        for (int i = 0; i < this.level.effects.size(); i++) {
                            Object obj = this.level.effects.elementAt(i);
                            if (obj == null || !(obj instanceof Actor)) {
                                continue;
                            }
                            Actor a = (Actor) obj;
                            if (a.removed) {
                                continue;
                            }
                            // frameTicks counts ticks in the actor's current state and is compared
                            // with getTimer below.
                            a.frameTicks++;
                            // Locking marks the death as handled, so the animation, drop roll and
                            // reward happen once per actor. Drops are only rolled while no pickup
                            // is flying and the hero has not exploded.
                            if (a.health <= 0 && !a.locked && a.getDeathAnim() > 0) {
                                a.locked = true;
                                a.setAnimation(a.getDeathAnim());
                                // A defeated enemy may drop a pickup
                                if (this.pendingEvent == -1 && !this.level.getScene().exploded) {
                                    int kind = a.kind;
                                    // Drop chances by kind: 0 gives weapon 6 at 30%; 1 gives 7 or
                                    // 8 at 30%; 2 gives ammo at 15%, else health at 30% of the
                                    // rest, 40.5% in all; 3 gives 7 or 8; 5 gives ammo or weapon
                                    // 6; 7 gives 7 or 8 at 10%; 6 gives health at 30%.
                                    if (kind == 0 && GraphicsUtil.randomInt(100) < 30) {
                                        this.pendingEvent = 6;
                                        queueEvent(a);
                                    } else if (kind == 1 && GraphicsUtil.randomInt(100) < 30) {
                                        this.pendingEvent = GraphicsUtil.randomRange(1, 2) == 1 ? 7 : 8;
                                        queueEvent(a);
                                    } else if (kind == 2) {
                                        if (GraphicsUtil.randomInt(100) < 15) {
                                            this.pendingEvent = 13;
                                        } else if (GraphicsUtil.randomInt(100) < 30) {
                                            this.pendingEvent = 8;
                                        }
                                        queueEvent(a);
                                    } else if (kind == 3) {
                                        if (GraphicsUtil.randomInt(100) < 15) {
                                            this.pendingEvent = 7;
                                        } else if (GraphicsUtil.randomInt(100) < 30) {
                                            this.pendingEvent = 8;
                                        }
                                        queueEvent(a);
                                    } else if (kind == 5) {
                                        if (GraphicsUtil.randomInt(100) < 15) {
                                            this.pendingEvent = 13;
                                        } else if (GraphicsUtil.randomInt(100) < 30) {
                                            this.pendingEvent = 6;
                                        }
                                        queueEvent(a);
                                    } else if (kind == 7 && GraphicsUtil.randomInt(100) < 10) {
                                        this.pendingEvent = GraphicsUtil.randomRange(1, 2) == 1 ? 7 : 8;
                                        queueEvent(a);
                                    } else if (kind == 6) {
                                        if (GraphicsUtil.randomInt(100) < 30) {
                                            this.pendingEvent = 8;
                                        }
                                        queueEvent(a);
                                    } else if (this.pendingEvent < 0) {
                                    }
                                }

                                // Unless the actor gives no reward, a kill is worth 10 level
                                // points, one kill in offsetY and one in Level.killCount.
                                if (!a.noReward) {
                                    this.level.getScene().offsetX += 10;
                                    this.level.getScene().offsetY++;
                                    Level.killCount++;
                                }
                            }
                            // removed only marks the actor; it leaves effects later, once isDone
                            // is also true. Kind 3 goes when its death animation ends and its path
                            // is shorter than Rifleman.pathLimits[0]; others go when their death
                            // animation ends and their age passes the path length or is zero.
                            if (a.kind == 3) {
                                if (a.getAnimation() == a.getDeathAnim() && a.isAtLastFrame() && !a.usesOverlay()
                                        && Rifleman.pathLimits[0] > a.getPathLength()) {
                                    a.removed = true;
                                    continue;
                                }
                            } else if (a.getAnimation() == a.getDeathAnim() && a.isAtLastFrame() && !a.usesOverlay()
                                    && (a.age > a.getPathLength() || a.age == 0)) {
                                a.removed = true;
                                continue;
                            }
                            // Scripted actors step through slots states: when frameTicks passes
                            // the current state's timer, the next state's animation starts, and
                            // reaching the last state triggers the kind-specific behaviour below.
                            int si = a.stateIndex;
                            if (a.frameTicks > a.getTimer(si)) {
                                if (si >= a.slots - 1) {
                                    int k = a.kind;
                                    // Dogs report their distance to the hero. When ready and not
                                    // already attacking they play 7 or 4 by Dog.mode, and after it
                                    // they recentre and return to 0 or 2. They are dropped outside
                                    // the range 0 to 2 * screenWidth.
                                    if (k == 6) {
                                        boolean flag = ((Dog) a).isReady();
                                        this.level.getScene().dogDistance = a.getX() - this.level.getScene().sprite.getX();
                                        int anim = a.getAnimation();
                                        if (flag && anim != 4 && anim != 7) {
                                            if (Dog.mode == 1) {
                                                a.setAnimation(7);
                                            } else {
                                                a.setAnimation(4);
                                            }
                                        }
                                        if ((anim == 4 || anim == 7) && a.isAtLastFrame()) {
                                            if (Dog.mode == 0) {
                                                a.setX(a.getCenterX());
                                                a.setAnimation(0);
                                            } else {
                                                a.setX(a.getCenterX());
                                                a.setAnimation(2);
                                            }
                                        }
                                        if (a.getX() < 0 || a.getX() > ScreenMetrics.screenWidth << 1) {
                                            a.removed = true;
                                            continue;
                                        }
                                    } else if (k == 101) {
                                        // A boss in variant 0 holds state 0 until it leaves the
                                        // range 0 to 2 * screenWidth. It then switches to free
                                        // movement (variant 1), drops the level's tracked target,
                                        // remembers its y in anchorY, moves to OFFSET_Y and parks
                                        // one width past the edge it crossed.
                                        if (a.variant == 0) {
                                            a.stateIndex = 0;
                                            if (a.getX() < 0 || a.getX() > ScreenMetrics.screenWidth << 1) {
                                                a.variant = 1;
                                                this.level.trackIndex = -1;
                                                ((Boss) a).anchorY = a.getY();
                                                a.setY(Offsets.OFFSET_Y);
                                                if (a.getX() < 0) {
                                                    a.setX(-a.getWidth());
                                                    continue;
                                                }
                                                if (a.getX() > ScreenMetrics.screenWidth << 1) {
                                                    a.setX((ScreenMetrics.screenWidth << 1) + a.getWidth());
                                                }
                                                continue;
                                            }
                                        }
                                    } else {
                                        // A locked actor with an overlay stays while any part of
                                        // it, x plus or minus half its rank, is inside the visible
                                        // window.
                                        if (a.locked && a.usesOverlay()) {
                                            int phase = this.level.getPhase();
                                            if (a.getX() + a.getRank() / 2 - phase >= 0
                                                    && a.getX() - a.getRank() / 2 - phase <= ScreenMetrics.screenWidth) {
                                                continue;
                                            }
                                            a.removed = true;
                                            continue;
                                        }
                                        // Any actor not in free movement ends at its last state,
                                        // except kind 23 on stage 6; on stage 4 a visible kind 20,
                                        // 21 or 22 that reaches its end adds to Level.hitCount.
                                        if (a.variant != 1) {
                                            if (stage == 6 && k == 23) {
                                                a.removed = false;
                                            } else {
                                                a.removed = true;
                                            }
                                            if (stage == 4 && (k == 20 || k == 22 || k == 21) && a.visible) {
                                                Level.hitCount++;
                                            }
                                            continue;
                                        }
                                    }
                                } else {
                                    // A locked actor with an overlay skips straight to its last
                                    // state.
                                    if (a.locked && a.usesOverlay()) {
                                        a.stateIndex = a.slots - 1;
                                        continue;
                                    }
                                    a.stateIndex++;
                                    si = a.stateIndex;
                                    a.setAnimation(a.getState(si));
                                }
                            }
                            // Once per attack, when the attack animation (getLayer) plays and the
                            // hero can be hit, the hero is armed and the actor pays its cost.
                            if (a.getAnimation() == a.getLayer() && !a.fired && this.level.getScene().canHitEnemy(a)) {
                                a.fired = true;
                                this.level.getScene().arm();
                                a.deductCost();
                            }
                            boolean flag1;
                            // While the attack animation plays, flag1 skips movement and targeting
                            // for this actor in this tick.
                            if (a.getAnimation() == a.getLayer() && !a.isAtLastFrame()) {
                                flag1 = true;
                            } else {
                                if (a.getAnimation() == a.getLayer() && a.isAtLastFrame() && a.health > 0) {
                                    a.finishAttack();
                                }
                                // Free-moving actors (slots below 0 or variant 1) steer by
                                // flipping the sign of stat 0, their speed. Kind 23 bounces
                                // between 20 and 74 on the first screen, or 250 and 310 past it.
                                // Other kinds head back toward the hero once more than 40 pixels
                                // away, and the boss uses its width as speed.
                                if (a.slots < 0 || a.variant == 1) {
                                    int kind = a.kind;
                                    if (kind == 2 || kind == 100 || kind == 101 || kind == 23) {
                                        int x = a.getX();
                                        if (a.kind == 23) {
                                            int left;
                                            int right;
                                            if (x < ScreenMetrics.screenWidth) {
                                                left = 20;
                                                right = 74;
                                            } else {
                                                left = 250;
                                                right = 310;
                                            }
                                            if (x < left) {
                                                a.setStat(0, Math.abs(a.getStat(0)));
                                            } else if (x > right) {
                                                a.setStat(0, -Math.abs(a.getStat(0)));
                                            }
                                        } else if (a.kind == 101) {
                                            a.setY(Offsets.OFFSET_Y);
                                            if (x >= this.level.getScene().sprite.getX() - 40 && x >= 0) {
                                                if (x > this.level.getScene().sprite.getX() + 40 || x > ScreenMetrics.screenWidth << 1) {
                                                    a.setStat(0, -Math.abs(a.width));
                                                }
                                            } else {
                                                a.setStat(0, Math.abs(a.width));
                                            }
                                        } else if (x < this.level.getScene().sprite.getX() - 40) {
                                            a.setStat(0, Math.abs(a.getStat(0)));
                                        } else if (x > this.level.getScene().sprite.getX() + 40) {
                                            a.setStat(0, -Math.abs(a.getStat(0)));
                                        }
                                    }

                                    // The hero strikes in melee during animation 16 or 22 for kind
                                    // 1, or 11 or 26 for kind 0.
                                    int mode = this.level.getScene().sprite.getAnimation();
                                    BombPlayer sc = this.level.getScene();
                                    boolean used;
                                    if (sc.kind == 1) {
                                        used = sc.sprite.getAnimation() == 16 || sc.sprite.getAnimation() == 22;
                                    } else if (sc.kind == 0 && (sc.sprite.getAnimation() == 11 || sc.sprite.getAnimation() == 26)) {
                                        used = true;
                                    } else {
                                        used = false;
                                    }

                                    // A melee strike from the hero wounds the enemy it touches
                                    if (used && a.collidesWith(this.level.getScene().sprite)) {
                                        // Since a strike needs one of those animations, the damage
                                        // chain always gives 6 here. It is dealt on every tick the
                                        // two overlap.
                                        int pre = a.health;
                                        int cut = 0;
                                        if (mode == 14 || mode == 15) {
                                            cut = 3;
                                        } else if (mode == 22 || mode == 16) {
                                            cut = 6;
                                        } else if (mode == 22) {
                                            cut = 3;
                                        } else if (mode == 21) {
                                            cut = 3;
                                        } else if (mode == 11 || mode == 26) {
                                            cut = 6;
                                        }
                                        a.health = pre - cut;
                                        if (a.getLoopIndex() > 0) {
                                            a.setAnimation(a.getLoopIndex());
                                        }
                                        // The boss counts strikes while not in animation 10; the
                                        // third one resets the count and switches it to animation
                                        // 10.
                                        if (kind == 101) {
                                            if (a.getAnimation() != 10 && (this.level.getScene().sprite.getAnimation() == 11
                                                    || this.level.getScene().sprite.getAnimation() == 26
                                                    || this.level.getScene().sprite.getAnimation() == 22
                                                    || this.level.getScene().sprite.getAnimation() == 16)) {
                                                a.count++;
                                            }
                                            if (a.count == 3) {
                                                a.count = 0;
                                                if (a.getAnimation() != 10) {
                                                    a.setAnimation(10);
                                                }
                                            }
                                        }
                                    }

                                    // A gunner records its distance and fires when it is ahead of
                                    // the hero by less than 30 pixels and ready; otherwise it
                                    // returns to idle once its animation ends.
                                    if (kind == 2) {
                                        boolean flag = a.isReady();
                                        this.level.getScene().gunnerDistance = a.getX() - this.level.getScene().sprite.getX();
                                        if (a.getX() - this.level.getScene().sprite.getX() > 0 && this.level.getScene().gunnerDistance < 30 && flag) {
                                            a.setAnimation(a.getLayer());
                                            a.resetCooldown();
                                        } else if (a.isAtLastFrame()) {
                                            a.setAnimation(0);
                                        }
                                        flag1 = false;
                                    } else if (kind == 23) {
                                        // Kind 23 fires whenever ready and then sets state 0 to 1.
                                        if (a.isReady()) {
                                            a.setAnimation(a.getLayer());
                                            a.resetCooldown();
                                            a.setState(0, 1);
                                        } else if (a.isAtLastFrame()) {
                                            a.setAnimation(0);
                                        }
                                        flag1 = false;
                                    } else if (kind == 100) {
                                        // A flyer in animation 7 that is not ready holds still.
                                        // Otherwise it fires within 20 pixels of the hero when
                                        // ready, or turns to face the hero with 4 or 3.
                                        boolean flag = ((Flyer) a).isReady();
                                        if (a.getAnimation() == 7 && !flag) {
                                            flag1 = true;
                                        } else {
                                            this.level.getScene().flyerDistance = a.getX() - this.level.getScene().sprite.getX();
                                            if (Math.abs(this.level.getScene().flyerDistance) < 20 && flag) {
                                                a.setAnimation(((Flyer) a).getLayer());
                                                ((Flyer) a).resetCooldown();
                                            } else if (a.getX() - this.level.getScene().sprite.getX() > 0 && a.getAnimation() != 7) {
                                                a.setAnimation(4);
                                            } else if (a.getX() - this.level.getScene().sprite.getX() < 0 && a.getAnimation() != 7) {
                                                a.setAnimation(3);
                                            }
                                            flag1 = false;
                                        }
                                    } else if (kind == 101) {
                                        // The boss works like the flyer, but turns only when more
                                        // than 40 pixels away, and only when not already facing
                                        // that way.
                                        boolean flag = ((Boss) a).isReady();
                                        if (a.getAnimation() == 7 && !flag) {
                                            flag1 = true;
                                        } else {
                                            this.level.getScene().flyerDistance = a.getX() - this.level.getScene().sprite.getX();
                                            if (Math.abs(this.level.getScene().flyerDistance) < 20 && flag) {
                                                a.setAnimation(((Boss) a).getLayer());
                                                ((Boss) a).resetCooldown();
                                            } else if (a.getX() - this.level.getScene().sprite.getX() > 40 && a.getAnimation() != 7) {
                                                if (a.getAnimation() != 4) {
                                                    a.setAnimation(4);
                                                }
                                            } else if (a.getX() - this.level.getScene().sprite.getX() < -40 && a.getAnimation() != 7
                                                    && a.getAnimation() != 3) {
                                                a.setAnimation(3);
                                            }
                                            flag1 = false;
                                        }
                                    } else {
                                        flag1 = false;
                                    }
                                } else {
                                    flag1 = false;
                                }
                            }
                            if (flag1) {
                                continue;
                            }

                            // Actors move by the current state's stat unless locked. A locked kind
                            // 7 slides 8 pixels left, stage 5 adds the level's current value, and
                            // a flyer in animation 7 or a boss in animation 0 does not move.
                            int move = 0;
                            if (!a.locked) {
                                move = a.getStat(si);
                            }
                            if ((a.kind != 100 || a.getAnimation() != 7) && (a.kind != 101 || a.getAnimation() != 0)) {
                                if (a.kind == 7 && a.locked) {
                                    move = -8;
                                }
                                int extra = 0;
                                if (stage == 5) {
                                    extra = this.level.getCurrentValue();
                                }
                                a.setX(a.getX() + move + extra);
                            }

                            // Track the enemy nearest to the crosshair
                            if (a.kind != 6 && a.kind != 2) {
                                // Squared distances are compared, with no square root needed. Dogs
                                // and gunners are never tracked, and only on-screen actors that
                                // are scripted or of kind 23 count.
                                long distance = (this.sightSprite.getX() - a.getX()) * (this.sightSprite.getX() - a.getX())
                                        + (this.sightSprite.getY() - a.getY()) * (this.sightSprite.getY() - a.getY());
                                if (currentTime > distance && (a.slots > -1 && a.variant != 1 || a.kind == 23)
                                        && a.getX() - this.level.getPhase() > 0) {
                                    currentTime = distance;
                                    this.level.trackIndex = i;
                                }
                            }
                        }
                    }
                }
                // backwards, so that a removal shifts no actor still to be checked; locked against paintContent
                synchronized (this) {
                    for (int n = this.level.effects.size() - 1; n >= 0; n--) {
                        this.currentObject = this.level.effects.elementAt(n);
                        // An actor leaves effects only when marked removed and done. A boss
                        // leaving sets bossDefeated, and spawned drops so the spawner may add
                        // more.
                        if (this.currentObject instanceof Actor && ((Actor) this.currentObject).removed && ((Actor) this.currentObject).isDone()) {
                            if (((Actor) this.currentObject).kind == 101) {
                                this.level.bossDefeated = true;
                            }
                            Level lvl = this.level;
                            lvl.effects.removeElement((Actor) this.currentObject);
                            lvl.spawned--;
                        }
                    }
                }

                Enumeration e = this.level.effects.elements();
                while (e.hasMoreElements()) {
                    if (e.nextElement() instanceof Actor) {
                    }
                }

                // Spawn pacing slows as more actors are alive: with none every even frame, then
                // intervals of 20, 30, 45 and 65 for 1 to 4, and no spawns at 5 or more. Each
                // spawn starts a LoadThread with this screen.
                if (!paused) {
                    int limit;
                    if (this.level.spawned == 0) {
                        limit = MainCanvas.frameCounter % 2 == 0 ? 1 : 0;
                    } else if (this.level.spawned == 1) {
                        limit = MainCanvas.isIntervalElapsed(20) ? 1 : 0;
                    } else if (this.level.spawned == 2) {
                        limit = MainCanvas.isIntervalElapsed(30) ? 1 : 0;
                    } else if (this.level.spawned == 3) {
                        limit = MainCanvas.isIntervalElapsed(45) ? 1 : 0;
                    } else if (this.level.spawned == 4 && MainCanvas.isIntervalElapsed(65)) {
                        limit = 1;
                    } else {
                        limit = 0;
                    }
                    if (limit != 0) {
                        synchronized (this) {
                            new LoadThread(this).start();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any error in a tick is printed and the loop goes on to the next tick.
                ex.printStackTrace();
            }

            // Left/right keys move the crosshair to the closest enemy on that side
            int eval = this.runMode;
            // Without a current actor nothing is retargeted, but runMode is still reset to 2.
            this.target = this.level.getCurrentActor();
            retarget: {
                if (this.target != null) {
                    int found = Integer.MIN_VALUE;
                    int distance = Integer.MAX_VALUE;
                    int valid = 0;
                    int mark = this.target.getX();
                    for (int i = 0; i < this.level.effects.size(); i++) {
                        if (this.level.effects.elementAt(i) instanceof Actor) {
                            this.target = (Actor) this.level.effects.elementAt(i);
                            if (this.target != null) {
                                int enemy = this.target.getX();
                                // runMode 0 looks to the left of the current target and 1 to the
                                // right. In mode 2 valid stays 0, so nothing is picked.
                                if (eval == 0) {
                                    valid = enemy - mark < 0 ? 1 : 0;
                                } else if (eval == 1) {
                                    valid = enemy - mark > 0 ? 1 : 0;
                                }
                                if (valid != 0 && i != this.level.trackIndex && Math.abs(enemy - mark) < distance) {
                                    distance = Math.abs(enemy - mark);
                                    found = i;
                                }
                            }
                        }
                    }
                    if (found != Integer.MIN_VALUE && found != this.level.trackIndex) {
                        // Only layer-1 actors can be picked; any other pick leaves runMode
                        // unchanged, so the search runs again next tick.
                        if (((Drawable) this.level.effects.elementAt(found)).layer != 1) {
                            break retarget;
                        }
                        this.target = (Actor) this.level.effects.elementAt(found);
                        this.cameraX = this.target.getX();
                        this.cameraY = this.target.getY();
                        // The crosshair jumps half the way at once (two quarter steps), and
                        // paintContent eases it the rest of the way.
                        this.cameraStepX = (this.cameraX - this.sightSprite.getX()) / 4;
                        this.cameraStepY = (this.cameraY - this.sightSprite.getY()) / 4;
                        this.sightSprite.setX(this.sightSprite.getX() + (this.cameraStepX << 1));
                        this.sightSprite.setY(this.sightSprite.getY() + (this.cameraStepY << 1));
                        this.level.trackIndex = found;
                    }
                    // Either direction keeps the crosshair from going left of the scroll phase.
                    if (eval == 0) {
                        this.sightSprite.setX(this.sightSprite.getX() < this.level.getPhase() ? this.level.getPhase() : this.sightSprite.getX());
                    } else if (eval == 1) {
                        this.sightSprite.setX(this.sightSprite.getX() < this.level.getPhase() ? this.level.getPhase() : this.sightSprite.getX());
                    }
                }
                this.runMode = 2;
            }
            // Success ends the loop here, after the tick that saw it.
            if (this.state == ScreenMetrics.MODE_SELECT) {
                this.running = false;
            }
        }
        // After a success the thread stays alive while loading is set, so updateTick does not
        // start a second one; startThread clears loading, which lets this thread finish.
        while (loading) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void startThread() {
        // Clearing loading releases any earlier thread waiting after a success before the new one
        // starts.
        loading = false;
        this.running = true;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public final void resetTimers() {
        // Clears both the saved total and the current session, so the clock and stage 5's time
        // rule start from zero.
        this.elapsedMs = 0L;
        this.sessionMs = 0L;
    }

	private static GameScreen instance;
    /**
     * Current stage, 1 to 6; shared with menus and read by most methods here.
     */
    public static int stage;
	public Level level;
	public boolean replaying = false;
	public boolean replayTrail = false;
	private long[] trailX;
	private long[] trailY;
	/**
	 * Next trail point to draw during replay; once it reaches ScreenMetrics.spacing, the trail's
	 * effect lands.
	 */
	private int trailIndex = 0;
	private int savedScroll;
	/**
	 * 0 while playing, MODE_SELECT on success and MODE_CONFIRM on failure; saved as the record's
	 * last field.
	 */
	public int state = 0;
	private int cameraX;
	private int cameraY;
	private int cameraStepX;
	private int cameraStepY;
	/**
	 * Start of the current timing session.
	 */
	public static long frameStartMs;
	/**
	 * Stage the hero was last set up or cleared on; differing from stage triggers the health
	 * refill and points-only scoring.
	 */
	private int prevStage;
	public boolean levelCleared;
	public Sprite sightSprite;
	private Sprite sparkSprite;
	public FrameSheet spriteSheet;
	public int heroType;
	private Image failImage = null;
	private Image successImage = null;
	private Sprite failSprite;
	private Sprite successSprite;
	/**
	 * Sheet frame of the pickup being rolled or flying, or -1 for none; resetStage and the pause
	 * key set it to -1.
	 */
	private int pendingEvent;
	private boolean eventActive;
	private int eventFrame;
	private long[] eventXs;
	private long[] eventYs;
	private RecordStore recordStore;
	private Thread gameThread;
	/**
	 * 0 asks run to retarget left, 1 right and 2 means no request.
	 */
	private int runMode = 2;
	/**
	 * Static, so menus and Sprite-driven pause checks share it with this screen.
	 */
	public static boolean paused = false;
	private long nowMs;
	public int score;
	public static int savedAttempts;
	private int savedKills;
	private int savedBonus;
	private int savedHealth;
	/**
	 * Saved copy of the hero's cooldown, not of its ammo count.
	 */
	public int ammo;
	/**
	 * Saved copy of the hero's facing, its weapon frame.
	 */
	public int weapon;
	/**
	 * Points carried between sessions toward the stage targets.
	 */
	public int distance;
	private int lives;
	private int lastHeroType;
	/**
	 * Play time of earlier sessions in ms; sessionMs holds the current one.
	 */
	long elapsedMs;
	private long sessionMs;
	private int cameraMaxStep;
	private BombPlayer currentHero;
	private Actor target;
	private int continued;
	public static int scoreGain;
	/**
	 * Long.MIN_VALUE means the ending animation has not stamped its start yet.
	 */
	private long endStamp = Long.MIN_VALUE;
	public static int bonusRound;
	/**
	 * Set on success to hold the game thread in its wait loop and to stop updateTick from
	 * restarting it.
	 */
	public static boolean loading = false;
	/**
	 * Condition of the run loop; clearing it ends the thread after its current tick.
	 */
	public boolean running = false;
	private Object currentObject = null;
	
}
