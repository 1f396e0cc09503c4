/*
 * Draws six centred text rows on black and moves a wrapping selection with the up and down keys. A
 * confirm key, or a tap on a row, opens the screen for the selected row. The selection index and
 * frame counter are static, so they outlive screen changes, while the menu itself is created
 * lazily through getInstance. Taps select a row and then call handleKey with -5, so both input
 * paths share one dispatch.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu screen with six items: start, continue, more games, about, help
 * and exit. The selected item is drawn in green, "more games" in red.
 */
public final class MainMenu extends GameScreen implements Marker {
    /**
     * Row indices compared with selectedIndex in handleKey; they follow the order of labels.
     */
    private static int itemStart = 0;
    public static int itemContinue = 1;
    private static int itemMore = 2;
    private static int itemAbout = 3;
    private static int itemHelp = 4;
    private static int itemExit = 5;
    private int itemCount = 6;
    public static int selectedIndex = 0;
    private static MainMenu instance;
    private String[] labels = { "开始游戏", "继续游戏", "更多游戏", "关于", "帮助",
            "退出" };
    // centre x and bottom y of each label's 20-px row, as paintScreen draws them
    private int[][] hitAreas = { { 115, 122 }, { 115, 142 }, { 115, 162 },
            { 115, 182 }, { 116, 202 }, { 118, 222 } };

    public boolean ready;

    // Frame counter, wrapped before it overflows
    public static int frameCount = 0;

    private Sprite levelCache;

    private MainMenu() {
        clearFrame(0);
    }

    public static MainMenu getInstance() {
        if (instance == null)
            instance = new MainMenu();
        return instance;
    }

    /**
     * Shows the "press OK" screen, which returns to this menu afterwards.
     */
    public final void onHide() {
        ContinueScreen.pendingTarget = 2;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }

    protected final void updateLogic() {

    }

    protected final void paintScreen() {
        ++frameCount;
        int len = labels.length;
        if (frameCount >= 2147483646)
            frameCount = 0;
        // Because ready is first set here, handleKey ignores every key until one frame has been
        // painted.
        ready = true;
        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

        // 绘制字符串
        for (int i = 0; i < len; i++) {
            if (i == 2) {
                graphics.setColor(0xff0000); // “更多游戏” is shown in red
            } else {
                graphics.setColor(0xffffff);
            }
            // Row i's top edge is at screenHeight / 2 - 58 + i * 20, so rows are 20 px apart. The
            // selected row is then drawn a second time in green over its white or red text.
            graphics.drawString(labels[i], Config.screenWidth >> 1, Config.screenHeight / 2 - 60
                    + 2 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setColor(0x00ff00);
        graphics.drawString(labels[selectedIndex], Config.screenWidth >> 1, Config.screenHeight / 2
                - 60 + 2 + selectedIndex * 20, Graphics.HCENTER
                | Graphics.TOP);
    }

    protected final void paintOverlay() {

    }

    protected final void handleKey(int key) {
        if (!ready)
            return;
        // confirm keys
        if (key == -6 || key == -5 || key == Canvas.KEY_NUM5 || key == 103 || key == 104) {

            // Starting a game resets the shared GameStage before character selection begins.
            // releaseMemory runs after the new screen is already current.
            if (selectedIndex == itemStart) {
                GameStage.getInstance().reset();
                CharacterSelectScreen selectScreen = new CharacterSelectScreen();
                MainCanvas.setCurrentScreen(selectScreen);
                releaseMemory();

            } else if (selectedIndex == itemContinue) {

                CharacterSelectScreen selectScreen = new CharacterSelectScreen();
                // The static resume flag is set after the screen is constructed, so only code that
                // reads it later sees true.
                CharacterSelectScreen.resumeRequested = true;
                MainCanvas.setCurrentScreen(selectScreen);
                releaseMemory();

            } else if (selectedIndex == itemHelp) {
                HelpScreen.returnScreen = 0;

                MainCanvas.setCurrentScreen(new HelpScreen());
            } else if (selectedIndex == itemMore) {

                MainCanvas.setCurrentScreen(new MoreGameScreen());
            } else if (selectedIndex == itemAbout) {

                MainCanvas.setCurrentScreen(new AboutScreen());
            }

            else if (selectedIndex == itemExit) {
                MainCanvas.setCurrentScreen(new QuitAlertScreen());
            }

        }
        // The confirm keys and the up/down keys do not overlap, so this switch still runs after a
        // confirm but changes nothing.
        switch (key) {
        // up keys
        case -1:
        case Canvas.KEY_NUM2:
        case 116:
        case 121:

            // Adding itemCount before subtracting keeps the result non-negative: from 0 this gives
            // (0 + 6 - 1) % 6 = 5, the last row.
            selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
            break;
        // down keys
        case -2:
        case Canvas.KEY_NUM8:
        case 98:
        case 118:
            // The pre-increment happens before the modulo, so 5 becomes 6 and wraps to 0.
            selectedIndex = ++selectedIndex % itemCount;
            break;
        }

    }

    private void releaseMemory() {
        levelCache = null;
        System.gc();
        // The yield sits between the two gc requests, so other threads can run before the second
        // request.
        Thread.yield();
        System.gc();
    }

    public final void onPointerPressed(int x, int y) {

        for (int i = 0; i < hitAreas.length; i++) {
            // A hit needs x strictly within 55 px of the row centre and y in [bottom - 20,
            // bottom). For example, a tap at (120, 130) falls in row 1 (y 122 to 141), selects it
            // and confirms it. Rows do not overlap, so at most one row matches per tap.
            if (x > hitAreas[i][0] - 55 && x < hitAreas[i][0] + 55
                    && y >= hitAreas[i][1] - 20 && y < hitAreas[i][1]) {
                selectedIndex = i;
                handleKey(-5);
            }
        }

    }

}
