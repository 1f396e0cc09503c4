/*
 * Lazily loads shared UI images and keeps one copy of each. Each getter loads its file through
 * TextUtil.loadImage on first use and returns the stored image after that. Nothing here clears the
 * fields, so a screen dropping its own reference leaves the cached image in memory.
 */
package com.galvino.screen;

import com.galvino.util.TextUtil;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static Image backImage;

    private static Image panelImage;

    private static Image numberBlue1Image;

    private static Image numberBlue2Image;

    private static Image numberGoldImage;

    private static Image anyKeyImage;

    private static Image dialogBgImage;

    public static Image getBackImage() {
        // The load repeats on each call while the field is still null, so a load that yields null
        // is tried again next time.
        if (backImage == null) {
            backImage = TextUtil.loadImage("/back.png");
        }
        return backImage;
    }

    public static Image getPanelImage() {
        if (panelImage == null) {
            panelImage = TextUtil.loadImage("/panel.png");
        }
        return panelImage;
    }

    public static Image getNumberBlue1Image() {
        if (numberBlue1Image == null) {
            numberBlue1Image = TextUtil.loadImage("/number_blue1.png");
        }
        return numberBlue1Image;
    }

    public static Image getNumberBlue2Image() {
        if (numberBlue2Image == null) {
            numberBlue2Image = TextUtil.loadImage("/number_blue2.png");
        }
        return numberBlue2Image;
    }

    public static Image getNumberGoldImage() {
        if (numberGoldImage == null) {
            numberGoldImage = TextUtil.loadImage("/number_gold.png");
        }
        return numberGoldImage;
    }

    public static Image getAnyKeyImage() {
        if (anyKeyImage == null) {
            anyKeyImage = TextUtil.loadImage("/any_key.png");
        }
        return anyKeyImage;
    }

    public static Image getDialogBgImage() {
        if (dialogBgImage == null) {
            dialogBgImage = TextUtil.loadImage("/dialog_bg.png");
        }
        return dialogBgImage;
    }
}
