package com.galvino.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Renderable {

   public int index;

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract void paint(Graphics g, int x, int y);

   public Image getImage() {
      return null;
   }
}
