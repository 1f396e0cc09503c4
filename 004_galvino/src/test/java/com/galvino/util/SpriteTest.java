/*
 * Checks Sprite against the small rules.sprite file described below: three ways to load it, how
 * setAnimation and nextFrame step through an animation's frames and delays, the bounding box that
 * hangs from the sprite's x and y, collision between copies, and painting onto an image. JUnit
 * makes a new test instance per method, so each test starts from a freshly loaded sprite on
 * animation 0.
 */
package com.galvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;

/** rules.sprite: frames 10x20, 30x40, 6x8; animation 0 = [f0 1, f1 3], animation 1 = [f2 2, f0 1, f1 1]. */
@RunWith(OnPhone.class)
public class SpriteTest {

    private final Sprite sprite = new Sprite("/rules.sprite", "/rules.png");

    @Test
    public void loadsWithItsOwnPngOrASharedImage() {
        Sprite shared = new Sprite("/rules.sprite", TextUtil.loadImage("/rules.png"));
        Sprite later = new Sprite();
        later.load("/rules.sprite", TextUtil.loadImage("/rules.png"));
        Sprite[] all = {sprite, shared, later};
        for (int i = 0; i < all.length; i++) {
            // Animation 1 begins on f2, hence 6 by 8, and holds three frames.
            all[i].setAnimation(1);
            assertEquals(3, all[i].getFrameCount());
            assertEquals(6, all[i].getWidth());
            assertEquals(8, all[i].getHeight());
        }
    }

    @Test
    public void setAnimationRestartsAndNextFrameWrapsWithEachFramesDelay() {
        sprite.setAnimation(1);
        // Two steps from the start land on position 2, f1 with delay 1: nextFrame moves one
        // position per call whatever the delay, and getFrame gives the position within the
        // animation.
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(2, sprite.getFrame());
        assertEquals(1, sprite.getFrameDelay());
        // A third step wraps to position 0, f2 with delay 2.
        sprite.nextFrame();
        assertEquals(0, sprite.getFrame());
        assertEquals(2, sprite.getFrameDelay());
        sprite.nextFrame();
        // setAnimation puts the position back to 0 even after an extra step; one step then reaches
        // f1 with delay 3.
        sprite.setAnimation(0);
        assertEquals(0, sprite.getAnimation());
        assertEquals(0, sprite.getFrame());
        sprite.nextFrame();
        assertEquals(3, sprite.getFrameDelay());
    }

    @Test
    public void theBoxIsTheCurrentFrameStandingOnTheBottomCentre() {
        sprite.setX(100);
        sprite.setY(50);
        // f0 is 10 wide, so left is 100 - 5 = 95; after nextFrame f1 is 30 wide, so 100 - 15 = 85.
        assertEquals(95, sprite.getLeft());
        sprite.nextFrame();
        assertEquals(85, sprite.getLeft());
        assertEquals(30, sprite.getWidth());
        assertEquals(40, sprite.getHeight());
        // move shifts x by -5 and y by 2: left becomes 95 - 15 = 80 and y 52.
        sprite.move(-5, 2);
        assertEquals(80, sprite.getLeft());
        assertEquals(52, sprite.getY());
    }

    @Test
    public void copiesShareFramesAndCollideWhereTheirBoxesOverlap() {
        sprite.setX(100);
        sprite.setY(50);
        // The copy shares frames but keeps its own animation, so switching it to f2 leaves the
        // original on animation 0.
        Sprite other = new Sprite(sprite);
        other.setAnimation(1);
        // Boxes are half-open: the sprite spans 95 to 105, and the 6-wide copy at 107 spans 104 to
        // 110 and overlaps; at 108 it starts at 105 and only touches.
        other.setX(107);
        assertTrue(sprite.collidesWith(other));
        other.setX(108);
        assertFalse(sprite.collidesWith(other));
        other.setX(100);
        // Vertically the sprite spans 30 to 50 and the 8-high copy at y 30 spans 22 to 30,
        // touching only; at 31 it reaches into the sprite.
        other.setY(30);
        assertFalse(other.collidesWith(sprite));
        other.setY(31);
        assertTrue(other.collidesWith(sprite));
        assertEquals(0, sprite.getAnimation());
    }

    @Test
    public void paintDrawsTheFrameAboveThePointGiven() {
        Image screen = Image.createImage(60, 60);
        // Painting f0 at 30, 50 puts its 10 columns at 25 to 34 and its 20 rows at 30 to 49, so
        // row 45 is red there and white outside, and row 50 lies below the frame.
        sprite.paint(screen.getGraphics(), 30, 50);
        int[] row = new int[60];
        screen.getRGB(row, 0, 60, 0, 45, 60, 1);
        assertEquals(0xffffff, row[24] & 0xffffff);
        assertEquals(0xff0000, row[25] & 0xffffff);
        assertEquals(0xff0000, row[34] & 0xffffff);
        assertEquals(0xffffff, row[35] & 0xffffff);
        screen.getRGB(row, 0, 60, 0, 50, 60, 1);
        assertEquals(0xffffff, row[30] & 0xffffff);
    }
}
