/*
 * Runs the start-up sequence, timed by MainCanvas.frameCounter, which the constructor resets to 0.
 * It shows two centred splash images on white, switching between them at count 15. From count 40
 * it enters a stage that frees the splash images and shows the title with a blinking prompt. The
 * constructor also loads the title, the prompt image and, into public static fields, a pause menu
 * image and a focus tip sprite that stay after this screen is left. That stage sets leaving, and
 * only then does a confirm key release this screen's images and switch to MainMenu. A prelude
 * animation path, indexed by the static preludeIndex, runs only while that index is below 5.
 */
package com.galvino.game2;

import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game.ImageCache;
import com.galvino.game.MainCanvas;
import com.galvino.game.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏启动画面类，继承自Screen类
 * 该类负责游戏启动时的开场动画和标题画面显示
 * 包括LOGO动画序列、前奏动画和标题界面
 * 实现了从启动动画到主菜单的过渡
 */
public final class SplashScreen extends Screen {

    /**
     * 静态前奏索引
     */
    public static int preludeIndex = 5;

    /**
     * 构造函数初始化启动画面
     * 加载所有必要的图像资源并初始化动画效果
     */
    public SplashScreen() {
        try {
            // Three slots with two images loaded; the third stays null and is not drawn, because
            // the stage that would reach it paints no splash.
            splashFrames = new Image[3];
            splashFrames[0] = GraphicsUtil.loadImage("/K700/splash0.png");
            splashFrames[1] = GraphicsUtil.loadImage("/K700/splash1.png");
            currentFrame = splashFrames[0];
            blinkImage = ImageCache.getAnyKeyImage();
            titleImage = GraphicsUtil.loadImage("/K700/title.png");// 游戏标题
            pauseMenuImage = GraphicsUtil.loadImage("/K700/pause_menu.png");// 暂停菜单
            focusTipImage = GraphicsUtil.loadImage("/K700/focus_tip.png");
            // 焦点提示精灵
            focusTipSprite = new Sprite();
            focusTipSprite.load("/K700/focus_tip.sprite",
                    focusTipImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resetting the counter makes the 15 and 40 thresholds count from construction.
        MainCanvas.frameCounter = 0L;
    }

    /**
     * 绘制屏幕内容
     * 处理启动动画的各个阶段，包括logo展示、前奏动画和标题界面
     * 根据当前帧计数器更新动画帧状态
     */
    protected final void paintContent() {
        // Set on every paint, so when stage 2 is reached the title branch runs right away.
        introDone = true;

        // Both stage changes test for equality, so each happens on the paint where the counter
        // holds exactly 15 or 40. From stage 0, count 15 moves to splashFrames[1].
        if (MainCanvas.frameCounter == 15L) {
            if (frame < splashFrames.length - 1) {
                frame++;
            }
            currentFrame = splashFrames[frame];
        } else if (MainCanvas.frameCounter >= 40L) {
            if (MainCanvas.frameCounter == 40L) {
                frame = 2;
                SceneCleaner.clean();
            }
            if (introDone) {

            }
        }

        if (frame != 2) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // Centred: a 120-pixel-wide image gets x = (176 - 120) / 2 = 28.
            graphics.drawImage(currentFrame,
                    (ScreenMetrics.screenWidth - currentFrame.getWidth()) / 2,
                    (ScreenMetrics.screenHeight - currentFrame.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.setColor(0);
            // The null check makes this release happen once; later paints skip it.
            if (splashFrames != null) {
                for (int i = 0; i < splashFrames.length; i++) {
                    splashFrames[i] = null;
                }
                splashFrames = null;
                currentFrame = null;
                System.gc();
            }
        }

        if (frame == 2) {
            // 播放前奏动画
            if (preludeIndex < 5) {
                boolean b = drawAnimation(null, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 0);

                if (b) {
                    preludeIndex++;
                    loadPreludeSprite(preludeIndex);
                }
            } else if (!introDone) {
                introDone = true;
                leaving = true;
            }

            if (introDone) {
                leaving = true;
                graphics.drawImage(titleImage, ScreenMetrics.screenWidth / 2, 10,
                        Graphics.HCENTER | Graphics.TOP);
                // The prompt is skipped when the counter is a multiple of 4, so it shows three
                // frames out of four.
                if (MainCanvas.frameCounter % 4 != 0) {
                    // 闪烁显示按任意键继续的提示
                    graphics.drawImage(blinkImage, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight - 50,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    /**
     * 加载前奏动画的精灵数据和图像
     *
     * @param preludeIndex 前奏动画编号
     */
    private void loadPreludeSprite(int preludeIndex) {
        // Loads prelude<n>.sprite with its matching prelude<n>.png and restarts the sprite at
        // action 0.
        System.gc();
        sprite
                .load("/K700/ani/actor/prelude" + preludeIndex + ".sprite",
                        GraphicsUtil.loadImage("/K700/ani/actor/prelude" + preludeIndex + ".png"));
        sprite.setAction(0);
    }

    protected final void updateState() {

    }

    /**
     * 绘制屏幕背景
     * 当前启动界面不需要背景，因此为空方法
     */
    protected final void paintBackground() {

    }

    /**
     * 处理按键事件
     * 响应用户的按键操作，控制启动画面的跳过和退出
     * 
     * @param key 按键代码
     */
    protected final void onKeyPress(int key) {
        switch (key) {
            case -5:
            case 103:
            case 104:
                if (frame == 2) {
                    if (!introDone) {
                        if (preludeIndex != 5) {
                            preludeIndex = 5;
                            loadPreludeSprite(preludeIndex);
                            return;
                        }
                    }
                }

                // leaving is cleared first so a second press does not switch again. The sprite,
                // prompt and title are dropped for collection, while the static pause menu image
                // and focus tip sprite stay.
                if (leaving) {
                    leaving = false;
                    MainMenu mainMenu = MainMenu.getInstance();
                    sprite = null;
                    blinkImage = null;
                    titleImage = null;
                    System.gc();
                    // 跳转到游戏主菜单
                    MainCanvas.getInstance().setCurrentScreen(mainMenu);
                }
                break;
            default:
                break;
        }
    }

    public final void onPointer(int x, int y) {

    }

    // 游戏启动界面 当前的阶段
    private int frame;
    private Image currentFrame;
    private Image titleImage;
    private Image blinkImage;
    private Image[] splashFrames;
    private Sprite sprite;

    // 标题画面是否已显示
    private boolean introDone = false;
    private boolean leaving;
    /**
     * Public static, so other code can still reach these after this screen is gone.
     */
    public static Image pauseMenuImage;
    private static Image focusTipImage;
    /**
     * 焦点提示精灵
     */
    public static Sprite focusTipSprite;
}
