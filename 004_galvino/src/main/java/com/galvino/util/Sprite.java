package com.galvino.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's animated sprite. (x, y) is the bottom-centre of the figure;
 * the current frame's box is centred on x and stands on y.
 *
 * A .sprite file holds big-endian shorts (DataInputStream):
 * <pre>
 * frameCount
 * frameCount x { srcX srcY width height }     source rectangle in the PNG
 * animationCount
 * animationCount x { n, n x { frame delay } }  frame index and its delay in 100-ms ticks
 * </pre>
 * Copies made with {@link #Sprite(Sprite)} share the frames and the image and
 * keep their own position and animation.
 */
public final class Sprite {

    private Image image;

    private short[][] frames;

    private short[][] animFrames;

    private short[][] animDelays;

    private int x;
    private int y;
    private int animation;
    private int frame;

    public Sprite() {
    }

    public Sprite(String spriteFile, String pngFile) {
        load(spriteFile, TextUtil.loadImage(pngFile));
    }

    public Sprite(String spriteFile, Image shared) {
        load(spriteFile, shared);
    }

    public Sprite(Sprite template) {
        image = template.image;
        frames = template.frames;
        animFrames = template.animFrames;
        animDelays = template.animDelays;
        x = template.x;
        y = template.y;
        animation = template.animation;
        frame = template.frame;
    }

    public final void load(String spriteFile, Image shared) {
        image = shared;
        animation = 0;
        frame = 0;
        InputStream in = "".getClass().getResourceAsStream(spriteFile);
        try {
            DataInputStream data = new DataInputStream(in);
            frames = new short[data.readShort()][4];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 4; j++) {
                    frames[i][j] = data.readShort();
                }
            }
            int count = data.readShort();
            animFrames = new short[count][];
            animDelays = new short[count][];
            for (int i = 0; i < count; i++) {
                int n = data.readShort();
                animFrames[i] = new short[n];
                animDelays[i] = new short[n];
                for (int j = 0; j < n; j++) {
                    animFrames[i][j] = data.readShort();
                    animDelays[i][j] = data.readShort();
                }
            }
            data.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final int getX() { return x; }

    public final int getY() { return y; }

    public final void setX(int x) { this.x = x; }

    public final void setY(int y) { this.y = y; }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    private short[] box() {
        return frames[animFrames[animation][frame]];
    }

    public final int getLeft() { return x - getWidth() / 2; }

    public final int getWidth() { return box()[2]; }

    public final int getHeight() { return box()[3]; }

    public final int getAnimation() { return animation; }

    /** Starts the animation again from its first frame. */
    public final void setAnimation(int animation) {
        this.animation = animation;
        frame = 0;
    }

    public final int getFrame() { return frame; }

    public final void setFrame(int frame) { this.frame = frame; }

    public final int getFrameCount() { return animFrames[animation].length; }

    public final int getFrameDelay() { return animDelays[animation][frame]; }

    /** Steps to the next frame, back to the first after the last. */
    public final void nextFrame() {
        frame = (frame + 1) % getFrameCount();
    }

    public final void paint(Graphics g, int x, int y) {
        short[] box = box();
        int left = x - box[2] / 2;
        int top = y - box[3];
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(left, top, box[2], box[3]);
        g.drawImage(image, left - box[0], top - box[1], Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final boolean collidesWith(Sprite other) {
        int left = getLeft(), top = y - getHeight();
        int otherLeft = other.getLeft(), otherTop = other.y - other.getHeight();
        return left < otherLeft + other.getWidth() && otherLeft < left + getWidth()
                && top < otherTop + other.getHeight() && otherTop < top + getHeight();
    }
}
