/*
 * Runs the startup sequence in three stages held in phase: an animated logo (0), a loading bar
 * (24) and a title with a blinking prompt (2). After that, key -5, 103 or 104 moves to the main
 * menu. Each frame paintScreen first advances the current stage and then draws it, so a stage
 * change shows in the same frame. Logo and loading state live in static fields, and the logo
 * images are dropped when the logo ends. The constructor also loads the pause menu image and the
 * focus tip sprite into public static fields.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.Sprite;
import com.galvino.util.TextUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 启动界面
public final class SplashScreen
        extends GameScreen {
    /**
     * Top-level stage: 0 for the logo, 24 for the loading bar and 2 for the title. It starts at 0
     * by default and changes only inside the step methods that paintScreen calls.
     */
    private int phase;
    
    /**
     * Set on every title frame. handleKey clears it before switching screens, so the switch
     * happens only once.
     */
    private boolean exitReady;
    
    private Image titleImage;
    
    private Image anyKeyImage;

    /**
     * Static, so a value of 6 carries over to later instances; handleKey sets it at most once.
     */
    private static int nextState = 1;

    private boolean titleDrawn;
    
    public static Image pauseMenuImage;
    
    private static Image focusTipImage;
    
    public static Sprite focusTipSprite;
    
    public SplashScreen() {
        this.titleDrawn = false;
        // Slot order matters: drawLogo uses index 0 as the background, 1 and 11 for the first logo
        // frame, 2 to 6 for the reel faces and 7 to 9 for the spin frames.
        this.logoImages = new Image[12];
        try {
            this.logoImages[0] = Image.createImage("/G_LOGO/bg1.png");
            this.logoImages[1] = Image.createImage("/G_LOGO/star.png");
            this.logoImages[2] = Image.createImage("/G_LOGO/logo0.png");
            this.logoImages[3] = Image.createImage("/G_LOGO/logo1.png");
            this.logoImages[4] = Image.createImage("/G_LOGO/logo2.png");
            this.logoImages[5] = Image.createImage("/G_LOGO/logo3.png");
            this.logoImages[6] = Image.createImage("/G_LOGO/logo4.png");
            this.logoImages[7] = Image.createImage("/G_LOGO/logo5.png");
            this.logoImages[8] = Image.createImage("/G_LOGO/logo51.png");
            this.logoImages[9] = Image.createImage("/G_LOGO/logo52.png");
            this.logoImages[10] = Image.createImage("/G_LOGO/soundAsk.png");
            this.logoImages[11] = Image.createImage("/G_LOGO/title.png");
            
            this.logoPhase = 0;
            // Minus binds tighter than the shift, so this is (width - image width) / 2. A 240 px
            // screen and a 170 px background give x 35.
            this.logoX = (short) (Config.screenWidth - this.logoImages[0].getWidth() >> 1);
            this.logoY = (short) (Config.screenHeight - this.logoImages[0].getHeight() >> 1);
            this.logoSlide = 0;
            // Each reel starts spinning on spin frame 1, 10 px below the background top. startTime
            // anchors the 2000 ms logo hold.
            this.spinningRight = this.spinningMid = this.spinningLeft = true;
            this.frameRight = this.frameMid = this.frameLeft = 1;
            this.animTicks = 0;
            this.startTime = System.currentTimeMillis();
            this.rightY = this.midY = this.leftY = 10;
            
        } catch (Exception excep) {
            // A failed load ends the rest of the logo setup in this block. The shared images below
            // still load, because they are in their own block.
            excep.printStackTrace();
        }
        
        try {
            this.anyKeyImage = ImageCache.getAnyKeyImage();
            // pauseMenuImage is static: it is assigned through the instance but shared.
            // focusTipSprite is built from the focus tip image.
            this.pauseMenuImage = TextUtil.loadImage("/pause_menu.png");
            focusTipImage = TextUtil.loadImage("/focus_tip.png");
            focusTipSprite = new Sprite();
            focusTipSprite.load("/focus_tip.sprite", this.focusTipImage);
        }
        catch (Exception excep) {
            excep.printStackTrace();
        }
        
        // Restarts the frame count that later drives the prompt blink.
        MainCanvas.frameCounter = 0;
        instance = this;
    }
    
    public static SplashScreen getInstance() {
        return instance;
    }
    
    public final void onHide() {
        ContinueScreen.pendingTarget = 9;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }
    
    protected final void updateLogic() {
    }
    
    protected final void paintScreen() {
        // Nothing is drawn until GameScreen has set the shared Graphics.
        if (graphics != null) {
            // State advances before drawing. When updateTitleScroll switches to phase 2, the
            // second switch draws nothing and the title block below paints in that same frame.
            switch (this.phase) {
                case 0:
                    this.updateSplash();
                    break;
                case 24:
                    this.updateTitleScroll();
                    break;
            }
            graphics.setColor(0);
            graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            switch (this.phase) {
                case 0:
                    drawLogo(graphics);
                    break;
                case 24:
                    graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                    graphics.setColor(3422012);
                    // The bar outline spans the screen minus textLeft on each side. The fill grows
                    // with scrollX, and the loading text sits just above the bar.
                    graphics.drawRect(textLeft, textTop, Config.screenWidth - (textLeft << 1), barHeight);
                    graphics.setColor(6775137);
                    graphics.fillRect(textLeft + 1, textTop + 1, scrollX, barHeight - 1);
                    graphics.setColor(16777215);
                    graphics.drawString(loadingText, Config.screenWidth - Config.font.stringWidth(loadingText) >> 1, textTop - Config.font.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
                    break;
            }
            // Both flags are set on every title frame, so the inner check always passes. The
            // prompt is hidden when frameCounter is a multiple of 4, which is one frame in four.
            if (this.phase == 2) {
                this.titleDrawn = true;
                this.exitReady = true;
                if (this.titleDrawn) {
                    // The title's top edge sits one and a half title heights above centerY.
                    graphics.drawImage(this.titleImage, Config.centerX, Config.centerY - (this.titleImage.getHeight() + (this.titleImage.getHeight() >> 1)), Graphics.HCENTER | Graphics.TOP);
                    if (MainCanvas.frameCounter % 4 != 0) {
                        graphics.drawImage(this.anyKeyImage, Config.screenWidth / 2, Config.screenHeight - 50, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
        }
    }
    
    protected final void paintOverlay() {
    }
    
    protected final void handleKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 103:
            case 104:
                // This branch needs phase 2 with titleDrawn still false, which holds only until
                // the first title frame is painted. It records 6 in nextState and returns without
                // leaving the screen.
                if (this.phase == 2 && !this.titleDrawn && this.nextState != 6) {
                    this.nextState = 6;
                    System.gc();
                    return;
                }
                // The canvas loop repeats a held key every frame, so exitReady is cleared first to
                // make the switch run once. Only this screen's image references are dropped;
                // ImageCache keeps its own anyKeyImage.
                if (exitReady) {
                    this.exitReady = false;
                    MainMenu mainMenu = MainMenu.getInstance();

                    this.anyKeyImage = null;
                    this.titleImage = null;
                    System.gc();
                    MainCanvas.setCurrentScreen(mainMenu);
                }
                break;
        }
    }

    public final void onPointerPressed(int i, int j) {
        // GameScreen's handler is empty, so taps do nothing here.
        super.onPointerPressed(i, j);
    }

    /**
     * Steps the logo once per frame through logoPhase 0, 2 and 3. It returns early while a step is
     * still running and sets phase to 24 once the reels have settled.
     */
    private void updateSplash() {
        try {
            switch (this.logoPhase) {
                case 0:
                    // Holds the first logo for 2000 ms from construction, then moves to the slide
                    // step.
                    if (System.currentTimeMillis() - this.startTime >= 2000L) {
                        this.logoPhase = 2;
                        break;
                    }
                    return;
                case 2:
                    // More than 1000 ms have passed by now, so logoSlide grows by 5 each frame and
                    // reaches 40 after 8 frames, which starts the reels.
                    if (System.currentTimeMillis() - this.startTime >= 1000L) {
                        this.logoSlide += 5;
                    }
                    if (this.logoSlide >= 40) {
                        this.logoPhase = 3;
                        this.spinningLeft = this.spinningMid = this.spinningRight = true;
                        break;
                    }
                    return;
                case 3:
                    // The pre-increment sits in the first test, which is always evaluated, so
                    // animTicks rises by exactly one per call. The reels stop in the order middle
                    // (tick 10), left (20), right (30) and stay stopped.
                    if (++this.animTicks >= 20 && this.animTicks < 30) {
                        this.spinningLeft = false;
                    }
                    if (this.animTicks >= 10 && this.animTicks < 20) {
                        this.spinningMid = false;
                    }
                    if (this.animTicks >= 30 && this.animTicks < 40) {
                        this.spinningRight = false;
                    }
                    // A spinning reel cycles its spin frames 1, 2, 0 and so on. A stopped reel
                    // drops 20 px per frame, then settles back 2 px at a time: from 10 it goes 30,
                    // 50, 70, 90, then 88 down to 80.
                    if (this.spinningLeft) {
                        if (this.frameLeft < 2) {
                            this.frameLeft++;
                        } else {
                            this.frameLeft = 0;
                        }
                    } else if (this.leftY < 80) {
                        this.leftY += 20;
                    } else if (this.leftY > 80) {
                        this.leftY -= 2;
                    } else {
                        this.leftY = 80;
                    }
                    if (this.spinningMid) {
                        if (this.frameMid < 2) {
                            this.frameMid++;
                        } else {
                            this.frameMid = 0;
                        }
                    } else if (this.midY < 80) {
                        this.midY += 20;
                    } else if (this.midY > 80) {
                        this.midY -= 2;
                    } else {
                        this.midY = 80;
                    }
                    if (this.spinningRight) {
                        if (this.frameRight < 2) {
                            this.frameRight++;
                        } else {
                            this.frameRight = 0;
                        }
                    } else if (this.rightY < 80) {
                        this.rightY += 20;
                    } else if (this.rightY > 80) {
                        this.rightY -= 2;
                    } else {
                        this.rightY = 80;
                    }
                    // After 61 ticks the logo images are released. The loading bar is set 20 px
                    // from each side, 30 px above the bottom and 6 px high, and phase moves to 24.
                    if (this.animTicks > 60) {
                        for (int idx = 0; idx < this.logoImages.length; ++idx) {
                            this.logoImages[idx] = null;
                        }
                        this.logoImages = null;
                        System.gc();
                        this.scrollX = 0;
                        this.textLeft = 20;
                        this.textTop = (short) (Config.screenHeight - 30);
                        this.barHeight = 6;
                        this.loadingText = "\u8f7d\u5165\u4e2d";
                        this.phase = 24;
                        break;
                    }
                    return;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws from the static state only, clearing to black first. Each logoPhase sets its own clip,
     * and paintScreen resets the clip at the start of the next frame.
     */
    private static void drawLogo(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            switch (logoPhase) {
                case 0:
                    g.drawImage(logoImages[1], Config.screenWidth >> 1, Config.centerY + logoImages[1].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(logoImages[11], Config.centerX, Config.centerY - logoImages[11].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    break;
                case 1:
                    g.drawImage(logoImages[1], Config.screenWidth >> 1, 159, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(logoImages[11], 44, 77, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(logoImages[10], Config.screenWidth - logoImages[10].getWidth() >> 1, Config.screenHeight - logoImages[10].getHeight(), Graphics.LEFT | Graphics.TOP);
                    break;
                case 2:
                    g.drawImage(logoImages[0], logoX, logoY, Graphics.LEFT | Graphics.TOP);
                    // The three faces move down by logoSlide inside a 170 by 80 window that starts
                    // 60 px below the background top.
                    g.setClip(logoX, logoY + 60, 170, 80);
                    g.drawImage(logoImages[4], logoX + 14, logoY + 80 + logoSlide, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(logoImages[2], logoX + 63, logoY + 85 + logoSlide, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(logoImages[3], logoX + 114, logoY + 85 + logoSlide, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:
                    g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                    g.drawImage(logoImages[0], logoX, logoY, Graphics.LEFT | Graphics.TOP);
                    // Spin frames are drawn only for reels still spinning. The face images after
                    // them are drawn at each reel's Y on every frame.
                    g.setClip(logoX, logoY + 60, logoImages[0].getWidth(), 88);
                    if (spinningLeft) {
                        switch (frameLeft) {
                            case 0:
                                g.drawImage(logoImages[8], logoX + 10, logoY + 73, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 1:
                                g.drawImage(logoImages[7], logoX + 14, logoY + 70, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 2:
                                g.drawImage(logoImages[9], logoX + 10, logoY + 73, Graphics.LEFT | Graphics.TOP);
                                break;
                        }
                    }
                    if (spinningMid) {
                        switch (frameMid) {
                            case 0:
                                g.drawImage(logoImages[8], logoX + 62, logoY + 73, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 1:
                                g.drawImage(logoImages[7], logoX + 66, logoY + 70, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 2:
                                g.drawImage(logoImages[9], logoX + 62, logoY + 73, Graphics.LEFT | Graphics.TOP);
                                break;
                        }
                    }
                    if (spinningRight) {
                        switch (frameRight) {
                            case 0:
                                g.drawImage(logoImages[8], logoX + 114, logoY + 73, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 1:
                                g.drawImage(logoImages[7], logoX + 116, logoY + 70, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 2:
                                g.drawImage(logoImages[9], logoX + 114, logoY + 73, Graphics.LEFT | Graphics.TOP);
                                break;
                        }
                    }
                    g.drawImage(logoImages[5], logoX + 14, logoY + leftY, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(logoImages[4], logoX + 64, logoY + midY, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(logoImages[6], logoX + 117, logoY + rightY, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Grows the bar 10 px per frame. At the outline's inner width, screen width minus 2*textLeft
     * minus 2, the loading text is dropped, the title image is loaded and phase becomes 2. On a
     * 240 px screen that width is 198, reached at 200 after 20 frames.
     */
    private void updateTitleScroll() {
        try {
            scrollX += 10;
            switch (scrollX) {
                case 1:
                    break;
                default:
                    if (scrollX >= Config.screenWidth - (textLeft << 1) - 2) {
                        loadingText = null;
                        titleImage = TextUtil.loadImage("/title.png");
                        phase = 2;
                    }
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static SplashScreen instance = null;
    
    /**
     * The logo state is static. The constructor resets it and updateSplash releases the images.
     */
    private static Image[] logoImages;
    
    private static byte logoPhase;
    private static short logoX;
    private static short logoY;
    private static short logoSlide;
    private static boolean spinningLeft;
    private static boolean spinningMid;
    private static boolean spinningRight;
    private static byte frameLeft;
    private static byte frameMid;
    private static byte frameRight;
    private static short animTicks;
    private static long startTime;

    private static short leftY;
    private static short midY;
    private static short rightY;
    
    private static short scrollX;
    private static short textLeft;
    private static short textTop;
    private static short barHeight;
    private static String loadingText;
}
