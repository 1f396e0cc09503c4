/*
 * Runs the game's full-screen canvas as a singleton whose frame loop sends input to the current
 * Screen, advances and paints it into the off-screen buffer, and then flushes that buffer to the
 * display. setCurrentScreen swaps screens, and the loop uses the new one from its next frame. The
 * key callbacks and the loop share key state through static fields. Held keys are re-sent each
 * frame to screens that are not KeyHandler, while KeyHandler screens get only callback presses.
 */
package com.galvino.game;

import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;
import com.galvino.game2.KeyHandler;
import com.galvino.game2.MainMenu;
import com.galvino.game2.PauseMenu;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    private static Display display;

    private static Graphics graphics;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Counts frames from 0 to 1023 and then wraps to 0; isIntervalElapsed measures distances on
     * this ring.
     */
    public static int frameCounter;
    private static Screen currentScreen;
    private static MainCanvas instance;
    private static boolean keyDown;
    public static boolean keyRepeating;
    private static int lastKeyCode;
    private boolean paused = false;
    private static long keyPressTime;
    private static long holdTime;
    private long frameStart;
    private long frameEnd;
    private static int spareCounter = 0;
    private static int lastCheckedFrame;

    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    private MainCanvas() {
        // Passing false keeps key events flowing to keyPressed, keyRepeated and keyReleased.
        super(false);
        graphics = super.getGraphics();
        setFullScreenMode(true);
    }

    public static void show(Display display) {
        MainCanvas.display = display;
        display.setCurrent(getInstance());
    }

    public static void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
    }

    /**
     * Returns the one Graphics cached in the constructor, so all screens draw through the same
     * object and share its font, colour and clip.
     */
    public final Graphics getGraphics() {
        if (graphics != null) {
            return graphics;
        }
        return null;
    }

    public final int getWidth() {
        return ScreenMetrics.screenWidth;
    }

    public final int getHeight() {
        return ScreenMetrics.screenHeight;
    }

    public static void fillBackground(int color) {
        if (graphics != null) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, clipWidth, clipHeight);
        }
    }

    public static void setCurrentScreen(Screen screen) {
        currentScreen = screen;
    }

    /**
     * Records the press for the loop's repeat logic. KeyHandler screens get the press here once,
     * and a GameScreen is also sent code -6 here, which clears PauseMenu.restartRequested.
     */
    protected final void keyPressed(int keyCode) {
        keyDown = true;
        keyPressTime = Sprite.currentTimeMillis();
        lastKeyCode = keyCode;
        if (currentScreen instanceof KeyHandler) {
            currentScreen.onKeyPress(keyCode);
        }
        if (currentScreen instanceof GameScreen && keyCode == -6) {
            currentScreen.onKeyPress(keyCode);
            PauseMenu.restartRequested = false;
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyRepeating = true;
        if (currentScreen instanceof MainMenu) {
            currentScreen.onKeyPress(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        keyDown = false;
        keyRepeating = false;
        if (currentScreen != null) {
            currentScreen.onKeyRelease(keyCode);
        }
    }

    public final void run() {
        try {
            while (true) {
                if (++frameCounter >= 1024) {
                    frameCounter = 0;
                }
                frameStart = Sprite.currentTimeMillis();
                // Re-sends the held key each frame to non-KeyHandler screens. KEY_NUM0 (48) is
                // sent only until the hold becomes a repeat, so a held 0 stops firing.
                if (keyDown && lastKeyCode != Integer.MIN_VALUE && currentScreen != null
                    && !(currentScreen instanceof KeyHandler) && (!keyRepeating || lastKeyCode != 48)) {
                    currentScreen.onKeyPress(lastKeyCode);
                }
                // updateTick is skipped while the canvas is hidden, but update still paints.
                if (currentScreen != null && !paused) {
                    currentScreen.updateTick();
                }
                if (currentScreen != null) {
                    currentScreen.update();
                }
                if (keyDown) {
                    // A key held longer than 300 ms counts as repeating even without a keyRepeated
                    // callback.
                    if ((holdTime = Sprite.currentTimeMillis() - MainCanvas.keyPressTime) > 300L) {
                        keyRepeating = true;
                    }
                } else {
                    holdTime = Long.MIN_VALUE;
                }
                flushGraphics();
                this.frameEnd = Sprite.currentTimeMillis();
                // Sleeps out the rest of a 100 ms frame, so a 30 ms frame sleeps 70 ms and the
                // loop runs at about ten frames per second.
                if (this.frameEnd - frameStart < 100L) {
                    try {
                        Thread.sleep(100L - (this.frameEnd - frameStart));
                    } catch (InterruptedException sleepEx) {
                        sleepEx.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception leaves the loop, so the game-loop thread ends here.
            ex.printStackTrace();
            GraphicsUtil.wrapText("0" + ex.toString(),
                    graphics.getFont(), ScreenMetrics.screenHeight);
            return;
        }
    }

    public static void refreshScreen() {
        instance.repaint(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        instance.serviceRepaints();
    }

    public final void hideNotify() {
        if (currentScreen != null) {
            currentScreen.onPause();
        }
        paused = true;
    }

    public final void showNotify() {
        if (currentScreen != null) {
            currentScreen.onResume();
        }
        paused = false;
    }

    public final void pointerPressed(int x, int y) {
        currentScreen.onPointer(x, y);
    }

    public static boolean isIntervalElapsed(int interval) {
        // Measures distance on the 1024-frame ring. With lastCheckedFrame 1020 and frameCounter 5,
        // (5 - 1020 + 1024) % 1024 = 9, so an interval of 8 returns true and moves the mark to 5.
        if ((frameCounter - lastCheckedFrame + 1024) % 1024 > interval) {
            lastCheckedFrame = frameCounter;
            return true;
        }
        return false;
    }
}
