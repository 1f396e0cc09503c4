/*
 * Holds one sheet image and a table of rectangles locating frames within it, and draws a frame by
 * clipping the Graphics to the frame's size at the destination and drawing the whole sheet shifted
 * so only that rectangle shows. setSheet and setFrame must be called before drawing, and each draw
 * restores the caller's clip afterwards.
 */
package com.galvino.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private Image sheet;

    /**
     * One row per frame index from 0 to 29, holding x, y, width and height in that order.
     */
    private int [][] frames;    

    public SpriteSheet() {
        allocFrames(30);
    }

    public final void setSheet(Image sheet) { this.sheet = sheet;}

    private void allocFrames(int frames) {
        this.frames = new int[30][];

        for(int i = 0; i < this.frames.length; i++)
            this.frames[i] = new int[4];
    }
    
    public final void setFrame(int index, int x, int y, int width, int height) {
        frames[index][0] = x;
        frames[index][1] = y;
        frames[index][2] = width;
        frames[index][3] = height;
    }

    public final void drawFrame(Graphics g, int frame, int dstX, int dstY) {
        // Out-of-range indices draw nothing here, whereas setFrame, frameWidth and frameHeight
        // have no check and throw ArrayIndexOutOfBoundsException.
        if (frame < 0 || frame > frames.length-1){return;}
        int clipX = g.getClipX(),
            clipY = g.getClipY(),
            clipW = g.getClipWidth(),
            clipH = g.getClipHeight();

        g.setClip(dstX, dstY, frames[frame][2], frames[frame][3]);
        // Example: a frame at (32, 16) drawn at (100, 50) places the sheet origin at (68, 34), so
        // the frame's corner lands exactly at the destination.
        g.drawImage(sheet, dstX-frames[frame][0],
                           dstY-frames[frame][1],
			   Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Always draws frame 10 at (45, 284); the frame and destination
     * arguments are ignored, only the clip size is used.
     */
    public final void drawFixedFrame(Graphics g, int frame, int dstX, int dstY, int width, int height) {

        int clipX = g.getClipX(),
            clipY = g.getClipY(),
            clipW = g.getClipWidth(),
            clipH = g.getClipHeight();

        g.setClip(45, 284, width, height);
        g.drawImage(sheet, 45-frames[10][0],
                           284-frames[10][1],
			   Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }


    public final int frameWidth(int index)  { return frames[index][2]; }

    public final int frameHeight(int index) { return frames[index][3]; }
}
