/*
 * Runs the five-entry start menu as a lazily created singleton. paintContent draws every label
 * white in 20-px rows around mid-screen, then redraws the selected one red. Choices are acted on
 * when a key is released: up and down move the shared static selection with wraparound. The
 * confirm keys and taps open a new CharacterSelectScreen, a HelpScreen that returns here or an
 * AboutScreen, or end the MIDlet. Input is ignored until paintContent has run three times.
 */
package com.galvino.game.screen;

import com.galvino.ShowSword;
import com.galvino.render.Screen;
import com.galvino.render.Sprite;
import com.galvino.screen.GameScreen;
import com.galvino.screen.GameView;

import javax.microedition.lcdui.Graphics;

public final class Difficulty extends GameScreen implements KeyHandler {

    /**
     * Must equal the length of itemLabels, since the wraparound arithmetic in onKeyReleased relies
     * on it.
     */
    private int itemCount = 5;
    private static int ITEM_NEW_GAME = 0;
    public static int ITEM_CONTINUE = 1;
    private static int ITEM_ABOUT = 2;
    private static int ITEM_HELP = 3;
    private static int ITEM_EXIT = 4;
    private static Difficulty instance;
    private Sprite loadedAnimation;
    /**
     * Static, so the highlighted entry survives leaving the menu and coming back.
     */
    public static int selectedItem = 0;
    // centre x and bottom y of each label's 20-px row, as paintContent draws them
    private int[][] itemPositions = {
        {115, 122},
        {115, 142},
        {115, 162},
        {115, 182},
        {116, 202},
        {118, 222}
    };

    /**
     * Once true it stays true, because nothing clears it and the single menu instance is reused.
     */
    public boolean ready;
    public static int menuFrames;

    private String[] itemLabels = {
        "\u5F00\u59CB\u6E38\u620F",
        "\u7EE7\u7EED\u6E38\u620F",
        "\u5173\u4E8E",
        "\u5E2E\u52A9",
        "\u9000\u51FA"
    };

    public static Difficulty getInstance() {
        if (instance == null) {
            instance = new Difficulty();
        }
        return instance;
    }

    private Difficulty() {
        clearScreen(0);
    }

    protected final void update() {
    }

    protected final void paintContent() {
        // Wraps before reaching Integer.MAX_VALUE, so the increment never overflows into negative
        // counts.
        if (++menuFrames >= 2147483646) {
            menuFrames = 0;
        }
        // accept input only after a couple of frames have been drawn
        if (menuFrames > 2) {
            ready = true;
        }
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < itemLabels.length; i++) {
            // Rows start 58 px above the vertical centre. On a 320-px screen, row i has its top at
            // 102 + 20*i.
            graphics.drawString(itemLabels[i], Screen.screenWidth >> 1, Screen.screenHeight / 2 - 60 + 2 + i * 20, (Graphics.TOP | Graphics.HCENTER));
        }
        graphics.setColor(0xFF0000);
        graphics.drawString(itemLabels[selectedItem], Screen.screenWidth >> 1, Screen.screenHeight / 2 - 60 + 2 + selectedItem * 20, (Graphics.TOP | Graphics.HCENTER));
    }

    protected final void paintOverlay() {
    }

    protected final void onKeyPressed(int keyCode) {
    }

    protected final void onKeyReleased(int keyCode) {
        if (!ready) {
            return;
        }
        // Key code -21 activates the entry here. It then still reaches the switch below, which has
        // no case for it.
        if (keyCode == -21) {
            if (selectedItem == 0) {
                // A new game resets the shared Game first. Continue keeps the Game state and only
                // sets CharacterSelectScreen.levelMode.
                Game.getInstance().reset();
                CharacterSelectScreen screen = new CharacterSelectScreen();
                GameView.setScreen(screen);
                releaseResources();
            } else if (selectedItem == ITEM_CONTINUE) {
                CharacterSelectScreen screen = new CharacterSelectScreen();
                CharacterSelectScreen.levelMode = true;
                GameView.setScreen(screen);
                releaseResources();
            } else if (selectedItem == ITEM_HELP) {
                HelpScreen helpScreen = new HelpScreen();
                // The help screen's back key returns to this same menu instance through
                // goNextScreen.
                helpScreen.setNextScreen(this);
                GameView.setScreen(helpScreen);
            } else if (selectedItem == ITEM_ABOUT) {
                GameView.setScreen(new AboutScreen());
            } else if (selectedItem == ITEM_EXIT) {
                ShowSword.instance.notifyDestroyed();
            }
        }
        switch (keyCode) {
            case -1:
            case 50:
                // Adding itemCount - 1 instead of subtracting 1 keeps the result non-negative:
                // from 0 it gives 4, the last entry, and 4 + 1 below wraps back to 0.
                selectedItem = (selectedItem + (itemCount - 1)) % itemCount;
                return;
            case -5:
            case 53:
                if (selectedItem == 0) {
                    Game.getInstance().reset();
                    CharacterSelectScreen screen = new CharacterSelectScreen();
                    GameView.setScreen(screen);
                    releaseResources();
                } else if (selectedItem == ITEM_CONTINUE) {
                    CharacterSelectScreen screen = new CharacterSelectScreen();
                    CharacterSelectScreen.levelMode = true;
                    GameView.setScreen(screen);
                    releaseResources();
                } else if (selectedItem == ITEM_HELP) {
                    HelpScreen helpScreen = new HelpScreen();
                    helpScreen.setNextScreen(this);
                    GameView.setScreen(helpScreen);
                } else if (selectedItem == ITEM_ABOUT) {
                    GameView.setScreen(new AboutScreen());
                } else if (selectedItem == ITEM_EXIT) {
                    ShowSword.instance.notifyDestroyed();
                }
                break;
            case -2:
            case 56:
                selectedItem = (selectedItem + 1) % itemCount;
                break;
        }
    }

    /**
     * Drops the menu's animation reference and requests garbage collection twice with a yield
     * between. It is called right after switching to the character select screen.
     */
    private void releaseResources() {
        loadedAnimation = null;
        System.gc();
        Thread.yield();
        System.gc();
    }

    public final void onPointerPressed(int x, int y) {
        for (int item = 0; item < itemLabels.length; item++) {
            // Each hit box is 110 px wide, centred on the stored x, and covers the 20 px above the
            // stored y. For example, entry 2 at (115, 162) accepts x 61..169 and y 142..161. A hit
            // then goes through the -5 confirm path as a key release, so taps are also ignored
            // until ready.
            if (x > itemPositions[item][0] - 55 && x < itemPositions[item][0] + 55 && y >= itemPositions[item][1] - 20 && y < itemPositions[item][1]) {
                selectedItem = item;
                int key = -5;
                onKeyReleased(key);
            }
        }
    }
}
