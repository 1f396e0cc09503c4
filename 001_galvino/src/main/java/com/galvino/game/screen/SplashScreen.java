/*
 * Shows two logo images on white, then plays the prelude animations one sprite file at a time.
 * After the last part it holds the final frame with a blinking hint until a key leaves for the
 * Difficulty screen. Timing follows GameView.frameCounter, which the constructor zeroes: the
 * second logo appears at frame 15 and phase 2 starts at frame 40. The constructor also loads the
 * static pause-menu image and focus-tip sprite that MainMenuScreen draws.
 */
package com.galvino.game.screen;

import com.galvino.screen.GameScreen;
import com.galvino.screen.GameView;
import com.galvino.screen.ImageCache;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.render.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {

    private Image currentImage;
    private Image[] splashImages;
    private Sprite preludeSprite;
    private Image hintImage;

    private int phase;
    private boolean readyToLeave;

    public static int preludeIndex = 1;

    public SplashScreen() {
        try {
            splashImages = new Image[3];
            splashImages[0] = ImageUtil.loadImage("/E2/splash0.png");
            splashImages[1] = ImageUtil.loadImage("/E2/splash1.png");
            currentImage = splashImages[0];

            preludeSprite = new Sprite();
            // Uses preludeIndex as it stands, since the constructor does not reset it; it starts
            // at 1.
            preludeSprite.load("/E2/ani/actor/prelude" + preludeIndex + ".sprite",
                    ImageUtil.loadImage("/E2/ani/actor/prelude" + preludeIndex + ".png"));
            preludeSprite.setAnimation(0);
            hintImage = ImageCache.getAnyKeyImage();
            pauseMenuImage = ImageUtil.loadImage("/E2/pause_menu.png");
            focusTipImage = ImageUtil.loadImage("/E2/focus_tip.png");
            focusTipSprite = new Sprite();
            focusTipSprite.load("/E2/focus_tip.sprite", focusTipImage);
        } catch (Exception ex) {
            // If any load throws, the trace is printed, the later loads in the block are skipped
            // and construction still completes.
            ex.printStackTrace();
        }
        GameView.frameCounter = 0;
    }

    protected void update() {
    }

    private boolean introDone = false;

    protected void paintContent() {
        if (graphics == null) return;

        // Phase transitions by frame count
        if (GameView.frameCounter == 15L) {
            // phase goes from 0 to 1 here, since the bound is length-1=2, so frame 15 swaps in the
            // second logo.
            if (phase < splashImages.length - 1) phase++;
            currentImage = splashImages[phase];
        } else if (GameView.frameCounter >= 40L) {
            // The equality check runs Prelude.start on one frame only, the one where the counter
            // is exactly 40.
            if (GameView.frameCounter == 40L) {
                phase = 2;
                Prelude.start();
            }
            if (introDone) {
            }
        }

        // Draw logo
        if (phase != 2) {
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.drawImage(currentImage,
                    (Screen.screenWidth - currentImage.getWidth()) / 2,
                    (Screen.screenHeight - currentImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(0x000000);
            // Release splash images
            if (splashImages != null) {
                for (int i = 0; i < splashImages.length; i++) { splashImages[i] = null; }
                splashImages = null;
                currentImage = null;
                System.gc();
            }
        }

        // Draw prelude animation
        if (phase == 2) {
            // Parts 1 to 5 chain: when drawAnimation returns true the index advances and the next
            // part loads. Part 6 instead sets introDone and readyToLeave.
            if (preludeIndex < 6) {
                if (drawAnimation(preludeSprite, Screen.screenWidth / 2, Screen.screenHeight / 2, 0)) {
                    preludeIndex++;
                    loadPreludeSprite(preludeIndex);
                }
            } else if (!introDone) {
                if (drawAnimation(preludeSprite, Screen.screenWidth / 2, Screen.screenHeight / 2, 0)) {
                    introDone = true;
                    readyToLeave = true;
                }
            }

            if (introDone) {
                preludeSprite.draw(graphics, Screen.screenWidth / 2, Screen.screenHeight / 2);
                // Skipped on frames divisible by 4, so the hint blinks, showing three frames out
                // of four.
                if (GameView.frameCounter % 4 != 0) {
                    graphics.drawImage(hintImage, Screen.screenWidth / 2,
                            Screen.screenHeight - 50, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    private void loadPreludeSprite(int index) {
        // Collecting before loading gives the previous part's image a chance to be freed before
        // the next one is allocated.
        System.gc();
        preludeSprite.load("/E2/ani/actor/prelude" + index + ".sprite",
                ImageUtil.loadImage("/E2/ani/actor/prelude" + index + ".png"));
        preludeSprite.setAnimation(0);
    }

    protected void paintOverlay() {
    }

    protected void onKeyPressed(int key) {
        switch (key) {
            case -5:
            case 103:
            case 104:
                // A press during parts 1 to 5 jumps to part 6. During part 6 before it ends, both
                // branches fail and the press does nothing. Before phase 2, readyToLeave is still
                // false, so presses are ignored.
                if (phase == 2 && !introDone && preludeIndex != 6) {
                    // Skip to the last prelude part
                    preludeIndex = 6;
                    loadPreludeSprite(preludeIndex);
                } else if (readyToLeave) {
                    // Cleared first so later presses on this instance take neither branch.
                    readyToLeave = false;
                    Difficulty diffScreen = Difficulty.getInstance();
                    // cleanup
                    preludeSprite = null;
                    hintImage = null;
                    System.gc();
                    GameView.setScreen(diffScreen);
                }
                break;
        }
    }

    public void onPointerPressed(int x, int y) {
    }

    public static Image pauseMenuImage;
    private static Image focusTipImage;
    public static Sprite focusTipSprite;
}
