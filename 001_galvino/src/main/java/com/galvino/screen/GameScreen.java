/*
 * Base class for the screens drawn by the single GameView canvas. The first screen constructed
 * creates the canvas, starts its loop thread and stores the shared Graphics in a static field that
 * all subclasses draw with. Each frame GameView calls tick (unless paused) and then
 * updateAndPaint. updateAndPaint eases the slide offsets, clears to black unless skipping, and
 * calls paintContent, update and paintOverlay in that order. A screen can store another with
 * setNextScreen and hand control to it with goNextScreen.
 */
package com.galvino.screen;

import com.galvino.game.screen.SplashScreen;
import com.galvino.render.Screen;
import com.galvino.render.Sprite;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {

    private static GameView gameView;
    protected static Graphics graphics;
    public int offsetX = 0;
    public int offsetY;
    private int tickCount = 0;
    private int spareCount = 0;
    public boolean skipDraw = false;
    private int[] animCounters = new int[10];
    private GameScreen nextScreen;

    protected GameScreen() {
        if (gameView != null) {
            return;
        }
        gameView = GameView.getInstance();
        gameView.setFillSize(Screen.screenWidth, Screen.screenHeight);
        new Thread(gameView).start();
        graphics = gameView.getGraphics();
        graphics.setFont(Screen.smallFont);
    }

    final void updateAndPaint() {
        graphics.setFont(Screen.smallFont);
        // slide the offsets back toward zero by a fixed step each frame
        int animX = 50;
        if (offsetX < 0) {
            offsetX += animX;
        } else if (offsetX > 0) {
            offsetX -= animX;
        }
        // Within one step the offset snaps to zero; for example, 120 goes to 70, then 20, then 0.
        // skipDraw stays set while the other axis is still moving, which suppresses the black
        // clear.
        if (Math.abs(offsetX) <= animX) {
            offsetX = 0;
            skipDraw = offsetY != 0;
        }
        if (offsetY < 0) {
            offsetY += animX;
        } else if (offsetY > 0) {
            offsetY -= animX;
        }
        if (Math.abs(offsetY) <= animX) {
            offsetY = 0;
            skipDraw = offsetX != 0;
        }
        if (!skipDraw) {
            gameView.fillScreen(0);
        }

        paintContent();
        update();
        paintOverlay();
    }

    protected abstract void update();

    protected abstract void paintContent();

    protected abstract void paintOverlay();

    protected final void clearScreen(int color) {
        if (!skipDraw) {
            gameView.fillScreen(color);
        }
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int i) {

    }

    protected static int getGameAction(int keyCode) {
        try {
            return gameView.getGameAction(keyCode);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Integer.MIN_VALUE matches no Canvas game action, so the callers' switches take no
            // branch.
            return Integer.MIN_VALUE;
        }
    }

    public void tick() {

    }

    public final boolean drawAnimation(Sprite sprite, int x, int y, int repeatCount) {
        if (sprite == null) {
            return false;
        }

        // One counter, animCounters[0], is shared by every sprite this screen draws. The sprite
        // advances when its loop count is 0 or equals the counter, so a loop count of 3 steps it
        // every third call. It steps backwards while SplashScreen.preludeIndex is 1.
        animCounters[0]++;
        boolean done = false;

        if (sprite != null) {
            sprite.paint(graphics, x, y);
            if (sprite.getLoopCount() == 0 || sprite.getLoopCount() == animCounters[0]) {
                animCounters[0] = 0;
                if (SplashScreen.preludeIndex == 1) {
                    sprite.stepBack();
                } else {
                    sprite.step();
                }
            }
            if (sprite.getCurrentFrame() == sprite.getFrameCount() - 1) {
                done = true;
                return done;
            }
        }
        return done;
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onPointerPressed(int x, int y) {
    }

    public final void setNextScreen(GameScreen nextScreen) {
        this.nextScreen = nextScreen;
    }

    public final void goNextScreen() {
        if (nextScreen != null) {
            GameView.setScreen(nextScreen);

        }
    }
}
