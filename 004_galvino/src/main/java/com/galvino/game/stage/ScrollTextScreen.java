/*
 * Scrolls a wrapped text file upward inside the middle half of the screen, then starts a game
 * stage for the given hero on a key press or tap. The canvas loop calls tick to move the text 2 px
 * per frame and update to repaint it. Because the class implements Marker, the canvas passes it
 * each key press once from keyPressed, not on every frame while the key is held.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextScreen
        extends GameScreen
        implements Marker {
    private Vector lines;

    private int scrollY;

    private int scrollStop;

    private int lineHeight;

    private boolean finished;

    private int hero;
    
    private int textWidth;
    
    /**
     * Text wraps to two thirds of the screen width and starts at three quarters of the height.
     * With 20 lines on a 320 px screen the 400 px block is taller than the screen, so scrolling
     * stops at 240 - 400 = -160; shorter text stops where it sits vertically centered.
     */
    ScrollTextScreen(String filename, int hero) {
        this.textWidth = (Config.screenWidth << 1) / 3;
        this.hero = hero;
        this.scrollY = Config.screenHeight / 4 * 3;
        graphics.setFont(Config.font);
        graphics.setColor(16777215);
        this.lineHeight = 20;
        this.lines = TextUtil.readWrappedText(filename, graphics.getFont(), textWidth);
        if (this.lines.size() * this.lineHeight > Config.screenHeight) {
            this.scrollStop = Config.screenHeight / 4 * 3 - this.lines.size() * this.lineHeight;
        } else {
            this.scrollStop = (Config.screenHeight - this.lines.size() * this.lineHeight) / 2;
        }
        MainCanvas.frameCounter = 0;
        instance = this;
    }
    
    ScrollTextScreen() {
        this.textWidth = (Config.screenWidth << 1) / 3;
    }
    
    public static ScrollTextScreen getInstance() {
        return instance;
    }
    
    public final void onHide() {
        ContinueScreen.pendingTarget = 10;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }
    
    protected final void paintOverlay() {
        paintScreen();
    }
    
    protected final void paintScreen() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.setColor(16777215);
        // Text shows only in the band from a quarter to three quarters of the height, and the clip
        // is reset before the footer hint is drawn.
        graphics.setClip(0, Config.screenHeight >> 2, Config.screenWidth, Config.screenHeight >> 1);
        for (int idx = 0; idx < this.lines.size(); ++idx) {
            graphics.drawString((String) this.lines.elementAt(idx), Config.screenWidth / 6, this.scrollY + this.lineHeight * idx, 0);
        }
        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.drawString("\u6309OK\u952e\u8df3\u8fc7", Config.screenWidth >> 1, Config.screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * update() calls paintScreen, then this method, then paintOverlay, which also paints, so the
     * text is drawn three times per frame.
     */
    protected final void updateLogic() {
        paintScreen();
    }
    
    public final void tick() {
        if (this.scrollY > this.scrollStop) {
            this.scrollY -= 2;
        }
        // In both layouts scrollStop is below the starting scrollY (for example 130 against 240),
        // so the first tick that moves the text also sets finished and lets a key skip at once.
        if (this.scrollY < Config.screenHeight / 4 * 3) {
            this.finished = true;
        }
    }
    
    protected final void handleKey(int keyCode) {
        if (this.finished) {
            System.gc();
            GameStage.getInstance().startStage(this.hero);
            MainCanvas.frameCounter = 0;
            MainCanvas.setCurrentScreen(GameStage.getInstance());
        }
    }

    public final void onPointerPressed(int i, int j) {
        if (this.finished) {
            handleKey(-5);
        }
    }

    private static ScrollTextScreen instance = null;
}
