/*
 * Runs one level: it owns the level's sprites, its list of live actors, the dialog being shown and
 * the screen-shake state. loadLevel opens the prelude dialog, loads only the sprites this level
 * needs and parses the level's actors.txt into integer rows. spawnActor then either builds a boss
 * from the last rows or picks a random row, and createActor and configureActor turn that row into
 * a placed Actor with its movement steps. Dialog goes through loadDialog, paintDialog and
 * advanceDialog, and updateEffects must run each frame to decay the shake offsets set by
 * startShake or the periodic vibration.
 */
package com.galvino.level;

import com.galvino.actor.Actor;
import com.galvino.actor.Boss;
import com.galvino.actor.BossEnemy;
import com.galvino.actor.Cannoneer;
import com.galvino.actor.Child;
import com.galvino.actor.Civilian;
import com.galvino.actor.Dog;
import com.galvino.actor.Entity;
import com.galvino.actor.Gunner;
import com.galvino.actor.Gunship;
import com.galvino.actor.Knifeman;
import com.galvino.actor.MachineGunner;
import com.galvino.actor.Pawn;
import com.galvino.actor.Player;
import com.galvino.actor.Rifleman;
import com.galvino.actor.Shooter;
import com.galvino.actor.Vehicle;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.render.Sprite;
import com.galvino.screen.GameView;
import com.galvino.screen.ImageCache;
import com.galvino.game.screen.Difficulty;
import com.galvino.game.screen.Game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Level {
  /**
   * In mode 1, configureActor shifts each row's position by anchorX and anchorY; in mode 0,
   * getScrollSpeed returns 0.
   */
  public int mode;
  protected int mapWidth;
  protected int mapHeight;
  protected Vector layerImages;
  /**
   * Up to five scrolling layers share one index across layerOffsets, layerYs and layerSpeeds.
   */
  protected int[] layerOffsets = new int[5];
  protected int[] layerYs = new int[5];
  protected int[] layerSpeeds = new int[5];
   /**
    * Number of layers in use; getScrollSpeed reads layerSpeeds[layerCount - 1], so it must be at
    * least 1 whenever mode is not 0.
    */
   public int layerCount = 0;
  protected int[][] layout;
  protected Image[] images;
  private Sprite cannoneerSprite;
  private Sprite heavyBurstSprite;
  private Sprite mortarSprite;
  private Sprite dogSprite;
  private Image guardImage;
  private Sprite grenadeSoldierSprite;
  private Sprite bombSprite;
  private Sprite smallBombSprite;
  private Sprite machineGunSoldierSprite;
  private Sprite rifleSoldierSprite;
  private Sprite jpHorseSprite;
  private Sprite horseSprite;
  private Image horseImage;
  private Sprite knifeSprite;
  private Sprite shooter2Sprite;
  private Sprite shooter1Sprite;
  private Sprite childSprite;
  private Sprite man1Sprite;
  private Sprite pawnSprite;
  private Sprite yamamotoSprite;
  private Sprite yamasakiSprite;
  protected Player player;
   /**
    * Horizontal shake, started by startShake and decayed in updateEffects.
    */
   private boolean shaking;
  private int shakeFrames;
  protected int shakeOffsetX;
   /**
    * Vertical shake, started every interval frames by updateEffects.
    */
   private boolean vibrating;
  private int vibrateFrames;
  public int shakeOffsetY;
  /**
   * Frames between automatic vertical shakes; zero or negative turns them off.
   */
  public int interval = -1;
  /**
   * View origin in level space; actors spawned at a screen edge are placed relative to anchorX and
   * anchorY.
   */
  public int anchorX;
  protected int anchorY;
   public Vector actors = new Vector(30);
  /**
   * Index into actors read by getCurrentActor.
   */
  public int currentIndex = 0;
  public boolean dialogActive = false;
  private Vector dialogLines;
  private int dialogIndex;
  public int heroLift = 0;
  protected int groundOffset;
  public int levelId;
  public int actorsAdded;
  public boolean bossLevel = false;
  public boolean bossDefeated = false;
  public boolean cleared = false;
  public boolean bossSpawned;
  /**
   * Null until the first parse, so actors.txt is read only once for each Level instance.
   */
  private String actorsFile;
  private Vector actorLines;
  /**
   * Static, so the count and threshold carry over between Level instances.
   */
  private static int spawnCounter;
  private static int spawnThreshold;
  public static int bonus;
  /**
   * createActor uses the extra spawn pool only once this exceeds 5; loadLevel and the pool spawn
   * both reset it to 0.
   */
  public static int idleCount;
  /**
   * One int row per line of actors.txt, in file order.
   */
  private int[][] actorData;
  /**
   * Rows returned by filterData, which spawnActor picks from.
   */
  private int[][] activeData;
  /**
   * x and y of the last row accepted by spawnActor; a new pick sharing either one is moved to a
   * neighbouring row.
   */
  private int lastSpawnX = -111;
  private int lastSpawnY = -111;
  /**
   * Rows whose type is 20 to 22, with poolSize of them filled.
   */
  private int[][] spawnPool;
  private int poolSize;
  public boolean spawnPending;

  /**
   * Drops every reference the level holds; afterwards fields such as actors and layerOffsets are
   * null, so the instance must not be updated or drawn again.
   */
  public final void dispose() {
    if (this.layerImages != null) {
      this.layerImages.removeAllElements();
      this.layerImages = null;
    }
    this.layerOffsets = null;
    this.layerYs = null;
    this.layerSpeeds = null;
    this.layout = null;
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
    if (this.dialogLines != null) {
      this.dialogLines.removeAllElements();
      this.dialogLines = null;
    }
    System.gc();
  }

  public void updateEffects(Graphics graphics) {
    // Shakes freeze while a dialog is open or the game is paused.
    if (!this.dialogActive && Game.getInstance().pauseState == 0) {
      if (this.interval > 0 && GameView.frameCounter % this.interval == 0) {
        // Each vibration lasts two frames: offsets 2, then -1, then 0.
        this.vibrateFrames = 2;
        this.vibrating = true;
      }
      if (this.shaking) {
        if (this.shakeFrames > 0) {
          // Magnitude falls by one each frame and the sign follows parity; startShake(4) gives 4,
          // -3, 2, -1, then 0.
          if (this.shakeFrames % 2 == 0) {
            this.shakeOffsetX = this.shakeFrames;
          } else {
            this.shakeOffsetX = -this.shakeFrames;
          }
          this.shakeFrames--;
        } else {
          this.shakeOffsetX = 0;
          this.shaking = false;
        }
      }
      if (this.vibrating) {
        if (this.vibrateFrames > 0) {
          if (this.vibrateFrames % 2 == 0) {
            this.shakeOffsetY = this.vibrateFrames;
          } else {
            this.shakeOffsetY = -this.vibrateFrames;
          }
          this.vibrateFrames--;
          return;
        }
        this.shakeOffsetY = 0;
        this.vibrating = false;
      }
    }
  }

  public final void paintDialog(Graphics graphics) {
    if (this.dialogActive) {
      // A negative index shows no box even though the dialog stays active.
      if (this.dialogIndex < 0) {
        return;
      }
      // The box is at a fixed 40,282 and 195 by 40 pixels, with text wrapped to 185 pixels and
      // drawn 18 pixels apart in white on black.
      ImageUtil.drawOverlay(graphics, 0, Screen.hudY, Screen.screenWidth, 44);
      // Each dialog line is "<speaker> <text>"
      String line = (String) dialogLines.elementAt(dialogIndex);
      // Each line must contain a space; without one indexOf gives -1 and substring throws.
      int spaceIndex = line.indexOf(" ");
      String speaker = line.substring(0, spaceIndex);
      Vector lines = ImageUtil.wrapText(line.substring(spaceIndex + 1), graphics
        .getFont(), 185);
      graphics.setColor(0);
      graphics.fillRect(40, 282, 195, 40);
      graphics.drawImage(ImageCache.getDialogImage(), 40, 282, 20);
      graphics.setColor(16777215);
      for (int j = 0; j < lines.size(); j++) {
        graphics.drawString((String) lines.elementAt(j), 45, 284 + 18 * j, 20);
      }
      // The speaker word picks the portrait frame and its height; any other speaker is drawn with
      // no portrait.
      if (speaker.equals("\u8d75\u521a")) {
        Game.getInstance().portraits.drawFrame(graphics, 16, 0, Screen.screenHeight - 48);
      } else if (speaker.equals("\u674e\u4e91\u9f99")) {
        Game.getInstance().portraits.drawFrame(graphics, 1, 0, Screen.screenHeight - 47);
      } else if (speaker.equals("\u9b4f\u548c\u5c1a")) {
        Game.getInstance().portraits.drawFrame(graphics, 2, 0, Screen.screenHeight - 43);
      } else if (speaker.equals("\u5c71\u5d0e")) {
        Game.getInstance().portraits.drawFrame(graphics, 17, 0, Screen.screenHeight - 43);
      } else if (speaker.equals("\u5c71\u672c")) {
        Game.getInstance().portraits.drawFrame(graphics, 19, 0, Screen.screenHeight - 48);
      } else if (speaker.equals("\u79c0\u7434")) {
        Game.getInstance().portraits.drawFrame(graphics, 18, 0, Screen.screenHeight - 47);
      }
      ImageUtil.restore(graphics);
    } 
  }

  protected void loadLevel(int levelId) {
    // Cleared before loadDialog so the boss-line trimming there does not touch the prelude.
    this.bossSpawned = false;
    this.spawnPending = false;
    loadDialog(new StringBuffer().append("/E2/level/").append(levelId).append("/prelude.txt").toString());
    GameView.refresh();
    loadSprites(levelId);
    GameView.refresh();
    // A continued game starts with Game.maxBonus; any other menu choice starts at 0.
    if (Difficulty.selectedItem != Difficulty.ITEM_CONTINUE) {
      bonus = 0;
    } else {
      bonus = Game.maxBonus;
    }
    idleCount = 0;
    this.levelId = levelId;
    if (levelId == 4) {
      // levelId is stored after loadSprites and loadDialog, which therefore do not read the new
      // value.
      this.bossLevel = true;
    }
  }

  public final void loadDialog(String path) {
    // Setting dialogActive also stops updateEffects from moving the shakes until the dialog ends.
    this.dialogActive = true;
    Game.dialogOpen = true;
    Game game = Game.getInstance();
    game.skipRequested = false;
    this.dialogIndex = 0;
    this.dialogLines = ImageUtil.readLines(path);
    // When the boss is already on screen, the boss dialog is cut down depending on Game's variant.
    if (this.bossSpawned && Game.getInstance().variant == 0) {
      if (this.levelId == 2) {
        // Variant 0 on level 2 removes the third and fourth lines from the end: [a,b,c,d,e,f]
        // becomes [a,b,e,f]; the file needs at least four lines.
        for (int i = 0; i < 2; i++) {
          Object item = this.dialogLines.elementAt(i + (this.dialogLines.size() - 2));
          this.dialogLines.setElementAt(item, i + (this.dialogLines.size() - 4));
        }
        this.dialogLines.setSize(this.dialogLines.size() - 2);
      } else if (this.levelId == 6) {
        // Variant 0 on level 6 removes the line before the last: [a,b,c] becomes [a,c].
        for (int i = 0; i < 1; i++) {
          Object item = this.dialogLines.elementAt(0 + (this.dialogLines.size() - 1));
          this.dialogLines.setElementAt(item, 0 + (this.dialogLines.size() - 2));
        }
        this.dialogLines.setSize(this.dialogLines.size() - 1);
      }
    }
    else if (this.bossSpawned &&  Game.getInstance().variant == 1) {
    	// Variant 1 simply drops the last two lines on level 2 or the last line on level 6.
    	if (this.levelId == 2) {
    		this.dialogLines.setSize(this.dialogLines.size() - 2);
    	}
    	else if (this.levelId == 6) {
    		this.dialogLines.setSize(this.dialogLines.size() - 1);
    	}
    }
  }

  public final void setPlayer(Player newPlayer) {
    this.player = newPlayer;
  }

  public final Player getPlayer() {
    return this.player;
  }

  public final void startShake(int value) {
  	Object unused = null;
    // Does nothing when Sprite.shakeDisabled() is true, leaving any shake already running as it
    // is.
    if (Sprite.shakeDisabled()) {
      return;
    }
    this.shakeFrames = value;
    this.shaking = true;
  }

  public final int getShakeOffsetX() {
    return this.shakeOffsetX;
  }

  /**
   * Empty hooks for subclasses to handle keys.
   */
  public void onKeyDown(int keyCode) {
  }

  public void onKeyUp(int keyCode) {
  }

  public final void advanceDialog() {
    if (this.dialogActive && this.dialogLines != null &&
      this.dialogIndex <= this.dialogLines.size() - 1) {
      // Pressing on the last line closes the dialog instead of moving past the end.
      if (this.dialogIndex == this.dialogLines.size() - 1) {
         this.dialogActive = false;
        // Closing the dialog after a boss win on a boss level only clears those two flags; every
        // other close notifies Game and resets the spawn flags.
        if (this.bossLevel && this.bossDefeated) {
          this.bossLevel = false;
          this.bossDefeated = false;
        } else {
        	Game.getInstance().finishDialog();
          Game.dialogOpen = false;
          this.bossSpawned = false;
          this.spawnPending = false;
        }
      } else {
        this.dialogIndex++;
      } 
    } 
  }

  /**
   * Subclasses that scroll return their own offset; the base level does not scroll.
   */
  public int getScrollX() {
    return 0;
  }

  private void loadSprites(int levelId) {
		// The previous level's images array is released before loading.
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
			images = null;
		}
    // Release the sprites that only the previous level needed
    switch (levelId - 1) {
      case 1:
        this.knifeSprite = null;
        this.shooter2Sprite = null;
        this.shooter1Sprite = null;
        break;
      case 2:
        this.knifeSprite = null;
        this.shooter2Sprite = null;
        this.bombSprite = null;
        this.smallBombSprite = null;
        this.heavyBurstSprite = null;
        this.grenadeSoldierSprite = null;
        this.machineGunSoldierSprite = null;
        this.rifleSoldierSprite = null;
        this.guardImage = null;
        this.yamasakiSprite = null;
        break;
      case 3:
        this.shooter2Sprite = null;
        this.shooter1Sprite = null;
        this.cannoneerSprite = null;
        this.heavyBurstSprite = null;
        this.mortarSprite = null;
        break;
      case 4:
        this.shooter1Sprite = null;
        this.bombSprite = null;
        this.smallBombSprite = null;
        this.machineGunSoldierSprite = null;
        this.rifleSoldierSprite = null;
        this.guardImage = null;
        this.dogSprite = null;
        this.childSprite = null;
        this.man1Sprite = null;
        break;
      case 5:
        this.horseImage = null;
        this.jpHorseSprite = null;
        this.horseSprite = null;
        this.knifeSprite = null;
        break;
      case 6:
        this.knifeSprite = null;
        this.shooter2Sprite = null;
        this.shooter1Sprite = null;
        this.bombSprite = null;
        this.smallBombSprite = null;
        this.machineGunSoldierSprite = null;
        this.guardImage = null;
        this.childSprite = null;
        this.man1Sprite = null;
        this.pawnSprite = null;
        this.yamamotoSprite = null;
        break;
      default:
        break;
    } 
    System.gc();
    switch (levelId) {
      case 1:
        // Every load is guarded by a null check, so a sprite still held is not loaded a second
        // time.
        if (this.knifeSprite == null)
          this.knifeSprite = new Sprite("/E2/ani/actor/JP_knife.sprite", "/E2/ani/actor/JP_knife.png"); 
        if (this.shooter2Sprite == null)
          this.shooter2Sprite = new Sprite("/E2/ani/actor/jpshooter2.sprite", "/E2/ani/actor/jpshooter2.png"); 
        if (this.shooter1Sprite == null)
          this.shooter1Sprite = new Sprite("/E2/ani/actor/jpshooter1.sprite", "/E2/ani/actor/jpshooter1.png"); 
        break;
      case 2:
        if (this.knifeSprite == null)
          this.knifeSprite = new Sprite("/E2/ani/actor/JP_knife.sprite", "/E2/ani/actor/JP_knife.png");
        if (this.shooter2Sprite == null)
          this.shooter2Sprite = new Sprite("/E2/ani/actor/jpshooter2.sprite", "/E2/ani/actor/jpshooter2.png");
        // guardImage is loaded first because the grenade, machine gun and rifle soldier sprites
        // all share this one image.
        if (this.guardImage == null)
          this.guardImage = ImageUtil.loadImage("/E2/ani/actor/JPGuard.png");
        if (this.grenadeSoldierSprite == null)
          this.grenadeSoldierSprite = new Sprite("/E2/ani/actor/JPGrenadeSolider.sprite", this.guardImage); 
        if (this.machineGunSoldierSprite == null)
          this.machineGunSoldierSprite = new Sprite("/E2/ani/actor/JPMGunSolider.sprite", this.guardImage); 
        if (this.rifleSoldierSprite == null)
          this.rifleSoldierSprite = new Sprite("/E2/ani/actor/JPRiferSolider.sprite", this.guardImage);
        if (this.bombSprite == null)
          this.bombSprite = new Sprite("/E2/ani/actor/bomb.sprite", "/E2/ani/actor/bomb.png");
        if (this.smallBombSprite == null)
          this.smallBombSprite = new Sprite("/E2/ani/actor/bomb_s.sprite", "/E2/ani/actor/bomb_s.png");
        if (this.heavyBurstSprite == null)
          this.heavyBurstSprite = new Sprite("/E2/ani/actor/burst_heavy.sprite", "/E2/ani/actor/burst_heavy.png"); 
        if (this.yamasakiSprite == null)
          this.yamasakiSprite = new Sprite("/E2/ani/actor/yamasaki.sprite", "/E2/ani/actor/yamasaki.png");
        break;
      case 3:
        if (this.shooter2Sprite == null)
          this.shooter2Sprite = new Sprite("/E2/ani/actor/jpshooter2.sprite", "/E2/ani/actor/jpshooter2.png"); 
        if (this.shooter1Sprite == null)
          this.shooter1Sprite = new Sprite("/E2/ani/actor/jpshooter1.sprite", "/E2/ani/actor/jpshooter1.png"); 
        if (this.cannoneerSprite == null)
          this.cannoneerSprite = new Sprite("/E2/ani/actor/cannoneer.sprite", "/E2/ani/actor/cannoneer.png"); 
        if (this.heavyBurstSprite == null)
          this.heavyBurstSprite = new Sprite("/E2/ani/actor/burst_heavy.sprite", "/E2/ani/actor/burst_heavy.png"); 
        if (this.mortarSprite == null)
          this.mortarSprite = new Sprite("/E2/ani/actor/mortar.sprite", "/E2/ani/actor/mortar.png"); 
        break;
      case 4:
        if (this.shooter1Sprite == null)
          this.shooter1Sprite = new Sprite("/E2/ani/actor/jpshooter1.sprite", "/E2/ani/actor/jpshooter1.png"); 
        if (this.guardImage == null)
          this.guardImage = ImageUtil.loadImage("/E2/ani/actor/JPGuard.png"); 
        if (this.machineGunSoldierSprite == null)
          this.machineGunSoldierSprite = new Sprite("/E2/ani/actor/JPMGunSolider.sprite", this.guardImage); 
        if (this.rifleSoldierSprite == null)
          this.rifleSoldierSprite = new Sprite("/E2/ani/actor/JPRiferSolider.sprite", this.guardImage); 
        if (this.dogSprite == null)
            this.dogSprite = new Sprite("/E2/ani/actor/JP_dog.sprite", "/E2/ani/actor/JP_dog.png"); 
        if (this.childSprite == null)
          this.childSprite = new Sprite("/E2/ani/actor/child.sprite", "/E2/ani/actor/child.png"); 
        if (this.man1Sprite == null)
          this.man1Sprite = new Sprite("/E2/ani/actor/man1.sprite", "/E2/ani/actor/man1.png"); 
        break;
      case 5:
        // One horse image is shared by both horse sprites.
        if (this.horseImage == null)
          this.horseImage = ImageUtil.loadImage("/E2/ani/actor/JP_horse.png"); 
        if (this.jpHorseSprite == null)
          this.jpHorseSprite = new Sprite("/E2/ani/actor/JP_horse.sprite", this.horseImage); 
        if (this.horseSprite == null)
          this.horseSprite = new Sprite("/E2/ani/actor/horse.sprite", this.horseImage); 
        if (this.knifeSprite == null)
          this.knifeSprite = new Sprite("/E2/ani/actor/JP_knife.sprite", "/E2/ani/actor/JP_knife.png"); 
        break;
      case 6:
        if (this.knifeSprite == null)
          this.knifeSprite = new Sprite("/E2/ani/actor/JP_knife.sprite", "/E2/ani/actor/JP_knife.png"); 
        if (this.shooter2Sprite == null)
          this.shooter2Sprite = new Sprite("/E2/ani/actor/jpshooter2.sprite", "/E2/ani/actor/jpshooter2.png"); 
        if (this.shooter1Sprite == null)
          this.shooter1Sprite = new Sprite("/E2/ani/actor/jpshooter1.sprite", "/E2/ani/actor/jpshooter1.png"); 
        if (this.guardImage == null)
          this.guardImage = ImageUtil.loadImage("/E2/ani/actor/JPGuard.png");
        if (this.machineGunSoldierSprite == null)
          this.machineGunSoldierSprite = new Sprite("/E2/ani/actor/JPMGunSolider.sprite", this.guardImage); 
        if (this.childSprite == null)
          this.childSprite = new Sprite("/E2/ani/actor/child.sprite", "/E2/ani/actor/child.png"); 
        if (this.man1Sprite == null)
          this.man1Sprite = new Sprite("/E2/ani/actor/man1.sprite", "/E2/ani/actor/man1.png");
        if (this.pawnSprite == null)
          this.pawnSprite = new Sprite("/E2/ani/actor/pawn.sprite", "/E2/ani/actor/pawn.png"); 
        if (this.yamamotoSprite == null)
          this.yamamotoSprite = new Sprite("/E2/ani/actor/yamamoto.sprite", "/E2/ani/actor/yamamoto.png");
        break;
      default:
        break;
    } 
    System.gc();
      int select = levelId;
      String path = new StringBuffer().append("/E2/level/").append(select).append("/actors.txt")
        .toString();
      this.poolSize = 0;
      for (int i = 0; i < 5; i++) {
    	  spawnPool = new int[5][]; 
      }
      // The file is parsed only on the first call; later calls reuse actorData.
      if (this.actorsFile == null) {
          this.actorsFile = path;
        this.actorLines = ImageUtil.readLines(this.actorsFile);
        this.actorData = new int[this.actorLines.size()][];
        int i;
        for (i = 0; i < this.actorLines.size(); i++) {
          String[] actorStrings;
          // Every token must be an integer, or Integer.parseInt throws NumberFormatException and
          // loading stops.
          actorStrings = ImageUtil.split((String)this.actorLines.elementAt(i), " ");
          this.actorData[i] = new int[actorStrings.length];
          for (int j = 0; j < actorStrings.length; j++) {
            this.actorData[i][j] = Integer.parseInt(actorStrings[j]);
          }
          // Types 20..22 form the pool of occasional extra spawns
          if ((this.actorData[i][0] >= 20) && (this.actorData[i][0] < 23)) {
            // The pool has five slots, so actors.txt may hold at most five rows of types 20 to 22.
            this.spawnPool[this.poolSize] = this.actorData[i];
            this.poolSize++;
          }
          
        } 
        this.activeData = filterData(this.actorData);
      } 
      // Stages 2 and 6 pass the rows through filterData again even after the first parse.
      if (Game.getInstance().stage != 2 && Game.getInstance().stage != 6) {
        return;
      }
      this.activeData = filterData(this.actorData);
  }

  public final Actor spawnActor(int previousPrefab) {
    // Rows are filtered again on every call, so an overriding filterData can change the choice
    // from one spawn to the next.
    this.activeData = filterData(this.actorData);
    if (this.activeData.length == 0) {
      return null;
    }
    // The boss path runs only when checkSpecialSpawn agrees, and it also waits until no actor in
    // the list has a nonzero state.
    if (checkSpecialSpawn(previousPrefab)) {
      Actor actor = null;
      int actorType = -1;
      boolean currentActive = false;
      for (int i = 0; i < this.actors.size(); i++) {
        Entity currentActor;
        if ((currentActor = (Entity) this.actors.elementAt(i)).state != 0) {
          currentActive = true;
          break;
        }
      }
      
      if (currentActive) {
        return null;
      }
      
      // Prefab 2 leads to the BossEnemy and prefab 6 to the Gunship; any other prefab makes no
      // boss.
      if (previousPrefab == 2) {
        actorType = 100; 
      } else if (previousPrefab == 6) {
        actorType = 101; 
      }
      
      if (actorType == 100 && !Game.getInstance().hasBoss) {
        actor = new BossEnemy(this.yamasakiSprite);
        actor.setStepCount(-1);
        
        // The boss takes its y, step kind and two step values from fields 2, 4, 6 and 7 of the
        // last row, and starts at the right edge of the view.
        int spawnY = this.actorData[this.actorData.length - 1][2];
        placeActor(actor, this.anchorX + Screen.screenWidth, spawnY + this.anchorY);
        int stepType = this.actorData[this.actorData.length - 1][4];
        int stepParam = this.actorData[this.actorData.length - 1][6];
        int stepExtra = this.actorData[this.actorData.length - 1][7];
        
        try {
            actor.setStepType(0, stepType);
            actor.setStepParam(0, stepParam);
            actor.setStepExtra(0, stepExtra);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        this.bossSpawned = true;
        loadDialog("/E2/level/2/boss.txt");
      }
      
      if (actorType == 101) {
        Enumeration enumActors = this.actors.elements();
        while (enumActors.hasMoreElements()) {
          // Only one Gunship may exist at a time.
          if (enumActors.nextElement() instanceof Gunship) {
            return null;
          } 
        }
        
        if (actor == null && !Game.getInstance().hasBoss) {
          actor = new Gunship(this.yamamotoSprite);
          // Side 1 places the Gunship half its width in from the right edge and side 0 half its
          // width in from the left edge; side also picks its row, the last for 0 and the one
          // before for 1.
          int side = ImageUtil.randomInt(2);
          Gunship.side = side;
          int spawnY = this.actorData[this.actorData.length - 1][2];
          int spawnX = 0;
          if (side == 1) {
            spawnX = this.anchorX - (actor.getWidth() >> 1) + Screen.screenWidth;
          } else if (side == 0) {
            spawnX = this.anchorX + (actor.getWidth() >> 1);
          } 
          placeActor(actor, spawnX, spawnY + this.anchorY);
          int stepCount = this.activeData[this.actorData.length - 1 - side][3];
          actor.setStepCount(stepCount);
          int offset = 4;
          // Steps are read with the same layout configureActor uses: kind, parameter count, then
          // parameters.
          for (int i = 0; i < stepCount; i++) {
            int type = this.activeData[this.actorData.length - 1 - side][offset];
            int paramCount = this.activeData[this.actorData.length - 1 - side][offset + 1];
            int stepParam = this.activeData[this.actorData.length - 1 - side][offset + 2];
            int stepExtra = this.activeData[this.actorData.length - 1 - side][offset + 3];
            actor.setStepType(i, type);
            actor.setStepParam(i, stepParam);
            actor.setStepExtra(i, stepExtra);
            offset += paramCount + 2;
          } 
          this.bossSpawned = true;
          loadDialog("/E2/level/6/boss.txt");
          // An escort is built from row 10 or 11, chosen by whether the player is still within the
          // first screen width; forceType makes createActor read that row unfiltered.
          addActor(createActor(actor, (this.player.body.getX() < Screen.screenWidth) ? 10 : 11, true));
        } 
        // Set whenever the prefab-6 branch gets this far, even if Game already has a boss.
        Game.bossFight = 1;
      } 
      if (actor != null) {
        actor.beginStep(actor.getStepParam(0));
      }
      return actor;
    } 
    // The last row is reserved for a boss entry when its type is 100 or more
    boolean actorProbabilityPreventSpawn = false;
    // A last row of type 100 or more is kept out of the random pick.
    if (this.activeData[this.activeData.length - 1][0] >= 100) {
      actorProbabilityPreventSpawn = true;
    }
    int index = 0;
    try {
        index = actorProbabilityPreventSpawn ? 
        ImageUtil.randomInt(this.activeData.length - 1) : 
        ImageUtil.randomInt(this.activeData.length);
    } catch (Exception exception) {
        exception.printStackTrace();
    }
    // If the pick shares x or y with the last accepted row, or is a boss row, it moves one row
    // down (stopping at 0) or up (wrapping to 0 past the end or onto a boss row), and lastSpawnX
    // and lastSpawnY stay unchanged.
    if (lastSpawnX == this.activeData[index][1] || 
    		lastSpawnY == this.activeData[index][2] || 
    		this.activeData[index][0] >= 100) {
        int direction = ImageUtil.randomInt(2);
        if (direction == 0) {
            if (--index < 0) {
                index = 0;
            }
        } else {
            index++;
            if (index > this.activeData.length - 1 || 
            		this.activeData[index][0] >= 100) {
                index = 0;
            }
        }
    } else {
        lastSpawnX = this.activeData[index][1];
        lastSpawnY = this.activeData[index][2];
    }
    return createActor((Actor)null, index, false);
  }

  /**
   * forceType reads the row straight from actorData; otherwise, on levels 4 and 6 the row may be
   * swapped for a random one or a pool entry. Types 2 and 6 allow one living Knifeman or Dog at a
   * time.
   */
  private Actor createActor(Actor actor, int index, boolean forceType) {
    int type = this.activeData[index][0];
    if (!forceType) {
      if (this.levelId == 4||this.levelId == 6) {
        // Rows above 7 are replaced by ImageUtil.randomInt(7), so only the first rows are picked
        // directly.
        if (index > 7) {
          index = ImageUtil.randomInt(7);
        }
        if (index > this.activeData.length - 1) {
          return null;
        }
        type = this.activeData[index][0];
        // Pool types never spawn from a direct pick; they come only through the pool swap below.
        if (type >= 20) {
            return null;
        }
        if (type >= 0 && type <= 9) {
            // Each ordinary type picks a new threshold (3 to 6 on level 4, 9 to 18 on level 6) and
            // counts one spawn toward it.
            spawnThreshold = this.levelId == 4 ? 
            		ImageUtil.randomRange(3, 6) : 
            			ImageUtil.randomRange(9, 18);
            spawnCounter++;
        }
        // Now and then swap in an entry from the extra spawn pool
        if (spawnCounter >= spawnThreshold && idleCount > 5) {
          idleCount = 0;
          spawnCounter = 0;
          int poolIndex = ImageUtil.randomInt(this.poolSize);
          type = this.spawnPool[poolIndex][0];
          // Pool entry k is read as row 8 + k, which matches the pool row only when the pool rows
          // follow the first eight rows of actors.txt, in file order.
          index = 7 + poolIndex + 1;
        } 
      } 
    } else {
      type = this.actorData[index][0];
    } 
    // A type not listed below leaves actor as it was passed; a null actor then fails inside
    // configureActor's try and the result is null.
    if (type == 2) {
      Enumeration enumeration;
      boolean alreadyPresent = false;
      for (enumeration = this.actors.elements(); enumeration.hasMoreElements();) {
        if (enumeration.nextElement() instanceof Knifeman) {
          alreadyPresent = true;
        }
      } 
      if (alreadyPresent) {
        return null;
      }
      actor = new Knifeman(this.knifeSprite);
    } else if (type == 6) {
      Enumeration enumeration;
      boolean alreadyPresent = false;
      for (enumeration = this.actors.elements(); enumeration.hasMoreElements();) {
        if (enumeration.nextElement() instanceof Dog) {
          alreadyPresent = true;
        }
      } 
      if (alreadyPresent) {
        return null;
      }
      actor = new Dog(this.dogSprite);
    } else if (type == 0) {
      actor = new Shooter(this.shooter2Sprite);
    } else if (type == 1) {
      actor = new Gunner(this.shooter1Sprite);
    } else if (type == 3) {
      actor = new MachineGunner(this.machineGunSoldierSprite);
    } else if (type == 10) {
      actor = new Rifleman(this.rifleSoldierSprite);
    } else if (type == 11) {
      actor = new Boss(this.grenadeSoldierSprite, this.bombSprite, this.smallBombSprite, this.heavyBurstSprite);
    } else if (type == 5) {
      actor = new Cannoneer(this.cannoneerSprite, this.heavyBurstSprite, this.mortarSprite);
    } else if (type == 7) {
      actor = new Vehicle(this.jpHorseSprite, this.horseSprite);
    } else if (type == 23) {
      actor = new Pawn(this.pawnSprite);
    } else if (type == 21) {
      actor = new Civilian(this.man1Sprite);
    } else if (type == 22) {
      actor = new Child(this.childSprite);
    } 
    // Pool rows (index above 7 on levels 4 and 6) come from the unfiltered actorData; all others
    // come from activeData.
    return (this.levelId == 4 || this.levelId == 6) && index > 7 ?
      configureActor(actor, this.actorData, index) : 
      configureActor(actor, this.activeData, index);
  }

  // Row layout: type, x, y, step count, then per step: kind, parameter count, parameters
  private Actor configureActor(Actor actor, int[][] actorData, int index) {
    // A short row, a bad index or a null actor throws inside this try, and null is returned in
    // place of an actor.
    try {
      int x = actorData[index][1];
      int y = actorData[index][2];
      int viewOffsetX = 0;
      int viewOffsetY = 0;
      // Rows hold view-relative positions in mode 1 and absolute positions otherwise.
      if (this.mode == 1) {
        viewOffsetX = this.anchorX;
        viewOffsetY = this.anchorY;
      } 
      int formationCount = actorData[index][3];
      actor.setStepCount(formationCount);
      // Example row "0 120 40 2 1 2 30 5 3 2 60 0": type 0 at 120,40 with two steps; step 0 at
      // offset 4 is kind 1 with 30 and 5, then offset moves by 2 + 2 to 8 for kind 3 with 60 and
      // 0.
      int offset = 4;
      // A step count of -1 places the actor at a random screen edge: randomInt(10) at 5 or below
      // gives the left edge, above 5 the right. Kind 23 keeps the row's x.
      if (formationCount == -1 && actor.kind != 23) {
        int edge;
        if ((edge = ImageUtil.randomInt(10)) <= 5) {
          placeActor(actor, this.anchorX, y + viewOffsetY);
        } else {
          placeActor(actor, this.anchorX + Screen.screenWidth, y + viewOffsetY);
        } 
      } else {
        placeActor(actor, x + viewOffsetX, y + viewOffsetY);
      } 
      if (formationCount == -1) {
        // With a count of -1 only one step is read, from fixed fields 4, 6 and 7.
        int stepType = actorData[index][4];
        int stepParam = actorData[index][6];
        int stepExtra = actorData[index][7];
        actor.setStepType(0, stepType);
        actor.setStepParam(0, stepParam);
        actor.setStepExtra(0, stepExtra);
        actor.beginStep(actor.getStepParam(0));
        return actor;
      } 
      for (int i = 0; i < formationCount; i++) {
        int stepType = actorData[index][offset];
        int paramCount = actorData[index][offset + 1];
        int stepParam = actorData[index][offset + 2];
        int stepExtra = actorData[index][offset + 3];
        actor.setStepType(i, stepType);
        actor.setStepParam(i, stepParam);
        actor.setStepExtra(i, stepExtra);
        offset += paramCount + 2;
      } 
      // Every actor starts on its first step, using that step's first parameter.
      actor.beginStep(actor.getStepParam(0));
      return actor;
    } catch (Exception exception) {
      return null;
    } 
  }

  /**
   * Subclasses can override this to place actors another way.
   */
  protected void placeActor(Actor actor, int x, int y) {
    actor.setX(x);
    actor.setY(y);
  }

  public final void addActor(Actor actor) {
    ImageUtil.insert(this.actors, actor);
    // Counts every add, including the Gunship escort.
    this.actorsAdded++;
  }

  /**
   * Returns null when currentIndex is out of range or the entry is not a live Actor: lifeState 1,
   * health at or below zero, or kind 101 all count as not available.
   */
  public final Actor getCurrentActor() {
    try {
      int x = this.currentIndex;
      if (!((x >= 0 && x <= this.actors.size() - 1)) || this.actors.elementAt(x) == null) {
        return null;
      }
      Object candidate= this.actors.elementAt(x);
      if (!(candidate instanceof Actor)) {
        return null;
      }
      Actor actor = (Actor) candidate;
      if (actor.lifeState == 1) {
        return null;
      }
      if (actor.health <= 0) {
        return null;
      }
      if (actor.kind == 101) {
        return null;
      }
      return actor;
    } catch (Exception ignore) {
      return null;
    }
  }

  /**
   * The base level uses every row; subclasses override this to narrow the rows spawnActor may
   * pick.
   */
  public int[][] filterData(int[][] actorData) {
    return actorData;
  }

  public final boolean checkSpecialSpawn(int previousPrefab) {
    
    // Prefab 2 triggers once getElapsedMillis passes 150; prefab 6 triggers once the coin total
    // passes 250, which counts the current game's coins only in a continued game.
    if (previousPrefab == 2 && Game.getInstance().getElapsedMillis() > 150L) {
      // spawnPending ends true only when a boss is already spawned.
      this.spawnPending = true;
      if (!this.bossSpawned) {
        this.spawnPending = false;
      }
      // The player's status is combined with 0 whenever a special spawn is signalled.
      this.player.setStatus(Player.combine(this.player.status, 0));
      return true;
    } 
    if (previousPrefab == 6) {
      int coins = Difficulty.selectedItem == Difficulty.ITEM_CONTINUE ? (Game.getInstance().coins + Game.totalCoins) : Game.totalCoins;
      if (coins > 250) {
        this.spawnPending = true;
        if (!this.bossSpawned) {
          this.spawnPending = false;
        }
        this.player.setStatus(Player.combine(this.player.status, 0));
        return true;
      } 
    } 
    return false;
  }

  public final int getScrollSpeed() {
    if (this.mode == 0) {
      return 0;
    }
    // With more than two layers the second layer sets the speed; otherwise the last layer does.
    if (this.layerCount > 2) {
      return this.layerSpeeds[1];
    }
    return this.layerSpeeds[this.layerCount - 1];
  }
}
