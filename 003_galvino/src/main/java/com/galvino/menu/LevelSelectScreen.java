/*
 * Lets the player pick one of two actors, with index 0 or 1, using left and right keys or touch
 * zones along the bottom row. Confirming either resumes from a saved checkpoint, when
 * startRequested is set, or shows the stage preface before the game. The -7 key leads to GameMode.
 * selectedIndex, startRequested and savedCheckpoint are static, so other screens can set them
 * before this one opens. showNoRecord covers the screen with a message and blocks selection until
 * -7 dismisses it.
 */
package com.galvino.menu;

import com.galvino.app.FrameClock;
import com.galvino.app.GameScreen;
import com.galvino.app.GameUtil;
import com.galvino.graphics.Animation;
import com.galvino.graphics.ImageLoader;
import com.galvino.graphics.ScreenLayout;
import com.galvino.graphics.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen extends GameScreen implements Navigable {
    public static int selectedIndex = 0;
    private Sprite actorSprite;
    private Animation effectAnim;
    public static boolean startRequested = false;
    private static boolean showNoRecord = false;
    public static int savedCheckpoint;
    public final void onPointerPressed(int x, int y){
        // The bottom-right 25 by 20 corner acts as the -7 key. The row running from y 191 to 199
        // is split at x 86 and x 160, and a tap exactly on either boundary does nothing.
        if((x>(ScreenLayout.screenWidth-25))&&y>(ScreenLayout.screenHeight-20)){
            onKeyPressed(-7);
            return;
        }
        if(x<86&&y>190&&y<200) {
            // From 0, -1 % 2 is -1 and its absolute value is 1. From 1 the result is 0, so the
            // choice toggles.
            selectedIndex = Math.abs(--selectedIndex % 2);
            showNoRecord = false;
            return;
        }
        if(x>160&&y>190&&y<200) {
            selectedIndex = ++selectedIndex % 2;
            showNoRecord = false;
            return;
        }
        if(x>86&&x<160&&y>190&&y<200){
            onKeyPressed(-5);
            return;
        }
    }
    protected final void onEnter(){
    }
    public LevelSelectScreen() {
        String[] actorName = {"魏和尚", "李云龙", };
        String[] actorRemark = {"", "李云龙登场"};
        showNoRecord = false;
        actorSprite = new Sprite("/N7610/ani/actor/player_select.sprite",GameUtil.getActorImage()) ;
        effectAnim = new Animation();
        Image[] images = new Image[3];
        images[0] = ImageLoader.load("/N7610/star0.png");
        images[1] = ImageLoader.load("/N7610/star1.png");
        images[2] = ImageLoader.load("/N7610/star2.png");
        // The three star images are run as one animation over the full screen.
        effectAnim.setup(images, ScreenLayout.screenWidth, ScreenLayout.screenHeight,5, 8);
    }
    protected final void paint() {
        effectAnim.setTarget(graphics);
        effectAnim.advance();
        // Both branches below draw the same sprite at screen center. Index 0 draws frame 1 then
        // frame 0, and index 1 draws frame 0 then frame 1, so the frame painted last always
        // matches selectedIndex.
        if(selectedIndex!=0){
            actorSprite.setFrame(0);
            actorSprite.update();

            actorSprite.paint(graphics,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2);
        }else{
            actorSprite.setFrame(1);
            actorSprite.update();
            actorSprite.paint(graphics,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2);
        }
        if(selectedIndex!=1){
            actorSprite.setFrame(1);
            actorSprite.update();
            actorSprite.paint(graphics,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2);
        }else {
            actorSprite.setFrame(0);
            actorSprite.update();
            actorSprite.paint(graphics,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2);
        }
        if (showNoRecord) {
            String name = null;
            // The black overlay shows the selected actor's name followed by a fixed message, with
            // the overlay image in the bottom-right corner.
            if (selectedIndex == 0) name = "魏和尚";
            else if (selectedIndex == 1) name = "李云龙";
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(name + "无记录", ScreenLayout.screenWidth >> 1, ScreenLayout.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            graphics.drawImage(GameUtil.getOverlayImage(), ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    protected final void paintOverlay() {
        graphics.drawImage(GameUtil.getOverlayImage(), ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
    protected final void onKeyPressed(int keyCode) {
        switch(keyCode){
            case -7:
                // With the message showing, -7 only dismisses it. Otherwise it clears
                // startRequested and leaves for GameMode.
                if (!showNoRecord) {
                    startRequested = false;
                    FrameClock.setScreen(GameMode.create());
                    break;
                }
                showNoRecord = false;
                break;
            case -6:
            case -5:
            case 103:
            case 104:
                Game.getInstance().elapsed = 0;
                Game.getInstance().prepare();
                if (startRequested) {
                    // continuing requires a saved record for the selected actor
                    if (!Game.getInstance().hasCheckpoint(selectedIndex)) {
                        showNoRecord = true;
                        break;
                    }
                    startRequested = false;
                    // The restore uses the shared savedCheckpoint value, while selectedIndex is
                    // used only for the hasCheckpoint test.
                    Game.getInstance().setCheckpoint(savedCheckpoint);
                    FrameClock.frameCount = 0;
                    FrameClock.setScreen(Game.getInstance());
                    GameUtil.releaseResources();
                } else {
                    GameScreen preface = new PrefaceScreen("/N7610/level/" + Game.getInstance().stage + "/preface.txt", selectedIndex);
                    FrameClock.setScreen(preface);
                    // The preface is built for the current stage and actor, and it is told to hand
                    // over to the game once it finishes.
                    preface.setNextScreen(Game.getInstance());
                }
                effectAnim = null;
                actorSprite = null;
                GameUtil.releaseResources();
                System.gc();
                break;
        }
        // Every key code also passes through this action mapping after the first switch.
        int action = GameScreen.toAction(keyCode);
        switch(action){
            case Canvas.LEFT:
                if (!showNoRecord) selectedIndex--;
                // Adding 2 before the modulo keeps the index at 0 or 1, so 0 - 1 gives (-1 + 2) %
                // 2 = 1.
                if (!showNoRecord) selectedIndex = (selectedIndex+2)%2;
                    break;
            case Canvas.RIGHT:
                if (!showNoRecord) selectedIndex++;
                if (!showNoRecord) selectedIndex = (selectedIndex+2)%2;
                break;
        }
    }
}
