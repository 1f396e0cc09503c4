/*
 * Runs the gameplay screen as a single shared instance. startStage builds the level object for the
 * current chapter, and spawnHero attaches a new or reused Player with the right loadout. Drawing
 * is split three ways: updateLogic draws the top bar with score and play clock, paintScreen draws
 * the level, bomb arc, aim marker and win or fail banners, and paintOverlay draws the bottom HUD
 * and the flight of dropped items. A worker thread in run() updates enemies, kills, drops,
 * removals, spawning and target switching about every 100 ms, while tick() checks each chapter's
 * win rule and player deaths and restarts that thread when it has ended. saveGame and loadGame
 * keep progress as one space-separated text record per hero.
 */
package com.galvino.game.stage;

import com.galvino.actor.Enemy;
import com.galvino.actor.Launcher;
import com.galvino.actor.Player;
import com.galvino.actor.Renderable;
import com.galvino.actor.Shadow;
import com.galvino.actor.Spawner;
import com.galvino.actor.Tuning;
import com.galvino.actor.Volley;
import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.level.LevelScene;
import com.galvino.level.LevelView;
import com.galvino.level.Stage;
import com.galvino.util.Config;
import com.galvino.util.Sprite;
import com.galvino.util.SpriteSheet;
import com.galvino.util.TextUtil;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Gameplay screen: runs the chapters, draws the HUD, handles input, scoring, item drops,
 * the success/failure flow and saving.
 */
public final class GameStage extends GameScreen implements Runnable {
    /**
     * Set when the win banner starts. While it is true, run() waits in its final loop and tick()
     * does not start a new worker; startThread clears it.
     */
    public static boolean loading = false;
    /**
     * Keeps run()'s main loop going. It is cleared by the win and fail banners, the in-game menu
     * key and onHide, and set again by onShow and startThread.
     */
    public boolean looping = false;
    /**
     * The current level, replaced in startStage. Most methods dereference it without a null check,
     * so startStage must have run first.
     */
    public Stage stage;
    /**
     * True while a thrown bomb is in flight. paintScreen advances one arc step per paint until the
     * arc ends, then clears it and sets bursting.
     */
    public boolean throwing = false;
    /**
     * X of each arc step, in screen terms at the moment of the throw. Filled by buildTrajectory,
     * with the same length as trajectoryY.
     */
    private long trajectoryX[];
    /**
     * True while the explosion at the arc's last point is drawn. It stays set until the player's
     * renderBurst returns false.
     */
    public boolean bursting = false;
    private long trajectoryY[];
    /**
     * Scroll position when the bomb was thrown. Drawing subtracts the scroll gained since then, so
     * the arc stays fixed to the scene while the view scrolls.
     */
    private int trajectoryScrollX;
    /**
     * Number of arc steps taken so far. paintScreen resets it to 0 when the bomb lands.
     */
    private int frameCount = 0;
    /**
     * Lazily created single instance, see getInstance.
     */
    private static GameStage instance;
    /**
     * Where the aim marker is heading: world x and screen y of the current target, or the middle
     * of the view when there is none.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Per-frame easing step toward the camera target, a quarter of the remaining gap.
     */
    private int dx;
    private int dy;
    /**
     * Start of the current timing span. updateLogic moves it forward on every paused frame, so
     * paused time is not counted.
     */
    public static long startTime;
    /**
     * Scratch slot for the element under test in run()'s removal pass.
     */
    private Object currentObject = null;
    public static int chapter;
    /**
     * Chapter that was last cleared, or chapter 1 when it starts. When it differs from chapter,
     * spawnHero refills energy and tick counts only this stage's points.
     */
    private int lastChapter;
    /**
     * Win flag for chapter 2, read by tick and cleared after each win; it is not set anywhere in
     * this class.
     */
    public boolean stageCleared;
    /**
     * Aim marker that follows the selected enemy. Its animation encodes hero and weapon, see
     * playHeroAnim.
     */
    public Sprite sightSprite;
    /**
     * Spark effect drawn at the marker. Its animation is picked by weapon in playItemAnim.
     */
    private Sprite sparkSprite;
    /**
     * HUD cut-outs from the panel image, addressed by index. Weapon icons share their index with
     * the gun value and pickups with itemIndex.
     */
    public SpriteSheet frames;
    /**
     * One of Config.stateIdle, stateWin or stateFail. Win and fail turn on the banner flow, see
     * isInBanner.
     */
    public int state = Config.stateIdle;
    /**
     * Selected hero, 0 or 1; it picks the sprite, starting loadout and marker animations.
     */
    public int heroType;

    private Image failImage = null;
    private Image successImage = null;
    private Sprite failSprite;
    private Sprite successSprite;
    /**
     * HUD frame index of the item now dropped, or -1 for none. The same value decides the reward
     * in paintOverlay: 13 bombs, 8 energy, 5 to 7 weapons.
     */
    private int itemIndex;
    /**
     * True while the dropped item flies along itemX and itemY toward its HUD slot.
     */
    private boolean showItem;
    /**
     * Current point on the item's flight path. The reward is applied when it reaches 9.
     */
    private int shimmerFrame;
    /**
     * Flight path of the dropped item, built by queueItem from the enemy's screen position to the
     * matching HUD icon.
     */
    private long itemX[];
    private long itemY[];
    /**
     * Handle used by saveGame and loadGame. Each of them closes it in its finally block.
     */
    private RecordStore recordStore;
    /**
     * Worker running run(). tick calls isAlive on it, so startThread must have run before the
     * first tick.
     */
    private Thread stageThread = null;
    /**
     * run() reads this once per pass and sets it back to 2 after using it.
     */
    private int direction = 2;// 0:left, 1: right, 2:nothing
    /**
     * Global pause flag shared by the painting code, the worker and the key handling. When set,
     * the clock stops and enemies are not updated.
     */
    public static boolean paused = false;
    /**
     * Time read on the most recent updateLogic call.
     */
    private long timeNow = 0;
    /**
     * Points banked from earlier stages. The top bar shows score plus the current player's points;
     * the points are added here when a banner is dismissed.
     */
    public int score;
    /**
     * Copy of Stage.rescued kept for the save record.
     */
    public static int rescued = 0;
    /**
     * Ammo kept for save and continue. The value -1 shows a symbol frame instead of a count in the
     * HUD.
     */
    public int ammo;
    /**
     * Weapon kept for save and continue; it also serves as the weapon icon's frame index.
     */
    public int gun;
    /**
     * Running points total kept across saves. saveGame adds the current points to it while the
     * game is not completed.
     */
    public int totalPoints;
    /**
     * Milliseconds of play from spans that have already ended. It is added to playedSince for the
     * clock, the chapter-5 timer and the save.
     */
    long playedBefore;
    /**
     * Milliseconds since startTime in the current span.
     */
    private long playedSince;
    /**
     * Bombs, energy and lives cached from loadGame or tick, so that spawnHero can restore them on
     * continue.
     */
    private int bombs;
    private int energy;
    private int lives;
    private int lastHeroType;
    /**
     * Horizontal distance at which the marker snaps to its target, set to 20 on each move.
     */
    private int snapDistance;
    /**
     * Player of the stage, cached on every key release.
     */
    private Player player;
    /**
     * Scratch reference used by the worker's direction search.
     */
    private Enemy nearestActor;
    /**
     * Set to 1 after chapter 6 is won. It changes how saveGame and loadGame treat score and
     * totalPoints.
     */
    private int completed;
    /**
     * Points counted toward the current chapter's goal, computed in tick.
     */
    public static int progress;
    /**
     * When the current banner started; Long.MIN_VALUE means no banner is running. handleKey resets
     * it after the banner is dismissed.
     */
    private long bannerTime = Long.MIN_VALUE;
    /**
     * Non-zero switches the bomb landing to its boss-fight handling; startStage clears it.
     */
    public static int bossFight;
    public boolean subordinating = false;
    private int kills;

    /**
     * Loads the marker, spark and banner sprites, defines the HUD frame rectangles on the panel
     * image and registers the digit fonts used by drawText.
     */
    private GameStage() {
        scrolling = true;
        score = 0;
        sightSprite = new Sprite();
        sparkSprite = new Sprite();// blaze
        Image hero = null;
        Image blaze = null;
        hero = TextUtil.loadImage("/ani/actor/post.png");
        blaze = TextUtil.loadImage("/ani/actor/spark.png");
        sightSprite.load("/ani/actor/post.sprite", hero);
        sparkSprite.load("/ani/actor/spark.sprite", blaze);

        // The marker starts in the middle of the screen, with the camera target placed on it so
        // there is no slide at start.
        sightSprite.setX(Config.screenWidth / 2);
        sightSprite.setY(Config.screenHeight / 2);
        cameraX = sightSprite.getX();
        cameraY = sightSprite.getY();
        startTime = System.currentTimeMillis();
        stageCleared = false;

        frames = new SpriteSheet();

        frames.setSheet(ImageCache.getPanelImage());

        // Frame 0 is the 44-pixel bar strip drawn at both the top and the bottom. Frames 1 and 2
        // are the hero portraits and frame 3 is the blue box around the weapon icon.
        frames.setFrame(0, 47, 88, Config.panelWidth, 44);
        frames.setFrame(1, 58, 192, 40, 47);
        frames.setFrame(2, 100, 196, 38, 43);
        frames.setFrame(3, 64, 135, 54, 48);

        // Frames 4 to 7 are drawn by the gun value as the weapon icon; 5 to 7 double as weapon
        // pickups. Frames 9 and 10 are the energy bar box and fill, and 11 and 12 the labels
        // before the score and the clock.
        frames.setFrame(4, 231, 68, 35, 19);
        frames.setFrame(5, 0, 108, 42, 12);
        frames.setFrame(6, 3, 206, 29, 12);
        frames.setFrame(7, 0, 120, 42, 16);
        frames.setFrame(9, 150, 72, 79, 13);
        frames.setFrame(10, 212, 62, 69, 6);
        frames.setFrame(11, 7, 82, 33, 12);
        frames.setFrame(12, 7, 97, 35, 12);

        // Frames 8 and 13 are the health and bomb pickups; frame 13 is also the bomb icon at
        // 67,296.
        frames.setFrame(8, 260, 20, 20, 20);
        frames.setFrame(13, 262, 42, 20, 20);

        // Frame 14 sits before the ammo count, and frame 15 replaces the count when ammo is -1.
        frames.setFrame(14, 280, 80, 12, 6);
        frames.setFrame(15, 265, 142, 13, 7);
        frames.setFrame(16, 138, 191, 39, 48);
        frames.setFrame(17, 177, 196, 41, 43);
        frames.setFrame(18, 258, 192, 40, 47);
        frames.setFrame(19, 219, 192, 39, 48);

        // Frames 20 and 21 make up the chapter-4 rescue counter drawn in updateLogic.
        frames.setFrame(20, 123, 159, 51, 12);

        frames.setFrame(21, 179, 160, 5, 10);

        // The third argument matches the font number passed to TextUtil.drawText. Font 0 is used
        // for lives and bombs, font 1 for score and clock, and font 3 for the ammo count.
        TextUtil.defineFont(ImageCache.getNumberBlue1Image(), "0123456789x", 0, 1, 11);
        TextUtil.defineFont(ImageCache.getNumberBlue2Image(), "0123456789:", 1, 1, 11);

        TextUtil.defineFont(ImageCache.getNumberGoldImage(), "0123456789x", 3, 1, 11);
        failSprite = new Sprite();
        successSprite = new Sprite();
        failImage = TextUtil.loadImage("/ani/actor/mission_fail.png");
        successImage = TextUtil.loadImage("/ani/actor/mission_success.png");
        failSprite.load("/ani/actor/mission_fail.sprite", failImage);
        successSprite.load("/ani/actor/mission_success.sprite", successImage);
    }

