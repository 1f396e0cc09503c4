/*
 * Shows text read from "/moregame.txt", wrapped and centered, with two labels in the bottom
 * corners. Key -6 asks the platform to open a fixed web address, at most once per instance, then
 * calls `notifyDestroyed`. Key -7, or a tap in the bottom-right corner, returns to `MainMenu`.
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

public final class MoreGameScreen extends GameScreen {
    private Vector lines;
    private int textHeight;
    private int textTop;
    private static MoreGameScreen instance;
    private boolean linkOpened = false;

    MoreGameScreen() {
        graphics.setFont(Config.font);
        this.lines = TextUtil.readWrappedText("/moregame.txt", graphics.getFont(), Config.screenWidth);
        this.textHeight = graphics.getFont().getHeight() * this.lines.size();
        // Centers a block of font height times line count. For example, 5 lines of a 16-pixel font
        // on a 320-pixel screen give `textTop` 120; rows are then drawn 20 pixels apart from
        // there.
        this.textTop = (Config.screenHeight - this.textHeight) / 2;
        instance = this;
    }

    public static MoreGameScreen getInstance() {
        return instance;
    }

    public final void onHide() {
        ContinueScreen.pendingTarget = 5;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }

    protected final void updateLogic() {
    }

    protected final void paintScreen() {
        graphics.setColor(16777215);
        for (int i = 0; i < this.lines.size(); i++) {
            graphics.drawString((String) this.lines.elementAt(i),
                    (Config.screenWidth - graphics.getFont().stringWidth((String) this.lines.elementAt(i))) / 2,
                    this.textTop + 20 * i, 0);
        }

        // The first label sits at bottom-left; the second is right-aligned by subtracting its own
        // width.
        graphics.drawString("\u662f", 0, Config.screenHeight - Config.font.getHeight(), Graphics.LEFT | Graphics.TOP);
        graphics.drawString("\u5426", Config.screenWidth - Config.font.stringWidth("\u5426"),
                Config.screenHeight - Config.font.getHeight(), Graphics.LEFT | Graphics.TOP);
    }

    protected final void paintOverlay() {
    }

    protected final void handleKey(int keyCode) {
        if (keyCode == -6) {
            try {
                // The request throws before `linkOpened` is set, so on
                // `ConnectionNotFoundException` the flag stays false. `notifyDestroyed` runs in
                // either case.
                if (!this.linkOpened) {
                    ShowSword.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                }

                this.linkOpened = true;
            } catch (ConnectionNotFoundException connectionNotFoundException) {
                connectionNotFoundException.printStackTrace();
            }

            ShowSword.instance.notifyDestroyed();
        } else if (keyCode == -7) {
            MainCanvas.setCurrentScreen(MainMenu.getInstance());
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (x > Config.screenWidth - 25 && y > Config.screenHeight - 20) {
            handleKey(-7);
        }
    }
}
