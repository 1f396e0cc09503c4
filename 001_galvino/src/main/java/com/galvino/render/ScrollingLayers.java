/*
 * Scatters randomly chosen images over rows and scrolls them upward, wrapping rows that have
 * passed the top. init builds nine rows of five (x, image index) pairs and derives the row and
 * wrap heights from the image width. Each scroll call moves everything up 2 pixels and advances
 * currentRow every rowHeight pixels. paint draws rows before currentRow one wrapHeight lower, so
 * they reappear below the others.
 */
package com.galvino.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingLayers {
    private static int tileWidth;
    private static int columns;
    private Image[] images;

    private int[][][] tiles;
    private int rowHeight;
    private int wrapHeight;

    private int currentRow = 0;
    private int scrollY = 0;

    public final void init(Image[] levelImages, int maxX, int imageWidth, int startX, int startY) {
        tileWidth = imageWidth;
        columns = 8;
        // E.g. an image width of 64 gives a wrap height of 64 + 32 = 96 and a row height of 96 / 8
        // = 12.
        wrapHeight = tileWidth + (columns << 2);
        rowHeight = wrapHeight / columns;
        int layerCount = levelImages.length;
        int range = maxX;
        int scatter = 5;
        int rows = columns + 1;
        int[][][] generated = new int[rows][scatter][2];
        for (int i = 0; i < generated.length; i++) {
            for (int j = 0; j < generated[i].length; j++) {
                // Each entry stores a random x from randomInt(range) and a random index into
                // levelImages.
                generated[i][j][0] = ImageUtil.randomInt(range);
                generated[i][j][1] = ImageUtil.randomInt(layerCount);
            }
        }
        tiles = generated;
        images = levelImages;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < currentRow; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                g.drawImage(images[tiles[i][j][1]], tiles[i][j][0], (i * rowHeight) + scrollY + wrapHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (int i = currentRow; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                g.drawImage(images[tiles[i][j][1]], tiles[i][j][0], (i * rowHeight) + scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public final void scroll() {
        scrollY -= 2;
        if (scrollY % rowHeight == 0) {
            currentRow++;
            // The modulus is tiles.length - 1, which is 8, so currentRow cycles through 0 to 7.
            currentRow %= tiles.length - 1;
        }
        if (scrollY % wrapHeight == 0) {
            scrollY = 0;
        }
    }
}
