/*
 * Shows a black screen with one white prompt line and waits for key code -5. When that key
 * arrives, the static pendingTarget decides which screen MainCanvas switches to. Whoever installs
 * this screen must set pendingTarget first, as MainMenu.onHide does with 2. Logic updates and the
 * overlay do nothing, so the screen only repaints the same frame.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import javax.microedition.lcdui.Graphics;

/**
 * "Press OK to continue" screen. On OK it switches to the screen selected by
 * {@link #pendingTarget}.
 */
public final class ContinueScreen extends GameScreen {

    /**
     * Static and shared by every instance. Values 1 to 10 each map to one target in handleKey; any
     * other value, including the initial 0, leaves every key without effect. It is not reset after
     * a switch, so it stays in force until a caller sets it again.
     */
    public static int pendingTarget = 0;

    public ContinueScreen() {
        // The font is set once on the inherited graphics context, so the prompt is drawn in
        // Config.font.
        graphics.setFont(Config.font);
    }

    protected final void updateLogic() {

    }

    protected final void paintScreen() {
        TextUtil.setClipRect(graphics, offsetX, 0, Config.screenWidth, Config.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        // The prompt is centred horizontally at centerX, one lineHeight above bottomY, so it sits
        // on the screen's last text line.
        graphics.setColor(0xffffff);
        // 绘制字符串
        graphics.drawString("按ok键继续", Config.centerX, Config.bottomY - Config.lineHeight,
                Graphics.HCENTER | Graphics.TOP);
    }

    protected final void paintOverlay() {

    }

    protected final void handleKey(int key) {
        // Only target 1 also calls onShow on the game stage after making it current; the other
        // targets just change the current screen. Keys other than -5 match no case and are
        // ignored.
        if (ContinueScreen.pendingTarget == 1) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(GameStage.getInstance());
                GameStage.getInstance().onShow();
                break;
            }
        } else if (ContinueScreen.pendingTarget == 2) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(MainMenu.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 3) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(AboutScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 4) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(HelpScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 5) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(MoreGameScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 6) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(QuitAlertScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 7) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(MainMenuScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 8) {
            switch (key) {
            case -5:
                MainCanvas
                        .setCurrentScreen(CharacterSelectScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 9) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(SplashScreen.getInstance());
                break;
            }
        } else if (ContinueScreen.pendingTarget == 10) {
            switch (key) {
            case -5:
                MainCanvas.setCurrentScreen(ScrollTextScreen.getInstance());
                break;
            }
        }

    }

}
