/*
 * Base type for drawable items. It provides a position, painting, and an optional image that is
 * null unless a subclass overrides getImage.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Renderable {

   public int index;

   public abstract int getX();

   public abstract int getY();

   public abstract void paint(Graphics g, int x, int y);

   public Image getImage() {
      return null;
   }
}
