/*
 * In-game pause menu built from three 66x18 frames of `SplashScreen.pauseMenuImage`, stacked 40
 * pixels apart, with an animated focus sprite beside the selected row. `state` 0 shows the menu;
 * `state` 1 asks for confirmation before returning to the main menu. Resuming restarts `GameStage`
 * using the elapsed seconds captured when this menu was built. Help opens a `HelpScreen` with
 * `returnScreen` 1. A confirmed exit adds the stage controller's points to the score, saves, and
 * shows `MainMenu`.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.SpriteSheet;
import com.galvino.util.TextUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends GameScreen implements Marker {
    private SpriteSheet menu;
    /**
     * 0 means the menu rows are shown; 1 means the exit-confirmation page is shown.
     */
    private int state;
    private int menuY;
    private int menuX;
    private int selectedIndex;
    /**
     * Elapsed seconds read from `GameStage` at construction. `startGame` uses them to set
     * `GameStage.startTime` back by that many seconds from now.
     */
    private long startTime;
    private static MainMenuScreen instance;
    /**
     * Set to true on resume and to false when leaving for help or the main menu.
     */
    public static boolean inGame = false;

    MainMenuScreen() {
        String[] menuLabels = new String[]{"返回游戏", "帮助", "主菜单"};
        this.menu = new SpriteSheet();
        this.menu.setSheet(SplashScreen.pauseMenuImage);
        // The three frames are cut at y 0, 18 and 36 of the sheet, each 66 by 18 pixels.
        this.menu.setFrame(0, 0, 0, 66, 18);
        this.menu.setFrame(1, 0, 18, 66, 18);
        this.menu.setFrame(2, 0, 36, 66, 18);
        // Centers a 120-pixel block made of three rows 40 apart. For example, a 320-pixel height
        // gives `menuY` 100 and rows at 100, 140 and 180; `menuX` centers the 66-pixel width.
        this.menuY = (Config.screenHeight - 120) / 2;
        this.menuX = (Config.screenWidth - 66) / 2;
        this.startTime = GameStage.getInstance().getElapsedSeconds();
        instance = this;
    }

    public static MainMenuScreen getInstance() {
        return instance;
    }

    public final void onHide() {
        ContinueScreen.pendingTarget = 7;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }

    protected final void updateLogic() {
    }

    protected final void paintScreen() {
        Graphics g = graphics;
        TextUtil.setClipRect(g, 0, 0, Config.screenWidth, Config.screenHeight);
        // The full-screen fill uses whatever color is current, since none is set here.
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        switch (this.state) {
            case 0:
                this.menu.drawFrame(g, 0, this.menuX, this.menuY);
                this.menu.drawFrame(g, 1, this.menuX, this.menuY + 40);
                this.menu.drawFrame(g, 2, this.menuX, this.menuY + 80);

                int x = this.menuX - 20;
                // The focus sprite sits 20 pixels left of the menu, bottom-aligned in the row's
                // 40-pixel slot. For example, with height 16, index 1 and `menuY` 100, y is 100 +
                // 40 + 24 = 164.
                int y = this.menuY + this.selectedIndex * 40
                        + (40 - SplashScreen.focusTipSprite.getHeight());
                SplashScreen.focusTipSprite.paint(g, x, y);
                // Advances the focus animation by one frame on each paint of the menu state.
                SplashScreen.focusTipSprite.nextFrame();
                break;
            case 1:
                g.setColor(16777215);
                g.drawString("确定返回主菜单", Config.centerX, Config.centerY - 20, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, Config.screenHeight - 20, Graphics.LEFT | Graphics.TOP);
                // Subtracts the label's width so it ends at the right edge.
                g.drawString("否", Config.screenWidth - Config.font.stringWidth("否"), Config.screenHeight - 20, Graphics.LEFT | Graphics.TOP);
        }

        TextUtil.restoreClip(g);
    }

    protected final void paintOverlay() {
        if (this.state == 0) {
            graphics.drawImage(ImageCache.getBackImage(), Config.screenWidth, Config.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }

    }

    protected final void handleKey(int keyCode) {
        switch (this.state) { // 根据状态分派
            case 0: // 菜单状态
                switch (keyCode) {
                    // In the menu state, key -7 resumes just like choosing the first row.
                    case -7:
                        this.startGame();
                        break;

                    case -6:
                    case -5:
                        if (this.selectedIndex == 0) { // “返回游戏”选项
                            this.startGame();
                        } else if (this.selectedIndex == 1) { // “帮助”选项
                            inGame = false;
                            HelpScreen.returnScreen = 1;
                            MainCanvas.setCurrentScreen(new HelpScreen());
                        } else if (this.selectedIndex == 2) { // “主菜单”选项
                            this.state = 1;
                        }
                }
                break;

            case 1: // 确认返回主菜单
                switch (keyCode) {
                    case -7:
                        this.state = 0; // 返回上一级菜单
                        break;

                    case -6:
                    case -5:
                        // The current stage's controller points are added to the score before
                        // `saveGame`, so the saved score includes them.
                        GameStage.getInstance().score += GameStage.getInstance().stage.getController().points;
                        GameStage.getInstance().saveGame();
                        inGame = false;
                        // Clears pause and game flags, and resets `MainMenu`'s frame count and
                        // ready flag before showing it.
                        GameStage.paused = false;
                        MainMenu.frameCount = 0;
                        MainMenu.getInstance().ready = false;
                        MainCanvas.setCurrentScreen(MainMenu.getInstance());
                }
                break;
        }

        // Runs after the state switch for every key, in both states. Wrapping uses +3 then %3:
        // from 0, up gives (-1 + 3) % 3 = 2.
        int action = GameScreen.getGameAction(keyCode);
        switch (action) {
            case Canvas.UP:
                --this.selectedIndex;
                this.selectedIndex += 3;
                this.selectedIndex %= 3;
                break;

            case Canvas.DOWN:
                ++this.selectedIndex;
                this.selectedIndex += 3;
                this.selectedIndex %= 3;
                break;
        }
    }

    private void startGame() {
        inGame = true;
        GameStage.paused = false;
        MainCanvas.setCurrentScreen(GameStage.getInstance());
        // Rebuilds the start time from the stored elapsed seconds. For example, 45 seconds gives
        // now minus 45000 ms.
        GameStage.startTime = System.currentTimeMillis() - this.startTime * 1000L;
        GameStage.getInstance().playedBefore = 0L;

        try {
            // Sleeps 200 ms on the calling thread after switching screens; an interruption is only
            // printed.
            Thread.sleep(200L);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }

    }

    public final void onPointerPressed(int x, int y) {
        if (x > Config.screenWidth - 25 && y > Config.screenHeight - 20) {
            this.handleKey(-7);
        } else {
            // Hit boxes use strict bounds on each 66x18 row at `menuY`, +40 and +80. A tap sets
            // `selectedIndex` and sends key -5, which in state 1 runs the confirm-exit branch
            // instead.
            if (x < this.menuX + 66 && x > this.menuX && y < this.menuY + 18 && y > this.menuY) {
                this.selectedIndex = 0;
                this.handleKey(-5);
            } else if (x < this.menuX + 66 && x > this.menuX && y < this.menuY + 40 + 18 && y > this.menuY + 40) {
                this.selectedIndex = 1;
                this.handleKey(-5);
            } else if (x < this.menuX + 66 && x > this.menuX && y < this.menuY + 80 + 18 && y > this.menuY + 80) {
                this.selectedIndex = 2;
                this.handleKey(-5);
            }
        }
    }
}
