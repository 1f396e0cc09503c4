/*
 * Shows a two-character picker over a scrolling star field. Confirming either starts selectedLevel
 * directly or opens the level preface for Game.currentLevel. Keys and taps only flip
 * selectedCharacter between 0 and 1, or call enterLevel. paintContent reads that static on each
 * frame to choose which sprite animations to draw. When levelMode is set and Game has no record
 * for the character, enterLevel sets noRecordShown instead, and a black screen with a message
 * stays up until a back press or a selection change clears it.
 */
package com.galvino.game.screen;

import com.galvino.screen.GameScreen;
import com.galvino.screen.GameView;
import com.galvino.screen.ImageCache;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.render.ScrollingLayers;
import com.galvino.render.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends GameScreen implements KeyHandler {

    private Sprite playerSprite;
    private ScrollingLayers starField;

    /**
     * Static and not reset by the constructor, so the choice carries over to the next instance;
     * the toggles below keep it at 0 or 1.
     */
    public static int selectedCharacter = 0;
    public static boolean levelMode = false;

    private int frameCount = 0;
    private static boolean noRecordShown;
    public static int selectedLevel;

    public CharacterSelectScreen() {
        noRecordShown = false;
        frameCount = 0;
        playerSprite = new Sprite("/E2/ani/actor/player_select.sprite",
                ImageCache.getSelectImage());
        starField = new ScrollingLayers();
        Image[] starImages = new Image[3];
        starImages[0] = ImageUtil.loadImage("/E2/star0.png");
        starImages[1] = ImageUtil.loadImage("/E2/star1.png");
        starImages[2] = ImageUtil.loadImage("/E2/star2.png");
        starField.init(starImages, Screen.screenWidth, Screen.screenHeight, 5, 8);
    }

    protected void update() {
    }

    protected void paintContent() {
        starField.paint(graphics);
        starField.scroll();

        playerSprite.setAnimation(2);
        playerSprite.draw(graphics, 120, 115);

        if (selectedCharacter != 0) {
            playerSprite.setAnimation(3);
            playerSprite.draw(graphics, 120, 116);
        } else {
            playerSprite.setAnimation(5);
            playerSprite.draw(graphics, 120, 116);
        }

        playerSprite.setAnimation(0);
        playerSprite.draw(graphics, 150, 205);
        if (selectedCharacter != 1) {
            playerSprite.setAnimation(1);
            playerSprite.draw(graphics, 150, 205);
        } else {
            playerSprite.setAnimation(4);
            playerSprite.draw(graphics, 75, 230);
        }
        playerSprite.draw(graphics, 75, 230);

        // Drawn after the sprites so the black fill covers the whole picker; the back image is
        // then drawn again on top of the fill.
        if (noRecordShown) {
            String charName = null;
            if (selectedCharacter == 0) charName = "魏和尚";
            else if (selectedCharacter == 1) charName = "李云龙";
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(charName + "无记录",
                    Screen.screenWidth >> 1, Screen.screenHeight >> 1,
                    Graphics.HCENTER | Graphics.TOP);
            graphics.drawImage(ImageCache.getBackImage(),
                    Screen.screenWidth, Screen.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        frameCount++;
        // Wraps just below Integer.MAX_VALUE so the increment cannot overflow to a negative count.
        if (frameCount >= 2147483646) frameCount = 0;
    }

    protected void paintOverlay() {
        graphics.drawImage(ImageCache.getBackImage(),
                Screen.screenWidth, Screen.screenHeight,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected void onKeyPressed(int key) {
    }

    public void onKeyReleased(int key) {
        switch (key) {
            case -5:
                enterLevel();
                break;
            case -2:
            case 56:
                // Adding 2 keeps the operand non-negative, and with two characters the result
                // alternates, e.g. 0 gives (0+3)%2=1 and 1 gives 4%2=0.
                selectedCharacter = (selectedCharacter + 1 + 2) % 2;
                noRecordShown = false;
                break;
            case -1:
            case 50:
                // Same toggle the other way, (0-1+2)%2=1 and (1-1+2)%2=0; any change of selection
                // also dismisses the no-record message.
                selectedCharacter = (selectedCharacter - 1 + 2) % 2;
                noRecordShown = false;
                break;
        }

        // When the message is showing, the first -22 press only dismisses it; a second press
        // clears levelMode and leaves for the Difficulty screen.
        if (key == -22) {
            if (noRecordShown) {
                noRecordShown = false;
            } else {
                levelMode = false;
                GameView.setScreen(Difficulty.getInstance());
            }
        } else if (key == -21) {
            enterLevel();
        }
    }

    public void onPointerPressed(int x, int y) {
        // The bottom-right 25 by 20 corner acts as back. The band y 191 to 199 is split at x 86
        // and 160 into left, right and confirm zones, and a tap exactly on x 86 or 160 matches
        // none.
        if (x > Screen.screenWidth - 25 && y > Screen.screenHeight - 20) {
            onKeyReleased(-22);
        } else if (x < 86 && y > 190 && y < 200) {
            // Math.abs turns (0-1)%2=-1 into 1, and (1-1)%2 gives 0, so this also toggles.
            selectedCharacter = Math.abs((selectedCharacter - 1) % 2);
            noRecordShown = false;
        } else if (x > 160 && y > 190 && y < 200) {
            selectedCharacter = (selectedCharacter + 1) % 2;
            noRecordShown = false;
        } else if (x > 86 && x < 160 && y > 190 && y < 200) {
            onKeyReleased(-5);
        }
    }

    private void enterLevel() {
        int currentLevel = 0;
        // Score and game state are reset before the record check, so they are reset even when the
        // no-record message is shown instead.
        Game.getInstance().score = 0;
        Game.getInstance().reset();

        if (levelMode) {
            boolean hasRecord = Game.getInstance().hasRecord(selectedCharacter);
            if (!hasRecord) {
                noRecordShown = true;
                return;
            }
            levelMode = false;
            Game.getInstance().startLevel(selectedLevel);
            GameView.frameCounter = 0;
            GameView.setScreen(Game.getInstance());
            ImageCache.releaseSelectImage();
        } else {
            currentLevel = Game.currentLevel;
            // The preface path comes from the current level number, e.g. level 3 reads
            // /E2/level/3/preface.txt, and Game becomes the preface's next screen.
            LevelPreface preface = new LevelPreface(
                    "/E2/level/" + currentLevel + "/preface.txt",
                    selectedCharacter);
            GameScreen ps = (GameScreen) preface;
            GameView.setScreen(ps);
            ps.setNextScreen(Game.getInstance());
        }

        starField = null;
        playerSprite = null;
        ImageCache.releaseSelectImage();
        System.gc();
    }

}
