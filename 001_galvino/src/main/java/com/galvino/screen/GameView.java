/*
 * Hosts the game on one full-screen GameCanvas singleton whose run loop drives the current
 * GameScreen. Each pass resends a held key to screens that are not KeyHandlers, ticks the screen
 * unless the canvas is hidden, paints it, tracks how long a key has been held, flushes, and pads
 * the frame to 100 ms. Platform key presses go straight only to KeyHandler screens, while releases
 * go to any screen. setScreen just swaps the static reference, so a switch takes effect on the
 * next loop pass or event.
 */
package com.galvino.screen;

import com.galvino.game.screen.Difficulty;
import com.galvino.game.screen.Game;
import com.galvino.game.screen.KeyHandler;
import com.galvino.game.screen.MainMenuScreen;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.render.Sprite;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

    private static GameView instance;
    private static Display display;
    private static Graphics graphics;
    private static GameScreen currentScreen;

    public static int frameCounter;

    private static int screenWidth;
    private static int screenHeight;

    private long frameStart;
    private long frameEnd;

    private static boolean keyPressed;
    private static int lastKeyCode;

    public static boolean longPress;
    private static long holdDuration;
    private static long keyPressTime;
    private boolean paused = false;
    private static int frameAccumulator = 0;

    /**
     * Returns the shared canvas, creating it on first use.
     */
    public static GameView getInstance() {
        if (instance == null) {
            instance = new GameView();
        }
        return instance;
    }

    private GameView() {
        super(false);
        // GameCanvas returns a new Graphics on each getGraphics call, so this one is kept and
        // shared. Font, colour and clip set by one screen therefore carry into the next, which is
        // why screens reset them.
        graphics = super.getGraphics();
        this.setFullScreenMode(true);
    }

    public static void show(Display display) {
        GameView.display = display;
        display.setCurrent(getInstance());
    }

    public static void setFillSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public final Graphics getGraphics() {
        if (graphics != null) {
            return graphics;
        }
        return null;
    }

    public final int getWidth() {
        return Screen.screenWidth;
    }

    public final int getHeight() {
        return Screen.screenHeight;
    }

    public static void fillScreen(int color) {
        if (graphics != null) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    public static void setScreen(GameScreen screen) {
        currentScreen = screen;
    }

    protected final void keyPressed(int keyCode) {
        keyPressed = true;
        keyPressTime = Sprite.now();
        lastKeyCode = keyCode;
        if (currentScreen instanceof KeyHandler) {
            currentScreen.onKeyPressed(keyCode);
        }
        // While Game is current, key code -21 is forwarded even if Game is not a KeyHandler, and
        // MainMenuScreen.transitioning is cleared.
        if (currentScreen instanceof Game && keyCode == -21) {
            currentScreen.onKeyPressed(keyCode);
            MainMenuScreen.transitioning = false;
        }
    }

    protected final void keyRepeated(int keyCode) {
        longPress = true;
        if (currentScreen instanceof Difficulty) {
            currentScreen.onKeyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        keyPressed = false;
        longPress = false;
        if (currentScreen != null) {
            currentScreen.onKeyReleased(keyCode);
        }
    }

    public final void run() {
        try {
            while (true) {
                if (++frameCounter >= 1024) {
                    frameCounter = 0;
                }
                frameStart = Sprite.now();
                // Per-frame resending serves screens that handle keys without being KeyHandlers.
                // The '0' key is not resent once it counts as a long press.
                if (keyPressed && lastKeyCode != Integer.MIN_VALUE && currentScreen != null
                        && !(currentScreen instanceof KeyHandler) && !(longPress && lastKeyCode == '0')) {
                    currentScreen.onKeyPressed(lastKeyCode);
                }
                if (currentScreen != null && !paused) {
                    currentScreen.tick();
                }
                if (currentScreen != null) {
                    currentScreen.updateAndPaint();
                }
                if (keyPressed) {
                    long keyHoldMs = Sprite.now() - keyPressTime;
                    holdDuration = keyHoldMs;
                    // A key held past 300 ms becomes a long press. holdDuration is Long.MIN_VALUE
                    // while no key is down.
                    if (keyHoldMs > 300L) {
                        longPress = true;
                    }
                } else {
                    holdDuration = Long.MIN_VALUE;
                }
                flushGraphics();
                frameEnd = Sprite.now();

                // keep each frame at least 100 ms long
                if (frameEnd - frameStart < 100L) {
                    try {
                        // For example, a frame that took 35 ms sleeps 65 ms; a frame over 100 ms
                        // is followed at once by the next.
                        Thread.sleep(100L - (frameEnd - frameStart));
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any exception ends the loop for good, after its text is drawn via
            // ImageUtil.drawMessage.
            ImageUtil.drawMessage("" + 0 + e1.toString(), graphics.getFont(), Screen.screenHeight);
        }
    }

    public static void refresh() {
        instance.repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
        instance.serviceRepaints();
    }

    public final void hideNotify() {
        if (currentScreen != null) {
            currentScreen.onHide();
        }
        // Pausing only stops tick; updateAndPaint keeps running while the canvas is hidden.
        paused = true;
    }

    public final void showNotify() {
        if (currentScreen != null) {
            currentScreen.onShow();
        }
        paused = false;
    }

    public final void pointerPressed(int x, int y) {
        currentScreen.onPointerPressed(x, y);
    }

    private static int lastTickFrame = 0;

    public static boolean tickElapsed(int i) {
        boolean rs = false;
        // Adding 1024 before the modulo keeps the gap correct when frameCounter wraps: last 1020
        // and now 5 give 9. A single lastTickFrame is shared by every caller.
        int diff = (frameCounter - lastTickFrame + 1024) % 1024;
        if (diff > i) {
            rs = true;
            lastTickFrame = frameCounter;
        } else {
            rs = false;
        }
        return rs;
    }
}
