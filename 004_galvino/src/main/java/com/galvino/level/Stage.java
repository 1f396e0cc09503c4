/*
 * Base class for a side-scrolling level: it holds parallax layer data, screen shake, dialog text
 * and the per-chapter enemy sprites, and it turns a text table of actor rows into positioned Enemy
 * objects. loadLevel shows the chapter prelude, loads that chapter's sprites and parses
 * /level/<chapter>/actors.txt into integer rows. The game loop then calls spawnActor, which either
 * builds a boss when checkTrigger fires or picks an ordinary row and hands it to createActor and
 * createFromRow. Dialog gates the game: showDialog pauses GameStage and stops its loop, and
 * advanceDialog restarts them on the last line. Subclasses hook in through prepareRows,
 * positionActor, getScrollX and the key handlers.
 */
package com.galvino.level;

import com.galvino.actor.Crawler;
import com.galvino.actor.Crawler2;
import com.galvino.actor.Enemy;
import com.galvino.actor.Grunt;
import com.galvino.actor.Jumper;
import com.galvino.actor.Launcher;
import com.galvino.actor.Mine;
import com.galvino.actor.Player;
import com.galvino.actor.Renderable;
import com.galvino.actor.Runner;
import com.galvino.actor.Scout;
import com.galvino.actor.Shadow;
import com.galvino.actor.Spawner;
import com.galvino.actor.Tanker;
import com.galvino.actor.Trailer;
import com.galvino.actor.Volley;
import com.galvino.actor.Walker;
import com.galvino.game.stage.GameStage;
import com.galvino.game.stage.MainMenu;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.Sprite;
import com.galvino.util.TextUtil;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Stage
{
    /**
     * In createFromRow, mode 1 adds baseX and baseY to the row coordinates. In getScrollSpeed,
     * mode 0 means no scrolling.
     */
    public int      mode;
    protected int    mapWidth;
    protected int    mapHeight;
    protected Vector layerImages;
    /**
     * The three layer arrays have five slots each, indexed by layer. layerCount says how many
     * slots are in use, and getScrollSpeed reads the speeds through it.
     */
    protected int[] layerOffsets      = new int[5];
    protected int[] layerYs          = new int[5];
    protected int[] layerSpeeds           = new int[5];
    public int      layerCount           = 0;
    
    protected int[][]  bars;
    protected Image[] barImages;
    
    /**
     * Sprites are loaded per chapter by loadSprites and set back to null when the next chapter
     * starts. guardImage and horseImage are sheets shared by several sprites.
     */
    private Sprite cannoneerSprite;
    private Sprite burstSprite;
    private Sprite mortarSprite;
    
    private Sprite dogSprite;
    
    private Image  guardImage;
    private Sprite grenadierSprite;
    private Sprite bombSprite;
    private Sprite smallBombSprite;
    private Sprite machineGunSprite;
    private Sprite rifleSprite;
    
    private Sprite horseSprite;
    private Sprite riderHorseSprite;
    private Image  horseImage;
    
    private Sprite knifeSprite;
    
    private Sprite shooterSprite2;
    private Sprite shooterSprite1;
    private Sprite childSprite;
    private Sprite manSprite;
    private Sprite pawnSprite;
    private Sprite yamamotoSprite;
    private Sprite yamasakiSprite;
    
    protected Player controller;
    
    /**
     * Horizontal and vertical shake each have a flag and a countdown. paint turns the countdown
     * into an offset with alternating sign.
     */
    private boolean shaking;
    private int     shakeTime;
    protected int   shakeX;
    private boolean shakingY;
    private int     shakeYTime;
    public int      shakeY;
    
    /**
     * Each dialog line is "speaker text", split at the first space. dialogIndex is the line now on
     * screen.
     */
    private Vector dialogLines;
    private int    dialogIndex;
    
    /**
     * Set on the first successful parse of an actor file. While it is non-null, loadSprites skips
     * reading and parsing actors.txt.
     */
    private String  actorsPath;
    private Vector  actorLines;
    /**
     * These are static, so they are shared by every Stage instance. createActor uses them in
     * levels 4 and 6 to decide when to swap an ordinary enemy for a civilian row.
     */
    private static int lastSpawnCount;
    private static int spawnLimit;
    
    /**
     * One int array per line of actors.txt. Column 0 is the type id, 1 is x, 2 is y and 3 is the
     * segment count, with segment data from column 4. Example "0 100 200 2 5 2 30 1 6 2 40 0":
     * type 0 at (100,200) with two segments. The first segment is anim 5, count 2, time 30, step
     * 1. The second starts at column 8: anim 6, count 2, time 40, step 0.
     */
    private int[][] levelRows;
    /**
     * The result of prepareRows(levelRows). The base prepareRows returns the same array, so both
     * fields refer to one table unless a subclass overrides it.
     */
    private int[][] spawnTable;
    
    /**
     * The x and y of the last accepted ordinary spawn row. They start at -111, so the first pick
     * is compared against that value.
     */
    private int      lastPosA    = -111;
    private int      lastPosB    = -111;
    /**
     * Rows whose type id is 20 to 22, in file order. The array has room for five rows, and
     * civilianCount says how many are filled.
     */
    private int[][]  civilianRows;
    private int      civilianCount;
    public boolean   cutscene;
    /**
     * When positive, paint starts a two-frame vertical shake every stepInterval frames.
     */
    public int       stepInterval = -1;
    public int       baseX;
    protected int   baseY;
    /**
     * Kept in the order produced by TextUtil.insertSorted. currentIndex points into this vector
     * for getCurrentActor.
     */
    public Vector   actors    = new Vector(30);
    public int          currentIndex   = 0;
    public boolean   showingDialog = false;
    public int          heroLift           = 0;
    protected int           groundOffset;
    public int level;
    /**
     * Incremented by addActor for every actor added.
     */
    public int       spawned;
    /**
     * loadLevel sets this for chapter 4. Together with skipRequested, it makes advanceDialog close
     * the last line without resuming the game.
     */
    public boolean   finalRound     = false;
    public boolean   skipRequested  = false;
    public boolean   paused         = false;
    public boolean scripted;
    public boolean bossDefeated;
    /**
     * These are static, so the counts survive across Stage instances. loadLevel resets kills, and
     * createActor in levels 4 and 6 also resets it.
     */
    public static int rescued;
    public static int kills;
    
    /**
     * Sets the layer, bar, actor and dialog references to null rather than emptying them. The
     * stage is not meant to be used for spawning or dialog after this call. The garbage collection
     * request follows so the freed images can be reclaimed.
     */
    public final void release()
    {
        if (layerImages != null)
        {
            layerImages.removeAllElements();
            layerImages = null;
        }
        
        layerOffsets = null;
        
        layerYs = null;
        
        layerSpeeds = null;
        
        bars = null;
        
        if (barImages != null)
        {
            for (int i = 0; i < barImages.length; i++)
            {
                barImages[i] = null;
            }
            barImages = null;
        }
        
        controller = null;
        
        if (actors != null)
        {
            actors.removeAllElements();
            actors = null;
        }
        
        if (dialogLines != null)
        {
            dialogLines.removeAllElements();
            dialogLines = null;
        }
        
        System.gc();
    }
    
    public void paint(Graphics g)
    {
        // While a dialog is open or the game state is not idle, the shake countdowns stop where
        // they are.
        if (showingDialog || GameStage.getInstance().state != Config.stateIdle)
        {
            return;
        }
        
        // Every stepInterval frames this arms a vertical shake of two steps: shakeY becomes 2,
        // then -1, then 0.
        if (stepInterval > 0 && MainCanvas.frameCounter % stepInterval == 0)
        {
            shakeYTime = 2;
            shakingY = true;
        }
        
        if (shaking)
        {
            if (shakeTime > 0)
            {
                // Even counts give a positive offset and odd counts a negative one. startShake(4)
                // yields shakeX 4, -3, 2, -1 over four paints, and the fifth paint sets it to 0
                // and ends the shake.
                shakeX = (shakeTime % 2 == 0) ? shakeTime : -shakeTime;
                shakeTime--;
            }
            else
            {
                shakeX = 0;
                shaking = false;
            }
        }
        
        if (shakingY)
        {
            if (shakeYTime > 0)
            {
                shakeY = (shakeYTime % 2 == 0) ? shakeYTime : -shakeYTime;
                shakeYTime--;
            }
            else
            {
                shakeY = 0;
                shakingY = false;
            }
        }
    }
    
    public final void drawDialog(Graphics g)
    {
        if (!showingDialog)
        {
            return;
        }
        
        if (dialogIndex < 0)
        {
            return;
        }
        
        // All dialog drawing is clipped to a 44-pixel band starting at Config.groundY. The clip is
        // restored at the end.
        TextUtil.setClipRect(g, 0, Config.groundY, Config.screenWidth, 44);
        String line = (String) dialogLines.elementAt(dialogIndex);
        // Every dialog line must contain a space. With no space, indexOf gives -1 and substring(0,
        // -1) throws.
        int spaceIndex = line.indexOf(" ");
        String speaker = line.substring(0, spaceIndex);
        String text = line.substring(spaceIndex + 1);
        // Text wraps to 185 pixels inside the 195-pixel box at x 40. Wrapped lines go down 18
        // pixels apart starting at y 284.
        Vector wrappedLines = TextUtil.wrapText(text, g.getFont(), 185);
        g.setColor(0);
        g.fillRect(40, 282, 195, 40);
        g.drawImage(ImageCache.getDialogBgImage(), 40, 282, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        for (int i = 0; i < wrappedLines.size(); i++)
        {
            g.drawString((String) wrappedLines.elementAt(i), 45, 284 + 18 * i, Graphics.LEFT | Graphics.TOP);
        }
        
        // Six fixed speaker strings each choose a portrait frame and a y offset from the screen
        // bottom. Any other speaker gets no portrait.
        if (speaker.equals("\u738b\u5b81"))
        {
            GameStage.getInstance().frames.drawFrame(g, 16, 0, Config.screenHeight - 48);
        }
        else if (speaker.equals("\u9648\u6c49\u5347"))
        {
            GameStage.getInstance().frames.drawFrame(g, 1, 0, Config.screenHeight - 47);
        }
        else if (speaker.equals("\u5468\u5bb6\u6b63"))
        {
            GameStage.getInstance().frames.drawFrame(g, 2, 0, Config.screenHeight - 43);
        }
        else if (speaker.equals("\u4e2d\u6751"))
        {
            GameStage.getInstance().frames.drawFrame(g, 17, 0, Config.screenHeight - 43);
        }
        else if (speaker.equals("\u5188\u7530"))
        {
            GameStage.getInstance().frames.drawFrame(g, 19, 0, Config.screenHeight - 48);
        }
        else if (speaker.equals("\u7ea2\u77f3"))
        {
            GameStage.getInstance().frames.drawFrame(g, 18, 0, Config.screenHeight - 47);
        }
        
        TextUtil.restoreClip(g);
    }
    
    protected void loadLevel(int chapter)
    {
        scripted = false;
        cutscene = false;
        // The prelude is queued before the sprites load, and the screen is repainted after each
        // step.
        showDialog("/level/" + chapter + "/prelude.txt");
        MainCanvas.repaintScreen();
        loadSprites(chapter);
        MainCanvas.repaintScreen();
        // The rescued count carries over from GameStage only when the menu choice was Continue.
        // Otherwise it starts at zero.
        if (MainMenu.selectedIndex != MainMenu.itemContinue)
        {
            rescued = 0;
        }
        else
        {
            rescued = GameStage.rescued;
        }
        kills = 0;
        level = chapter;
        if (chapter == 4)
        {
            finalRound = true;
        }
    }
    
    public final void showDialog(String dialogPath)
    {
        // The game stays paused and its loop flag stays false until advanceDialog passes the last
        // line.
        showingDialog = true;
        GameStage.paused = true;
        GameStage.getInstance().looping = false;
        dialogIndex = 0;
        dialogLines = TextUtil.readLines(dialogPath);
        
        // scripted is false when loadLevel calls this, so trimming only happens for boss dialogs
        // opened from spawnActor. Hero 0 in level 2 copies the last two lines over the two before
        // them, then drops two: A B C D E F becomes A B E F. Hero 1 in level 2 simply drops two: A
        // B C D. In level 6, A B C D becomes A B D for hero 0 and A B C for hero 1.
        if (scripted)
        {
            if (GameStage.getInstance().heroType == 0)
            {
                if (level == 2)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        Object temp = dialogLines.elementAt(i + (dialogLines.size() - 2));
                        dialogLines.setElementAt(temp, i + (dialogLines.size() - 4));
                    }
                    dialogLines.setSize(dialogLines.size() - 2);
                }
                else if (level == 6)
                {
                    for (int i = 0; i < 1; i++)
                    {
                        Object temp = dialogLines.elementAt(i + (dialogLines.size() - 1));
                        dialogLines.setElementAt(temp, i + (dialogLines.size() - 2));
                    }
                    dialogLines.setSize(dialogLines.size() - 1);
                }
            }
            else if (GameStage.getInstance().heroType == 1)
            {
                if (level == 2)
                {
                    dialogLines.setSize(dialogLines.size() - 2);
                }
                else if (level == 6)
                {
                    dialogLines.setSize(dialogLines.size() - 1);
                }
            }
        }
    }
    
    public final void setController(Player player)
    {
        controller = player;
    }
    
    public final Player getController()
    {
        return controller;
    }
    
    /**
     * paint consumes one count per frame and flips the sign on each step. A duration of zero or
     * less ends the shake on the next paint with shakeX set to 0.
     */
    public final void startShake(int duration)
    {
        shakeTime = duration;
        shaking = true;
    }
    
    public final int getShakeX()
    {
        return shakeX;
    }
    
    /**
     * Empty hooks for subclasses. The base stage ignores key events.
     */
    public void onKeyPressed(int level)
    {
    }
    
    public void onKeyReleased(int level)
    {
    }
    
    public final void advanceDialog()
    {
        if (!showingDialog || dialogLines == null)
        {
            return;
        }
        
        // An index already past the end leaves the dialog state untouched.
        if (dialogIndex > dialogLines.size() - 1)
        {
            return;
        }
        
        // On the last line the dialog closes. If the final round has a skip pending, only those
        // two flags are cleared and the game stays paused. Otherwise the thread restarts, the
        // pause lifts and the scripted and cutscene flags reset.
        if (dialogIndex == dialogLines.size() - 1)
        {
            showingDialog = false;
            if (finalRound && skipRequested)
            {
                finalRound = false;
                skipRequested = false;
            }
            else
            {
                GameStage.getInstance().startThread();
                GameStage.paused = false;
                scripted = false;
                cutscene = false;
            }
        }
        else
        {
            dialogIndex++;
        }
    }
    
    /**
     * The base stage does not scroll. Subclasses return their own camera offset.
     */
    public int getScrollX()
    {
        return 0;
    }
    
    private void loadSprites(int chapter)
    {
        if (barImages != null)
        {
            for (int j = 0; j < barImages.length; j++)
            {
                barImages[j] = null;
            }
            barImages = null;
        }
        
        // release the sprites of the previous level
        switch (chapter - 1)
        {
            case 1:
                knifeSprite = null;
                shooterSprite2 = null;
                shooterSprite1 = null;
                break;
                
            case 2:
                knifeSprite = null;
                shooterSprite2 = null;
                bombSprite = null;
                smallBombSprite = null;
                burstSprite = null;
                grenadierSprite = null;
                machineGunSprite = null;
                rifleSprite = null;
                guardImage = null;
                yamasakiSprite = null;
                break;
                
            case 3:
                shooterSprite2 = null;
                shooterSprite1 = null;
                cannoneerSprite = null;
                burstSprite = null;
                mortarSprite = null;
                break;
                
            case 4:
                shooterSprite1 = null;
                bombSprite = null;
                smallBombSprite = null;
                machineGunSprite = null;
                rifleSprite = null;
                guardImage = null;
                dogSprite = null;
                childSprite = null;
                manSprite = null;
                break;
                
            case 5:
                horseImage = null;
                horseSprite = null;
                riderHorseSprite = null;
                knifeSprite = null;
                break;
                
            case 6:
                knifeSprite = null;
                shooterSprite2 = null;
                shooterSprite1 = null;
                bombSprite = null;
                smallBombSprite = null;
                machineGunSprite = null;
                guardImage = null;
                childSprite = null;
                manSprite = null;
                pawnSprite = null;
                yamamotoSprite = null;
                break;
                
            default:
                break;
        }
        
        System.gc();
        System.gc();
        // Each load below runs only when its field is null, so a sprite kept from the previous
        // chapter is reused as is.
        switch (chapter)
        {
            case 1:
                if (knifeSprite == null)
                {
                    knifeSprite = new Sprite("/ani/actor/JP_knife.sprite", "/ani/actor/JP_knife.png");
                }
                if (shooterSprite2 == null)
                {
                    shooterSprite2 = new Sprite("/ani/actor/jpshooter2.sprite", "/ani/actor/jpshooter2.png");
                }
                if (shooterSprite1 == null)
                {
                    shooterSprite1 = new Sprite("/ani/actor/jpshooter1.sprite", "/ani/actor/jpshooter1.png");
                }
                break;
                
            case 2:
                if (knifeSprite == null)
                {
                    knifeSprite = new Sprite("/ani/actor/JP_knife.sprite", "/ani/actor/JP_knife.png");
                }
                if (shooterSprite2 == null)
                {
                    shooterSprite2 = new Sprite("/ani/actor/jpshooter2.sprite", "/ani/actor/jpshooter2.png");
                }
                if (guardImage == null)
                {
                    // The sheet is loaded once and passed to the grenadier, machine-gun and rifle
                    // sprites, so it has to exist before their constructors run.
                    guardImage = TextUtil.loadImage("/ani/actor/JPGuard.png");
                }
                if (grenadierSprite == null)
                {
                    grenadierSprite = new Sprite("/ani/actor/JPGrenadeSolider.sprite", guardImage);
                }
                if (machineGunSprite == null)
                {
                    machineGunSprite = new Sprite("/ani/actor/JPMGunSolider.sprite", guardImage);
                }
                if (rifleSprite == null)
                {
                    rifleSprite = new Sprite("/ani/actor/JPRiferSolider.sprite", guardImage);
                }
                if (bombSprite == null)
                {
                    bombSprite = new Sprite("/ani/actor/bomb.sprite", "/ani/actor/bomb.png");
                }
                if (smallBombSprite == null)
                {
                    smallBombSprite = new Sprite("/ani/actor/bomb_s.sprite", "/ani/actor/bomb_s.png");
                }
                if (burstSprite == null)
                {
                    burstSprite = new Sprite("/ani/actor/burst_heavy.sprite", "/ani/actor/burst_heavy.png");
                }
                if (yamasakiSprite == null)
                {
                    yamasakiSprite = new Sprite("/ani/actor/yamasaki.sprite", "/ani/actor/yamasaki.png");
                }
                break;
                
            case 3:
                if (shooterSprite2 == null)
                {
                    shooterSprite2 = new Sprite("/ani/actor/jpshooter2.sprite", "/ani/actor/jpshooter2.png");
                }
                if (shooterSprite1 == null)
                {
                    shooterSprite1 = new Sprite("/ani/actor/jpshooter1.sprite", "/ani/actor/jpshooter1.png");
                }
                if (cannoneerSprite == null)
                {
                    cannoneerSprite = new Sprite("/ani/actor/cannoneer.sprite", "/ani/actor/cannoneer.png");
                }
                if (burstSprite == null)
                {
                    burstSprite = new Sprite("/ani/actor/burst_heavy.sprite", "/ani/actor/burst_heavy.png");
                }
                if (mortarSprite == null)
                {
                    mortarSprite = new Sprite("/ani/actor/mortar.sprite", "/ani/actor/mortar.png");
                }
                break;
                
            case 4:
                if (shooterSprite1 == null)
                {
                    shooterSprite1 = new Sprite("/ani/actor/jpshooter1.sprite", "/ani/actor/jpshooter1.png");
                }
                if (guardImage == null)
                {
                    guardImage = TextUtil.loadImage("/ani/actor/JPGuard.png");
                }
                if (machineGunSprite == null)
                {
                    machineGunSprite = new Sprite("/ani/actor/JPMGunSolider.sprite", guardImage);
                }
                if (rifleSprite == null)
                {
                    rifleSprite = new Sprite("/ani/actor/JPRiferSolider.sprite", guardImage);
                }
                if (dogSprite == null)
                {
                    dogSprite = new Sprite("/ani/actor/JP_dog.sprite", "/ani/actor/JP_dog.png");
                }
                if (childSprite == null)
                {
                    childSprite = new Sprite("/ani/actor/child.sprite", "/ani/actor/child.png");
                }
                if (manSprite == null)
                {
                    manSprite = new Sprite("/ani/actor/man1.sprite", "/ani/actor/man1.png");
                }
                break;
                
            case 5:
                if (horseImage == null)
                {
                    // The two horse sprites share this one image.
                    horseImage = TextUtil.loadImage("/ani/actor/JP_horse.png");
                }
                if (horseSprite == null)
                {
                    horseSprite = new Sprite("/ani/actor/JP_horse.sprite", horseImage);
                }
                if (riderHorseSprite == null)
                {
                    riderHorseSprite = new Sprite("/ani/actor/horse.sprite", horseImage);
                }
                if (knifeSprite == null)
                {
                    knifeSprite = new Sprite("/ani/actor/JP_knife.sprite", "/ani/actor/JP_knife.png");
                }
                break;
                
            case 6:
                if (knifeSprite == null)
                {
                    knifeSprite = new Sprite("/ani/actor/JP_knife.sprite", "/ani/actor/JP_knife.png");
                }
                if (shooterSprite2 == null)
                {
                    shooterSprite2 = new Sprite("/ani/actor/jpshooter2.sprite", "/ani/actor/jpshooter2.png");
                }
                if (shooterSprite1 == null)
                {
                    shooterSprite1 = new Sprite("/ani/actor/jpshooter1.sprite", "/ani/actor/jpshooter1.png");
                }
                if (guardImage == null)
                {
                    guardImage = TextUtil.loadImage("/ani/actor/JPGuard.png");
                }
                if (machineGunSprite == null)
                {
                    machineGunSprite = new Sprite("/ani/actor/JPMGunSolider.sprite", guardImage);
                }
                if (childSprite == null)
                {
                    childSprite = new Sprite("/ani/actor/child.sprite", "/ani/actor/child.png");
                }
                if (manSprite == null)
                {
                    manSprite = new Sprite("/ani/actor/man1.sprite", "/ani/actor/man1.png");
                }
                if (pawnSprite == null)
                {
                    pawnSprite = new Sprite("/ani/actor/pawn.sprite", "/ani/actor/pawn.png");
                }
                if (yamamotoSprite == null)
                {
                    yamamotoSprite = new Sprite("/ani/actor/yamamoto.sprite", "/ani/actor/yamamoto.png");
                }
                break;
                
            default:
                break;
        }
        
        System.gc();
        String actorsFile = "/level/" + chapter + "/actors.txt";
        // civilianRows and civilianCount are reset on every call but refilled only inside the
        // parse block below.
        civilianCount = 0;
        civilianRows = new int[5][];
        
        if (actorsPath == null)
        {
            actorsPath = actorsFile;
            actorLines = TextUtil.readLines(actorsPath);
            levelRows = new int[actorLines.size()][];
            
            for (int l = 0; l < actorLines.size(); l++)
            {
                String line = (String) actorLines.elementAt(l);
                String[] parts = TextUtil.splitString(line, " ");
                levelRows[l] = new int[parts.length];
                
                for (int p = 0; p < parts.length; p++)
                {
                    // Every space-separated token must be an integer. parseInt throws
                    // NumberFormatException otherwise, and nothing here catches it.
                    levelRows[l][p] = Integer.parseInt(parts[p]);
                }
                
                // Type ids 20, 21 and 22 are also gathered into civilianRows. createActor draws
                // from them in levels 4 and 6.
                if (levelRows[l][0] >= 20 && levelRows[l][0] < 23)
                {
                    civilianRows[civilianCount] = levelRows[l];
                    civilianCount++;
                }
            }
            
            spawnTable = prepareRows(levelRows);
        }
        
        // Chapters 2 and 6 rebuild spawnTable through prepareRows even when parsing was skipped.
        if (GameStage.getInstance().chapter == 2 
                || GameStage.getInstance().chapter == 6)
        {
            spawnTable = prepareRows(levelRows);
        }
    }
    
    public final Enemy spawnActor(int chapter)
    {
        // The table is rebuilt through prepareRows on every call. An empty table means nothing can
        // spawn.
        spawnTable = prepareRows(levelRows);
        if (spawnTable.length == 0)
        {
            return null;
        }
        
        // Boss path. It spawns nothing while any actor has a non-zero index field.
        if (checkTrigger(chapter))
        {
            boolean bossActive = false;
            for (int i = 0; i < actors.size(); i++)
            {
                Renderable actor = (Renderable) actors.elementAt(i);
                if (actor.index != 0)
                {
                    bossActive = true;
                    break;
                }
            }
            
            if (bossActive)
            {
                return null;
            }
            
            // Chapter 2 maps to boss code 100 and chapter 6 to 101. Any other chapter leaves the
            // code at -1.
            int spawnType = -1;
            if (chapter == 2)
            {
                spawnType = 100;
            }
            else if (chapter == 6)
            {
                spawnType = 101;
            }
            
            Enemy spawner = null;
            // The chapter 2 boss uses the last levelRows row. Column 2 gives y, and columns 4, 6
            // and 7 fill a single segment, marked by segment count -1. The boss is placed at the
            // right screen edge, baseX + screenWidth.
            if (spawnType == 100 && !GameStage.getInstance().stageCleared)
            {
                spawner = new Spawner(yamasakiSprite);
                spawner.setSegmentCount(-1);
                int actorY = levelRows[levelRows.length - 1][2];
                positionActor(spawner, baseX + Config.screenWidth, actorY + baseY);
                int index = 0;
                int frameX = levelRows[levelRows.length - 1][4];
                int frameY = levelRows[levelRows.length - 1][6];
                int frameExtra = levelRows[levelRows.length - 1][7];
                
                try
                {
                    spawner.setSegmentAnim(index, frameX);
                    spawner.setSegmentTime(index, frameY);
                    spawner.setSegmentStep(index, frameExtra);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                // scripted is set before showDialog so the boss dialog is trimmed to the current
                // hero.
                scripted = true;
                showDialog("/level/2/boss.txt");
            }
            
            if (spawnType == 101)
            {
                // Only one Launcher may exist at a time. If one is present, no boss is spawned.
                Enumeration actorEnum = actors.elements();
                
                while (actorEnum.hasMoreElements())
                {
                    if (actorEnum.nextElement() instanceof Launcher)
                    {
                        return null;
                    }
                }
                
                if (spawner == null && !GameStage.getInstance().stageCleared)
                {
                    spawner = new Launcher(yamamotoSprite);
                    // The random side is stored in the static Launcher.facing. Side 1 puts the
                    // spawner half its width left of the right edge, and side 0 puts it half its
                    // width right of baseX. With baseX 0, width 40 and screen width 240, that
                    // gives x 220 or x 20.
                    int side = TextUtil.randomBelow(2);
                    Launcher.facing = side;
                    int actorY = levelRows[levelRows.length - 1][2];
                    int x = 0;
                    
                    if (side == 1)
                    {
                        x = baseX - (spawner.getWidth() >> 1) + Config.screenWidth;
                    }
                    else if (side == 0)
                    {
                        x = baseX + (spawner.getWidth() >> 1);
                    }
                    
                    positionActor(spawner, x, actorY + baseY);
                    // Side 0 reads the last table row and side 1 the row before it. Segments are
                    // laid out as in levelRows, each spanning 2 plus its count.
                    int segments = spawnTable[levelRows.length - 1 - side][3];
                    spawner.setSegmentCount(segments);
                    int offset = 4;
                    
                    for (int s = 0; s < segments; s++)
                    {
                        int frameX = spawnTable[levelRows.length - 1 - side][offset];
                        int frameCount = spawnTable[levelRows.length - 1 - side][offset + 1];
                        int frameY = spawnTable[levelRows.length - 1 - side][offset + 2];
                        int frameExtra = spawnTable[levelRows.length - 1 - side][offset + 3];
                        spawner.setSegmentAnim(s, frameX);
                        spawner.setSegmentTime(s, frameY);
                        spawner.setSegmentStep(s, frameExtra);
                        offset += 2 + frameCount;
                    }
                    
                    scripted = true;
                    showDialog("/level/6/boss.txt");
                    // Also builds and adds row 10 or row 11 of levelRows as a second actor. Row 10
                    // is used when the player sprite's x is below Config.screenWidth, and row 11
                    // otherwise.
                    Player ctrl = controller;
                    int postureFrame;
                    
                    if (ctrl.sprite.getX() < Config.screenWidth)
                    {
                        postureFrame = 10;
                    }
                    else
                    {
                        postureFrame = 11;
                    }
                    
                    addActor(createActor(spawner, postureFrame, true));
                }
                
                // Set whenever the chapter 6 trigger fires and no Launcher exists, even if
                // stageCleared prevented creating one.
                GameStage.bossFight = 1;
            }
            
            if (spawner != null)
            {
                // Starts the boss on its first segment's animation. When no boss was created, the
                // method returns null.
                spawner.changeState(spawner.getSegmentAnim(0));
            }
            
            return spawner;
        }
        
        boolean hasBossEntry = false;
        // A type id of 100 or more in the last row marks a boss entry. The random range is then
        // one row shorter so that row is left out.
        if (spawnTable[spawnTable.length - 1][0] >= 100)
        {
            hasBossEntry = true;
        }
        
        int actorIndex = 0;
        try
        {
            if (hasBossEntry)
            {
                actorIndex = TextUtil.randomBelow(spawnTable.length - 1);
            }
            else
            {
                actorIndex = TextUtil.randomBelow(spawnTable.length);
            }
        }
        catch (Exception e)
        {
            // If the random call throws, actorIndex stays 0.
            e.printStackTrace();
        }
        
        // A row sharing the last x or y, or a boss row, is nudged one step down or up. Down stops
        // at 0, and up wraps to 0 past the end or onto a boss row. Example: in a five-row table,
        // index 4 stepped up becomes 5, which is past the end, so it wraps to 0. The last x and y
        // are updated only when no nudge happens.
        if (lastPosA == spawnTable[actorIndex][1]
                || lastPosB == spawnTable[actorIndex][2]
                || spawnTable[actorIndex][0] >= 100)
        {
            int step = TextUtil.randomBelow(2);
            if (step == 0)
            {
                actorIndex--;
                if (actorIndex < 0)
                {
                    actorIndex = 0;
                }
            }
            else
            {
                actorIndex++;
                if (actorIndex > spawnTable.length - 1
                        || spawnTable[actorIndex][0] >= 100)
                {
                    actorIndex = 0;
                }
            }
        }
        else
        {
            lastPosA = spawnTable[actorIndex][1];
            lastPosB = spawnTable[actorIndex][2];
        }
        
        // No template is passed, so createActor builds the actor type from the row's id.
        Enemy result = createActor(null, actorIndex, false);
        return result;
    }
    
    private Enemy createActor(Enemy template, int index, boolean forceBoss)
    {
        int enemyId = spawnTable[index][0];
        
        if (!forceBoss)
        {
            // Ordinary spawns in levels 4 and 6 reroll any index above 7 into the low range and
            // reject an index past the table. Ids of 20 or more are never spawned directly.
            if (level == 4 || level == 6)
            {
                if (index > 7)
                {
                    index = TextUtil.randomBelow(7);
                }
                
                if (index > spawnTable.length - 1)
                {
                    return null;
                }
                
                enemyId = spawnTable[index][0];
                if (enemyId >= 20)
                {
                    return null;
                }
                
                if (enemyId >= 0 && enemyId <= 9)
                {
                    // Each ordinary id from 0 to 9 redraws the limit, 3 to 6 in level 4 and 9 to
                    // 18 in level 6, and counts one spawn.
                    spawnLimit = level == 4 ? TextUtil.randomBetween(3, 6)
                            : TextUtil.randomBetween(9, 18);
                    lastSpawnCount++;
                }
                
                // Once the count reaches the limit and there are more than five kills, both
                // counters reset and a civilian row replaces the enemy. index = 8 +
                // random(civilianCount), and civilianRows[index - 8] gives the id. With three
                // civilians and a random value of 2, index is 10 and the id comes from
                // civilianRows[2]. Because index is above 7, construction below reads
                // levelRows[10].
                if (lastSpawnCount >= spawnLimit && kills > 5)
                {
                    kills = 0;
                    lastSpawnCount = 0;
                    index = 7 + TextUtil.randomBelow(civilianCount) + 1;
                    enemyId = civilianRows[index - 7 - 1][0];
                }
            }
        }
        else
        {
            // Forced spawns take both the id and, later, the row data from levelRows.
            enemyId = levelRows[index][0];
        }
        
        // Jumper (id 2) and Shadow (id 6) are limited to one on screen. A second one returns null.
        if (enemyId == 2)
        {
            boolean hasJumper = false;
            Enumeration actorEnum = actors.elements();
            while (actorEnum.hasMoreElements())
            {
                if (actorEnum.nextElement() instanceof Jumper)
                {
                    hasJumper = true;
                }
            }
            if (hasJumper)
            {
                return null;
            }
            
            template = new Jumper(knifeSprite);
        }
        else if (enemyId == 6)
        {
            boolean hasShadow = false;
            Enumeration actorEnum = actors.elements();
            while (actorEnum.hasMoreElements())
            {
                if (actorEnum.nextElement() instanceof Shadow)
                {
                    hasShadow = true;
                }
            }
            if (hasShadow)
            {
                return null;
            }
            
            template = new Shadow(dogSprite);
        }
        else if (enemyId == 0)
        {
            template = new Grunt(shooterSprite2);
        }
        else if (enemyId == 1)
        {
            template = new Runner(shooterSprite1);
        }
        else if (enemyId == 3)
        {
            template = new Volley(machineGunSprite);
        }
        else if (enemyId == 10)
        {
            template = new Walker(rifleSprite);
        }
        else if (enemyId == 11)
        {
            template = new Crawler(grenadierSprite, bombSprite, smallBombSprite,
                    burstSprite);
        }
        else if (enemyId == 5)
        {
            template = new Tanker(cannoneerSprite, burstSprite, mortarSprite);
        }
        else if (enemyId == 7)
        {
            template = new Trailer(horseSprite, riderHorseSprite);
        }
        else if (enemyId == 23)
        {
            template = new Crawler2(pawnSprite);
        }
        else if (enemyId == 21)
        {
            template = new Scout(manSprite);
        }
        else if (enemyId == 22)
        {
            // An id with no branch keeps the template that was passed in. For ordinary spawns that
            // is null, and createFromRow then returns null through its catch.
            template = new Mine(childSprite);
        }
        
        Enemy result;
        if (level == 4 || level == 6)
        {
            // Indexes above 7 in levels 4 and 6 refer to levelRows positions, such as civilians
            // and forced spawns. Lower indexes refer to spawnTable.
            result = index > 7 ? createFromRow(template, levelRows, index)
                    : createFromRow(template, spawnTable, index);
        }
        else
        {
            result = createFromRow(template, spawnTable, index);
        }
        
        return result;
    }
    
    private Enemy createFromRow(Enemy actor, int[][] rows, int rowIndex)
    {
        try
        {
            int lane = rows[rowIndex][1];
            int slot = rows[rowIndex][2];
            int bonusX = 0;
            int bonusY = 0;
            // In mode 1 the row coordinates are relative to the current base position.
            if (mode == 1)
            {
                bonusX = baseX;
                bonusY = baseY;
            }
            
            int segments = rows[rowIndex][3];
            actor.setSegmentCount(segments);
            int offset = 4;
            // A segment count of -1 places the actor at a random screen edge instead of its row x.
            // Draws 0 to 5 choose the left edge baseX, and larger draws choose baseX +
            // screenWidth. Type 23 keeps its row x.
            if (segments == -1 && actor.typeId != 23)
            {
                int side = TextUtil.randomBelow(10);
                if (side <= 5)
                {
                    positionActor(actor, baseX, slot + bonusY);
                }
                else
                {
                    positionActor(actor, baseX + Config.screenWidth, slot + bonusY);
                }
            }
            else
            {
                positionActor(actor, lane + bonusX, slot + bonusY);
            }
            
            if (segments == -1)
            {
                // The single segment for -1 reads anim from column 4, time from column 6 and step
                // from column 7, the same layout the chapter 2 boss uses.
                int frameX = rows[rowIndex][4];
                int frameCount = 0;
                int frameY = rows[rowIndex][6];
                int frameExtra = rows[rowIndex][7];
                actor.setSegmentAnim(frameCount, frameX);
                actor.setSegmentTime(frameCount, frameY);
                actor.setSegmentStep(frameCount, frameExtra);
                actor.changeState(actor.getSegmentAnim(0));
                return actor;
            }
            
            for (int s = 0; s < segments; s++)
            {
                int frameX = rows[rowIndex][offset];
                int frameCount = rows[rowIndex][offset + 1];
                int frameY = rows[rowIndex][offset + 2];
                int frameExtra = rows[rowIndex][offset + 3];
                actor.setSegmentAnim(s, frameX);
                actor.setSegmentTime(s, frameY);
                actor.setSegmentStep(s, frameExtra);
                // The next segment starts 2 plus this segment's count further on. A count of 2
                // advances the offset by 4.
                offset += 2 + frameCount;
            }
            
            actor.changeState(actor.getSegmentAnim(0));
        }
        catch (Exception e)
        {
            // A short row or a null actor ends up here, and the spawn is dropped as null.
            return null;
        }
        
        return actor;
    }
    
    /**
     * Overridable so subclasses can adjust placement. All spawn paths position actors through this
     * method.
     */
    protected void positionActor(Enemy actor, int posX, int elevation)
    {
        actor.setX(posX);
        actor.setY(elevation);
    }
    
    public final void addActor(Enemy enemy)
    {
        // Insertion keeps actors in the order TextUtil.insertSorted defines rather than at the
        // end.
        TextUtil.insertSorted(actors, enemy);
        spawned++;
    }
    
    /**
     * Returns the actor at currentIndex only if it is an Enemy that is not chasing (state 1),
     * still has health and is not the type-101 boss. Any other case returns null.
     */
    public final Enemy getCurrentActor()
    {
        boolean valid = false;
        Object actor;
        try
        {
            // An out-of-range index makes elementAt throw, and the catch turns that into null.
            valid = currentIndex >= 0 && currentIndex <= actors.size() - 1
                    && actors.elementAt(currentIndex) != null;
            actor = actors.elementAt(currentIndex);
        }
        catch (Exception e)
        {
            return null;
        }
        
        boolean isEnemy = valid && actor instanceof Enemy;
        if (isEnemy)
        {
            Enemy enemy = (Enemy) actor;
            if (enemy.chasing == 1)
            {
                return null;
            }
            
            boolean hasOverlay = enemy.health > 0;
            if (hasOverlay)
            {
                boolean yamamoto = enemy.typeId == 101;
                if (yamamoto)
                {
                    return null;
                }
                
                return enemy;
            }
            
            return null;
        }
        
        return null;
    }
    
    /**
     * The base version returns its input unchanged. spawnActor and loadSprites call it before
     * every spawn so subclasses can filter rows.
     */
    public int[][] prepareRows(int[][] sourceRows)
    {
        return sourceRows;
    }
    
    public final boolean checkTrigger(int chapter)
    {
        // Chapter 2 triggers once more than 150 seconds have elapsed. From then on it stays true
        // on every call.
        if (chapter == 2 && GameStage.getInstance().getElapsedSeconds() > 150L)
        {
            // cutscene ends up equal to scripted.
            cutscene = true;
            if (!scripted)
            {
                cutscene = false;
            }
            controller.setAnim(Player.frameFor(controller.hero, 0));
            return true;
        }
        
        if (chapter == 6)
        {
            // The chapter 6 score is progress, plus totalPoints when continuing a saved game. With
            // progress 200 and totalPoints 100, Continue gives 300 and triggers. A new game gives
            // 200 and does not.
            int score = 0;
            if (MainMenu.selectedIndex == MainMenu.itemContinue)
            {
                score = GameStage.getInstance().totalPoints + GameStage.progress;
            }
            else
            {
                score = GameStage.progress;
            }
            
            if (score > 250)
            {
                cutscene = true;
                if (!scripted)
                {
                    cutscene = false;
                }
                int frame = controller.sprite.getAnimation();
                int transformFrame = -1;
                switch (controller.hero)
                {
                    case 0:
                        transformFrame = 10;
                        break;
                        
                    case 1:
                        transformFrame = 7;
                        break;
                        
                    default:
                        break;
                }
                // The hero's idle frame is restored unless the sprite already shows that hero's
                // frame (10 for hero 0, 7 for hero 1). Other heroes compare against -1 and are
                // always reset.
                if (frame != transformFrame)
                {
                    controller.setAnim(Player.frameFor(controller.hero, 0));
                }
                return true;
            }
        }
        
        return false;
    }
    
    public final int getScrollSpeed()
    {
        if (mode == 0)
        {
            return 0;
        }
        // With more than two layers, layer 1 sets the speed, and otherwise the last used layer
        // does. layerCount 3 returns layerSpeeds[1], 2 returns layerSpeeds[1] and 1 returns
        // layerSpeeds[0].
        if (layerCount > 2)
        {
            return layerSpeeds[1];
        }
        return layerSpeeds[layerCount - 1];
    }
}
