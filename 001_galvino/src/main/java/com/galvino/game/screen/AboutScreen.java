/*
 * Shows the wrapped lines of the about.txt resource centred on screen, with a back image in the
 * bottom-right corner. Key code -22, or a tap on that image, returns to the shared Difficulty
 * menu. The layout is fixed once in the constructor.
 */
package com.galvino.game.screen;

import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.screen.GameScreen;
import com.galvino.screen.GameView;
import com.galvino.screen.ImageCache;

import javax.microedition.lcdui.Graphics;

import java.util.Vector;

public final class AboutScreen extends GameScreen {

    private Vector lines;
    private int textHeight;
    private int textY;

    AboutScreen() {
        graphics.setFont(Screen.smallFont);
        lines = ImageUtil.loadLines("/E2/about.txt", graphics.getFont(), Screen.screenWidth);
        // Rows are 20 px apart, not one font height apart. For example, 6 lines on a 320-px screen
        // give textHeight 120 and textY 100.
        textHeight = lines.size() * 20;
        textY = (Screen.screenHeight - textHeight) / 2;
    }

    protected final void update() {
    }

    protected final void paintContent() {
        graphics.setColor(0xFFFFFF);
        int i = 0;
        for (; i < this.lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i),
                    (Screen.screenWidth - this.graphics.getFont().stringWidth((String) lines.elementAt(i))) / 2,
                    this.textY + i * 20, 0);
        }
    }

    protected final void paintOverlay() {
        graphics.drawImage(ImageCache.getBackImage(), Screen.screenWidth, Screen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void onKeyPressed(int keyCode) {
        if (keyCode == -22) {
            GameView.setScreen(Difficulty.getInstance());
        }
    }

    public final void onPointerPressed(int i, int y) {
        // The 25 x 20 px box is the corner where paintOverlay anchors the back image.
        boolean backClicked = i > Screen.screenWidth - 25 && y > Screen.screenHeight - 20;
        if (backClicked) {
            onKeyPressed(-22);
        }
    }
}
