package com.galvino.game2;

import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.game.ImageCache;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;

import java.util.Vector;

public final class AboutScreen extends Screen {
  private Vector lines;
  private int textHeight;
  private int textTop;

  AboutScreen() {
    graphics.setFont(ScreenMetrics.smallFont);
    lines = GraphicsUtil.readWrappedText("/K700/about.txt", graphics.getFont(), ScreenMetrics.screenWidth);
    textHeight = 20 * lines.size();
    // For example, 10 lines on a 320-px screen give textHeight 200 and textTop 60.
    textTop = (ScreenMetrics.screenHeight - textHeight) / 2;
  }

  protected final void updateState() {
  }

  protected final void paintContent() {
    graphics.setColor(16777215);
    for (int i = 0; i < lines.size(); i++) {
      graphics.drawString((String) lines.elementAt(i),
          (ScreenMetrics.screenWidth - graphics.getFont().stringWidth((String) lines.elementAt(i))) / 2,
          textTop + 20 * i, 0);
    }
  }

  protected final void paintBackground() {
    // Anchor 40 is BOTTOM|RIGHT, so the image's bottom-right corner meets the screen's; it is
    // drawn after the text.
    graphics.drawImage(ImageCache.getBackImage(), ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 40);
  }

  protected final void onKeyPress(int keyCode) {
    if (keyCode == -7) {
			MainMenu mainMenu;
			MainCanvas.setCurrentScreen(mainMenu = MainMenu.getInstance());
    }
  }

  public final void onPointer(int x, int y) {
    if (x > ScreenMetrics.screenWidth - 25 && y > ScreenMetrics.screenHeight - 20) {
      onKeyPress(-7);
    }
  }
}
