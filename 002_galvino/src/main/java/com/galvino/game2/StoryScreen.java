/*
 * Scrolls story text upward through a window over the middle half of the screen. Once scrolling
 * has begun, any key or tap starts level returnIndex in GameScreen and switches to it. The text is
 * wrapped to two thirds of the width and drawn from x = width/6, which centres it, with a fixed
 * hint line drawn near the bottom.
 */
package com.galvino.game2;

import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;

import java.util.Vector;

public final class StoryScreen extends Screen implements KeyHandler {
  private Vector lines2;
  private int scrollY;
  private int scrollLimit;
  private int lineHeight;
  private boolean scrollDone;
  private int returnIndex;
  private int wrapWidth = (ScreenMetrics.screenWidth << 1) / 3;

  StoryScreen(String text, int returnIndex) {
    this.returnIndex = returnIndex;
    scrollY = ScreenMetrics.screenHeight / 4 * 3;
    graphics.setFont(ScreenMetrics.smallFont);
    graphics.setColor(16777215);
    lineHeight = 20;
    lines2 = GraphicsUtil.readWrappedText(text, graphics.getFont(), wrapWidth);
    // Long text stops when its last line's bottom reaches three quarters of the height: 20 lines
    // on a 320-px screen give 240 - 400 = -160. Shorter text stops centred and 20 px higher.
    if (lines2.size() * lineHeight > ScreenMetrics.screenHeight) {
      scrollLimit = ScreenMetrics.screenHeight / 4 * 3 - lines2.size() * lineHeight;
    } else {
      scrollLimit = (ScreenMetrics.screenHeight - lines2.size() * lineHeight) / 2 - 20;
    }
    MainCanvas.frameCounter = 0;
  }

  protected final void paintBackground() {
    paintContent();
  }

  protected final void paintContent() {
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    graphics.setColor(16777215);
    graphics.setClip(0, ScreenMetrics.screenHeight >> 2, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight >> 1);
    for (int i = 0; i < lines2.size(); i++) {
      graphics.drawString((String) lines2.elementAt(i), ScreenMetrics.screenWidth / 6, scrollY + lineHeight * i, 0);
    }
    graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    graphics.drawString("\u6309OK\u952e\u8df3\u8fc7", ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight - 20, 17);
  }

  protected final void updateState() {
    paintContent();
  }

  public final void updateTick() {
    // Moves 2 px per tick, and MainCanvas skips ticks while the canvas is hidden. scrollDone turns
    // true on the first move below the starting row.
    if (scrollY > scrollLimit) {
      scrollY -= 2;
    }
    if (scrollY < ScreenMetrics.screenHeight / 4 * 3) {
      scrollDone = true;
    }
  }

  protected final void onKeyPress(int keyCode) {
    if (scrollDone) {
      System.gc();
      GameScreen.getInstance().startLevel(returnIndex);
      // Resetting frameCounter here, as in the constructor, restarts MainCanvas's interval timing.
      MainCanvas.frameCounter = 0;
			GameScreen gameScreen;
			MainCanvas.setCurrentScreen(gameScreen = GameScreen.getInstance());
    }
  }

  public final void onPointer(int x, int y) {
    if (scrollDone) {
      onKeyPress(-5);
    }
  }
}
