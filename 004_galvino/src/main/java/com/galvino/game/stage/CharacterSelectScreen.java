/*
 * Shows two character names, draws the one at index `selected` in red, and on confirm either
 * resumes a saved game for that slot or starts a new game. When `resumeRequested` is true,
 * confirming calls `GameStage.loadGame(selected)` and then `startStage(savedHero)`; otherwise it
 * opens the current chapter's preface in a `ScrollTextScreen`. A failed load sets `noRecord`,
 * which switches painting to a message page and blocks selection changes until key -7 clears it.
 * Pointer taps are turned into key codes and sent through `handleKey`.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;

import javax.microedition.lcdui.Graphics;

public final class CharacterSelectScreen extends GameScreen implements Marker {
    /**
     * Index into `characterNames`, kept at 0 or 1 by the modulo updates in `handleKey` and
     * `onPointerPressed`. It is static, so it survives new instances and is passed to both
     * `loadGame` and `ScrollTextScreen`.
     */
    public static int selected = 0;
    public static boolean resumeRequested = false;
    private int frameCounter;
    private static CharacterSelectScreen instance;
    private String[] characterNames = new String[]{"\u5468\u5bb6\u6b63", "\u9648\u6c49\u5347"};
    /**
     * Set when `loadGame` fails. While it is true, `paintScreen` covers the list with a message,
     * and the next key -7 only clears it.
     */
    private static boolean noRecord = false;
    /**
     * Hero value passed to `GameStage.startStage` when a saved game is resumed.
     */
    public static int savedHero;

    public CharacterSelectScreen() {
        String[] introTitles = new String[]{"", "陈汉升登场"};
        // Clears `noRecord` so a new screen never opens on the message page, and registers this
        // object as the one returned by `getInstance`.
        noRecord = false;
        this.frameCounter = 0;
        instance = this;
    }

    public static CharacterSelectScreen getInstance() {
        return instance;
    }

    public final void onHide() {
        // Each screen in this package stores its own value here (4 to 8) before switching to a new
        // `ContinueScreen`; this screen uses 8.
        ContinueScreen.pendingTarget = 8;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }

    protected final void updateLogic() {
    }

    protected final void paintScreen() {
        Graphics g = graphics;
        g.setColor(0);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        g.setColor(16777215);

        // Rows start 20 pixels above the vertical center and step 20 pixels down. For example, on
        // a 208-pixel-high screen, row 0 is at y 84 and row 1 at y 104.
        for (int i = 0; i < this.characterNames.length; ++i) {
            g.drawString(this.characterNames[i], Config.screenWidth >> 1, Config.screenHeight / 2 - 20 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }

        // Redraws the selected name in red at the same position, on top of its white copy.
        g.setColor(16711680);
        g.drawString(this.characterNames[selected], Config.screenWidth >> 1,
                Config.screenHeight / 2 - 20 + selected * 20, Graphics.HCENTER | Graphics.TOP);
        // The message page fills the whole screen black again, so it hides the list drawn above.
        if (noRecord) {
            String selectedName = null;
            if (selected == 0) {
                selectedName = "\u5468\u5bb6\u6b63";
            } else if (selected == 1) {
                selectedName = "\u9648\u6c49\u5347";
            }

            g.setColor(0);
            g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            g.setColor(16777215);
            g.drawString(selectedName + "\u65e0\u8bb0\u5f55",
                    Config.screenWidth >> 1, Config.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(ImageCache.getBackImage(), Config.screenWidth, Config.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // Wraps the counter to 0 just below `Integer.MAX_VALUE`, so the increment can never
        // overflow.
        ++this.frameCounter;
        if (this.frameCounter >= 2147483646) {
            this.frameCounter = 0;
        }
    }

    protected final void paintOverlay() {
        graphics.drawImage(ImageCache.getBackImage(), Config.screenWidth, Config.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                // Without a message, key -7 clears `resumeRequested` and leaves for `MainMenu`.
                // With the message shown, it only dismisses the message and stays here.
                if (!noRecord) {
                    resumeRequested = false;
                    MainCanvas.setCurrentScreen(MainMenu.getInstance());
                    break;
                }

                noRecord = false;
                break;

            // 选定/继续游戏
            case -6:
            case -5:
            case 103:
            case 104:
                // Score and timers are reset before either branch, so `loadGame` runs after this
                // reset.
                GameStage.getInstance().score = 0;
                GameStage.getInstance().resetTimers();
                if (resumeRequested) {
                    boolean loaded = GameStage.getInstance().loadGame(selected);
                    // A failed load breaks out before any screen change, leaving this screen up
                    // with the message page.
                    if (!loaded) {
                        noRecord = true;
                        break;
                    }

                    resumeRequested = false;
                    GameStage.getInstance().startStage(savedHero);
                    MainCanvas.frameCounter = 0;
                    MainCanvas.setCurrentScreen(GameStage.getInstance());
                    System.gc();
                } else {
                    // The path is built from the chapter number. For example, chapter 2 gives
                    // "/level/2/preface.txt".
                    MainCanvas.setCurrentScreen(new ScrollTextScreen(
                            "/level/" + GameStage.chapter + "/preface.txt", selected));
                }

                System.gc();
                System.gc();
                break;

            default:
                break;
        }

        // Runs after the confirm switch, so a load that fails in this same call also skips the
        // selection keys below.
        if (noRecord) {
            return;
        }

        switch (keyCode) {
            case -2:
                // Pre-increment, add 2, then take mod 2 toggles the index: 0 becomes (1+2)%2 = 1,
                // and 1 becomes (2+2)%2 = 0.
                selected = (++selected + 2) % 2;
                break;

            case -1:
                selected = (--selected + 2) % 2;
                break;
        }
    }

    public final void onPointerPressed(int x, int y) {
        // A tap in the 25x20 bottom-right corner acts like key -7.
        if (x > Config.screenWidth - 25 && y > Config.screenHeight - 20) {
            this.handleKey(-7);
        } else {
            // The hot band is y 191 to 199. Left of x 86 steps back, right of x 160 steps forward,
            // and x 87 to 159 confirms like key -5. A tap at exactly x 86 or x 160 does nothing.
            if (x < 86 && y > 190 && y < 200) {
                // Starting from 0, the pre-decrement gives -1, -1 % 2 is -1, and `Math.abs` makes
                // it 1. Starting from 1, the result is 0.
                selected = Math.abs(--selected % 2);
                noRecord = false;
            } else if (x > 160 && y > 190 && y < 200) {
                selected = ++selected % 2;
                noRecord = false;
            } else {
                if (x > 86 && x < 160 && y > 190 && y < 200) {
                    this.handleKey(-5);
                }
            }
        }
    }
}