    /**
     * Creates the screen on first use. That first call pays for all the image loading done in the
     * constructor.
     */
    public static GameStage getInstance() {
        if (instance == null) {
            instance = new GameStage();
        }
        return instance;
    }

    /**
     * Puts the hero into the current stage and sets its stats. The stats come from saved fields on
     * continue, from the default loadout when a new game starts at chapter 1, and are otherwise
     * carried over on the existing Player.
     */
    private void spawnHero(int type) {
        heroType = type;
        Player player = null;
        // A new Player is built when the stage has no controller or the hero differs from the last
        // one. Since lastHeroType starts at 0, choosing hero 1 on the first call also counts as a
        // change.
        if ((stage != null && stage.getController() == null) || heroType != lastHeroType) {
            stage.setController(null);
            player = new Player();
            // Hero 1 takes marker animation 0 and hero 0 takes animation 2. These match the
            // animations playHeroAnim picks for guns 4 and 5 when first is false.
            if (type == 1) {

                player.placeSprite(new Sprite("/ani/hero/liyunlong.sprite", "/ani/hero/liyunlong.png"),
                        Config.screenWidth / 2, Config.groundY - stage.heroLift);
                player.hero = 1;
                sightSprite.setAnimation(0);
                MainCanvas.repaintScreen();
            } else if (type == 0) {

                player.placeSprite(new Sprite("/ani/hero/monk_wei.sprite", "/ani/hero/monk_wei.png"),
                        Config.screenWidth / 2, Config.groundY - stage.heroLift);
                player.hero = 0;
                sightSprite.setAnimation(2);
                MainCanvas.repaintScreen();
            }

            // The world is set before the Player becomes the stage's controller.
            player.setWorld(stage);
            stage.setController(player);
        } else {
            // The same hero kept across a stage change is moved back to the start spot, keeping
            // its stats.
            player = stage.getController();
            player.moveTo(Config.screenWidth / 2, Config.groundY - stage.heroLift);
        }

        lastHeroType = heroType;
        // On continue, lives come from the save. A new game at chapter 1 gets 3. Later chapters
        // keep the lives the Player already has.
        if (MainMenu.selectedIndex == MainMenu.itemContinue) {
            player.lives = lives;
        } else if (chapter == 1) {
            player.lives = 3;
        }

        // Each stage starts counting points from zero. Earlier points live in score, and in
        // totalPoints through saveGame.
        player.points = 0;

        // A saved energy of 0 or below becomes full energy, so a continue never starts at zero. A
        // saved gun or ammo of 0 keeps the Player's own value.
        if (MainMenu.selectedIndex == MainMenu.itemContinue) {
            if (energy <= 0) {
                energy = player.getMaxEnergy();
            }
            player.energy = energy;// LOAD
            if (gun != 0) {
                player.gun = gun;
            }
            if (ammo != 0) {
                player.ammo = ammo;
            }
            player.bombs = bombs;
        } else if (chapter == 1) {
            if (player.hero == 1) {
                player.energy = 100;
                player.gun = 4;
                player.bombs = 10;
            } else if (player.hero == 0) {
                player.energy = 100;
                player.gun = 5;
                player.bombs = 10;
            }
        }
        // Outside continue, ammo is always reset to -1, the value the HUD shows as a symbol.
        if (MainMenu.selectedIndex != MainMenu.itemContinue) {
            player.ammo = -1;
        }

        // The first stage of a chapter that differs from lastChapter refills energy to 100 for
        // either hero.
        if (lastChapter != chapter) {
            if (heroType == 1) {
                player.energy = 100;
            } else if (heroType == 0) {
                player.energy = 100;
            }
        }
        // Clears the death flag and sets the idle animation of this hero.
        player.dead = false;
        player.setAnim(Player.frameFor(player.hero, 0));
    }

    /**
     * Draws only the top bar, clipped to the height of frame 0. It shows the banked score plus
     * current points, and the play clock, which this method also keeps up to date.
     */
    protected final void updateLogic() {
        Graphics g = graphics;

        int top = frames.frameHeight(0);
        TextUtil.setClipRect(g, offsetX, offsetY, Config.screenWidth, top);
        g.setClip(offsetX, offsetY, Config.screenWidth, top);
        frames.drawFrame(g, 0, 0, 0);
        frames.drawFrame(g, 11, 14, (top - frames.frameHeight(11)) / 2);

        int numberX = 14 + frames.frameWidth(11);
        int ydraw = (top - ImageCache.getNumberBlue2Image().getHeight()) / 2;
        // The shown score adds the current stage's points, which are not banked into score until a
        // banner is dismissed.
        int pts = score;
        pts += stage.getController().points;
        String s = "" + pts;
        TextUtil.drawText(g, s, 1, numberX, ydraw);
        frames.drawFrame(g, 12, Config.timerX, (top - frames.frameHeight(12)) / 2);

        // While paused, each call moves startTime to now and adds the previous span into
        // playedBefore. The first paused frame banks the time played; later paused frames add
        // nothing. After unpausing, time counts from the last paused frame.
        if (paused) {
            timeNow = System.currentTimeMillis();
            startTime = timeNow;
            if (playedBefore == 0) {
                playedBefore = playedSince;
            } else {
                playedBefore += playedSince;
            }
        } else {
            timeNow = System.currentTimeMillis();
        }
        playedSince = timeNow - startTime;

        // Whole seconds split into hours, minutes and seconds without zero padding. For example,
        // 3725 s is drawn as 1:2:5.
        int time = (int) ((playedBefore + playedSince) / 1000);
        int hour = time / 3600;
        int minute = (time / 60) % 60;
        int second = time % 60;
        String timer = hour + ":" + minute + ":" + second;

        int timerX = Config.timerX + frames.frameWidth(12);

        int timerY = (top - ImageCache.getNumberBlue2Image().getHeight()) / 2;

        TextUtil.drawText(g, timer, 1, timerX, timerY);
        // Chapter 4 shows the rescue count next to the fixed 10 that tick requires to win.
        if (chapter == 4) {
            frames.drawFrame(g, 20, 0, 47);
            frames.drawFrame(g, 21, 80, 47);
            TextUtil.drawText(g, String.valueOf(Stage.rescued), 1, 60, 45);
            TextUtil.drawText(g, String.valueOf(10), 1, 95, 45);
        }
        TextUtil.restoreClip(g);
    }

