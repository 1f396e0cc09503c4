/*
 * Lets the player choose between two entries, drawn as white labels with the selected one redrawn
 * in red, and starts play from the choice. On confirm with loadRequested false, it resets score
 * and timers and shows a StoryScreen for the current level's preface, followed by GameScreen. With
 * loadRequested true, it tries loadGame for the selected index and either enters GameScreen or
 * raises a full-screen "no record" notice. While that notice is up, up and down do nothing and the
 * back key only clears it; otherwise back clears loadRequested and returns to MainMenu.
 * loadRequested, selectedIndex and slot are static, so they are shared with other code and keep
 * their values between instances.
 */
package com.galvino.game2;

import com.galvino.engine.ScreenMetrics;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 角色选择菜单类
 * 
 * 该类负责处理角色选择界面，包括：
 * 1. 显示可选角色（魏和尚、李云龙）
 * 2. 处理选项的选择和导航
 * 3. 加载游戏存档功能
 * 4. 新游戏时显示关卡序言的故事界面
 * 5. 处理触摸屏输入（返回主菜单、切换选项、确认等）
 * 
 * 该类继承自Screen基类，并实现KeyHandler接口。
 */
public final class MenuScreen extends Screen implements KeyHandler {
    /**
     * 构造函数，初始化菜单界面
     */
    public MenuScreen() {
        String[] ads = new String[2];
        ads[0] = "";
        ads[1] = "李云龙登场";

        // showNoRecord is static, so each new menu clears any notice left from an earlier one.
        showNoRecord = false;
    }

    /**
     * 更新状态方法，当前为空实现
     */
    protected final void updateState() {
    }

