/*
 * Minimal drawable contract: a layer number, a position, and drawing at given screen coordinates.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Drawable {

    public int layer;

    public abstract void draw(Graphics g, int x, int y);

    public Image getImage() {
        return null;
    }

    public abstract int getX();

    public abstract int getY();
}