    /**
     * Draws the play area below the 44-pixel top bar. It holds this object's lock, so run()'s
     * removal pass cannot change the actor list during painting.
     */
    protected final synchronized void paintScreen() {
        Graphics g = graphics;

        TextUtil.setClipRect(g, offsetX, 44 + offsetY, Config.screenWidth, Config.clipHeight);

        clearFrame(0xFFFF00);
        stage.paint(g);

        // Each paint moves the bomb one step. With frameCount at f, the point at index f-1 is
        // drawn; when f reaches trajectorySteps the bomb lands instead.
        if (throwing) {
            frameCount += 1;

            // Subtracting the scroll gained since the throw keeps the arc fixed to the scene while
            // it scrolls.
            int xPosition = stage.getScrollX() - trajectoryScrollX;
            if (frameCount == Config.trajectorySteps) {
                // In a boss fight, each Renderable with index 1 gets a shotStep 100 past its shot
                // steps, and Enemy.ready is cleared.
                if (bossFight != 0) {
                    for (int n = 0; n < stage.actors.size(); n++) {
                        Renderable actor = (Renderable) stage.actors.elementAt(n);
                        if (actor != null && actor.index == 1) {
                            Enemy enemy = (Enemy) actor;
                            enemy.shotStep = enemy.getShotSteps() + 100;
                        }
                    }
                    Enemy.ready = false;
                }
                // Landing shakes the stage and takes 30 health from every Enemy except typeIds 23
                // and 101. A survivor plays its hurt animation if it has one (value above 0);
                // enemies at 0 or less are left to run()'s death check.
                throwing = false;
                stage.startShake(4);
                Enumeration e = stage.actors.elements();
                while (e.hasMoreElements()) {
                    Object obj = e.nextElement();
                    if (obj instanceof Enemy) {
                        Enemy enemy = (Enemy) obj;
                        if (enemy.typeId != 23 && enemy.typeId != 101) {
                            enemy.health -= 30;
                            if (enemy.health > 0) {
                                int next = enemy.getHurtAnim();
                                if (next > 0) {
                                    enemy.changeState(next);
                                }
                            }
                        }
                    }
                }

                bursting = true;
                frameCount = 0;
            } else {
                int bombFrame = 0;
                // The second half of the arc draws bomb frame 1.
                if (frameCount > Config.trajectorySteps / 2) {
                    bombFrame = 1;
                }
                stage.getController().renderBomb(g, bombFrame, (int) trajectoryX[frameCount - 1] - xPosition,
                        (int) trajectoryY[frameCount - 1]);
            }
        }
        // The explosion is drawn at the arc's last point until renderBurst reports it is no longer
        // visible.
        if (bursting) {
            int xPos = stage.getScrollX() - trajectoryScrollX;
            boolean isExplosionVisible = stage.getController().renderBurst(g,
                    (int) trajectoryX[Config.trajectorySteps - 1] - xPos,
                    (int) trajectoryY[Config.trajectorySteps - 1]);
            if (!isExplosionVisible) {
                bursting = false;
            }
        }
        // The marker and the banners are skipped while a dialog is shown. The marker also stays
        // frozen while paused.
        if (!stage.showingDialog) {
            if (!paused) {
                // The target is the stage's current actor, aimed at half its height above its y.
                Enemy enemy = stage.getCurrentActor();
                if (enemy != null) {
                    cameraX = enemy.getX();
                    cameraY = enemy.getY() - (enemy.getHeight() / 2);
                    // For a typeId 7 target in animation 2, the last typeId 7 enemy in the list
                    // becomes the aim point instead.
                    if (enemy.typeId == 7) {
                        if (enemy.getAnimation() == 2) {
                            Enumeration e = stage.actors.elements();
                            while (e.hasMoreElements()) {
                                Object obj = e.nextElement();
                                if (obj instanceof Enemy) {
                                    Enemy p = (Enemy) obj;
                                    if (p.typeId == 7) {
                                        cameraX = p.getX();
                                        cameraY = p.getY() - (p.getHeight() / 2);
                                    }
                                }
                            }
                        }

                    } else if (enemy.typeId == 2) {
                        cameraX = stage.getScrollX() + (Config.screenWidth / 2);
                        cameraY = Config.screenHeight / 2;
                    }
                }

                // With no target, or a target outside the view horizontally, the marker heads back
                // to the middle of the screen.
                int left = stage.getScrollX();
                if (enemy == null || cameraX < left || cameraX > left + Config.screenWidth) {
                    cameraX = left + (Config.screenWidth / 2);
                    cameraY = Config.screenHeight / 2;
                }

                // In chapter 5 the scroll speed is added, so the marker keeps pace with the moving
                // scene.
                int tickOffset = 0;
                if (chapter == 5) {
                    tickOffset = stage.getScrollSpeed();
                }
                // The marker moves a quarter of the gap per frame and snaps once within 20. From x
                // 100 toward 180 it moves 120, 135, 146, 154, 160, and then snaps to 180.
                dx = (cameraX - sightSprite.getX()) / 4 + tickOffset;
                dy = (cameraY - sightSprite.getY()) / 4;
                if (sightSprite.getX() != cameraX) {
                    sightSprite.setX(sightSprite.getX() + dx);
                    snapDistance = 20;

                    if (Math.abs(cameraX - sightSprite.getX()) <= snapDistance) {
                        sightSprite.setX(cameraX);
                    }
                }
                // Vertical easing adds a drift of +1, or -3 in chapter 5. It snaps when the
                // remaining gap is smaller than the last quarter step.
                if (sightSprite.getY() != cameraY) {
                    int drift;
                    if (chapter == 5) {
                        drift = -3;
                    } else {
                        drift = 1;
                    }
                    sightSprite.setY(sightSprite.getY() + dy + drift);
                    if (Math.abs(cameraY - sightSprite.getY()) < Math.abs(dy)) {
                        sightSprite.setY(cameraY);
                    }
                }
                // The marker may not go past the right edge of the view.
                int startX = stage.getScrollX();
                int hsx = sightSprite.getX() > startX + Config.screenWidth ? startX + Config.screenWidth
                        : sightSprite.getX();
                sightSprite.setX(hsx);
                sightSprite.nextFrame();
                // Screen x subtracts the scroll, or baseX on stages with more than two layers. The
                // y position is offset by the stage's shake value.
                int x = stage.getScrollX();
                if (stage.layerCount > 2) {
                    x = stage.baseX;
                }
                sightSprite.paint(g, sightSprite.getX() - x, sightSprite.getY() + stage.getShakeX());

                // The spark plays while the player is moving. Once started, it runs on to its last
                // frame even after the player stops.
                if (stage.getController().moving
                        || sparkSprite.getFrame() != sparkSprite.getFrameCount() - 1) {
                    sparkSprite.paint(g, sightSprite.getX() - x, sightSprite.getY() + stage.getShakeX());
                    sparkSprite.nextFrame();
                }

                for (int n = 0; n < stage.actors.size(); n++) {
                    Object ob = stage.actors.elementAt(n);
                    if (ob instanceof Enemy) {
                        Enemy e = (Enemy) ob;
                        e.drawPost(g);
                    }
                }
            }
            // Win banner. The first paint records the start time, makes the player invulnerable,
            // sets loading so the worker waits, and stops its loop.
            if (state == Config.stateWin) {
                if (bannerTime == Long.MIN_VALUE) {
                    bannerTime = System.currentTimeMillis();
                    Player player = stage.getController();
                    player.invulnerable = true;
                    loading = true;
                    looping = false;

                }

                // The banner plays to its last frame and holds. After 3000 ms more it pauses the
                // game and calls handleKey(-5), which carries out the win flow.
                int total = successSprite.getFrameCount();
                successSprite.paint(g, Config.screenWidth >> 1, 100);
                if (successSprite.getFrame() != total - 1) {
                    successSprite.nextFrame();
                } else {
                    if (bannerTime != Long.MIN_VALUE) {
                        long current = System.currentTimeMillis();
                        long diff = current - bannerTime;
                        if (diff > 3000) {
                            paused = true;
                            // In the final round a closing dialog is opened first. handleKey does
                            // nothing while a dialog is showing, so the win flow waits until the
                            // dialog is gone.
                            if (stage.finalRound) {
                                stage.scripted = false;
                                stage.showDialog("/level/" + stage.level + "/postcript.txt");
                                stage.skipRequested = true;
                            }
                            handleKey(-5);

                        }
                    }
                }
            } else if (state == Config.stateFail) {
                if (bannerTime == Long.MIN_VALUE) {
                    bannerTime = System.currentTimeMillis();
                    Player player = stage.getController();
                    player.invulnerable = true;
                }

                int total = failSprite.getFrameCount();
                failSprite.paint(g, Config.screenWidth >> 1, 100);
                if (failSprite.getFrame() != total - 1) {
                    failSprite.nextFrame();
                } else {
                    if (bannerTime != Long.MIN_VALUE) {
                        long current = System.currentTimeMillis();
                        long diff = current - bannerTime;
                        if (diff > 3000) {
                            paused = true;
                            looping = false;
                        }
                    }
                }
            }
        }

        TextUtil.restoreClip(g);
    }

    /**
     * Draws the bottom HUD in the 44-pixel strip at groundY: portrait, weapon and ammo, energy
     * bar, lives and bombs, and the flying item. During dialogs it draws the dialog there instead.
     */
    protected final void paintOverlay() {
        Graphics g = graphics;

        TextUtil.setClipRect(g, offsetX, Config.groundY + offsetY, Config.screenWidth, 44);
        frames.drawFrame(g, 0, 0, Config.groundY + offsetY);

        if (!stage.showingDialog) {
            if (stage.getController().hero == 1) {
                frames.drawFrame(g, 1, 0, Config.screenHeight - frames.frameHeight(1));
            } else if (stage.getController().hero == 0) {
                frames.drawFrame(g, 2, 0, Config.screenHeight - frames.frameHeight(2));
            }

            frames.drawFrame(g, 3, 160, 278);// Blue frame

            // The weapon icon frame is the gun value itself, 4 to 7.
            frames.drawFrame(g, stage.getController().gun, 167, 281);
            frames.drawFrame(g, 14, 162, 306);
            TextUtil.drawText(g, "x", 3, 179, 305);
            if (stage.getController().ammo == -1) {
                frames.drawFrame(g, 15, 188, 306);
            } else {
                TextUtil.drawText(g, "" + stage.getController().ammo, 3, 188, 306);
            }

            frames.drawFrame(g, 9, 41, 281);
            int w = frames.frameWidth(10);

            // Bar width is energy times the fill width, divided by max energy. With a 69-pixel
            // fill, 50 of 100 gives 34. Energy from 1 to 4 is forced to 3 pixels, so the bar does
            // not vanish while the hero is alive.
            int scaled = stage.getController().energy * w;
            int barWidth = 0;
            int div = stage.getController().getMaxEnergy();
            barWidth = scaled / div;
            if (stage.getController().energy >= 1 && stage.getController().energy <= 4) {
                barWidth = 3;
            }

            frames.drawFixedFrame(g, 10, 45, 284, barWidth, frames.frameHeight(10));
            int lifeCount;
            // Shows spare lives, one less than lives, so 3 lives read as x2. Zero lives shows x0,
            // not x-1.
            lifeCount = stage.getController().lives - 1;
            if (stage.getController().lives == 0) {
                lifeCount = 0;
            }

            TextUtil.drawText(g, "x" + lifeCount, 0, 42, 296);
            frames.drawFrame(g, 13, 67, 296);
            TextUtil.drawText(g, "x" + stage.getController().bombs, 0, 88, 296);

            // The item moves one path point per paint. After indices 0 to 8 have been drawn,
            // shimmerFrame reaches 9, the flight ends and the reward is applied.
            if (showItem) {
                frames.drawFrame(g, itemIndex, (int) itemX[shimmerFrame], (int) itemY[shimmerFrame]);
                shimmerFrame++;
                if (shimmerFrame == 9) {
                    showItem = false;
                    shimmerFrame = 0;
                    if (itemIndex == 13) {
                        // Frame 13 adds a bomb; frame 8 adds 25 energy, capped at 100.
                        stage.getController().bombs++;
                    } else if (itemIndex == 8) {
                        stage.getController().energy += 25;
                        if (stage.getController().energy > 100) {
                            stage.getController().energy = 100;
                        }
                    } else if (itemIndex == 5 || itemIndex == 6 || itemIndex == 7) {

                        // Weapon pickups switch the gun and the marker and spark animations. Ammo
                        // becomes 20 for gun 6, 40 for gun 7 and -1 for gun 5, and is copied into
                        // the saved ammo field.
                        stage.getController().gun = itemIndex;
                        playHeroAnim(itemIndex, false);

                        playItemAnim(itemIndex);

                        int rounds = -1;
                        switch (itemIndex) {
                            case 6:
                                rounds = 20;
                                break;
                            case 7:
                                rounds = 40;
                                break;
                            case 13:
                                rounds = 1;
                                break;
                        }
                        stage.getController().ammo = rounds;
                        ammo = stage.getController().ammo;

                    }
                    // Clearing itemIndex frees the slot, so run() may roll another drop.
                    itemIndex = -1;
                }
            }
        } else {
            stage.drawDialog(g);
        }

        TextUtil.restoreClip(g);
    }