    /**
     * 绘制菜单内容
     * 使用labels数组中的选项，
     * 选中项用另一种颜色突出显示
     */
    protected final void paintContent() {
        // 使用黑色填充整个屏幕背景
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // 设置为白色用于绘制菜单文字
        graphics.setColor(16777215);

        // Labels sit 20 pixels apart starting 20 above the vertical centre: y 90 and 110 on a
        // 220-high screen. The selected label is then drawn again in red at the same spot.
        for (int i = 0; i < labels.length; i++) {
            // 使用屏幕中心，往上移动
            graphics.drawString(labels[i], ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight / 2 - 20 + i
                    * 20, Graphics.TOP | Graphics.HCENTER);
        }

        // 绘制已经选择的选项
        graphics.setColor(0xFF0000);
        // 使用不同的颜色来切换所选字符串
        graphics.drawString(labels[selectedIndex], ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight / 2 - 20
                + selectedIndex * 20, Graphics.TOP | Graphics.HCENTER);

        // 没存档的字样显示
        if (showNoRecord) {
            String label = null;
            if (selectedIndex == 0) {
                label = "魏和尚";
            } else if (selectedIndex == 1) {
                label = "李云龙";
            }

            // The notice paints over the whole menu and names the selected entry.
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(label + "无记录", ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight >> 1,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 绘制背景界面
     */
    protected final void paintBackground() {
        String bottom = "返回";
        // 右下角的返回提示
        graphics.setColor(16777215);
        graphics.drawString(bottom, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - 2, Graphics.BOTTOM
                | Graphics.RIGHT);
    }

    /**
     * 处理按键事件
     * 确认键：新游戏进入故事序言界面，读档时加载所选存档
     * 返回键：关闭无记录提示或回到主菜单
     * 上下键：切换选项
     * 
     * @param key 按键代码
     */
    protected final void onKeyPress(int key) {
        switch (key) {
        // 按确认键
        case -6:
        // All four codes in this group act as confirm; -7 below acts as back.
        case -5:
        case 103:
        case 104:
            // Score and timers are reset before either branch, so a failed load still leaves them
            // reset.
            GameScreen.getInstance().score = 0;
            GameScreen.getInstance().resetTimers();

            if (!loadRequested) {
                // 进入新游戏，先显示当前关卡的故事序言
                String preludeFile = "/K700/level/" + GameScreen.currentLevel + "/preface.txt";
                // 过渡场景，故事背景介绍
                StoryScreen story = new StoryScreen(preludeFile, selectedIndex);

                // The story screen is shown first and is given GameScreen as the screen to
                // continue to.
                MainCanvas.setCurrentScreen(story);
                story.setNextScreen(GameScreen.getInstance());
            } else {
                if (GameScreen.getInstance().loadGame(selectedIndex)) {
                    loadRequested = false;
                    // The level started comes from the static slot, not from selectedIndex.
                    GameScreen.getInstance().startLevel(MenuScreen.slot);
                    MainCanvas.frameCounter = 0;
                    MainCanvas.setCurrentScreen(GameScreen.getInstance());
                    System.gc();
                } else {
                    showNoRecord = true;
                    // This break leaves only the key switch; the game-action switch below still
                    // runs, but with the notice up it changes nothing.
                    break;
                }
            }

            System.gc();
            System.gc();
            break;
        case -7:
            if (!showNoRecord) {
                loadRequested = false;
                MainCanvas.setCurrentScreen(MainMenu.getInstance());
            } else {
                showNoRecord = false;
            }
            break;
        }

        // Every key, confirm and back included, is also mapped to a game action. Adding 2 before %
        // 2 keeps the index in 0..1: from 1, DOWN gives 2 and then 0; from 0, UP gives -1 and then
        // 1.
        int ga = Screen.toGameAction(key);
        switch (ga) {
        case Canvas.DOWN:
            if (!showNoRecord) {
                selectedIndex++;
            }
            if (!showNoRecord) {
                selectedIndex = (selectedIndex + 2) % 2;
            }
            break;
        case Canvas.UP:
            if (!showNoRecord) {
                selectedIndex--;
            }
            if (!showNoRecord) {
                selectedIndex = (selectedIndex + 2) % 2;
            }
            break;
        }
    }

    /**
     * 处理屏幕指针事件 触屏代码
     * 
     * @param x 指针位置的x坐标
     * @param y 指针位置的y坐标
     */
    public final void onPointer(int x, int y) {
        // 如果指针在右下角区域，则模拟按下键盘上的-7键（返回）
        if (x > ScreenMetrics.screenWidth - 25 && y > ScreenMetrics.screenHeight - 20) {
            // Tap regions use fixed pixel bounds. The button row spans y 191 to 199, and an x of
            // exactly 86 or 160 matches no button.
            onKeyPress(-7);
        }
        // 如果指针在底部左侧区域（x小于86，y坐标在190-200之间）
        else if (x < 86 && y > 190 && y < 200) {
            // 向左切换选择
            selectedIndex = Math.abs(--selectedIndex % 2);
            // Math.abs makes this a toggle too: from 0, -1 % 2 is -1 and becomes 1; from 1 it
            // becomes 0. A tap also clears the notice, unlike the key path.
            showNoRecord = false;
        }
        // 如果指针在底部右侧区域（x大于160，y坐标在190-200之间）
        else if (x > 160 && y > 190 && y < 200) {
            // 向右切换选择
            selectedIndex = ++selectedIndex % 2;
            showNoRecord = false;
        }
        else if (x > 86 && x < 160 && y > 190 && y < 200) {
            // 点击确定
            onKeyPress(-5);
        }
    }

    // 是否从存档进入（否则从当前关卡开始新游戏）
    public static boolean loadRequested = false;

    // 是否显示无游戏记录的提示
    private static boolean showNoRecord;
    // 读档后开始游戏时使用的编号
    public static int slot;
    /**
     * Static, so the highlighted entry survives leaving and re-entering the screen.
     */
    public static int selectedIndex = 0;
    private String[] labels = new String[] { "魏和尚", "李云龙" };
}
