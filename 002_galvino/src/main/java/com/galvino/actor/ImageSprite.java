/*
 * Static image drawn with its horizontal centre and bottom at the given point. Its position is
 * read from indexes 2 and 3 of the frames array, which setFrames must supply before getX or getY
 * is called.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Drawable {
    
    private Image image;
    private int[] frames;
    
    public ImageSprite() {
        layer = 0;
    }
    
    public final void draw(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    public final void setFrames(int[] frames) {
        this.frames = frames;
    }
    
    public final int getX() {
        return frames[2];
    }
    
    public final int getY() {
        return frames[3];
    }
    
    public final void setImage(Image image) {
        this.image = image;
    }
    
    public final Image getImage() {
        return image;
    }
    
}
