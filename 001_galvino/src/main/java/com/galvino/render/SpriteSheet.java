/*
 * Holds one image plus up to 30 source rectangles (x, y, width, height) set through setRect.
 * drawFrame clips to the frame's size at the destination and shifts the whole image so the frame's
 * source corner lands at (x, y). It then restores the previous clip, so callers' clipping is
 * unaffected.
 */
package com.galvino.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private Image image;
    private int[][] rects;

    public SpriteSheet() {
        allocate(30);
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    private void allocate(int count) {
        // Always allocates 30 rectangles, so setRect and the getters accept indices 0 to 29.
        rects = new int[30][];
        for (int i = 0; i < rects.length; i++)
            rects[i] = new int[4];
    }

    public final void setRect(int index, int x, int y, int w, int h) {
        rects[index][0] = x;
        rects[index][1] = y;
        rects[index][2] = w;
        rects[index][3] = h;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        // A frame index outside the table draws nothing.
        if (frame < 0 || frame > rects.length - 1) return;
        int ox = g.getClipX(), oy = g.getClipY(), ow = g.getClipWidth(), oh = g.getClipHeight();
        g.setClip(x, y, rects[frame][2], rects[frame][3]);
        g.drawImage(image, x - rects[frame][0], y - rects[frame][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(ox, oy, ow, oh);
    }

    public final void drawPanel(Graphics g, int index, int dstX, int dstY, int w, int h) {
        int ox = g.getClipX(), oy = g.getClipY(), ow = g.getClipWidth(), oh = g.getClipHeight();
        g.setClip(45, 284, w, h);
        g.drawImage(image, 45 - rects[10][0], 284 - rects[10][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(ox, oy, ow, oh);
    }

    public final int getFrameWidth(int index) {
        return rects[index][2];
    }

    public final int getFrameHeight(int index) {
        return rects[index][3];
    }
}
