/*
 * Base class for the game's screens. MainCanvas calls update once per frame; update eases any
 * slide offset back to zero, clears to black unless sliding, and then calls paintContent,
 * updateState and paintBackground in that order. The first screen constructed starts the shared
 * canvas and its loop thread.
 */
package com.galvino.game;

import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game2.SplashScreen;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public int slideX = 0;
	private int spare0 = 0;
	private int spare1 = 0;
	public boolean sliding = false;
	private int[] frameTicks = new int[10];
  private static MainCanvas canvas;
  protected static Graphics graphics;
  private Screen nextScreen;
  public int slideY;

  /**
   * Only the first construction sets up the canvas and caches its Graphics; later screens reuse
   * the static fields.
   */
  protected Screen() {
    if (canvas != null) {
      return;
    }

    canvas = MainCanvas.getInstance();
    MainCanvas.setClipSize(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    new Thread(canvas).start();

    graphics = canvas.getGraphics();
    graphics.setFont(ScreenMetrics.smallFont);
  }

  final void update() {
    graphics.setFont(ScreenMetrics.smallFont);
    Screen current = this;
		// Each frame moves slideX 50 px toward 0 and snaps it to 0 once it is within 50, so 120
		// becomes 70, then 20, then 0.
		if (slideX < 0) {
			current.slideX += 50;
		} else if (current.slideX > 0) {
			current.slideX -= 50;
		}
		if (Math.abs(current.slideX) <= 50) {
      current.slideX = 0;
      current.sliding = current.slideY != 0;
    }
    if (slideY < 0) {
      current.slideY += 50;
    } else if (current.slideY > 0) {
      current.slideY -= 50;
    }
		if (Math.abs(current.slideY) <= 50) {
      current.slideY = 0;
      current.sliding = current.slideX != 0;
    }

		Screen self = this;
    // paintBackground runs last, so anything it draws lands on top of the content.
    if (!sliding) {
      MainCanvas.fillBackground(0);
    }
    paintContent();
    updateState();
    paintBackground();
  }

  protected abstract void updateState();

  protected abstract void paintContent();

  protected abstract void paintBackground();

  protected final void fillScreen(int color) {
    if (!sliding) {
      MainCanvas.fillBackground(color);
    }
  }

  protected void onKeyPress(int keyCode) {
  }

  protected void onKeyRelease(int keyCode) {
  }

  /**
   * Maps a key code to a Canvas game action such as UP (1) or DOWN (6); codes the canvas rejects
   * give Integer.MIN_VALUE.
   */
  protected static int toGameAction(int keyCode) {
    try {
      return canvas.getGameAction(keyCode);
    } catch (Exception e) {
      e.printStackTrace();
      return Integer.MIN_VALUE;
    }
  }

  public void updateTick() {
  }

  public final boolean drawAnimation(Sprite sprite, int x, int y, int extra) {
    if (sprite == null) {
      return false;
    }
    // frameTicks[0] is one counter per screen. With a delay of 3 the frame advances on every third
    // call, and a delay of 0 advances it on every call. The method returns true while the sprite
    // shows its last frame.
    frameTicks[0]++;
    if (sprite != null) {
      sprite.paint(graphics, x, y);
      if (sprite.getFrameDelay() == 0 || sprite.getFrameDelay() == frameTicks[0]) {
        frameTicks[0] = 0;
        if (SplashScreen.preludeIndex == 1) {
          sprite.nextFrameAlt();
        } else {
          sprite.nextFrame();
        }
      }
      if (sprite.getFrame() == sprite.getFrameCount() - 1) {
        return true;
      }
    }
    return false;
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public void onPointer(int x, int y) {
  }

  public final void setNextScreen(Screen screen) {
    nextScreen = screen;
  }

  public final void switchToNext() {
    if (nextScreen != null) {
      Screen next;
      MainCanvas.setCurrentScreen(next = nextScreen);
    }
  }
}