    /**
     * Builds the level for the current chapter and places the hero; i selects hero 1, any other
     * value hero 0. It resets the state and the timing start, and the boss flag.
     */
    public final void startStage(int i) {

        state = Config.stateIdle;

        startTime = System.currentTimeMillis();

        // On continue, an empty score is seeded from the saved running total.
        if (MainMenu.selectedIndex == MainMenu.itemContinue) {
            if (score == 0) {
                score = totalPoints;
            }
        }
        bossFight = 0;

        if (chapter == 1) {
            lastChapter = chapter;
        }

        Player player = null;
        // The old Player has release called along with the stage. The same object is then attached
        // to the new stage, so lives and loadout carry over to spawnHero.
        if (stage != null) {
            player = stage.getController();
            player.release();
            stage.release();
            stage = null;
        }
        // Asks the VM to collect the released level before the next one loads its images.
        System.gc();

        // Odd chapters are LevelView and even ones LevelScene; chapter 5's view uses a step
        // interval of 20. A chapter outside 1 to 6 leaves stage null.
        if (chapter == 1) {
            stage = new LevelView(chapter);
        } else if (chapter == 2) {
            stage = new LevelScene(chapter);
        } else if (chapter == 3) {
            stage = new LevelView(chapter);
        } else if (chapter == 4) {
            stage = new LevelScene(chapter);
        } else if (chapter == 5) {
            LevelView view = new LevelView(chapter);
            view.stepInterval = 20;
            stage = view;
        } else if (chapter == 6) {
            stage = new LevelScene(chapter);
        }

        MainCanvas.repaintScreen();
        if (player != null) {
            stage.setController(player);
            player.setWorld(stage);
        }
        if (i == 1) {
            spawnHero(1);
        } else {
            spawnHero(0);
        }

        MainCanvas.repaintScreen();

    }

    /**
     * Routes a key press. During a banner it only acts once the banner has held and paused the
     * game with no dialog showing. Otherwise the key goes to the stage, and the arrow and menu
     * keys are handled here.
     */
    protected final void handleKey(int key) {
        super.handleKey(key);
        if (stage == null) {
            return;
        }
        // Keys are ignored while the hero plays its animation 7.
        if (stage.getController().sprite.getAnimation() == Player.frameFor(stage.getController().hero, 7)) {
            return;
        }
        if (isInBanner()) {
            if (!(paused && !stage.showingDialog)) {
                return;
            }
            paused = true;
            // Banks this stage's points into score before any save.
            score += stage.getController().points;
            if (state == Config.stateWin) {
                stage.getController().invulnerable = false;
                lastChapter = chapter;
                // Winning chapter 6 marks the game completed, saves, sets chapter back to 1 and
                // returns to the main menu.
                if (chapter == 6) {
                    completed = 1;
                    saveGame();
                    chapter = 1;
                    MainMenu screen = MainMenu.getInstance();
                    MainCanvas.setCurrentScreen(screen);
                } else {
                    // The chapter advances and the timers reset before saveGame. The record
                    // therefore resumes at the next chapter with zero play time.
                    if (chapter < 6) {
                        chapter = chapter + 1;
                    }

                    resetTimers();
                    saveGame();

                    stageCleared = false;
                    // Chapters 3 to 6 open with a scrolling preface screen; chapter 2 starts at
                    // once.
                    if (chapter == 3 || chapter == 4 || chapter == 5 || chapter == 6) {
                        ScrollTextScreen screen = new ScrollTextScreen("/level/" + chapter + "/preface.txt",
                                CharacterSelectScreen.selected);
                        MainCanvas.setCurrentScreen(screen);
                    } else {
                        startStage(CharacterSelectScreen.selected);
                    }
                }
            } else if (state == Config.stateFail) {
                // A loss saves first, so a later continue sees 0 lives, which loadGame turns into
                // a fresh 3 lives.
                saveGame();
                stage.getController().invulnerable = false;
                MainMenu screen = MainMenu.getInstance();
                MainCanvas.setCurrentScreen(screen);
            }
            // Resetting these lets the next banner start its own timer.
            bannerTime = Long.MIN_VALUE;
            state = Config.stateIdle;
            return;
        }

        // While a dialog is open, the stage alone handles the key.
        stage.onKeyPressed(key);
        if (stage.showingDialog) {
            return;
        }
        switch (key) {
            case -4:
                direction = 1;
                break;
            case -3:
                direction = 0;
                break;
            default:
                break;
        }

        // The menu key opens the in-game menu once. It pauses the game, stops the worker, drops
        // any pending item and cancels a bomb in flight.
        if (key == -6) {
            if (!MainMenuScreen.inGame) {
                paused = true;
                looping = false;
                itemIndex = -1;
                throwing = false;
                MainMenuScreen.inGame = true;
                MainMenuScreen screen = new MainMenuScreen();
                MainCanvas.setCurrentScreen(screen);
            }
        }
    }

    /**
     * Forwards key releases to the stage, advances dialogs and ends walking.
     */
    protected final void handleKeyReleased(int key) {
        super.handleKeyReleased(key);
        if (stage == null) {
            return;
        }
        stage.onKeyReleased(key);

        player = stage.getController();
        if (this.player == null) {
            return;
        }

        if (stage.showingDialog) {
            if (key == -5 || key == -6) {
                // Dialog keys advance only after MainCanvas.frameCounter passes 5.
                if (MainCanvas.frameCounter > 5) {
                    stage.advanceDialog();
                }
            }
        }

        // Releasing stops movement. Walking animations 9 and 10 fall back to this hero's idle
        // animation.
        if (player != null) {
            player.moving = false;
            boolean walking = player.sprite.getAnimation() == Player.frameFor(player.hero, 10)
                    || player.sprite.getAnimation() == Player.frameFor(player.hero, 9);
            if (walking) {
                int anim = Player.frameFor(player.hero, 0);
                player.setAnim(anim);
            }
        }

    }

    /**
     * Starts a bomb throw. The arc begins at the top of the player's sprite in stage coordinates,
     * rises to y 34 and ends at the middle of the screen.
     */
    public final void startTrajectory() {
        trajectoryScrollX = stage.getScrollX();
        long startX = stage.getController().sprite.getX() - stage.baseX;
        long startY = stage.getController().sprite.getY() - stage.getController().sprite.getHeight();
        // On stages with more than two layers, the end x is moved by scroll speed times step count
        // to meet the scene where it will be.
        if (stage.layerCount > 2) {
            buildTrajectory(Config.trajectorySteps, startX, startY, 34L, (Config.screenWidth / 2)
                            + (stage.getScrollSpeed() * Config.trajectorySteps),
                    Config.screenHeight / 2);
        } else {
            buildTrajectory(Config.trajectorySteps, startX, startY, 34L, Config.screenWidth / 2,
                    Config.screenHeight / 2);
        }
        throwing = true;
    }

    // X positions are interpolated linearly, Y positions follow two parabola halves meeting at peakY.
    private void buildTrajectory(int count, long startX, long startY, long peakY, long endX, long endY) {

        trajectoryX = TextUtil.splitRange(count, startX, endX);

        // The shift binds more loosely than the minus, so the difference is shifted, not peakY
        // alone.
        long a = (startY - peakY << 3);
        a <<= 10;
        long b = (endY - peakY << 3) << 10;
        a = a / (count * count);
        b = b / (count * count);
        int mid = count / 2;
        long[] posY = new long[count];
        // Example with count 10, startY 200 and peak 34: a is 1359872/100, which is 13598. Point 4
        // is 34+6=40 and point 0 is 34+165=199, which is then set to exactly 200 below.
        posY[mid] = peakY;
        long sum = 0;
        // The rising half fills indices mid-1 down to 0; the falling half fills mid+1 up to
        // count-1.
        for (int k = 0, j = 1; mid - k > 0;) {
            sum = a * j * j;
            sum /= 2;
            sum /= 1024;
            posY[mid - k - 1] = peakY + sum;
            k++;
            j++;
        }
        for (int k = 0, j = 1; mid + 1 + k < count;) {
            sum = b * j * j;
            sum /= 2;
            sum /= 1024;
            posY[mid + 1 + k] = peakY + sum;
            k++;
            j++;
        }
        trajectoryY = posY;

        // Both ends are forced to the exact start and end points, undoing rounding in the curve
        // and in splitRange.
        trajectoryX[0] = startX;
        trajectoryY[0] = startY;
        trajectoryX[count - 1] = endX;
        trajectoryY[count - 1] = endY;
    }

