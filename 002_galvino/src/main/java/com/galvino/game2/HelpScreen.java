package com.galvino.game2;

import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.game.Screen;

import java.util.Vector;

public final class HelpScreen extends Screen {
  private Vector lines;
  /**
   * Starts at 0 and only moves to negative values, shifting the text upward.
   */
  private int scrollY;

  public HelpScreen() {
    String[] helpText = new String[]{"软件简介：", "1941年抗日战争进", "入战略僵持阶段，其", "中李云龙所带领的129",
        "师独立团是活跃在华北", "平原敌后抗日根据地上", "最抢眼的一支革命队伍", "，英雄儿女，逢敌必亮",
        "剑，精彩不容错过！", "---------------", "上键:上跳", "左/右键:切换准心", "4/6键:主角移动",
        "7/9键:主角左/右回避", "1/2/3键:", "向左/上/右跳", "0键:近身攻击",
        "OK键/5键:武器攻击", "*键:投掷手榴弹"};
    graphics.setFont(ScreenMetrics.smallFont);
    lines = GraphicsUtil.readWrappedText("/K700/help.txt", graphics.getFont(), ScreenMetrics.screenWidth);
    graphics.getFont().getHeight();
    lines.size();
    scrollY = 0;
  }

  protected final void updateState() {
  }

  protected final void paintContent() {
		HelpScreen self = this;
    graphics.setColor(16777215);
    for (int i = 0; i < self.lines.size(); i++) {
      graphics.drawString((String) self.lines.elementAt(i),
          (ScreenMetrics.screenWidth - graphics.getFont().stringWidth((String) self.lines.elementAt(i))) / 2,
          self.scrollY + 20 * i, 0);
    }
  }

  protected final void paintBackground() {
  }

  protected final void onKeyPress(int keyCode) {
    switch (Screen.toGameAction(keyCode)) {
      case 1:
        // UP scrolls back toward the top and stops at 0.
        if (scrollY < 0) {
          scrollY += 20;
        }
        break;
      case 6:
        // DOWN stops once the last line's bottom is within screenHeight - 20. For example, 20
        // lines on a 320-px screen stop at scrollY -100, where -100 + 400 = 300.
        if (scrollY + lines.size() * 20 > ScreenMetrics.screenHeight - 20) {
          scrollY -= 20;
        }
        break;
      default:
    }
    if (keyCode == -7) {
      switchToNext();
    }
  }

  public final void onPointer(int x, int y) {
    if (x > ScreenMetrics.screenWidth - 25 && y > ScreenMetrics.screenHeight - 20) {
      onKeyPress(-7);
    }
  }
}
