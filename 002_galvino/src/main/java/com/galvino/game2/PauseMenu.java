/*
 * Pause menu with three 66×18 rows cut from SplashScreen.pauseMenuImage and stacked 40 px apart at
 * the screen centre, plus an animated marker beside the selected row. Row 0 resumes the game and
 * rewinds its clock, so play time continues from the value saved at construction. Row 1 opens
 * help. Row 2 adds the player's points to the score, saves, and returns to the main menu.
 */
package com.galvino.game2;

import com.galvino.engine.FrameSheet;
import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game.ImageCache;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;

public final class PauseMenu extends Screen implements KeyHandler {
  private FrameSheet menuItems;
  private int menuTop;
  private int menuLeft;
  private int selectedIndex;
  private long startTime;
  public static boolean restartRequested = false;

  PauseMenu() {
    String[] labels = {"返回游戏", "帮助", "主菜单"};
    PauseMenu self = this;
    menuItems = new FrameSheet();
    self.menuItems.setImage(SplashScreen.pauseMenuImage);
    self.menuItems.setFrame(0, 0, 0, 66, 18);
    self.menuItems.setFrame(1, 0, 18, 66, 18);
    self.menuItems.setFrame(2, 0, 36, 66, 18);
    // The three 40-px rows span 120 px, so a 240×320 screen gives menuTop 100 and menuLeft 87.
    self.menuTop = (ScreenMetrics.screenHeight - 120) / 2;
    self.menuLeft = (ScreenMetrics.screenWidth - 66) / 2;
    self.startTime = GameScreen.getInstance().getElapsedSeconds();
  }

  protected final void updateState() {
  }

  protected final void paintContent() {
		PauseMenu self = this;
    GraphicsUtil.setClipRect(graphics, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    self.menuItems.drawFrame(graphics, 0, self.menuLeft, self.menuTop);
    self.menuItems.drawFrame(graphics, 1, self.menuLeft, self.menuTop + 40);
    self.menuItems.drawFrame(graphics, 2, self.menuLeft, self.menuTop + 80);
    int x = self.menuLeft - 20;
    // Bottom-aligns the marker within the selected row's 40-px band, 20 px left of the items.
    int y = self.menuTop + self.selectedIndex * 40 + (40 - SplashScreen.focusTipSprite.getHeight());
    SplashScreen.focusTipSprite.paint(graphics, x, y);
    SplashScreen.focusTipSprite.nextFrame();
    GraphicsUtil.restoreClip(graphics);
  }

  protected final void paintBackground() {
    graphics.drawImage(ImageCache.getBackImage(), ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 40);
  }

  protected final void onKeyPress(int keyCode) {
    switch (keyCode) {
      case -7:
        startGame();
        break;
      case -6:
      case -5: {
				PauseMenu self = this;
        if (selectedIndex == 0) {
          self.startGame();
          break;
        }
        if (self.selectedIndex == 1) {
          restartRequested = false;
					HelpScreen helpScreen;
          (helpScreen = new HelpScreen()).setNextScreen(self);
					HelpScreen helpScreen2 = helpScreen;
          MainCanvas.setCurrentScreen(helpScreen);
          break;
        }
        if (self.selectedIndex == 2) {
          GameScreen.getInstance().score += GameScreen.getInstance().level.getPlayer().points;
          GameScreen.getInstance().saveGame();
          restartRequested = false;
          GameScreen.paused = false;
          MainMenu.frameCount = 0;
          // Makes the main menu ignore keys until it has repainted.
          MainMenu.getInstance().active = false;
					MainMenu mainMenu;
          MainCanvas.setCurrentScreen(mainMenu = MainMenu.getInstance());
        }
        break;
      }
      default:
    }
    // This switch runs after the code switch for every key. Adding 3 before % 3 keeps the index
    // non-negative, so UP from 0 gives 2 and DOWN from 2 gives 0.
    switch (Screen.toGameAction(keyCode)) {
      case 1:
        selectedIndex--;
        selectedIndex += 3;
        selectedIndex %= 3;
        return;
      case 6:
        selectedIndex++;
        selectedIndex += 3;
        selectedIndex %= 3;
        break;
      default:
    }
  }

  private void startGame() {
    restartRequested = true;
    GameScreen.paused = false;
    MainCanvas.setCurrentScreen(GameScreen.getInstance());
    // Back-dates the frame start by the saved seconds, so a startTime of 42 makes frameStartMs
    // equal now minus 42000 ms.
    GameScreen.frameStartMs = Sprite.currentTimeMillis() - startTime * 1000L;
    GameScreen.getInstance().elapsedMs = 0L;
    try {
      // Blocks the caller for 200 ms after the switch.
      Thread.sleep(200L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public final void onPointer(int x, int y) {
    if (x > ScreenMetrics.screenWidth - 25 && y > ScreenMetrics.screenHeight - 20) {
      onKeyPress(-7);
    } else if (x < menuLeft + 66 && x > menuLeft && y < menuTop + 18 && y > menuTop) {
      selectedIndex = 0;
      onKeyPress(-5);
    } else if (x < menuLeft + 66 && x > menuLeft && y < menuTop + 40 + 18 && y > menuTop + 40) {
      selectedIndex = 1;
      onKeyPress(-5);
    } else if (x < menuLeft + 66 && x > menuLeft && y < menuTop + 80 + 18 && y > menuTop + 80) {
      selectedIndex = 2;
      onKeyPress(-5);
    }
  }
}
