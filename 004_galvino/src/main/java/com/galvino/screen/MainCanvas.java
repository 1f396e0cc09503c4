/*
 * A single full-screen game canvas whose thread runs the frame loop for the current GameScreen.
 * About every 100 ms the loop repeats held keys, calls tick and update, detects long presses and
 * flushes the off-screen buffer. Key, pointer and visibility events are passed on to the current
 * screen, and screens change only when currentScreen is replaced. The frame counter wraps at 1024
 * and is shared with screens for timing.
 */
package com.galvino.screen;

import com.galvino.game.stage.GameStage;
import com.galvino.game.stage.MainMenu;
import com.galvino.game.stage.MainMenuScreen;
import com.galvino.game.stage.Marker;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    private static Display display;
    private static Graphics graphics;
    private static int clipWidth;
    private static int clipHeight;
    public static int frameCounter;
    private static GameScreen currentScreen;
    private static MainCanvas instance;

    private static boolean keyHeld;
    public static boolean longPressFlag;
    private static int lastKeyCode;
    private boolean unusedFlag = false;
    private static long keyPressTime;
    private static long holdDuration;

    private long frameStart;
    private long frameEnd;
    private static int unusedCounter = 0;
    private static int lastTickFrame;

    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    private MainCanvas() {
        // Passing false keeps key events coming to keyPressed and the other callbacks. graphics is
        // the GameCanvas buffer that flushGraphics shows.
        super(false);
        setFullScreenMode(true);
        graphics = super.getGraphics();
    }

    public static void setDisplay(Display d) {
        display = d;
        display.setCurrent(getInstance());
    }

    public static void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
    }

    public final Graphics getGraphics() {
        if (graphics != null) {
            return graphics;
        }
        return null;
    }

    public final int getWidth() {
        return Config.screenWidth;
    }

    public final int getHeight() {
        return Config.screenHeight;
    }

    public static void clearScreen(int bgColor) {
        if (graphics != null) {
            graphics.setColor(bgColor);
            graphics.fillRect(0, 0, clipWidth, clipHeight);
        }
    }

    public static void setCurrentScreen(GameScreen screen) {
        currentScreen = screen;
    }

    /**
     * Marker screens get each press once here instead of from the loop. GameStage also gets key -6
     * at once, which clears MainMenuScreen.inGame.
     */
    protected final void keyPressed(int keyCode) {
        keyHeld = true;
        keyPressTime = System.currentTimeMillis();
        lastKeyCode = keyCode;
        if (currentScreen instanceof Marker) {
            currentScreen.handleKey(keyCode);
        }
        if (currentScreen instanceof GameStage && keyCode == -6) {
            currentScreen.handleKey(keyCode);
            MainMenuScreen.inGame = false;
        }
    }

    protected final void keyRepeated(int keyCode) {
        longPressFlag = true;
        if (currentScreen instanceof MainMenu) {
            currentScreen.handleKey(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        keyHeld = false;
        longPressFlag = false;
        if (currentScreen != null) {
            currentScreen.handleKeyReleased(keyCode);
        }
    }

    public final void run() {
        try {
            for (;;) {
                frameCounter++;
                if (frameCounter >= 1024) {
                    frameCounter = 0;
                }
                frameStart = System.currentTimeMillis();


                // A held key goes to non-Marker screens on every frame, except key 0 during a long
                // press.
                if (keyHeld && lastKeyCode != Integer.MIN_VALUE && currentScreen != null && !(currentScreen instanceof Marker) && (!longPressFlag || lastKeyCode != Canvas.KEY_NUM0)) {
                    currentScreen.handleKey(lastKeyCode);
                }

                if (currentScreen != null) {
                    currentScreen.tick();
                }


                if (currentScreen != null) {
                    currentScreen.update();
                }


                if (keyHeld) {
                    holdDuration = System.currentTimeMillis() - keyPressTime;
                    // A key held longer than 300 ms counts as a long press. With no key held,
                    // holdDuration is Long.MIN_VALUE.
                    if (holdDuration > 300L) {
                        longPressFlag = true;
                    }
                } else {
                    holdDuration = Long.MIN_VALUE;
                }

                flushGraphics();

                frameEnd = System.currentTimeMillis();
                // Sleeping for the rest of 100 ms caps the loop near 10 frames per second. A 30 ms
                // frame sleeps 70 ms; a frame of 100 ms or more does not sleep.
                if (frameEnd - frameStart < 100L) {
                    try {
                        Thread.sleep(100L - (frameEnd - frameStart));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exc) {
            // Any exception ends the loop for good, and frames stop updating.
            exc.printStackTrace();
            TextUtil.wrapText("0" + exc.toString(), graphics.getFont(), Config.screenHeight);
        }
    }

    public static void repaintScreen() {
        // Needs the instance to exist. serviceRepaints waits until the pending repaint has been
        // painted.
        instance.repaint(0, 0, Config.screenWidth, Config.screenHeight);
        instance.serviceRepaints();
    }

    public final void hideNotify() {
        if (currentScreen != null) {
            currentScreen.onHide();
        }
    }

    public final void showNotify() {
        if (currentScreen != null) {
            currentScreen.onShow();
        }
    }

    public final void pointerPressed(int fx, int fy) {
        // Expects a current screen to be set.
        currentScreen.onPointerPressed(fx, fy);
    }

    /**
     * Returns true and records the frame when more than n frames have passed since the last true
     * result. Adding 1024 handles the wrap: with the last at 1020 and now 5, the gap is 9. All
     * callers share one lastTickFrame.
     */
    public static boolean isFrameElapsed(int n) {
        if ((frameCounter - lastTickFrame + 1024) % 1024 > n) {
            lastTickFrame = frameCounter;
            return true;
        }
        return false;
    }
}
