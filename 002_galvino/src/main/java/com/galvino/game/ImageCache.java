/*
 * Lazily loads the game's shared images from the /K700 resource folder and returns the same Image
 * object on later calls. Each getter checks its own static field and loads the file through
 * GraphicsUtil only while that field is null, then stores the result, so only the first call pays
 * the load cost. A null load result leaves the field null, so the next call tries the load again.
 */
package com.galvino.game;

import com.galvino.engine.GraphicsUtil;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    /**
     * Each field stays null until its getter first runs.
     */
    private static Image backImage;
    private static Image panelImage;
    private static Image blueNumber1Image;
    private static Image blueNumber2Image;
    private static Image goldNumberImage;
    private static Image anyKeyImage;

    public static Image getBackImage() {
        if (backImage == null) {
            backImage = GraphicsUtil.loadImage("/K700/back.png");
        }
        return backImage;
    }

    public static Image getPanelImage() {
        if (panelImage == null) {
            panelImage = GraphicsUtil.loadImage("/K700/panel.png");
        }
        return panelImage;
    }

    public static Image getBlueNumber1Image() {
        if (blueNumber1Image == null) {
            blueNumber1Image = GraphicsUtil.loadImage("/K700/number_blue1.png");
        }
        return blueNumber1Image;
    }

    public static Image getBlueNumber2Image() {
        if (blueNumber2Image == null) {
            blueNumber2Image = GraphicsUtil.loadImage("/K700/number_blue2.png");
        }
        return blueNumber2Image;
    }

    public static Image getGoldNumberImage() {
        if (goldNumberImage == null) {
            goldNumberImage = GraphicsUtil.loadImage("/K700/number_gold.png");
        }
        return goldNumberImage;
    }

    public static Image getAnyKeyImage() {
        if (anyKeyImage == null) {
            anyKeyImage = GraphicsUtil.loadImage("/K700/any_key.png");
        }
        return anyKeyImage;
    }
}