    public final void shake() {
        stage.startShake(5);
    }

    /**
     * Per-frame game rules: each chapter's win test, player death and lives, and restarting the
     * worker. Nothing happens while a dialog is shown.
     */
    public final void tick() {
        if (stage != null && stage.showingDialog) {
            return;
        }
        // Point goals for chapters 1, 3, 4 and 6. Chapters 2 and 5 win by other means, so their
        // goal stays 0.
        int goal = 0;
        if (chapter == 1) {
            goal = 200;
        } else if (chapter == 3) {
            goal = 300;
        } else if (chapter == 4) {
            goal = 100;
        } else if (chapter == 6) {
            goal = 250;
        }

        // A continued game still below the goal counts its saved total too. When lastChapter
        // differs from chapter, only this stage's points count.
        boolean continuing =
                totalPoints < goal && MainMenu.selectedIndex == MainMenu.itemContinue;
        if (continuing) {
            progress = totalPoints + stage.getController().points;
        } else {
            progress = stage.getController().points;
        }
        if (lastChapter != chapter) {
            progress = stage.getController().points;
        }
        if (chapter == 1) {
            if (stage != null && stage.getController() != null) {

                // Chapter 1 needs 200 points, which is 20 kills worth 10 each.
                if (progress >= 200) {
                    state = Config.stateWin;
                }
            }
        } else if (chapter == 2) {
            if (stageCleared) {
                state = Config.stateWin;
            }
        } else if (chapter == 3) {
            if (stage != null && stage.getController() != null) {
                if (progress >= 300) {
                    state = Config.stateWin;
                }
            }
        } else if (chapter == 4) {
            if (stage != null && stage.getController() != null) {
                // Chapter 4 needs both 100 points and 10 rescues.
                if (progress >= 100 && Stage.rescued >= 10) {
                    state = Config.stateWin;
                }
            }
        } else if (chapter == 5) {
            // Chapter 5 is won by lasting more than 180 seconds of counted play.
            long time = (playedBefore + playedSince) / 1000L;
            if (time > 180L) {
                state = Config.stateWin;
            }
        } else if (chapter == 6) {

            // Chapter 6 is won when run() removes the typeId 101 enemy.
            if (stage.bossDefeated) {
                state = Config.stateWin;
            }
        }

        if (!isInBanner()) {
            int side = stage.getController().hero;

            // A flinching hero not yet in the hurt animation gets it. If energy is gone, a life is
            // lost (never below 0) and the hero falls; the last life sets the fail state, and
            // otherwise energy refills.
            if (stage.getController().flinching) {
                if (stage.getController().sprite.getAnimation() != Player.frameFor(side, 6)) {
                    stage.getController().setAnim(6);
                    if (stage.getController().energy <= 0) {
                        if (stage.getController().lives > 0) {
                            stage.getController().lives--;
                        }
                        stage.getController().fall();
                        if (stage.getController().lives == 0) {
                            state = Config.stateFail;
                            stage.getController().die();
                        } else {
                            stage.getController().energy = stage.getController().getMaxEnergy();
                        }
                    }

                }
            }

            // Caches lives for saveGame and the next spawnHero.
            lives = stage.getController().lives;
        }

        // Restarts the worker once it has ended, unless a dialog is shown or a win is loading.
        if (!stageThread.isAlive() && stage != null) {
            if (!stage.showingDialog) {
                if (!loading) {
                    startThread();
                }
            }
        }

    }

    /**
     * True during the win or fail banner. Both the worker and the key handling use it to switch to
     * banner behaviour.
     */
    public final boolean isInBanner() {
        if (state == Config.stateWin) {
            return true;
        }
        if (state == Config.stateFail) {
            return true;
        }
        return false;
    }

    // Starts the flight of a dropped item from the enemy to its HUD slot.
    private void queueItem(Enemy enemy) {
        // A drop roll that picked nothing leaves itemIndex at -1, and the call ends here.
        if (itemIndex == -1) {
            return;
        }
        // Paths start at the enemy's screen position and take 10 points to the matching HUD icon.
        // Bombs go to the bomb icon at 67,296, energy to the portrait corner, and weapons to the
        // weapon icon at 167,281.
        int fromX = enemy.getX() - stage.getScrollX();
        int fromY = enemy.getY();
        if (itemIndex == 13) {

            itemX = TextUtil.splitRange(10, fromX, 67L);
            itemY = TextUtil.splitRange(10, fromY, 296L);

        } else if (itemIndex == 8) {
            int h = 0;
            if (stage.getController().hero == 1) {
                h = Config.screenHeight - frames.frameHeight(1);
            } else if (stage.getController().hero == 0) {
                h = Config.screenHeight - frames.frameHeight(2);
            }

            itemX = TextUtil.splitRange(10, fromX, 0L);
            itemY = TextUtil.splitRange(10, fromY, h);

        } else if (itemIndex == 5 || itemIndex == 6 || itemIndex == 7) {
            itemX = TextUtil.splitRange(10, fromX, 167L);
            itemY = TextUtil.splitRange(10, fromY, 281L);
        }

        showItem = true;
    }

    /**
     * Returns the stage's baseX.
     */
    public final int getDistance() {
        return stage.baseX;
    }

    public final Sprite getHeroSprite() {
        return stage.getController().sprite;
    }

