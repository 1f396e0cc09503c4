/*
 * Shows the about text centered on screen with a back image in the bottom-right corner, and
 * returns to the main menu on key -7 or a tap on that corner. The constructor lays the text out
 * once, and painting only reads the stored lines and top offset.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

//  关于
public final class AboutScreen
        extends GameScreen {
    private Vector lines;
    private int textHeight;
    private int textTop;
    
    /**
     * Lines are wrapped to the full screen width and stacked 20 px apart. With 5 lines on a 320 px
     * screen the block is 100 px high and starts at y 110; more lines than fit give a negative
     * top.
     */
    AboutScreen() {
        graphics.setFont(Config.font);
        this.lines = TextUtil.readWrappedText("/about.txt", graphics.getFont(), Config.screenWidth);
        this.textHeight = 20 * lines.size();
        this.textTop = (Config.screenHeight - this.textHeight) / 2;
        instance = this;
    }
    
    public static AboutScreen getInstance() {
        return instance;
    }
    
    public final void onHide() {
        ContinueScreen.pendingTarget = 3;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }
    
    protected final void updateLogic() {
    }
    
    protected final void paintScreen() {
        graphics.setColor(16777215);
        for (int idx = 0; idx < this.lines.size(); ++idx) {
            graphics.drawString((String) this.lines.elementAt(idx), (Config.screenWidth - graphics.getFont().stringWidth((String) this.lines.elementAt(idx))) / 2, this.textTop + 20 * idx, 0);
        }
    }
    
    protected final void paintOverlay() {
        graphics.drawImage(ImageCache.getBackImage(), Config.screenWidth, Config.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
    
    protected final void handleKey(int keyCode) {
        if (keyCode == -7) {
            MainCanvas.setCurrentScreen(MainMenu.getInstance());
        }
    }

    public final void onPointerPressed(int i, int j) {
        // The hotspot is the last 25 by 20 pixels of the screen, the corner where paintOverlay
        // anchors the back image.
        if (i > Config.screenWidth - 25 && j > Config.screenHeight - 20) {
            handleKey(-7);
        }
    }
    
    private static AboutScreen instance = null;
}
