/*
 * Singleton main menu that lists five labels in white down the screen centre and redraws the
 * selected one in red. Up and down keys move the selection with wrap-around. Confirm keys or a tap
 * open the chosen item: a new or continued game through MenuScreen, help, about, or MIDlet exit.
 */
package com.galvino.game2;

import com.galvino.ShowSword;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;

import javax.microedition.midlet.MIDlet;

public final class MainMenu extends Screen implements KeyHandler {
  private int itemCount = 5;
  private static int ITEM_START = 0;
  public static int ITEM_CONTINUE = 1;
  private static int ITEM_ABOUT = 2;
  private static int ITEM_HELP = 3;
  private static int ITEM_EXIT = 4;
  private static MainMenu instance;
  private Sprite sprite;
  public static int selectedItem = 0;
  // centre x and bottom y of each label's 20-px row, as paintContent draws them
  private int[][] itemPositions = {{88, 72}, {88, 92}, {88, 112}, {88, 132}, {88, 152}, {88, 172}};
  /**
   * Set on each paint; PauseMenu clears it so that presses are dropped until the menu is drawn
   * again.
   */
  public boolean active;
  public static int frameCount;
  private String[] itemLabels = {"开始游戏", "继续游戏", "关于", "帮助", "退出"};

  public static MainMenu getInstance() {
    if (instance == null) {
      instance = new MainMenu();
    }
    return instance;
  }

  private MainMenu() {
    fillScreen(0);
  }

  protected final void updateState() {
  }

  protected final void paintContent() {
		MainMenu mainMenu = this;
    if (++frameCount >= 2147483646) {
      frameCount = 0;
    }
    active = true;
    graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    graphics.setColor(16777215);
		// Anchor 17 is HCENTER|TOP. Row i's top is screenHeight/2 - 58 + 20*i, which is 102 for
		// item 0 on a 320-px screen.
		for (int i = 0; i < mainMenu.itemLabels.length; i++) {
      graphics.drawString(mainMenu.itemLabels[i], ScreenMetrics.screenWidth >> 1,
          ScreenMetrics.screenHeight / 2 - 60 + 2 + i * 20, 17);
    }
    graphics.setColor(16711680);
    graphics.drawString(mainMenu.itemLabels[selectedItem], ScreenMetrics.screenWidth >> 1,
        ScreenMetrics.screenHeight / 2 - 60 + 2 + selectedItem * 20, 17);
  }

  protected final void paintBackground() {
  }

  protected final void onKeyPress(int keyCode) {
    if (!active) {
      return;
    }
    // Confirm codes are -6, -5, KEY_NUM5 (53), 103 and 104. None of them appears in the navigation
    // switch below, so confirming never also moves the selection.
    if (keyCode == -6 || keyCode == -5 || keyCode == 53 || keyCode == 103 || keyCode == 104) {
      MainMenu self = this;
      MainMenu self2 = this;
      if (selectedItem == 0) {
        self2.releaseResources();
        GameScreen.getInstance().resetStage();
        MenuScreen menuScreen = new MenuScreen();
				MenuScreen menuScreen2 = menuScreen;
				MenuScreen menuScreen3 = menuScreen;
        MainCanvas.setCurrentScreen(menuScreen);
      } else if (selectedItem == ITEM_CONTINUE) {
        self2.releaseResources();
        MenuScreen menuScreen = new MenuScreen();
        MenuScreen.loadRequested = true;
				MenuScreen menuScreen2 = menuScreen;
        MainCanvas.setCurrentScreen(menuScreen);
      } else if (selectedItem == ITEM_HELP) {
				HelpScreen helpScreen;
        (helpScreen = new HelpScreen()).setNextScreen(self2);
				HelpScreen helpScreen2 = helpScreen;
        MainCanvas.setCurrentScreen(helpScreen);
      } else if (selectedItem == ITEM_ABOUT) {
				AboutScreen aboutScreen;
        MainCanvas.setCurrentScreen(aboutScreen = new AboutScreen());
      } else if (selectedItem == ITEM_EXIT) {
        ((MIDlet) ShowSword.instance).notifyDestroyed();
      }
    }
    switch (keyCode) {
      case -2:
      case 56:
      case 98:
      case 118:
        // KEY_NUM8 (56) is among the down codes, and the index wraps from 4 to 0.
        selectedItem = ++selectedItem % itemCount;
        break;
      case -1:
      case 50:
      case 116:
      case 121:
        // Adding itemCount - 1 steps back without going negative: 0 becomes (0 + 4) % 5 = 4.
        selectedItem = (selectedItem + (itemCount - 1)) % itemCount;
        return;
      default:
    }
  }

  /**
   * Drops the sprite reference and requests garbage collection twice, with a yield in between,
   * before the next screen is built.
   */
  private void releaseResources() {
    sprite = null;
    System.gc();
    Thread.yield();
    System.gc();
  }

  public final void onPointer(int x, int y) {
    for (int i = 0; i < itemPositions.length && i < itemCount; i++) {
      // Each hit box is 110 px wide around the row's x and covers the 20 px above its y. A tap at
      // (100, 80) matches row 1 and confirms it as -5.
      if (x > itemPositions[i][0] - 55 && x < itemPositions[i][0] + 55 && y >= itemPositions[i][1] - 20 && y < itemPositions[i][1]) {
        selectedItem = i;
        onKeyPress(-5);
      }
    }
  }
}
