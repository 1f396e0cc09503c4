/*
 * Reads help text from "/help.txt", wrapped to the screen width, and draws each line centered at
 * 20-pixel spacing, offset by `scrollY`. Up and down move the text 20 pixels at a time within
 * limits. Key -7, or a tap in the bottom-right corner, goes back to the screen chosen by the
 * static `returnScreen`: 0 for `MainMenu`, 1 for `MainMenuScreen`.
 */
package com.galvino.game.stage;

import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends GameScreen {
    private Vector lines;
    private int scrollY;
    private static HelpScreen instance;
    /**
     * Set by the caller before construction, and `MainMenuScreen` sets it to 1. Any value other
     * than 0 or 1 makes key -7 do nothing here.
     */
    public static int returnScreen;

    public HelpScreen() {
        String[] helpLines = new String[]{
                "软件简介：", "抗日战争时期，", "一支由大队长陈汉升、", "政委夏明远带领的游击", "队，在敌后牵制敌人兵", "力，配合主力部队作",
                "战，破坏敌人的运输", "交通。", "英雄儿女，屡建奇功，", "精彩不容错过！", "---------------",
                "上键:上跳", "左/右键:切换准心", "4/6键:主角移动", "7/9键:主角左/右回避",
                "1/2/3键:", "向左/上/右跳", "0键:近身攻击", "OK键/5键:武器攻击", "*键:投掷手榴弹"};
        // The font is set before reading so that line wrapping measures with the same font used to
        // draw.
        graphics.setFont(Config.font);
        this.lines = TextUtil.readWrappedText("/help.txt", graphics.getFont(), Config.screenWidth);
        this.scrollY = 0;
        instance = this;
    }

    public static HelpScreen getInstance() {
        return instance;
    }

    public final void onHide() {
        ContinueScreen.pendingTarget = 4;
        MainCanvas.setCurrentScreen(new ContinueScreen());
    }

    protected final void updateLogic() {
    }

    protected final void paintScreen() {
        Graphics g = graphics;
        g.setColor(16777215);

        for (int i = 0; i < this.lines.size(); ++i) {
            // Each line is centered with (screenWidth - width) / 2. For example, a 100-pixel line
            // on a 240-pixel screen starts at x 70.
            g.drawString((String) this.lines.elementAt(i),
                    (Config.screenWidth - g.getFont().stringWidth((String) this.lines.elementAt(i))) / 2,
                    this.scrollY + 20 * i, 0);
        }

    }

    protected final void paintOverlay() {
        graphics.drawImage(ImageCache.getBackImage(), Config.screenWidth, Config.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected final void handleKey(int keyCode) {
        switch (GameScreen.getGameAction(keyCode)) {
            case Canvas.UP:
                // Up stops once `scrollY` is back at 0, so the first line cannot move below its
                // starting position.
                if (this.scrollY < 0) {
                    this.scrollY += 20;
                }
                break;

            case Canvas.DOWN:
                // Down is allowed while the text's bottom lies past screenHeight - 20. For
                // example, 16 lines on a 320-pixel screen allow one step, from 0 to -20.
                if (this.scrollY + this.lines.size() * 20 > Config.screenHeight - 20) {
                    this.scrollY -= 20;
                }
        }

        // Checked after the game-action switch, so key -7 is handled whatever game action it maps
        // to.
        if (keyCode == -7) {
            switch (returnScreen) {
                case 0:
                    MainCanvas.setCurrentScreen(MainMenu.getInstance());
                    return;

                case 1:
                    MainCanvas.setCurrentScreen(MainMenuScreen.getInstance());
                    return;
            }
        }

    }

    public final void onPointerPressed(int x, int y) {
        if (x > Config.screenWidth - 25 && y > Config.screenHeight - 20) {
            this.handleKey(-7);
        }
    }
}
