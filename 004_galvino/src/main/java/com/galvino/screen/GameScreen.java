/*
 * Base for every screen the canvas loop drives. Each frame the loop calls tick and then update.
 * update eases the scroll offsets toward zero, clears the frame unless scrolling, then calls
 * paintScreen, updateLogic and paintOverlay in that order. The canvas and Graphics are static and
 * are set up by the first screen constructed.
 */
package com.galvino.screen;

import com.galvino.util.Config;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
    private static MainCanvas canvas;
    protected static Graphics graphics;
    public int offsetX;
    public int offsetY;
    private int reservedA;
    private int reservedB;
    public boolean scrolling;

    /**
     * Only the first construction starts the canvas thread and fetches the shared Graphics; later
     * ones return after resetting the fields.
     */
    protected GameScreen() {
        this.offsetX = 0;
        this.reservedA = 0;
        this.reservedB = 0;
        this.scrolling = false;
        if (canvas != null) {
            return;
        }
        canvas = MainCanvas.getInstance();
        MainCanvas.setClipSize(Config.screenWidth, Config.screenHeight);
        new Thread(canvas).start();
        graphics = canvas.getGraphics();
        graphics.setFont(Config.font);
    }

    final void update() {
        graphics.setFont(Config.font);
        if (this.offsetX < 0) {
            this.offsetX += 50;
        } else if (this.offsetX > 0) {
            this.offsetX -= 50;
        }
        // Offsets move 50 px per frame and snap to zero once within 50, so -120 becomes -70, then
        // -20, then 0. scrolling ends false only when both offsets are zero; if neither snaps, it
        // keeps its old value.
        if (Math.abs(this.offsetX) <= 50) {
            this.offsetX = 0;
            this.scrolling = this.offsetY != 0;
        }
        if (this.offsetY < 0) {
            this.offsetY += 50;
        } else if (this.offsetY > 0) {
            this.offsetY -= 50;
        }
        if (Math.abs(this.offsetY) <= 50) {
            this.offsetY = 0;
            this.scrolling = this.offsetX != 0;
        }
        if (!this.scrolling) {
            MainCanvas.clearScreen(0);
        }
        paintScreen();
        updateLogic();
        paintOverlay();
    }
    
    protected abstract void updateLogic();

    protected abstract void paintScreen();

    protected abstract void paintOverlay();

    protected final void clearFrame(int bgColor) {
        if (!this.scrolling) {
            MainCanvas.clearScreen(bgColor);
        }
    }

    protected void handleKey(int i) {
    }


    protected void handleKeyReleased(int i) {
    }

    /**
     * Returns Integer.MIN_VALUE if the lookup throws, for example before any screen has set the
     * canvas.
     */
    protected static int getGameAction(int keyCode) {
        try {
            return canvas.getGameAction(keyCode);
        } catch (Exception excep) {
            excep.printStackTrace();
            return Integer.MIN_VALUE;
        }
    }

    public void tick() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    
    public void onPointerPressed(int i, int j) {
    }
}
