/*
 * Wraps a single Image as a Renderable. paint draws the image with its bottom centre at the given
 * point. The position comes from entries 2 and 3 of a bounds array, which must be set before getX
 * or getY is called; the caller's array is kept as it is, so later writes to it move the sprite.
 */
package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Renderable {

   private Image image;
   private int[] bounds;

   public ImageSprite() {
      this.index = 0;
   }

   public final void paint(Graphics g, int x, int y) {
      g.drawImage(this.image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
   }

   public final void setBounds(int[] bounds) {
      this.bounds = bounds;
   }

   public final int getX() {
      return this.bounds[2];
   }

   public final int getY() {
      return this.bounds[3];
   }

   public final void setImage(Image image) {
      this.image = image;
   }

   public final Image getImage() {
      return this.image;
   }
}
