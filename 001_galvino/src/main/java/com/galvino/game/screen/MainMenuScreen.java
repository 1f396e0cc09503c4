/*
 * Runs a three-item pause menu over a filled screen, using SplashScreen's static pause-menu image
 * and cursor sprite. Keys move selectedIndex with wraparound and confirm it; taps hit-test each
 * item and reuse the confirm-key path. Resuming switches to Game after computing Game.timeOffset
 * from the seconds count captured at construction. Help opens HelpScreen with this screen as its
 * next screen. The last item adds the character bonus to the score, saves progress and returns to
 * Difficulty.
 */
package com.galvino.game.screen;

import com.galvino.screen.GameScreen;
import com.galvino.screen.GameView;
import com.galvino.screen.ImageCache;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.render.Sprite;
import com.galvino.render.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends GameScreen implements KeyHandler {

    private SpriteSheet menuPanel;
    // menuX holds the top edge of the menu, menuY its left edge
    private int menuX;
    private int menuY;
    private int selectedIndex;  // 0 = return, 1 = help, 2 = main menu
    private long startTime;

    public static boolean transitioning = false;

    MainMenuScreen() {
        super();
        menuPanel = new SpriteSheet();
        menuPanel.setImage(SplashScreen.pauseMenuImage);
        // Set up menu items (width=66, height=18)
        menuPanel.setRect(0, 0, 0, 66, 18);   // return
        menuPanel.setRect(1, 0, 18, 66, 18);  // help
        menuPanel.setRect(2, 0, 36, 66, 18);  // main menu

        // 120 is three rows on a 40 pixel pitch, so the block is centred vertically, e.g. a 320
        // pixel tall screen gives 100; menuY centres the 66 pixel width, e.g. 240 wide gives 87.
        menuX = (Screen.screenHeight - 120) / 2;
        menuY = (Screen.screenWidth - 66) / 2;
        // Seconds, not milliseconds; startGame scales it by 1000.
        startTime = Game.getInstance().getSeconds();
    }

    protected void update() {
    }

    protected void paintContent() {
        ImageUtil.setClipRect(graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

        // Draw menu items
        menuPanel.drawFrame(graphics, 0, menuY, menuX);
        menuPanel.drawFrame(graphics, 1, menuY, menuX + 40);
        menuPanel.drawFrame(graphics, 2, menuY, menuX + 80);

        // Draw cursor
        int cursorX = menuY - 20;
        // The cursor sits 20 pixels left of the items, and its bottom lines up 40 pixels below the
        // selected row's top, e.g. row 1 with a 16 pixel sprite gives menuX+40+24=menuX+64.
        int cursorY = menuX + selectedIndex * 40 + (40 - SplashScreen.focusTipSprite.getHeight());
        SplashScreen.focusTipSprite.draw(graphics, cursorX, cursorY);
        SplashScreen.focusTipSprite.update();
        ImageUtil.resetClip(graphics);
    }

    protected void paintOverlay() {
        // Back button
        graphics.drawImage(ImageCache.getBackImage(),
                Screen.screenWidth, Screen.screenHeight,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected void onKeyPressed(int key) {
        switch (key) {
            case -22:
                startGame();
                break;
            case -21:
            case -5:
                if (selectedIndex == 0) {
                    startGame();
                } else if (selectedIndex == 1) {
                    transitioning = false;
                    HelpScreen helpScreen = new HelpScreen();
                    helpScreen.setNextScreen(this);
                    GameView.setScreen(helpScreen);
                } else if (selectedIndex == 2) {
                    // The bonus is added before saving, so the saved progress includes it.
                    Game.getInstance().score += Game.getInstance().player.getCharacter().bonus;
                    Game.getInstance().saveProgress();
                    transitioning = false;
                    Game.gameRunning = false;
                    Difficulty.menuFrames = 0;
                    Difficulty.getInstance().ready = false;
                    GameView.setScreen(Difficulty.getInstance());
                }
                break;
        }

        // Checked for every key after the switch above; adding 3 before the modulo wraps index 0
        // up to 2 and 2 down to 0.
        switch (getGameAction(key)) {
            case Canvas.UP:
                selectedIndex--;
                selectedIndex = (selectedIndex + 3) % 3;
                break;
            case Canvas.DOWN:
                selectedIndex++;
                selectedIndex = (selectedIndex + 3) % 3;
                break;
        }
    }

    private void startGame() {
        transitioning = true;
        Game.gameRunning = false;
        GameView.setScreen(Game.getInstance());
        // startTime is scaled from seconds to milliseconds, e.g. a startTime of 30 with the clock
        // at 45000 gives an offset of 15000.
        Game.timeOffset = (Sprite.currentMillis() - startTime * 1000L);
        Game.getInstance().elapsedTicks = 0L;
        try {
            // Blocks the calling thread for 200 ms after the screen switch; an interrupt only
            // prints its trace.
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onPointerPressed(int x, int y) {
        if (x > Screen.screenWidth - 25 && y > Screen.screenHeight - 20) {
            onKeyPressed(-22);
        } else if (x < menuY + 66 && x > menuY && y < menuX + 18 && y > menuX) {
            selectedIndex = 0;
            onKeyPressed(-5);
        } else if (x < menuY + 66 && x > menuY && y < menuX + 40 + 18 && y > menuX + 40) {
            selectedIndex = 1;
            onKeyPressed(-5);
        } else if (x < menuY + 66 && x > menuY && y < menuX + 80 + 18 && y > menuX + 80) {
            selectedIndex = 2;
            onKeyPressed(-5);
        }
    }
}