    /**
     * Replaces this hero's record store with one new record of 15 space-separated numbers, in the
     * order loadGame reads them. It also copies the player's gun, ammo, energy, bombs, kills and
     * the rescue count into fields.
     */
    public final void saveGame() {
        try {
            String[] recordStores = RecordStore.listRecordStores();
            if (recordStores != null) {
                for (int i = 0; i < recordStores.length; i++) {
                    // Deleting the store first means each hero's store holds exactly one record.
                    if (recordStores[i].equals("score" + stage.getController().hero)) {
                        RecordStore.deleteRecordStore("score" + stage.getController().hero);
                    }
                }
            }
            recordStore = RecordStore.openRecordStore("score" + stage.getController().hero,
                    true);
            StringBuffer sb = new StringBuffer();
            sb.append(Integer.toString(heroType));
            sb.append(" ");
            sb.append(Integer.toString(chapter));
            sb.append(" ");
            gun = stage.getController().gun;
            sb.append(Integer.toString(gun));
            sb.append(" ");
            ammo = stage.getController().ammo;
            sb.append(Integer.toString(ammo));
            sb.append(" ");
            sb.append(Integer.toString(lives));
            sb.append(" ");
            energy = stage.getController().energy;
            sb.append(Integer.toString(energy));
            sb.append(" ");
            bombs = stage.getController().bombs;
            sb.append(Integer.toString(bombs));
            sb.append(" ");
            sb.append(Long.toString(playedBefore + playedSince));
            sb.append(" ");
            // After completion, the current points are taken off score. Before completion, they
            // are added to totalPoints, once per call.
            if (completed == 1) {
                score -= stage.getController().points;
            }
            sb.append(Integer.toString(score));
            sb.append(" ");
            if (completed == 0) {
                totalPoints += stage.getController().points;
            }
            sb.append(Integer.toString(totalPoints));
            sb.append(" ");
            kills = stage.getController().kills;
            sb.append(Integer.toString(kills));
            sb.append(" ");
            rescued = Stage.rescued;
            sb.append(Integer.toString(rescued));
            sb.append(" ");
            sb.append(Integer.toString(bossFight));
            sb.append(" ");
            sb.append(Integer.toString(completed));
            sb.append(" ");
            sb.append(Integer.toString(state));
            sb.append(" ");
            // The record has only digits, signs and spaces, so the default encoding does not
            // affect it.
            byte[] infoToSave = sb.toString().getBytes();
            recordStore.addRecord(infoToSave, 0, infoToSave.length);

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads hero i's saved record into fields and returns whether it succeeded. It returns false
     * when the store is missing, on store errors, or when the 15th field is absent. An empty store
     * returns true and changes nothing.
     */
    public final boolean loadGame(int i) {
        try {
            boolean hasRecord = false;
            String[] recordStores = RecordStore.listRecordStores();
            if (recordStores != null) {
                for (int n = 0; n < recordStores.length; n++) {
                    if (recordStores[n].equals("score" + i)) {

                        hasRecord = true;
                    }
                }
            }

            if (!hasRecord) {
                return false;
            }
            recordStore = RecordStore.openRecordStore("score" + i, false);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                byte[] received = re.nextRecord();
                String savedGame = new String(received);
                String[] splitGame = TextUtil.splitString(savedGame, " ");
                // The first field is the hero; it is passed to the character selection screen as
                // savedHero.
                int a = Integer.parseInt(splitGame[0]);
                chapter = Integer.parseInt(splitGame[1]);
                gun = Integer.parseInt(splitGame[2]);
                ammo = Integer.parseInt(splitGame[3]);
                CharacterSelectScreen.savedHero = a;
                lives = Integer.parseInt(splitGame[4]);
                energy = Integer.parseInt(splitGame[5]);
                bombs = Integer.parseInt(splitGame[6]);
                // A save made at zero lives, after a loss, is restored with 3 lives and 10 bombs.
                if (lives == 0) {
                    bombs = 10;
                    lives = 3;
                }

                playedBefore = Long.parseLong(splitGame[7]);

                score = Integer.parseInt(splitGame[8]);
                totalPoints = Integer.parseInt(splitGame[9]);
                kills = Integer.parseInt(splitGame[10]);
                rescued = Integer.parseInt(splitGame[11]);
                bossFight = Integer.parseInt(splitGame[12]);
                completed = Integer.parseInt(splitGame[13]);
                // A record shorter than 15 fields fails here. A malformed number in any earlier
                // field throws out of the method after the finally block closes the store.
                try {
                    state = Integer.parseInt(splitGame[14]);
                } catch (Exception e) {
                    return false;
                }
                // Chapters 2 and 5 restart their play clock, so chapter 5's 180-second win timer
                // runs again from zero.
                if (chapter == 2 || chapter == 5) {
                    playedBefore = 0;
                }
                // A completed game starts its running total from zero.
                if (completed == 1) {
                    totalPoints = 0;
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Losing focus pauses the game, stops the worker and shows the continue screen, with
     * pendingTarget set to 1.
     */
    public final void onHide() {
        paused = true;
        looping = false;
        ContinueScreen.pendingTarget = 1;
        ContinueScreen screen = new ContinueScreen();
        MainCanvas.setCurrentScreen(screen);
    }

    /**
     * Unpauses and lets the loop run; tick starts a new worker if the old one has ended.
     */
    public final void onShow() {
        paused = false;
        looping = true;
    }

    /**
     * Same whole-second sum that the clock shows and chapter 5 tests.
     */
    public final long getElapsedSeconds() {
        return (playedBefore + playedSince) / 1000L;
    }

    /**
     * Turns a tap into key presses. The player sprite splits the screen into zones: above its top,
     * beside its upper half, and below its middle down to groundY. Tap x is turned into world x by
     * adding the scroll.
     */
    public final void onPointerPressed(int x, int y) {
        Player player = stage.getController();
        int x1 = player.sprite.getX() - stage.getController().sprite.getWidth() / 2;

        int y1 =
                player.sprite.getY() - stage.getController().sprite.getHeight();

        int x2 = player.sprite.getX() + stage.getController().sprite.getWidth() / 2;

        int y2 =
                player.sprite.getY() - stage.getController().sprite.getHeight() / 2;

        // During a dialog, a tap acts like releasing key -5.
        if (stage.showingDialog) {
            handleKeyReleased(-5);
            return;
        }

        // The box at 67..87, 296..316 covers the bomb icon and sends KEY_STAR.
        if (67 < x && x < 87 && 296 < y && y < 316) {
            stage.onKeyPressed(Canvas.KEY_STAR);
            return;
        }
        // The top-left 40 by 40 area acts as key -6, and the top-right 25 by 13 area as key -7.
        if (x < 40 && y < 40) {
            handleKey(-6);
            return;
        }
        if (x > Config.screenWidth - 25 && y < 13) {
            handleKey(-7);
            return;
        }

        // Above the sprite: left sends 1 and right sends 3. Beside the upper half: left 4, right
        // 6, and on the hero 0. Below the middle: left 7 and right 9. Taps exactly on a boundary
        // do nothing. Example: with the hero at world x 300 and 40 wide, the zones split at 280
        // and 320; at scroll 200 a tap at screen x 50 is world 250, so it counts as left.
        if (y < y1) {
            if (x + stage.getScrollX() < x1) {
                stage.onKeyPressed(Canvas.KEY_NUM1);
            } else if (x2 < x + stage.getScrollX()) {
                stage.onKeyPressed(Canvas.KEY_NUM3);
            }
        } else if (y1 < y && y < y2) {
            if (x1 > x + stage.getScrollX()) {
                stage.onKeyPressed(Canvas.KEY_NUM4);
            } else if (x + stage.getScrollX() > x2) {
                stage.onKeyPressed(Canvas.KEY_NUM6);
            } else {
                stage.onKeyPressed(Canvas.KEY_NUM0);
            }
        } else if (y > y2 && y < Config.groundY) {
            if (x1 > x + stage.getScrollX()) {
                stage.onKeyPressed(Canvas.KEY_NUM7);
            } else if (x2 < x + stage.getScrollX()) {
                stage.onKeyPressed(Canvas.KEY_NUM9);
            }
        }
    }

    /**
     * Sets the marker animation for a weapon; first picks the alternate animation. Guns 4 and 5
     * depend on the hero: 0 or 1 for hero 1, 2 or 3 for hero 0. Gun 6 uses 4 or 5 and gun 7 uses 6
     * or 7; other values change nothing.
     */
    public final void playHeroAnim(int type, boolean first) {
        if (type == 4 || type == 5) {
            if (heroType == 1) {
                if (first) {
                    sightSprite.setAnimation(1);
                } else {
                    sightSprite.setAnimation(0);
                }
            } else if (heroType == 0) {
                if (first) {
                    sightSprite.setAnimation(3);
                } else {
                    sightSprite.setAnimation(2);
                }
            }
        } else if (type == 6) {
            if (first) {
                sightSprite.setAnimation(5);
            } else {
                sightSprite.setAnimation(4);
            }
        } else if (type == 6) {
            if (first) {
                sightSprite.setAnimation(5);
            } else {
                sightSprite.setAnimation(4);
            }
        } else if (type == 7) {
            if (first) {
                sightSprite.setAnimation(7);
            } else {
                sightSprite.setAnimation(6);
            }
        }
    }

    /**
     * Spark animation 0 goes with guns 4 and 5, and animation 1 with guns 6 and 7. It is switched
     * only when it differs.
     */
    public final void playItemAnim(int type) {
        int index = 0;
        if (type == 4 || type == 5) {
            if (sparkSprite.getAnimation() != index) {
                sparkSprite.setAnimation(index);
            }
        } else if (type == 6 || type == 7) {
            index = 1;
            if (sparkSprite.getAnimation() != index) {
                sparkSprite.setAnimation(index);
            }
        }
    }

    /**
     * Back to chapter 1 with no pending item and no bomb in flight.
     */
    public final void reset() {
        chapter = 1;
        itemIndex = -1;// no item
        throwing = false;
    }

    /**
     * Worker loop, run roughly every 100 ms. It updates enemies when not paused, removes hidden
     * ones, starts spawning, then switches target by direction. It stops after a win and then
     * waits until loading is cleared.
     */
    public final void run() {

        while (looping) {
            try {
                // With no stage or actor list, it loops again at once without sleeping.
                if (stage == null || stage.actors == null) {
                    continue;
                }
                // During the win banner it only yields, so enemies freeze.
                if (this.state == Config.stateWin) {
                    Thread.yield();
                    continue;
                }

                Thread.sleep(100L);

                if (!paused) {
                    long nearestDistance = Long.MAX_VALUE;
                    Object obj = null;

                    if (stage != null && stage.actors != null) {
                        for (int n = 0; n < stage.actors.size(); n += 1) {
                            obj = stage.actors.elementAt(n);
                            if (obj != null && obj instanceof Enemy) {
                                Enemy enemy = (Enemy) obj;
                                if (!enemy.hidden) {

                                    // stateTime counts passes in the enemy's current script
                                    // segment and is compared with getSegmentTime below.
                                    enemy.stateTime++;
                                    // Death is handled once per enemy: health at 0 or less, not
                                    // yet dead, and a death animation above 0. It then plays the
                                    // death animation and may roll a drop.
                                    if (enemy.health <= 0 && !enemy.dead && enemy.getDeathAnim() > 0) {
                                        enemy.dead = true;
                                        enemy.changeState(enemy.getDeathAnim());
                                        // item drop chances by enemy kind
                                        if (itemIndex == -1 && !stage.getController().dead) {
                                            int kind = enemy.typeId;
                                            if (kind == 0 && TextUtil.randomBelow(100) < 30) {
                                                itemIndex = 6;
                                                queueItem(enemy);
                                            } else if (kind == 1 && TextUtil.randomBelow(100) < 30) {
                                                itemIndex = TextUtil.randomBetween(1, 2) == 1 ? 7 : 8;
                                                queueItem(enemy);
                                            } else if (kind == 2) {
                                                if (TextUtil.randomBelow(100) < 15) {
                                                    itemIndex = 13;
                                                } else if (TextUtil.randomBelow(100) < 30) {
                                                    itemIndex = 8;
                                                }
                                                queueItem(enemy);
                                            } else if (kind == 3) {
                                                if (TextUtil.randomBelow(100) < 15) {
                                                    itemIndex = 7;
                                                } else if (TextUtil.randomBelow(100) < 30) {
                                                    itemIndex = 8;
                                                }
                                                queueItem(enemy);
                                            } else if (kind == 5) {
                                                if (TextUtil.randomBelow(100) < 15) {
                                                    itemIndex = 13;
                                                } else if (TextUtil.randomBelow(100) < 30) {
                                                    itemIndex = 6;
                                                }
                                                queueItem(enemy);
                                            } else if (kind == 7 && TextUtil.randomBelow(100) < 10) {
                                                itemIndex = TextUtil.randomBetween(1, 2) == 1 ? 7 : 8;
                                                queueItem(enemy);
                                            } else if (kind == 6) {
                                                if (TextUtil.randomBelow(100) < 30) {
                                                    itemIndex = 8;
                                                }
                                                queueItem(enemy);
                                            }
                                        }

                                        // Each scoring kill is worth 10 points toward tick's
                                        // chapter goal, and it counts a kill for the player and
                                        // the stage.
                                        if (!enemy.noPoints) {
                                            stage.getController().points += 10;
                                            stage.getController().kills += 1;
                                            Stage.kills++;
                                        }
                                    }

                                    // A finished dying enemy is hidden for removal only once its
                                    // death animation is on its last frame and it has no overlay.
                                    // typeId 3 also waits until the first shared bullet timer
                                    // passes its shot steps; others wait until shotStep passes
                                    // them or is 0.
                                    if (enemy.typeId == 3) {
                                        if (enemy.getAnimation() == enemy.getDeathAnim() && enemy.atLastFrame()
                                                && !enemy.hasOverlay() && Volley.bulletTimers[0] > enemy.getShotSteps()) {
                                            enemy.hidden = true;
                                            continue;
                                        }
                                    } else if (enemy.getAnimation() == enemy.getDeathAnim() && enemy.atLastFrame()
                                            && !enemy.hasOverlay()
                                            && (enemy.shotStep > enemy.getShotSteps() || enemy.shotStep == 0)) {
                                        enemy.hidden = true;
                                        continue;
                                    }

                                    // Frames: Next
                                    int index = enemy.segmentIndex;
                                    if (enemy.stateTime > enemy.getSegmentTime(index)) {
                                        if (index >= enemy.segmentCount - 1) {
                                            // typeId 6 walks on with its own advance and records
                                            // its distance to the hero. When the walk finishes it
                                            // plays turn animation 7 or 4 according to
                                            // Shadow.facing; at the turn's end it re-centres and
                                            // takes animation 0 or 2. Outside 0 to twice the
                                            // screen width it is removed.
                                            if (enemy.typeId == 6) {
                                                boolean finished = ((Shadow) enemy).advance();
                                                stage.getController().dogDistance = enemy.getX()
                                                        - stage.getController().sprite.getX();

                                                int frame = enemy.getAnimation();
                                                if (finished && frame != 4 && frame != 7) {
                                                    if (Shadow.facing == 1) {
                                                        enemy.changeState(7);
                                                    } else {
                                                        enemy.changeState(4);
                                                    }
                                                }

                                                if ((frame == 4 || frame == 7) && enemy.atLastFrame()) {
                                                    if (Shadow.facing == 0) {
                                                        enemy.setX(enemy.getCenterX());
                                                        enemy.changeState(0);
                                                    } else {
                                                        enemy.setX(enemy.getCenterX());
                                                        enemy.changeState(2);
                                                    }
                                                }
                                                if (enemy.getX() < 0
                                                        || enemy.getX() > (Config.screenWidth << 1)) {
                                                    enemy.hidden = true;
                                                    continue;
                                                }
                                            } else if (enemy.typeId == 101) {
                                                if (enemy.chasing == 0) {
                                                    enemy.segmentIndex = 0;
                                                    if (enemy.getX() < 0
                                                            || enemy.getX() > (Config.screenWidth << 1)) {
                                                        enemy.chasing = 1;
                                                        stage.currentIndex = -1;
                                                        ((Launcher) enemy).targetY = enemy.getY();
                                                        enemy.setY(Tuning.walkY);
                                                        if (enemy.getX() < 0) {
                                                            enemy.setX(-enemy.getWidth());
                                                            continue;
                                                        }
                                                        if (enemy.getX() > (Config.screenWidth << 1)) {
                                                            enemy.setX((Config.screenWidth << 1) + enemy.getWidth());
                                                        }
                                                        continue;
                                                    }
                                                }

                                            } else {
                                                // A dead enemy with an overlay stays while any part
                                                // of the overlay is in view. With scroll 200 and
                                                // overlay width 60, x 180 gives 180+30-200 = 10 and
                                                // stays, while x 160 gives -10 and is hidden.
                                                if (enemy.dead && enemy.hasOverlay()) {
                                                    int currentWorldX = stage.getScrollX();
                                                    int half = enemy.getOverlayWidth() / 2;
                                                    boolean visible = (enemy.getX() + half - currentWorldX >= 0);
                                                    boolean rightEdgeVisible = (enemy.getX() - half - currentWorldX
                                                            <= Config.screenWidth);
                                                    if (visible && rightEdgeVisible) {
                                                        continue;
                                                    }
                                                    enemy.hidden = true;
                                                    continue;
                                                }
                                                // A non-chasing enemy that ends its script leaves,
                                                // except typeId 23 in chapter 6. In chapter 4, types
                                                // 20 to 22 that leave unharmed count as rescued.
                                                if (enemy.chasing != 1) {
                                                    if (chapter == 6 && enemy.typeId == 23) {
                                                        enemy.hidden = false;
                                                    } else {
                                                        enemy.hidden = true;
                                                    }

                                                    if (chapter == 4
                                                            && (enemy.typeId == 20 || enemy.typeId == 22
                                                                    || enemy.typeId == 21)
                                                            && enemy.unharmed) {
                                                        Stage.rescued++;
                                                    }
                                                    continue;
                                                }
                                            }

                                        } else {
                                            // A dead enemy with an overlay is held on its last
                                            // segment rather than moving on.
                                            if (enemy.dead && enemy.hasOverlay()) {
                                                enemy.segmentIndex = enemy.segmentCount - 1;
                                                continue;
                                            }
                                            // Advances to the next segment and plays its
                                            // animation.
                                            enemy.segmentIndex++;
                                            index = enemy.segmentIndex;
                                            enemy.changeState(enemy.getSegmentAnim(index));

                                        }
                                    }

                                    // The first attack frame against a targetable hero sets
                                    // active, queues a flinch and calls onTouch. While active
                                    // stays true, this does not fire again.
                                    if (enemy.getAnimation() == enemy.getAttackAnim() && !enemy.active
                                            && stage.getController().canTarget(enemy)) {
                                        enemy.active = true;
                                        stage.getController().queueFlinch();
                                        enemy.onTouch();
                                    }

                                    // flag decides whether the enemy moves this pass. It stays
                                    // false mid-attack, so attacks play in place.
                                    boolean flag;
                                    if (enemy.getAnimation() == enemy.getAttackAnim() && !enemy.atLastFrame()) {
                                        flag = false;
                                    } else {
                                        // A finished attack by a living enemy returns it to its
                                        // previous state.
                                        if (enemy.getAnimation() == enemy.getAttackAnim() && enemy.atLastFrame()
                                                && enemy.health > 0) {
                                            enemy.restoreState();
                                        }

                                        // Enemies without a script, or chasing, steer themselves
                                        // by flipping the sign of segment 0's step.
                                        if (enemy.segmentCount < 0 || enemy.chasing == 1) {
                                            int kind = enemy.typeId;
                                            // steer toward the player
                                            if (kind == 2 || kind == 100 || kind == 101 || kind == 23) {
                                                int x = enemy.getX();

                                                // typeId 23 patrols between x 20 and 100 when left
                                                // of screenWidth, and between 335 and 430 otherwise.
                                                if (enemy.typeId == 23) {
                                                    int minX;
                                                    int maxX;
                                                    if (x < Config.screenWidth) {
                                                        minX = 20;
                                                        maxX = 100;
                                                    } else {
                                                        minX = 335;
                                                        maxX = 430;
                                                    }
                                                    if (x < minX) {
                                                        enemy.setSegmentStep(0, Math.abs(enemy.getSegmentStep(0)));
                                                    } else if (x > maxX) {
                                                        enemy.setSegmentStep(0, -Math.abs(enemy.getSegmentStep(0)));
                                                    }

                                                } else if (enemy.typeId == 101) {
                                                    enemy.setY(Tuning.walkY);
                                                    if (x >= stage.getController().sprite.getX() - 40 && x >= 0) {
                                                        if (x > stage.getController().sprite.getX() + 40
                                                                || x > (Config.screenWidth << 1)) {
                                                            enemy.setSegmentStep(0, -Math.abs(enemy.walkSpeed));
                                                        }
                                                    } else {
                                                        enemy.setSegmentStep(0, Math.abs(enemy.walkSpeed));
                                                    }
                                                } else {
                                                    if (x < stage.getController().sprite.getX() - 40) {
                                                        enemy.setSegmentStep(0, Math.abs(enemy.getSegmentStep(0)));
                                                    } else if (x > stage.getController().sprite.getX() + 40) {
                                                        enemy.setSegmentStep(0, -Math.abs(enemy.getSegmentStep(0)));
                                                    }
                                                }
                                            }

                                            // Only the hero's strike animations, 16 or 22 for hero
                                            // 1 and 11 or 26 for hero 0, hurt an enemy whose box
                                            // overlaps the hero sprite. Each of these four deals
                                            // 6.
                                            int anim = stage.getController().sprite.getAnimation();
                                            Player controller = stage.getController();
                                            boolean collide;
                                            if (controller.hero == 1) {
                                                collide = controller.sprite.getAnimation() == 16
                                                        || controller.sprite.getAnimation() == 22;
                                            } else {
                                                collide = controller.hero == 0 && (controller.sprite.getAnimation() == 11
                                                        || controller.sprite.getAnimation() == 26);
                                            }
                                            if (collide && enemy.hitsSprite(stage.getController().sprite)) {
                                                int r = enemy.health;
                                                int damage = 0;
                                                if (anim == 14) {
                                                    damage = 3;
                                                } else if (anim == 15) {
                                                    damage = 3;
                                                } else if (anim == 22) {
                                                    damage = 6;
                                                } else if (anim == 16) {
                                                    damage = 6;
                                                } else if (anim == 22) {
                                                    damage = 3;
                                                } else if (anim == 21) {
                                                    damage = 3;
                                                } else if (anim == 11) {
                                                    damage = 6;
                                                } else if (anim == 26) {
                                                    damage = 6;
                                                }
                                                enemy.health = r - damage;
                                                if (enemy.getHurtAnim() > 0) {
                                                    enemy.changeState(enemy.getHurtAnim());
                                                }

                                                // typeId 101 counts close hits taken outside its
                                                // animation 10. The third one resets the count and
                                                // switches it to animation 10.
                                                if (kind == 101) {
                                                    if (enemy.getAnimation() != 10
                                                            && (stage.getController().sprite.getAnimation() == 11
                                                                    || stage.getController().sprite.getAnimation() == 26
                                                                    || stage.getController().sprite.getAnimation() == 22
                                                                    || stage.getController().sprite.getAnimation() == 16)) {
                                                        enemy.closeHits++;
                                                    }

                                                    if (enemy.closeHits == 3) {
                                                        enemy.closeHits = 0;
                                                        if (enemy.getAnimation() != 10) {
                                                            enemy.changeState(10);
                                                        }
                                                    }
                                                }
                                            }

                                            // Knife enemy, kind 2: after finishing a step while 1
                                            // to 29 pixels right of the hero, it attacks and
                                            // resets its counter. Otherwise it falls back to
                                            // animation 0 when its animation ends.
                                            if (kind == 2) {
                                                boolean finished = enemy.advance();
                                                stage.getController().knifeDistance = enemy.getX()
                                                        - stage.getController().sprite.getX();

                                                if (enemy.getX() - stage.getController().sprite.getX() > 0
                                                        && stage.getController().knifeDistance < 30 && finished) {

                                                    enemy.changeState(enemy.getAttackAnim());
                                                    enemy.resetCounter();

                                                } else if (enemy.atLastFrame()) {
                                                    enemy.changeState(0);
                                                }
                                                flag = true;

                                            } else if (kind == 23) {
                                                boolean finished = enemy.advance();
                                                if (finished) {
                                                    enemy.changeState(enemy.getAttackAnim());
                                                    enemy.resetCounter();
                                                    enemy.setSegmentAnim(0, 1);
                                                } else if (enemy.atLastFrame()) {
                                                    enemy.changeState(0);
                                                }
                                                flag = true;

                                            } else if (kind == 100) {

                                                boolean finished = ((Spawner) enemy).advance();
                                                if (enemy.getAnimation() == 7 && !finished) {
                                                    flag = false;

                                                } else {
                                                    stage.getController().bossDistance = enemy.getX()
                                                            - stage.getController().sprite.getX();

                                                    if (Math.abs(stage.getController().bossDistance) < 20
                                                            && finished) {

                                                        enemy.changeState(((Spawner) enemy).getAttackAnim());
                                                        ((Spawner) enemy).resetCounter();

                                                    } else {
                                                        if (enemy.getX() - stage.getController().sprite.getX() > 0
                                                                && enemy.getAnimation() != 7) {
                                                            enemy.changeState(4);
                                                        } else if (enemy.getX()
                                                                - stage.getController().sprite.getX() < 0
                                                                && enemy.getAnimation() != 7) {
                                                            enemy.changeState(3);
                                                        }
                                                    }
                                                    flag = true;

                                                }

                                            } else if (kind == 101) {
                                                boolean finished = ((Launcher) enemy).advance();
                                                if (enemy.getAnimation() == 7 && !finished) {
                                                    flag = false;
                                                } else {

                                                    stage.getController().bossDistance = enemy.getX()
                                                            - stage.getController().sprite.getX();

                                                    if (Math.abs(stage.getController().bossDistance) < 20
                                                            && finished) {

                                                        enemy.changeState(((Launcher) enemy).getAttackAnim());
                                                        ((Launcher) enemy).resetCounter();

                                                    } else {
                                                        if (enemy.getX()
                                                                - stage.getController().sprite.getX() > 40
                                                                && enemy.getAnimation() != 7) {
                                                            if (enemy.getAnimation() != 4) {
                                                                enemy.changeState(4);
                                                            }
                                                        } else if (enemy.getX()
                                                                - stage.getController().sprite.getX() < -40
                                                                && enemy.getAnimation() != 7
                                                                && enemy.getAnimation() != 3) {
                                                            enemy.changeState(3);
                                                        }
                                                    }
                                                    flag = true;

                                                }

                                            } else {
                                                flag = true;
                                            }
                                        } else {
                                            flag = true;
                                        }
                                    }

                                    // The move is the current segment's step, or nothing once
                                    // dead, except that a dead typeId 7 slides 8 left per pass.
                                    // Kind 100 in animation 7 and kind 101 in animation 0 stay
                                    // put, and in chapter 5 everyone drifts with the scroll.
                                    if (flag) {
                                        int bend = 0;
                                        if (!enemy.dead) {
                                            bend = enemy.getSegmentStep(index);
                                        }

                                        if (!(enemy.typeId == 100 && enemy.getAnimation() == 7)
                                                && !(enemy.typeId == 101 && enemy.getAnimation() == 0)) {
                                            if (enemy.typeId == 7 && enemy.dead) {
                                                bend = -8;
                                            }
                                            int scrollSpeed = 0;
                                            if (chapter == 5) {
                                                scrollSpeed = stage.getScrollSpeed();
                                            }
                                            enemy.setX(enemy.getX() + bend + scrollSpeed);
                                        }
                                        // Picks the new target: the enemy nearest the marker by
                                        // squared distance, which needs no square root. It must be
                                        // scripted and not chasing, or typeId 23, and right of the
                                        // view's left edge; types 6 and 2 are never picked.
                                        if (enemy.typeId != 6 && enemy.typeId != 2) {
                                            long newDistance = (sightSprite.getX() - enemy.getX())
                                                    * (sightSprite.getX() - enemy.getX())
                                                    + (sightSprite.getY() - enemy.getY())
                                                    * (sightSprite.getY() - enemy.getY());

                                            if (nearestDistance > newDistance
                                                    && (enemy.segmentCount > -1 && enemy.chasing != 1
                                                            || enemy.typeId == 23)
                                                    && enemy.getX() - stage.getScrollX() > 0) {
                                                nearestDistance = newDistance;
                                                stage.currentIndex = n;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // backwards, so that a removal shifts no actor still to be checked; locked against paintScreen
                synchronized (this) {
                    for (int n = stage.actors.size() - 1; n >= 0; n--) {
                        currentObject = stage.actors.elementAt(n);
                        if (currentObject instanceof Enemy) {
                            // Only enemies that are hidden and still report visible are removed.
                            // Removing typeId 101 sets the chapter-6 win flag, and each removal
                            // lowers the spawned count.
                            if (((Enemy) currentObject).hidden && ((Enemy) currentObject).isVisible()) {
                                if (((Enemy) currentObject).typeId == 101) {
                                    stage.bossDefeated = true;
                                }

                                stage.actors.removeElement((Enemy) currentObject);
                                stage.spawned--;
                            }
                        }
                    }
                }

                // Fewer living enemies means spawns come sooner: every even frame with 0, then
                // after 20, 30, 45 and 65 frames for 1 to 4. With 5 or more, no PreloadThread is
                // started.
                if (!paused) {
                    int interval = 0;
                    if (stage.spawned == 0) {
                        if (MainCanvas.frameCounter % 2 == 0) {
                            interval = 1;
                        }
                    } else if (stage.spawned == 1) {
                        if (MainCanvas.isFrameElapsed(20)) {
                            interval = 1;
                        }
                    } else if (stage.spawned == 2) {
                        if (MainCanvas.isFrameElapsed(30)) {
                            interval = 1;
                        }
                    } else if (stage.spawned == 3) {
                        if (MainCanvas.isFrameElapsed(45)) {
                            interval = 1;
                        }
                    } else if (stage.spawned == 4) {
                        if (MainCanvas.isFrameElapsed(65)) {
                            interval = 1;
                        }
                    }
                    if (interval != 0) {
                        synchronized (this) {
                            PreloadThread p = new PreloadThread(this);
                            p.start();
                        }

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // pick the nearest enemy in the pressed direction as the next target
            int dir = direction;
            // This search runs outside the pause check, so arrow keys can switch targets while
            // paused.
            nearestActor = stage.getCurrentActor();
            targeting: {
                if (nearestActor != null) {

                    // Looks for the enemy closest in x on the pressed side of the current target,
                    // other than the target itself. With direction 2, no candidate counts as being
                    // on a side.
                    int nearestIndex = Integer.MIN_VALUE;
                    int smallestDistance = Integer.MAX_VALUE;
                    boolean inDirection = false;
                    int x1 = nearestActor.getX();

                    for (int m = 0; m < stage.actors.size(); m++) {
                        if (stage.actors.elementAt(m) instanceof Enemy) {
                            nearestActor = (Enemy) stage.actors.elementAt(m);
                            if (nearestActor != null) {
                                int x2 = nearestActor.getX();
                                if (dir == 0) {
                                    inDirection = x2 - x1 < 0;

                                } else if (dir == 1) {
                                    inDirection = x2 - x1 > 0;

                                }

                                if (inDirection && m != stage.currentIndex && Math.abs(x2 - x1) < smallestDistance) {
                                    smallestDistance = Math.abs(x2 - x1);
                                    nearestIndex = m;
                                }
                            }
                        }
                    }

                    // Smooth movement
                    if (nearestIndex != Integer.MIN_VALUE && nearestIndex != stage.currentIndex) {
                        // Only a Renderable with index 1 can become the target. Leaving the block
                        // skips resetting direction, so the same side is tried again on the next
                        // pass.
                        Renderable next = (Renderable) stage.actors.elementAt(nearestIndex);

                        if (next.index != 1) {
                            break targeting;
                        }
                        nearestActor = (Enemy) stage.actors.elementAt(nearestIndex);

                        // The marker jumps half the gap at once, two quarter steps. A 100-pixel
                        // gap moves it 50 now, and paintScreen eases the rest.
                        cameraX = nearestActor.getX();
                        cameraY = nearestActor.getY();
                        dx = (cameraX - sightSprite.getX()) / 4;
                        dy = (cameraY - sightSprite.getY()) / 4;
                        sightSprite.setX(sightSprite.getX() + (dx << 1));
                        sightSprite.setY(sightSprite.getY() + (dy << 1));
                        stage.currentIndex = nearestIndex;

                    }
                    // Keeps the marker from sitting left of the scroll position after a switch.
                    if (dir == 0) {
                        int x = sightSprite.getX() < stage.getScrollX() ? stage.getScrollX() : sightSprite.getX();
                        sightSprite.setX(x);

                    } else if (dir == 1) {
                        int x = sightSprite.getX() < stage.getScrollX() ? stage.getScrollX() : sightSprite.getX();
                        sightSprite.setX(x);

                    }

                }

                // The direction has been used; 2 means no switch on the next pass.
                direction = 2;
            }

            // A win ends the loop after this pass, and the thread then waits on loading.
            if (state == Config.stateWin) {
                looping = false;
            }
        }

        // Holds the finished thread until startThread clears loading.
        while (loading) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing loading releases any old worker still waiting in run()'s final loop. A new worker
     * is then started with its loop on.
     */
    public final void startThread() {

        loading = false;
        looping = true;
        stageThread = new Thread(this);
        stageThread.start();
    }

    /**
     * Zeroes both parts of the play clock; startTime is left as it is.
     */
    public final void resetTimers() {
        playedBefore = 0;
        playedSince = 0;
    }

}
