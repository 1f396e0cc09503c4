/*
 * Plays a stage's intro text as an upward scroll through a window covering the middle half of the
 * screen, then starts that stage. GameView's loop calls tick, which moves the text 2 px per frame
 * until it reaches scrollLimit. As soon as the text has moved at all, finished is set. The next
 * key press or tap then releases the select image, starts the shared Game at nextStage and makes
 * Game the current screen.
 */
package com.galvino.game.screen;

import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.screen.GameScreen;
import com.galvino.screen.GameView;
import com.galvino.screen.ImageCache;

import javax.microedition.lcdui.Graphics;

import java.util.Vector;

public final class LevelPreface extends GameScreen implements KeyHandler {

    private Vector lines;
    private int scrollY;
    private int scrollLimit;
    private int lineHeight;
    private boolean finished;
    private int nextStage;
    /**
     * Text is wrapped to two thirds of the width and drawn at x = width/6, leaving equal side
     * margins. At 240 px wide, that is a 160-px column starting at x 40.
     */
    private int wrapWidth = (Screen.screenWidth << 1) / 3;

    LevelPreface(String text, int stage) {
        nextStage = stage;
        scrollY = Screen.screenHeight / 4 * 3;
        graphics.setFont(Screen.smallFont);
        graphics.setColor(0xFFFFFF);
        lineHeight = 20;
        lines = ImageUtil.loadLines(text, graphics.getFont(), wrapWidth);
        boolean exceedsScreen = lines.size() * lineHeight > Screen.screenHeight;
        if (exceedsScreen) {
            // Long text scrolls until its last row ends at the window's bottom edge (3/4 of the
            // height); short text stops centred. On a 320-px screen, 10 lines stop at y 60 and 20
            // lines stop at -160.
            scrollLimit = Screen.screenHeight / 4 * 3 - lines.size() * lineHeight;
        } else {
            scrollLimit = (Screen.screenHeight - lines.size() * lineHeight) / 2;
        }
        GameView.frameCounter = 0;
    }

    protected final void paintOverlay() {
        paintContent();
    }

    protected final void paintContent() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, Screen.screenHeight >> 2, Screen.screenWidth, Screen.screenHeight >> 1);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i), Screen.screenWidth / 6, scrollY + i * lineHeight, 0);
        }
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.drawString("\u6309OK\u952E\u8DF3\u8FC7", Screen.screenWidth >> 1, Screen.screenHeight - 20,
                Graphics.TOP | Graphics.HCENTER);
    }

    protected final void update() {
        paintContent();
    }

    public final void tick() {
        if (scrollY > scrollLimit) {
            scrollY -= 2;
        }
        if (scrollY < Screen.screenHeight / 4 * 3) {
            finished = true;
        }
    }

    protected final void onKeyPressed(int keyCode) {
        if (finished) {
            ImageCache.releaseSelectImage();
            Game.getInstance().start(nextStage);
            GameView.frameCounter = 0;
            GameView.setScreen(Game.getInstance());
        }
    }

    public final void onPointerPressed(int i, int y) {
        if (finished) {
            onKeyPressed(-5);
        }
    }
}
