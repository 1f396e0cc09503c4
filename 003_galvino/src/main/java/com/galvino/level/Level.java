/*
 * Holds the shared state of one game level: the actor list and its spawning, a dialog script shown
 * line by line, and the x and y screen-shake offsets. loadLevel must run first, because it loads
 * the prelude script, swaps the per-level sprites and parses actors.txt into the integer rows read
 * by spawnActor, createActor and placeActor. Each row holds a type, x, y and step count, followed
 * by step groups of action, skip, target and delay. Each frame, update moves the shake offsets,
 * drawDialog renders the current script line while in text mode, and advanceDialog steps through
 * the lines and ends the dialog.
 */
package com.galvino.level;

import com.galvino.actor.Actor;
import com.galvino.actor.Artillery;
import com.galvino.actor.Brawler;
import com.galvino.actor.Bruiser;
import com.galvino.actor.Bystander;
import com.galvino.actor.Cannoneer;
import com.galvino.actor.Civilian;
import com.galvino.actor.Dog;
import com.galvino.actor.Enemy;
import com.galvino.actor.Entity;
import com.galvino.actor.Horse;
import com.galvino.actor.MachineGunner;
import com.galvino.actor.Marksman;
import com.galvino.actor.Melee;
import com.galvino.actor.Pawn;
import com.galvino.actor.Rifleman;
import com.galvino.actor.Shooter;
import com.galvino.core.FrameClock;
import com.galvino.menu.Game;
import com.galvino.menu.GameMode;
import com.galvino.graphics.ImageLoader;
import com.galvino.graphics.ScreenLayout;
import com.galvino.graphics.Sprite;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Level {
   public int kind;
   /**
    * When positive, update starts a two-tick vertical shake on every FrameClock tick that is a
    * multiple of this value; -1 or 0 turns that off.
    */
   public int interval = -1;
   public int originX;
   protected int originY;
   /**
    * Every actor added through addActor; cursor picks the one that getCurrentActor inspects.
    */
   public Vector actors = new Vector(30);
   public int cursor = 0;
   /**
    * True while a script is shown: update then does nothing, and drawDialog and advanceDialog act.
    */
   public boolean textMode = false;
   private Vector lines;
   private int lineIndex;
   public int spawnCount = 0;
   public int levelId;
   /**
    * Incremented once per addActor call and never decremented here.
    */
   public int addedCount;
   /**
    * bossActive and bossDone together decide in advanceDialog whether the end of a script resumes
    * the game or only clears these two flags.
    */
   public boolean bossActive = false;
   public boolean bossDone = false;
   public boolean hidden = false;
   /**
    * When set before loadScript, the boss script's closing lines are trimmed to the current
    * variant; loadLevel and the normal end of a dialog clear it.
    */
   public boolean scripted;
   /**
    * Set by the first loadSprites call on this instance; later calls find it non-null and keep the
    * table parsed then.
    */
   private String actorsPath;
   private Vector actorLines;
   /**
    * Static, so these survive across levels; in levels 4 and 6 they count regular spawns until a
    * special spawn is due.
    */
   private static int shotCounter;
   private static int shotThreshold;
   public static int bonus;
   /**
    * Reset by loadLevel and whenever a special spawn fires, which needs it to be above 5.
    */
   public static int idleCounter;
   /**
    * One int array per actors.txt line: column 0 type, 1 x, 2 y, 3 step count, then step groups
    * from column 4.
    */
   private int[][] actorData;
   /**
    * The same array as actorData whenever filterRows runs unlocked, since that method returns its
    * argument.
    */
   private int[][] spawnData;
   /**
    * Last spawn point used; the start value of -111 lets the first picked row count as new.
    */
   private int lastX = -111;
   private int lastY = -111;
   /**
    * Rows with types 20 to 22, collected in file order; the array has five slots, so actors.txt
    * may hold at most five such rows.
    */
   private int[][] specialRows;
   private int specialCount;
   public boolean bossIntro;
   /**
    * shaking moves shakeX, and flashing moves shakeY, each for a countdown of ticks.
    */
   private boolean shaking;
   protected int shakeX;
   private boolean flashing;
   public int shakeY;
   protected int mapWidth;
   protected int mapHeight;
   protected Vector layerImages;
   /**
    * Parallax layer data in fixed five-slot arrays; layerCount says how many slots are in use.
    */
   protected int[] layerOffsets = new int[5];
   protected int[] layerYs = new int[5];
   protected int[] layerSpeeds = new int[5];
   public int layerCount = 0;
   protected int[][] bars;
   protected Image[] images;
   protected Entity player;
   private int shakeTicks;
   private int flashTicks;
   protected int groundOffset;

   /**
    * Sprites are loaded per level by loadSprites and passed to actor constructors in createActor;
    * guardImage backs the grenade, machine-gun and rifle sprites, and horseImage backs both horse
    * sprites.
    */
   private Sprite grenadeSprite;
   private Sprite bombSprite;
   private Sprite bombSmallSprite;
   private Sprite mgunSprite;
   private Sprite burstSprite;
   private Sprite knifeSprite;
   private Sprite shooter2Sprite;
   private Sprite shooter1Sprite;
   private Sprite rifleSprite;
   private Sprite horseSprite;
   private Sprite dogSprite;
   private Sprite cannoneerSprite;
   private Sprite mortarSprite;
   private Sprite childSprite;
   private Sprite manSprite;
   private Sprite pawnSprite;
   private Sprite yamasakiSprite;
   private Image guardImage;
   private Image horseImage;
   private Sprite horseAltSprite;
   private Sprite yamamotoSprite;

   /**
    * Drops the layers, images, player, actors and dialog lines, then asks for collection; the
    * instance should not be used afterwards, because actors is left null for addActor and
    * spawnActor.
    */
   public final void dispose() {
      if (this.layerImages != null) {
         this.layerImages.removeAllElements();
         this.layerImages = null;
      }

      this.layerOffsets = null;
      this.layerYs = null;
      this.layerSpeeds = null;
      this.bars = null;
      if (this.images != null) {
         for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
         }

         this.images = null;
      }

      this.player = null;
      if (this.actors != null) {
         this.actors.removeAllElements();
         this.actors = null;
      }

      if (this.lines != null) {
         this.lines.removeAllElements();
         this.lines = null;
      }

      System.gc();
   }

   public void update(Graphics graphics) {
      // Per-frame step, skipped during dialogs and while the game's menu state is nonzero.
      if (this.textMode || Game.getInstance().menuState != 0) {
         return;
      }

      // With interval 50, ticks 50, 100 and so on each restart a two-tick vertical shake.
      if (this.interval > 0 && FrameClock.tick % this.interval == 0) {
         int ticks = 2;
         this.flashTicks = ticks;
         this.flashing = true;
      }

      // Starting from shakeTicks 4, the frames give shakeX values of 4, -3, 2 and -1, then 0 when
      // the shake stops.
      if (this.shaking) {
         if (this.shakeTicks > 0) {
            // the offset changes sign every frame while it fades out
            if (this.shakeTicks % 2 == 0) {
               this.shakeX = this.shakeTicks;
            } else {
               this.shakeX = -this.shakeTicks;
            }

            this.shakeTicks--;
         } else {
            this.shakeX = 0;
            this.shaking = false;
         }
      }

      // Same countdown on shakeY: a start of 2 gives 2, then -1, and on the next frame flashing is
      // cleared.
      if (this.flashing) {
         if (this.flashTicks > 0) {
            if (this.flashTicks % 2 == 0) {
               this.shakeY = this.flashTicks;
            } else {
               this.shakeY = -this.flashTicks;
            }

            this.flashTicks--;
            return;
         }

         this.flashing = false;
      }
   }

   public final void drawDialog(Graphics graphics) {
      // Draws only in text mode, with a valid line index.
      if (!this.textMode || this.lineIndex < 0) {
         return;
      }

      ImageLoader.clipRect(graphics, 0, ScreenLayout.dialogTop, ScreenLayout.width, 33);
      // each script line is "<speaker> <text>"
      String line = (String)this.lines.elementAt(this.lineIndex);
      // The speaker is the text before the first space, and everything after that space is
      // wrapped.
      int space = line.indexOf(" ");
      String speaker = line.substring(0, space);
      String text = line.substring(space + 1);
      // The wrap width is 10 less than the box, which matches the 5-pixel inset at x 35 inside the
      // box starting at x 30.
      Vector rows = ImageLoader.wrapText(text, graphics.getFont(), ScreenLayout.textWidth - 10);
      graphics.setColor(0);
      graphics.fillRect(30, ScreenLayout.textTop, ScreenLayout.textWidth, 40);
      graphics.setColor(16777215);

      for (int i = 0; i < rows.size(); i++) {
         // Wrapped rows are stacked 18 pixels apart, starting 2 pixels below the box top.
         graphics.drawString((String)rows.elementAt(i), 35, ScreenLayout.textTop + 2 + 18 * i, 20);
      }

      // portrait of the speaker
      if (speaker.equals("\u8d75\u521a")) {
         // The first argument picks the portrait frame, and each frame has its own y offset from
         // the screen bottom; a speaker that matches none of these draws no portrait.
         Game.getInstance().portraits.draw(graphics, 16, 0, ScreenLayout.height - 35);
      } else if (speaker.equals("\u674e\u4e91\u9f99")) {
         Game.getInstance().portraits.draw(graphics, 1, 0, ScreenLayout.height - 33);
      } else if (speaker.equals("\u9b4f\u548c\u5c1a")) {
         Game.getInstance().portraits.draw(graphics, 2, 0, ScreenLayout.height - 32);
      } else if (speaker.equals("\u5c71\u5d0e")) {
         Game.getInstance().portraits.draw(graphics, 17, 0, ScreenLayout.height - 31);
      } else if (speaker.equals("\u5c71\u672c")) {
         Game.getInstance().portraits.draw(graphics, 19, 0, ScreenLayout.height - 35);
      } else if (speaker.equals("\u79c0\u7434")) {
         Game.getInstance().portraits.draw(graphics, 18, 0, ScreenLayout.height - 34);
      }

      ImageLoader.resetClip(graphics);
   }

   protected void loadLevel(int levelNumber) {
      // Both flags are cleared before loadScript, so the prelude is kept whole, because trimming
      // happens only for scripted loads.
      this.scripted = false;
      this.bossIntro = false;
      this.loadScript("/N7610/level/" + levelNumber + "/prelude.txt");
      // The clock is reset again after sprite loading, so tick-based timers such as interval count
      // from the second reset.
      FrameClock.reset();
      this.loadSprites(levelNumber);
      FrameClock.reset();
      // Campaign mode carries the bonus into the level; other modes start at zero.
      if (GameMode.current == GameMode.campaign) {
         bonus = Game.carriedBonus;
      } else {
         bonus = 0;
      }

      idleCounter = 0;
      this.levelId = levelNumber;
      // Level 4 starts with bossActive set, so the end of a script with bossDone also set only
      // clears those flags.
      if (levelNumber == 4) {
         this.bossActive = true;
      }
   }

   public final void loadScript(String path) {
      // Enters text mode, blocks input and marks the game as in a dialog; advanceDialog undoes
      // this at the last line.
      this.textMode = true;
      Game.inDialog = true;
      Game game = Game.getInstance();
      game.inputEnabled = false;
      this.lineIndex = 0;
      this.lines = ImageLoader.readLines(path);
      // boss scripts end with closing lines of which only those for the current variant are kept
      if (this.scripted) {
         // In variant 0 on level 2, lines A B C D E F become A B E F: the last two lines overwrite
         // the two before them, then the list is shortened by two.
         if (Game.getInstance().scriptVariant == 0) {
            if (this.levelId == 2) {
               for (int i = 0; i < 2; i++) {
                  Object moved = this.lines.elementAt(i + (this.lines.size() - 2));
                  this.lines.setElementAt(moved, i + (this.lines.size() - 4));
               }

               this.lines.setSize(this.lines.size() - 2);
               return;
            }

            // In variant 0 on level 6, lines A B C D E become A B C E.
            if (this.levelId == 6) {
               for (int i = 0; i < 1; i++) {
                  Object moved = this.lines.elementAt(i + (this.lines.size() - 1));
                  this.lines.setElementAt(moved, i + (this.lines.size() - 2));
               }

               this.lines.setSize(this.lines.size() - 1);
               return;
            }
         } else if (Game.getInstance().scriptVariant == 1) {
            if (this.levelId == 2) {
               this.lines.setSize(this.lines.size() - 2);
               return;
            }

            if (this.levelId == 6) {
               this.lines.setSize(this.lines.size() - 1);
            }
         }
      }
   }

   public final void setPlayer(Entity player) {
      this.player = player;
   }

   public final Entity getPlayer() {
      return this.player;
   }

   /**
    * Ignored while sprites are paused; a new call replaces any remaining shake ticks.
    */
   public final void shake(int ticks) {
      if (Sprite.isPaused()) {
         return;
      }

      this.shakeTicks = ticks;
      this.shaking = true;
   }

   public final int getShakeX() {
      return this.shakeX;
   }

   public void onKeyPressed(int key) {
   }

   public void onKeyReleased(int key) {
   }

   /**
    * Does nothing unless in text mode with a line index inside the list.
    */
   public final void advanceDialog() {
      if (this.textMode && this.lines != null && this.lineIndex <= this.lines.size() - 1) {
         // At the last line the dialog ends: in the boss-done case only the boss flags are
         // cleared, and the game is not resumed while Game.inDialog stays set; otherwise play
         // resumes and the script flags are cleared.
         if (this.lineIndex == this.lines.size() - 1) {
            this.textMode = false;
            if (this.bossActive && this.bossDone) {
               this.bossActive = false;
               this.bossDone = false;
            } else {
               Game game = Game.getInstance();
               game.resume();
               Game.inDialog = false;
               this.scripted = false;
               this.bossIntro = false;
            }

            return;
         }

         this.lineIndex++;
      }
   }

   public int getScrollX() {
      return 0;
   }

   /**
    * Frees the previous level's images and sprites, loads this level's sprites, then parses
    * actors.txt into actorData and specialRows.
    */
   private void loadSprites(int levelNumber) {
      if (this.images != null) {
         for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
         }

         this.images = null;
      }

      // release the sprites of the previous level
      switch (levelNumber - 1) {
         case 1:
            this.knifeSprite = null;
            this.shooter2Sprite = null;
            this.shooter1Sprite = null;
            break;
         case 2:
            this.knifeSprite = null;
            this.shooter2Sprite = null;
            this.bombSprite = null;
            this.bombSmallSprite = null;
            this.burstSprite = null;
            this.grenadeSprite = null;
            this.mgunSprite = null;
            this.rifleSprite = null;
            this.guardImage = null;
            this.yamasakiSprite = null;
            break;
         case 3:
            this.shooter2Sprite = null;
            this.shooter1Sprite = null;
            this.cannoneerSprite = null;
            this.burstSprite = null;
            this.mortarSprite = null;
            break;
         case 4:
            this.shooter1Sprite = null;
            this.bombSprite = null;
            this.bombSmallSprite = null;
            this.mgunSprite = null;
            this.rifleSprite = null;
            this.guardImage = null;
            this.dogSprite = null;
            this.childSprite = null;
            this.manSprite = null;
            break;
         case 5:
            this.horseImage = null;
            this.horseSprite = null;
            this.horseAltSprite = null;
            this.knifeSprite = null;
            break;
         case 6:
            this.knifeSprite = null;
            this.shooter2Sprite = null;
            this.shooter1Sprite = null;
            this.bombSprite = null;
            this.bombSmallSprite = null;
            this.mgunSprite = null;
            this.guardImage = null;
            this.childSprite = null;
            this.manSprite = null;
            this.pawnSprite = null;
            this.yamamotoSprite = null;
      }

      System.gc();
      System.gc();
      switch (levelNumber) {
         case 1:
            if (this.knifeSprite == null) {
               this.knifeSprite = new Sprite("/N7610/ani/actor/JP_knife.sprite", "/N7610/ani/actor/JP_knife.png");
            }

            if (this.shooter2Sprite == null) {
               this.shooter2Sprite = new Sprite("/N7610/ani/actor/jpshooter2.sprite", "/N7610/ani/actor/jpshooter2.png");
            }

            if (this.shooter1Sprite == null) {
               this.shooter1Sprite = new Sprite("/N7610/ani/actor/jpshooter1.sprite", "/N7610/ani/actor/jpshooter1.png");
            }
            break;
         case 2:
            if (this.knifeSprite == null) {
               this.knifeSprite = new Sprite("/N7610/ani/actor/JP_knife.sprite", "/N7610/ani/actor/JP_knife.png");
            }

            if (this.shooter2Sprite == null) {
               this.shooter2Sprite = new Sprite("/N7610/ani/actor/jpshooter2.sprite", "/N7610/ani/actor/jpshooter2.png");
            }

            // The shared guard image must be loaded before the three sprites built on it.
            if (this.guardImage == null) {
               this.guardImage = ImageLoader.loadImage("/N7610/ani/actor/JPGuard.png");
            }

            if (this.grenadeSprite == null) {
               this.grenadeSprite = new Sprite("/N7610/ani/actor/JPGrenadeSolider.sprite", this.guardImage);
            }

            if (this.mgunSprite == null) {
               this.mgunSprite = new Sprite("/N7610/ani/actor/JPMGunSolider.sprite", this.guardImage);
            }

            if (this.rifleSprite == null) {
               this.rifleSprite = new Sprite("/N7610/ani/actor/JPRiferSolider.sprite", this.guardImage);
            }

            if (this.bombSprite == null) {
               this.bombSprite = new Sprite("/N7610/ani/actor/bomb.sprite", "/N7610/ani/actor/bomb.png");
            }

            if (this.bombSmallSprite == null) {
               this.bombSmallSprite = new Sprite("/N7610/ani/actor/bomb_s.sprite", "/N7610/ani/actor/bomb_s.png");
            }

            if (this.burstSprite == null) {
               this.burstSprite = new Sprite("/N7610/ani/actor/burst_heavy.sprite", "/N7610/ani/actor/burst_heavy.png");
            }

            if (this.yamasakiSprite == null) {
               this.yamasakiSprite = new Sprite("/N7610/ani/actor/yamasaki.sprite", "/N7610/ani/actor/yamasaki.png");
            }
            break;
         case 3:
            if (this.shooter2Sprite == null) {
               this.shooter2Sprite = new Sprite("/N7610/ani/actor/jpshooter2.sprite", "/N7610/ani/actor/jpshooter2.png");
            }

            if (this.shooter1Sprite == null) {
               this.shooter1Sprite = new Sprite("/N7610/ani/actor/jpshooter1.sprite", "/N7610/ani/actor/jpshooter1.png");
            }

            if (this.cannoneerSprite == null) {
               this.cannoneerSprite = new Sprite("/N7610/ani/actor/cannoneer.sprite", "/N7610/ani/actor/cannoneer.png");
            }

            if (this.burstSprite == null) {
               this.burstSprite = new Sprite("/N7610/ani/actor/burst_heavy.sprite", "/N7610/ani/actor/burst_heavy.png");
            }

            if (this.mortarSprite == null) {
               this.mortarSprite = new Sprite("/N7610/ani/actor/mortar.sprite", "/N7610/ani/actor/mortar.png");
            }
            break;
         case 4:
            if (this.shooter1Sprite == null) {
               this.shooter1Sprite = new Sprite("/N7610/ani/actor/jpshooter1.sprite", "/N7610/ani/actor/jpshooter1.png");
            }

            if (this.guardImage == null) {
               this.guardImage = ImageLoader.loadImage("/N7610/ani/actor/JPGuard.png");
            }

            if (this.mgunSprite == null) {
               this.mgunSprite = new Sprite("/N7610/ani/actor/JPMGunSolider.sprite", this.guardImage);
            }

            if (this.rifleSprite == null) {
               this.rifleSprite = new Sprite("/N7610/ani/actor/JPRiferSolider.sprite", this.guardImage);
            }

            if (this.dogSprite == null) {
               this.dogSprite = new Sprite("/N7610/ani/actor/JP_dog.sprite", "/N7610/ani/actor/JP_dog.png");
            }

            if (this.childSprite == null) {
               this.childSprite = new Sprite("/N7610/ani/actor/child.sprite", "/N7610/ani/actor/child.png");
            }

            if (this.manSprite == null) {
               this.manSprite = new Sprite("/N7610/ani/actor/man1.sprite", "/N7610/ani/actor/man1.png");
            }
            break;
         case 5:
            // Both horse sprites share this one image.
            if (this.horseImage == null) {
               this.horseImage = ImageLoader.loadImage("/N7610/ani/actor/JP_horse.png");
            }

            if (this.horseSprite == null) {
               this.horseSprite = new Sprite("/N7610/ani/actor/JP_horse.sprite", this.horseImage);
            }

            if (this.horseAltSprite == null) {
               this.horseAltSprite = new Sprite("/N7610/ani/actor/horse.sprite", this.horseImage);
            }

            if (this.knifeSprite == null) {
               this.knifeSprite = new Sprite("/N7610/ani/actor/JP_knife.sprite", "/N7610/ani/actor/JP_knife.png");
            }
            break;
         case 6:
            if (this.knifeSprite == null) {
               this.knifeSprite = new Sprite("/N7610/ani/actor/JP_knife.sprite", "/N7610/ani/actor/JP_knife.png");
            }

            if (this.shooter2Sprite == null) {
               this.shooter2Sprite = new Sprite("/N7610/ani/actor/jpshooter2.sprite", "/N7610/ani/actor/jpshooter2.png");
            }

            if (this.shooter1Sprite == null) {
               this.shooter1Sprite = new Sprite("/N7610/ani/actor/jpshooter1.sprite", "/N7610/ani/actor/jpshooter1.png");
            }

            if (this.guardImage == null) {
               this.guardImage = ImageLoader.loadImage("/N7610/ani/actor/JPGuard.png");
            }

            if (this.mgunSprite == null) {
               this.mgunSprite = new Sprite("/N7610/ani/actor/JPMGunSolider.sprite", this.guardImage);
            }

            if (this.childSprite == null) {
               this.childSprite = new Sprite("/N7610/ani/actor/child.sprite", "/N7610/ani/actor/child.png");
            }

            if (this.manSprite == null) {
               this.manSprite = new Sprite("/N7610/ani/actor/man1.sprite", "/N7610/ani/actor/man1.png");
            }

            if (this.pawnSprite == null) {
               this.pawnSprite = new Sprite("/N7610/ani/actor/pawn.sprite", "/N7610/ani/actor/pawn.png");
            }

            if (this.yamamotoSprite == null) {
               this.yamamotoSprite = new Sprite("/N7610/ani/actor/yamamoto.sprite", "/N7610/ani/actor/yamamoto.png");
            }
      }

      System.gc();
      String path = "/N7610/level/" + levelNumber + "/actors.txt";
      this.specialCount = 0;

      // specialRows and specialCount restart on every call, but they are refilled only when the
      // table is parsed.
      this.specialRows = new int[5][];

      if (this.actorsPath == null) {
         this.actorsPath = path;
         this.actorLines = ImageLoader.readLines(this.actorsPath);
         this.actorData = new int[this.actorLines.size()][];

         for (int i = 0; i < this.actorLines.size(); i++) {
            // Fields are split on single spaces and parsed as ints; a field that is not an integer
            // throws NumberFormatException out of this method.
            String[] fields = ImageLoader.split((String)this.actorLines.elementAt(i), " ");
            this.actorData[i] = new int[fields.length];

            for (int j = 0; j < fields.length; j++) {
               this.actorData[i][j] = Integer.parseInt(fields[j]);
            }

            // types 20 to 22 are kept aside as special spawns
            if (this.actorData[i][0] >= 20 && this.actorData[i][0] < 23) {
               this.specialRows[this.specialCount] = this.actorData[i];
               this.specialCount++;
            }
         }

         this.spawnData = this.filterRows(this.actorData);
      }

      // For the current levels 2 and 6, spawnData is recomputed once more before returning.
      if (Game.currentLevel != 2) {
         if (Game.currentLevel != 6) {
            return;
         }
      }

      this.spawnData = this.filterRows(this.actorData);
   }

   /**
    * Returns a new actor for the caller to add, or null when sprites are locked, there are no
    * rows, a boss cannot appear yet, or the chosen row yields nothing.
    */
   public final Actor spawnActor(int levelNumber) {
      if (Sprite.isLocked()) {
         return null;
      }

      // filterRows returns null only when locked, and that case has already returned above.
      this.spawnData = this.filterRows(this.actorData);
      if (this.spawnData.length == 0) {
         return null;
      }

      // Boss branch: it runs only when no actor in the list has a nonzero kind, and every element
      // is cast to Enemy for that check.
      if (this.shouldSpecialSpawn(levelNumber)) {
         int i = 0;
         boolean busy;

         while (true) {
            if (i >= this.actors.size()) {
               busy = false;
               break;
            }

            if (((Enemy)this.actors.elementAt(i)).kind != 0) {
               busy = true;
               break;
            }

            i++;
         }

         if (busy) {
            return null;
         }

         // Only levels 2 and 6 have a boss type; on other levels this branch returns null.
         int bossType = levelNumber == 2 ? 100 : (levelNumber == 6 ? 101 : -1);
         Actor boss = null;
         // The level-2 boss takes its y, action, target and delay from columns 2, 4, 6 and 7 of
         // the last actorData row, the same single-step layout placeActor uses for a step count of
         // -1, and it starts one screen width right of originX.
         if (bossType == 100 && !Game.getInstance().bossBeaten) {
            boss = new Bruiser(this.yamasakiSprite);
            boss.setPointCount(-1);
            int y = this.actorData[this.actorData.length - 1][2];
            this.setPosition(boss, this.originX + ScreenLayout.width, y + this.originY);
            int action = this.actorData[this.actorData.length - 1][4];
            int target = this.actorData[this.actorData.length - 1][6];
            int delay = this.actorData[this.actorData.length - 1][7];

            try {
               boss.setStepAction(0, action);
               boss.setStepTarget(0, target);
               boss.setStepDelay(0, delay);
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.bossActive = true;
            this.loadScript("/N7610/level/2/boss.txt");
         }

         // At most one Brawler exists at a time: any Brawler already in the list makes this return
         // null.
         if (bossType == 101) {
            Enumeration elements = this.actors.elements();

            while (elements.hasMoreElements()) {
               if (elements.nextElement() instanceof Brawler) {
                  return null;
               }
            }

            if (boss == null && !Game.getInstance().bossBeaten) {
               boss = new Brawler(this.yamamotoSprite);
               int side;
               // A side of 1 starts the boss near the right edge and 0 near the left: with originX
               // 0, width 176 and boss width 40, that gives x 156 or x 20.
               Brawler.spawnSide = side = ImageLoader.random(2);
               int y = this.actorData[this.actorData.length - 1][2];
               int x = 0;
               if (side == 1) {
                  x = this.originX - (boss.getWidth() >> 1);
                  x += ScreenLayout.width;
               } else if (side == 0) {
                  x = this.originX + (boss.getWidth() >> 1);
               }

               this.setPosition(boss, x, y + this.originY);
               // The path comes from the last row for side 0 or the second-to-last for side 1;
               // each step group is read at offset, and the next one starts skip + 2 fields later.
               int steps = this.spawnData[this.actorData.length - 1 - side][3];
               boss.setPointCount(steps);
               int offset = 4;

               for (int step = 0; step < steps; step++) {
                  int action = this.spawnData[this.actorData.length - 1 - side][offset];
                  int skip = this.spawnData[this.actorData.length - 1 - side][offset + 1];
                  int target = this.spawnData[this.actorData.length - 1 - side][offset + 2];
                  int delay = this.spawnData[this.actorData.length - 1 - side][offset + 3];
                  boss.setStepAction(step, action);
                  boss.setStepTarget(step, target);
                  boss.setStepDelay(step, delay);
                  offset += skip + 2;
               }

               this.bossActive = true;
               this.loadScript("/N7610/level/6/boss.txt");
               // Row 10 or 11 is chosen by whether the player is left of one screen width; because
               // fromActorData is true, that actorData row's type either builds a new actor or
               // re-places the boss passed in, and the result is added.
               int escortRow = this.player.body.getX() < ScreenLayout.width ? 10 : 11;
               this.addActor(this.createActor(boss, escortRow, true));
            }

            // Set on every pass through the level-6 branch that finds no Brawler, even when the
            // boss is already beaten.
            Game.bossStage = 1;
         }

         if (boss != null) {
            // The boss heads for its first step target.
            boss.setTarget(boss.getStepTarget(0));
         }

         return boss;
      }

      boolean hasBossRow = false;
      // A final row with a type of 100 or more is a boss row, and the shorter random range keeps
      // it out of the pick, given that random(n) stays below n.
      if (this.spawnData[this.spawnData.length - 1][0] >= 100) {
         hasBossRow = true;
      }

      int row = 0;

      try {
         row = hasBossRow ? ImageLoader.random(this.spawnData.length - 1) : ImageLoader.random(this.spawnData.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // a row repeating the last spawn point is swapped for a neighbouring one
      if (this.lastX != this.spawnData[row][1] && this.lastY != this.spawnData[row][2] && this.spawnData[row][0] < 100) {
         this.lastX = this.spawnData[row][1];
         this.lastY = this.spawnData[row][2];
      } else if (ImageLoader.random(2) == 0) {
         if (--row < 0) {
            row = 0;
         }
      } else if (++row > this.spawnData.length - 1 || this.spawnData[row][0] >= 100) {
         row = 0;
      }

      return this.createActor(null, row, false);
   }

   /**
    * Builds an actor for a row and places it; for random picks in levels 4 and 6 this method also
    * decides when a special row replaces a regular one.
    */
   private Actor createActor(Actor actor, int row, boolean fromActorData) {
      int type = this.spawnData[row][0];
      if (!fromActorData) {
         if (this.levelId == 4 || this.levelId == 6) {
            // Rows above 7 are redrawn among the first seven, and types of 20 or more are refused
            // for random picks.
            if (row > 7) {
               row = ImageLoader.random(7);
            }

            if (row > this.spawnData.length - 1) {
               return null;
            }

            if ((type = this.spawnData[row][0]) >= 20) {
               return null;
            }

            // Each regular spawn of types 0 to 9 redraws the threshold, 3 to 6 on level 4 or 9 to
            // 18 on level 6, and bumps the counter.
            if (type >= 0 && type <= 9) {
               shotThreshold = this.levelId == 4 ? ImageLoader.randomRange(3, 6) : ImageLoader.randomRange(9, 18);
               shotCounter++;
            }

            // When a special row fires, both counters reset and the row becomes 8 plus the special
            // index, so the special rows must sit at actorData index 8 onward in file order.
            if (shotCounter >= shotThreshold && idleCounter > 5) {
               idleCounter = 0;
               shotCounter = 0;
               int special = ImageLoader.random(this.specialCount);
               type = this.specialRows[special][0];
               row = 7 + special + 1;
            }
         }
      } else {
         type = this.actorData[row][0];
      }

      Actor created = actor;
      boolean present;
      // Types 2 and 6 are limited to one living instance each; another request returns null.
      if (type == 2) {
         present = false;
         Enumeration elements = this.actors.elements();

         while (elements.hasMoreElements()) {
            if (elements.nextElement() instanceof Melee) {
               present = true;
            }
         }

         if (present) {
            return null;
         }

         created = new Melee(this.knifeSprite);
      } else if (type == 6) {
         present = false;
         Enumeration elements = this.actors.elements();

         while (elements.hasMoreElements()) {
            if (elements.nextElement() instanceof Dog) {
               present = true;
            }
         }

         if (present) {
            return null;
         }

         created = new Dog(this.dogSprite);
      } else if (type == 0) {
         created = new Shooter(this.shooter2Sprite);
      } else if (type == 1) {
         created = new Marksman(this.shooter1Sprite);
      } else if (type == 3) {
         created = new MachineGunner(this.mgunSprite);
      } else if (type == 10) {
         created = new Rifleman(this.rifleSprite);
      } else if (type == 11) {
         created = new Artillery(this.grenadeSprite, this.bombSprite, this.bombSmallSprite, this.burstSprite);
      } else if (type == 5) {
         created = new Cannoneer(this.cannoneerSprite, this.burstSprite, this.mortarSprite);
      } else if (type == 7) {
         created = new Horse(this.horseSprite, this.horseAltSprite);
      } else if (type == 23) {
         created = new Pawn(this.pawnSprite);
      } else if (type == 21) {
         created = new Civilian(this.manSprite);
      } else if (type == 22) {
         created = new Bystander(this.childSprite);
      }

      // Rows above 7 on levels 4 and 6 (special and boss rows) are placed from actorData, while
      // all other rows are placed from spawnData.
      boolean beyondRegular = false;
      if (this.levelId == 4 || this.levelId == 6) {
         if (row > 7) {
            beyondRegular = true;
         }
      }

      if (beyondRegular) {
         created = this.placeActor(created, this.actorData, row);
      } else {
         created = this.placeActor(created, this.spawnData, row);
      }

      return created;
   }

   /**
    * Applies a row's start point and step path to the actor; any exception, such as a short row or
    * a null actor, yields null.
    */
   private Actor placeActor(Actor actor, int[][] rows, int row) {
      try {
         int x = rows[row][1];
         int y = rows[row][2];
         int offsetX = 0;
         int offsetY = 0;
         // Only kind 1 levels shift the row's x and y by the level origin.
         if (this.kind == 1) {
            offsetX = this.originX;
            offsetY = this.originY;
         }

         int steps = rows[row][3];
         actor.setPointCount(steps);
         int offset = 4;
         // without a path the actor enters at a random screen edge
         if (steps == -1 && actor.type != 23) {
            int roll = ImageLoader.random(10);
            if (roll > 5) {
               this.setPosition(actor, this.originX + ScreenLayout.width, y + offsetY);
            } else {
               this.setPosition(actor, this.originX, y + offsetY);
            }
         } else {
            this.setPosition(actor, x + offsetX, y + offsetY);
         }

         // For that case, a single step is read from columns 4, 6 and 7.
         if (steps == -1) {
            int action = rows[row][4];
            int target = rows[row][6];
            int delay = rows[row][7];
            actor.setStepAction(0, action);
            actor.setStepTarget(0, target);
            actor.setStepDelay(0, delay);
            actor.setTarget(actor.getStepTarget(0));
            return actor;
         }

         // For the row 0 50 120 2 1 2 30 10 3 2 60 5, step 0 reads action 1, target 30 and delay
         // 10 at offset 4, then offset becomes 8, and step 1 reads action 3, target 60 and delay
         // 5.
         for (int step = 0; step < steps; step++) {
            int action = rows[row][offset];
            int skip = rows[row][offset + 1];
            int target = rows[row][offset + 2];
            int delay = rows[row][offset + 3];
            actor.setStepAction(step, action);
            actor.setStepTarget(step, target);
            actor.setStepDelay(step, delay);
            offset += skip + 2;
         }

         actor.setTarget(actor.getStepTarget(0));
         return actor;
      } catch (Exception e) {
         return null;
      }
   }

   protected void setPosition(Actor actor, int x, int y) {
      actor.setX(x);
      actor.setY(y);
   }

   /**
    * addedCount grows on every call, whatever ImageLoader.add does with the actor.
    */
   public final void addActor(Actor actor) {
      ImageLoader.add(this.actors, actor);
      this.addedCount++;
   }

   /**
    * Returns the actor at cursor only if cursor is in range and that actor is alive, does not have
    * status 1 and is not type 101; otherwise it returns null.
    */
   public final Actor getCurrentActor() {
      Object current;
      boolean valid;
      try {
         valid = this.cursor >= 0 && this.cursor <= this.actors.size() - 1 && this.actors.elementAt(this.cursor) != null;
         current = this.actors.elementAt(this.cursor);
      } catch (Exception e) {
         return null;
      }

      if (valid && current instanceof Actor) {
         Actor actor = (Actor)current;
         if (actor.status == 1) {
            return null;
         } else if (actor.health <= 0) {
            return null;
         } else if (actor.type == 101) {
            return null;
         } else {
            return actor;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the given table unchanged, or null while sprites are locked.
    */
   public int[][] filterRows(int[][] rows) {
      if (Sprite.isLocked()) {
         return null;
      }

      return rows;
   }

   /**
    * True while the boss condition holds: level-2 progress above 150, or more than 250 kills on
    * level 6 (campaign adds the carried kills); spawnActor adds its own checks before a boss
    * appears.
    */
   public final boolean shouldSpecialSpawn(int levelNumber) {
      if (Sprite.isPaused()) {
         return false;
      }

      if (levelNumber == 2 && Game.getInstance().getProgress() > 150L) {
         // bossIntro stays true only for scripted loads, and the player's state is reset through
         // Entity.resetState with 0.
         this.bossIntro = true;
         if (!this.scripted) {
            this.bossIntro = false;
         }

         this.player.setState(Entity.resetState(this.player.state, 0));
         return true;
      } else {
         if (levelNumber == 6) {
            int score;
            if (GameMode.current == GameMode.campaign) {
               Game game = Game.getInstance();
               score = game.carriedKills + Game.kills;
            } else {
               score = Game.kills;
            }

            if (score > 250) {
               this.bossIntro = true;
               if (!this.scripted) {
                  this.bossIntro = false;
               }

               this.player.setState(Entity.resetState(this.player.state, 0));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns 0 for kind 0 levels; otherwise it returns the second layer's speed when more than two
    * layers exist, or the last layer's speed otherwise, so a layerCount of 1 gives layerSpeeds[0]
    * and 2 or 3 give layerSpeeds[1].
    */
   public final int getValue() {
      if (this.kind == 0) {
         return 0;
      } else {
         return this.layerCount > 2 ? this.layerSpeeds[1] : this.layerSpeeds[this.layerCount - 1];
      }
   }
}
