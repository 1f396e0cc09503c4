/*
 * Displays the wrapped lines of the help.txt resource centred horizontally, with a back image in
 * the bottom-right corner. The up and down game actions scroll the text in 20-px steps. Back, via
 * key code -22 or a tap on the image, goes to whatever screen was passed to setNextScreen. Since
 * this screen is not a KeyHandler, GameView's run loop resends a held key every frame, so holding
 * down keeps scrolling.
 */
package com.galvino.game.screen;

import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.screen.GameScreen;
import com.galvino.screen.ImageCache;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import java.util.Vector;

public final class HelpScreen extends GameScreen {

    private Vector lines;
    private int textHeight;
    private int textY;

    public HelpScreen() {
        String[] helpLines = {
            "软件简介：",
            "1941年抗日战争进",
            "入战略僵持阶段，其",
            "中李云龙所带领的129",
            "师独立团是活跃在华北",
            "平原敌后抗日根据地上",
            "最抢眼的一支革命队伍",
            "，英雄儿女，逢敌必亮",
            "剑，精彩不容错过！",
            "---------------",
            "上键:上跳",
            "左/右键:切换准心",
            "4/6键:主角移动",
            "7/9键:主角左/右回避",
            "1/2/3键:",
            "向左/上/右跳",
            "0键:近身攻击",
            "OK键/5键:武器攻击",
            "*键:投掷手榴弹"
        };
        graphics.setFont(Screen.smallFont);
        lines = ImageUtil.loadLines("/E2/help.txt", graphics.getFont(), Screen.screenWidth);
        textHeight = lines.size() * graphics.getFont().getHeight();
        // The height is measured with the font height, but rows are drawn 20 px apart. The block
        // starts 20 px below the centred position.
        textY = (Screen.screenHeight - textHeight) / 2 + 20;
    }

    protected final void update() {
    }

    protected final void paintContent() {
        int i = 0;

        graphics.setColor(0xFFFFFF);
        for (; i < this.lines.size(); i++) {
            graphics.drawString((String) this.lines.elementAt(i),
                    (Screen.screenWidth - graphics.getFont().stringWidth((String) this.lines.elementAt(i))) / 2,
                    this.textY + i * 20, 0);
        }
    }

    protected final void paintOverlay() {
        graphics.drawImage(ImageCache.getBackImage(), Screen.screenWidth, Screen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void onKeyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                // Scroll up only while the first row is above the top edge.
                if (textY < 0) {
                    textY += 20;
                }
                break;

            case Canvas.DOWN:
                // Scroll down only while the last row's bottom lies below the 20-px strip where
                // the back image sits. For example, 20 lines with textY 0 on a 320-px screen give
                // 400 > 300, so textY becomes -20.
                if (textY + lines.size() * 20 > Screen.screenHeight - 20) {
                    textY -= 20;
                }
                break;
        }

        if (keyCode == -22) {
            goNextScreen();
        }
    }

    public final void onPointerPressed(int i, int y) {
        boolean backClicked = i > Screen.screenWidth - 25 && y > Screen.screenHeight - 20;
        if (backClicked) {
            onKeyPressed(-22);
        }
    }
}
