/*
 * Holds the shared UI images as static fields. Each is loaded from its resource path on the first
 * getter call, and the same object is returned after that. Only releaseSelectImage ever drops an
 * image. LevelPreface releases the character-select sheet that way before starting a stage, and a
 * later getSelectImage loads it again.
 */
package com.galvino.screen;

import com.galvino.render.ImageUtil;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    private static Image backImage;
    private static Image selectImage;
    private static Image panelImage;
    private static Image numberBlue1;
    private static Image numberBlue2;
    private static Image numberGold;
    private static Image anyKeyImage;
    private static Image dialogImage;

    public static Image getBackImage() {
        // If loadImage returns null, the field stays null and the load is retried on the next
        // call.
        if (backImage == null) {
            backImage = ImageUtil.loadImage("/E2/back.png");
        }
        return backImage;
    }

    public static Image getSelectImage() {
        if (selectImage == null) {
            selectImage = ImageUtil.loadImage("/E2/ani/actor/player_select.png");
        }
        return selectImage;
    }

    public static Image getPanelImage() {
        if (panelImage == null) {
            panelImage = ImageUtil.loadImage("/E2/panel.png");
        }
        return panelImage;
    }

    public static Image getNumberBlue1() {
        if (numberBlue1 == null) {
            numberBlue1 = ImageUtil.loadImage("/E2/number_blue1.png");
        }
        return numberBlue1;
    }

    public static Image getNumberBlue2() {
        if (numberBlue2 == null) {
            numberBlue2 = ImageUtil.loadImage("/E2/number_blue2.png");
        }
        return numberBlue2;
    }

    public static Image getNumberGold() {
        if (numberGold == null) {
            numberGold = ImageUtil.loadImage("/E2/number_gold.png");
        }
        return numberGold;
    }

    public static void releaseSelectImage() {
        selectImage = null;
        // Clearing the only reference held here lets the collector reclaim the image once no
        // screen still holds it.
        System.gc();
    }

    public static Image getAnyKeyImage() {
        if (anyKeyImage == null) {
            anyKeyImage = ImageUtil.loadImage("/E2/any_key.png");
        }
        return anyKeyImage;
    }

    public static Image getDialogImage() {
        if (dialogImage == null) {
            dialogImage = ImageUtil.loadImage("/E2/dialog_bg.png");
        }
        return dialogImage;
    }
}
