/*
 * Exit prompt with three states. In `state` 0, text from "/quitalert.txt" is shown with two corner
 * labels: key -6 loads the logo, the soft-key image and the promo lines, then moves to state 2,
 * while key -7 returns to `MainMenu`. State 2 repaints the prompt for two frames, then becomes
 * state 1, the promo page. In state 1, key -6 opens a fixed web address and calls
 * `notifyDestroyed`, and key -7 calls `notifyDestroyed`. `linkOpened` is set on the press that
 * leaves state 2 and cleared on key release, so opening the link needs a fresh press.
 */
package com.galvino.game.stage;

import com.galvino.ShowSword;
import com.galvino.screen.GameScreen;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuitAlertScreen extends GameScreen {
    private Vector lines;
    private int textHeight;
    private int textTop;
    /**
     * Starts at 0 (prompt); 2 is the short transition and 1 is the promo page.
     */
    private int state;
    private static QuitAlertScreen instance;
    /**
     * Counts paints in state 2 and is never reset. The first paint makes it 1, and the second
     * makes it 2, which is greater than 1, so the state switches to 1.
     */
    private int delayFrames;
    private boolean linkOpened = false;
    /**
     * Static images loaded on each -6 press in state 0. If loading fails, they stay unset and
     * state 1's drawing throws into its catch block.
     */
    private static Image logoImage;
    private static Image okImage;
    private static String[] promoLines;

    QuitAlertScreen() {
        graphics.setFont(Config.font);
        this.lines = TextUtil.readWrappedText("/quitalert.txt", graphics.getFont(), Config.screenWidth);
        this.textHeight = graphics.getFont().getHeight() * this.lines.size();
        this.textTop = (Config.screenHeight - this.textHeight) / 2;
        instance = this;
    }

    public static QuitAlertScreen getInstance() {
        return instance;
    }

    public final void onHide() {
        ContinueScreen.pendingTarget = 6;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }

    protected final void updateLogic() {
    }

    protected final void paintScreen() {
        switch (this.state) {
            case 0:
                graphics.setColor(16777215);

                for (int i = 0; i < this.lines.size(); ++i) {
                    graphics.drawString((String) this.lines.elementAt(i),
                            (Config.screenWidth - graphics.getFont().stringWidth((String) this.lines.elementAt(i))) / 2,
                            this.textTop + 20 * i, 0);
                }

                graphics.drawString("\u662f", 0, Config.screenHeight - Config.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u5426", Config.screenWidth - Config.font.stringWidth("\u5426"),
                        Config.screenHeight - Config.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                break;

            case 1: {
                Graphics g = graphics;

                try {
                    g.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    // 左右软键图标分别裁剪自同一张图片
                    g.setClip(5, Config.screenHeight - 17, 13, 10);
                    g.drawImage(okImage, 5, Config.screenHeight - 17, Graphics.LEFT | Graphics.TOP);
                    g.setClip(Config.screenWidth - 21, Config.screenHeight - 17, 16, 10);
                    g.drawImage(okImage, Config.screenWidth - 34, Config.screenHeight - 17, Graphics.LEFT | Graphics.TOP);
                    // Restores the full-screen clip before drawing text.
                    g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                    g.setColor(16777215);

                    for (int i = 0; i < promoLines.length; ++i) {
                        // Shift binds looser than minus, so this is (width - textWidth) >> 1. For
                        // example, on a 240-pixel screen a 96-pixel line starts at x 72. The
                        // three-line block is centered: with height 320 and a 16-pixel font, the
                        // lines land at y 136, 152 and 168.
                        g.drawString(promoLines[i], Config.screenWidth - Config.font.stringWidth(promoLines[i]) >> 1,
                                (Config.screenHeight - Config.font.getHeight() * 3 >> 1)
                                        + Config.font.getHeight() * i, Graphics.LEFT | Graphics.TOP);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }

            case 2:
                ++this.delayFrames;
                if (this.delayFrames > 1) {
                    this.state = 1;
                }

                graphics.setColor(16777215);

                for (int i = 0; i < this.lines.size(); ++i) {
                    graphics.drawString((String) this.lines.elementAt(i),
                            (Config.screenWidth - graphics.getFont().stringWidth((String) this.lines.elementAt(i))) / 2,
                            this.textTop + 20 * i, 0);
                }

                graphics.drawString("\u662f", 0, Config.screenHeight - Config.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u5426", Config.screenWidth - Config.font.stringWidth("\u5426"),
                        Config.screenHeight - Config.font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

    }

    protected final void paintOverlay() {
    }

    protected final void handleKey(int keyCode) {
        switch (this.state) {
            case 0:
                if (keyCode == -6) {
                    try {
                        logoImage = Image.createImage("/G_LOGO/last.png");
                        okImage = Image.createImage("/G_LOGO/ok.png");
                        promoLines = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.portal.example"};
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // The state advances even if image loading threw, because the exception is
                    // caught above.
                    this.state = 2;
                } else if (keyCode == -7) {
                    MainCanvas.setCurrentScreen(MainMenu.getInstance());
                    return;
                }
                break;

            case 1:
                if (keyCode == -6) {
                    try {
                        // Both calls run only when `linkOpened` is false. If `platformRequest`
                        // throws, `notifyDestroyed` is skipped and the flag stays unset.
                        if (!this.linkOpened) {
                            ShowSword.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                            ShowSword.instance.notifyDestroyed();
                        }

                        this.linkOpened = true;
                    } catch (ConnectionNotFoundException connectionNotFoundException) {
                        connectionNotFoundException.printStackTrace();
                    }
                } else if (keyCode == -7) {
                    ShowSword.instance.notifyDestroyed();
                    return;
                }
                break;

            // Any key in state 2 skips the remaining delay and sets `linkOpened`. That same press
            // therefore cannot open the link; it must be released and pressed again.
            case 2:
                this.state = 1;
                this.linkOpened = true;
        }

    }

    /**
     * Clearing the flag on release in states 1 and 2 re-arms key -6 for the next press.
     */
    protected final void handleKeyReleased(int keyCode) {
        switch (this.state) {
            case 1:
                this.linkOpened = false;
                break;

            case 2:
                this.linkOpened = false;
        }

    }

    public final void onPointerPressed(int x, int y) {
        // A tap in the bottom-right corner sends key -7. In state 0 this returns to the menu, in
        // state 1 it calls `notifyDestroyed`, and in state 2 it jumps to state 1.
        if (x > Config.screenWidth - 25 && y > Config.screenHeight - 20) {
            this.handleKey(-7);
        }
    }
}
