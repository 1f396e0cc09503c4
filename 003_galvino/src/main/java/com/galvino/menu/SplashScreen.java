/*
 * Shows a timed logo splash and then plays prelude sprite parts 1 to 5. Confirming ends by opening
 * GameMode. FrameClock.frameCount drives the timing, and the constructor resets it to 0.
 * frameIndex 2 marks the prelude phase. readyFlag and startPending become set once the last part
 * reports a hit. The constructor also loads the pause menu image and focus tip sprite into static
 * fields, so they stay reachable after this screen is dropped.
 */
package com.galvino.menu;

import com.galvino.app.FrameClock;
import com.galvino.app.GameScreen;
import com.galvino.app.GameUtil;
import com.galvino.graphics.ImageLoader;
import com.galvino.graphics.ScreenLayout;
import com.galvino.graphics.Sprite;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {
    private Sprite preludeSprite;
    /**
     * This is static and the constructor does not reset it, so a new SplashScreen starts from
     * whatever part it holds.
     */
    public static int preludeIndex = 1;
    private Image hintImage;
    private Image[] splashImages;
    private Image currentImage;
    private int frameIndex;
    private boolean readyFlag;
    private boolean startPending;
    public static Image pauseMenuImage;
    public static Sprite focusTipSprite;
    private static Image focusTipImage;

    public SplashScreen() {
        this.readyFlag = false;
        try {
            // Three slots are made but only two are filled. Index 2 never holds an image, because
            // frameIndex 2 means the prelude phase.
            this.splashImages = new Image[3];
            this.splashImages[0] = ImageLoader.load("/N7610/splash0.png");
            this.splashImages[1] = ImageLoader.load("/N7610/splash1.png");
            this.currentImage = this.splashImages[0];
            this.preludeSprite = new Sprite();
            this.preludeSprite.load("/N7610/ani/actor/prelude" + preludeIndex + ".sprite", ImageLoader.load("/N7610/ani/actor/prelude" + preludeIndex + ".png"));
            this.preludeSprite.setFrame(0);
            this.hintImage = GameUtil.getHintImage();
            this.pauseMenuImage = ImageLoader.load("/N7610/pause_menu.png");
            this.focusTipImage = ImageLoader.load("/N7610/focus_tip.png");
            focusTipSprite =new Sprite();
            focusTipSprite.load("/N7610/focus_tip.sprite",focusTipImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FrameClock.frameCount = 0;
    }

    protected final void paint() {
        if (graphics != null) {
            // At frame 15 the second logo replaces the first. At frame 40 frameIndex jumps to 2
            // and Intro.begin() runs once.
            if (FrameClock.frameCount == 15) {
                if (this.frameIndex < this.splashImages.length - 1) {
                    this.frameIndex++;
                }
                this.currentImage = this.splashImages[this.frameIndex];
            } else if (FrameClock.frameCount >= 40) {
                if (FrameClock.frameCount == 40) {
                    this.frameIndex = 2;
                    Intro.begin();
                }
                if (this.readyFlag) {
                }
            }
            if (this.frameIndex != 2) {
                this.graphics.setColor(0xffffff);
                this.graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                this.graphics.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the logo is centered on a white
                // screen.
                this.graphics.drawImage(this.currentImage, (ScreenLayout.screenWidth - this.currentImage.getWidth()) / 2, (ScreenLayout.screenHeight - this.currentImage.getHeight()) / 2, 20);
            } else {
                this.graphics.setColor(0);
                // splash pictures are no longer needed once the prelude starts
                if (this.splashImages != null) {
                    for (int i = 0; i < this.splashImages.length; i++) {
                        this.splashImages[i] = null;
                    }
                    this.splashImages = null;
                    this.currentImage = null;
                    System.gc();
                }
            }
            if (this.frameIndex == 2) {
                if (preludeIndex < 5) {
                    // Parts 1 to 4 each advance to the next one when hitSprite reports true for
                    // the sprite at screen center.
                    if (hitSprite(preludeSprite, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight / 2,0)) {
                        preludeIndex++;
                        loadPreludeSprite(preludeIndex);
                    }
                }else {
                    if (this.readyFlag) {
                    }else {
                        // On part 5 the first hit sets both flags. readyFlag ends the hit checks,
                        // and startPending lets a confirm key leave.
                        if (hitSprite(preludeSprite, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight / 2,0)) {
                            this.readyFlag = true;
                            this.startPending = true;
                        }
                    }
                }
                if (this.readyFlag) {
                    this.preludeSprite.paint(this.graphics, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight / 2);
                    // The hint is skipped on every fourth frame, so it blinks. Anchor 17 is
                    // Graphics.TOP | Graphics.HCENTER.
                    if (FrameClock.frameCount % 4!= 0) {
                        this.graphics.drawImage(this.hintImage, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight - 50, 17);
                    }
                }
            }
        }
    }

    private void loadPreludeSprite(int index) {
        System.gc();
        // The same Sprite object is reloaded in place and its frame is reset to 0, after a
        // collection is requested.
        this.preludeSprite.load("/N7610/ani/actor/prelude" + index + ".sprite", ImageLoader.load("/N7610/ani/actor/prelude" + index + ".png"));
        this.preludeSprite.setFrame(0);
    }

    protected final void onEnter() {
    }

    protected final void paintOverlay() {
    }

    protected final void onKeyPressed(int i) {
        switch (i) {
            case -5:
            case 103:
            case 104:
                // first press skips to the last prelude part, a later one leaves the splash
                if (this.frameIndex == 2 && !this.readyFlag && preludeIndex != 5) {
                    preludeIndex=5;
                    loadPreludeSprite(preludeIndex);
                } else if (this.startPending) {
                    // The flag is cleared first so a repeated press cannot create a second
                    // GameMode. The clock is reset before the switch so the next screen's count
                    // starts from 0.
                    this.startPending = false;
                    GameMode gm = GameMode.create();
                    this.preludeSprite = null;
                    this.hintImage = null;
                    System.gc();
                    FrameClock.reset();
                    FrameClock.setScreen(gm);
                }
        }
    }

    public final void onPointerPressed(int x, int y) {
    }
}
