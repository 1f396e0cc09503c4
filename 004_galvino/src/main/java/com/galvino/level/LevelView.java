/*
 * Runs one level of the side-scroller. The constructor loads the map size, bar images, bars and up
 * to five background layers from the level's resources. Each paint call then advances the scroll,
 * draws the layers, bars, enemies and player, and corrects the player's position. Every layer has
 * two segments one map width apart that leapfrog as the scroll passes them, so one map-wide image
 * repeats. Layer 1's offset doubles as baseX, the camera x that bars, enemies and the player are
 * drawn against. Scrolling stops while a dialog shows or GameStage is paused or loading.
 */
package com.galvino.level;

import com.galvino.actor.Enemy;
import com.galvino.actor.ImageSprite;
import com.galvino.actor.Player;
import com.galvino.actor.Renderable;
import com.galvino.screen.MainCanvas;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling {@link Stage} whose map, bars and background layers are loaded
 * from the /level/&lt;n&gt;/ resources.
 */
public final class LevelView extends Stage {
    private int screenWidth;

    /**
     * Indexed [layer][segment][x or y]. Every layer has two segments, whose x values start at 0
     * and mapWidth.
     */
    private int[][][] layerSegments;

    public LevelView(int level) {
        super();
        mode = 1;
        screenWidth = Config.screenWidth;
        loadLevel(level);

        // This needs mapHeight, so it must come after loadLevel. For example, groundY 280 and a
        // map 160 px high give 280 - 160 + 6 = 126, which is added to every layer, bar and enemy
        // y.
        groundOffset = Config.groundY - mapHeight + 5 + 1;
    }

    public final void paint(Graphics g) {
        super.paint(g);

        /* Update drawing offsets */
        if (!showingDialog && !GameStage.paused && !GameStage.loading) {
            // Increase scroll offset of the first two layers
            for (int i = 0; i < 2; i++) {
                int offset = layerOffsets[i];

                // 增加一个步长实现滚轴
                if (layerCount <= 2) {
                    // Layer 0 moves every other frame, layer 1 every frame
                    if (i == 0 && MainCanvas.getInstance().frameCounter % 2 == 0) {
                        offset++;
                    } else if (i == 1) {
                        offset++;
                    }
                } else {
                    // With more than two layers, the step per frame comes from the third column of
                    // layer.txt.
                    offset += layerSpeeds[i];
                }

                /* Store updated offset */
                layerOffsets[i] = offset;
            }

            // Only layers 0 and 1 are advanced above, and the camera follows layer 1.
            baseX = layerOffsets[1];

            /* For all tile layers */
            for (int j = 0; j < layerSegments.length; j++) {
                /* If a segment moves off screen, move it behind the other one */
                if (layerSegments[j][0][0] - layerOffsets[j] < -mapWidth) {
                    /* Swap rendering offsets */
                    int temp = layerSegments[j][0][0];
                    int ytemp = layerSegments[j][0][1];
                    layerSegments[j][0][0] = layerSegments[j][1][0];
                    layerSegments[j][0][1] = layerSegments[j][1][1];
                    layerSegments[j][1][0] = temp;
                    layerSegments[j][1][1] = ytemp;

                    // After the swap, the former front segment is placed one map width after the
                    // new front one, so the two leapfrog. For example, with mapWidth 320, an
                    // offset of 321 puts the front segment at -321. The pair becomes 320 and 640,
                    // which are drawn at -1 and 319.
                    layerSegments[j][1][0] = layerSegments[j][0][0]
                            + mapWidth;

                    layerSegments[j][1][1] = layerSegments[j][0][1];
                }
            }
        }
        /* Sky */
        g.setColor(0x8cd0ff);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

        // The sky colour fills the whole screen, and the ground colour covers everything from y =
        // 100 down; level 3 uses its own ground colour.
        int skyHeight = 100;
        int groundColor;

        if (level == 3) {
            groundColor = 0x9c9172;
        } else {
            groundColor = 0x814c00;
        }

        g.setColor(groundColor);
        g.fillRect(0, skyHeight, Config.screenWidth, Config.screenHeight);

        // Paint layer by layer
        for (int j = 0; j < layerSegments.length; j++) {
            for (int i = 0; i < layerSegments[j].length; i++) {
                int startX = layerSegments[j][i][0] - layerOffsets[j];
                int startY = layerSegments[j][i][1] + layerYs[j] + groundOffset;
                // Layers from index 2 upward also shift by shakeY; layers 0 and 1 shift only by
                // shakeX.
                if (j >= 2)
                    TextUtil
                            .tileImageHorizontally(g, (Image) layerImages.elementAt(j),
                                    startX, startY + 5 + shakeY + shakeX,
                                    mapWidth);
                else
                    TextUtil.tileImageHorizontally(g,
                            (Image) layerImages.elementAt(j), startX, startY + shakeX
                                    + 5, mapWidth);

            }
        }

        /* Paint all actors on terrain */

        for (Enumeration e = actors.elements(); e.hasMoreElements();) {
            Object obj = e.nextElement();
            if (obj != null && obj instanceof ImageSprite) {
                // Bars are drawn once per segment of layer 1
                for (int i = 0; i < layerSegments[1].length; i++) {
                    // A bar's map x is made relative to the camera and repeated at each layer-1
                    // segment, so it reappears one map width later. It is drawn while any part
                    // could be on screen: with width 40, that is startX from -39 up to screenWidth
                    // + 39.
                    int startX = ((Renderable) obj).getX() - baseX
                            + layerSegments[1][i][0];
                    int startY = ((ImageSprite) obj).getY()
                            + layerSegments[1][i][1];
                    int imageWidth = ((Renderable) obj).getImage().getWidth();

                    // Check if we are in screen display range
                    if (startX + imageWidth > 0 && startX < Config.screenWidth
                            + imageWidth) {
                        ((Renderable) obj).paint(g, startX, startY + shakeX
                                + 5 + groundOffset);
                    }
                }
            } else if (obj != null && obj instanceof Enemy) {
                int startX = -baseX + ((Renderable) obj).getX();
                int startY = ((Renderable) obj).getY() + shakeX + 5
                        + groundOffset;
                // Enemies are drawn once, with no segment repetition. They appear only when their
                // screen x lies strictly between 0 and screenWidth and they are not hidden.
                if (startX > 0 && startX < Config.screenWidth && !((Enemy) obj).hidden)
                    ((Renderable) obj).paint(g, startX, startY);
            }
        }

        /* Paint the player */
        if (layerCount > 2) {
            // A dead player is pinned to lastX and drawn at that x without subtracting baseX, so
            // it is treated as a screen position. A live player is drawn relative to the camera.
            if (controller.dead) {
                controller.sprite.setX(controller.lastX);
                controller.render(g, controller.sprite.getX(),
                        controller.sprite.getY() + shakeX + shakeY);
            } else {
                controller.render(g, controller.sprite.getX() - baseX,
                        controller.sprite.getY() + shakeX + shakeY);
            }

            if (!showingDialog
                    && GameStage.getInstance().state == Config.stateIdle) {
                // While idle with no dialog showing, the sprite moves horizontally by
                // getScrollSpeed() on each painted frame.
                controller.sprite.move(getScrollSpeed(), 0);
            }

        } else {
            controller.render(g, controller.sprite.getX() - baseX,
                    controller.sprite.getY() + shakeX);
        }

        // Keep the player within the visible area
        if (controller.sprite.getX() - baseX < controller.sprite.getWidth() / 2) {
            if (!GameStage.paused)
                controller.moveTo(baseX + controller.sprite.getWidth() / 2,
                        controller.sprite.getY());
            // On levels with two or fewer layers, an unlocked player hitting the left bound is
            // also set walking right.
            if (layerCount <= 2 && !Player.locked)
                controller.walkRight();

        } else if (controller.sprite.getX() - baseX > screenWidth
                - controller.sprite.getWidth() / 2) {
            if (!GameStage.paused)
                controller.moveTo(baseX + screenWidth
                        - controller.sprite.getWidth() / 2,
                        controller.sprite.getY());
        }

        if (controller.busy) {
            controller.tick();
        }

        // Move the player forward while it is inside the screen
        if (!GameStage.paused
                && controller.sprite.getX() - baseX > controller.sprite
                        .getWidth() / 2
                && controller.sprite.getX() - baseX < screenWidth
                        - controller.sprite.getWidth() / 2)
            controller.nudge(controller.sprite.getAnimation());

        // After the last animation frame fall back to the idle animation
        if (controller.sprite.getFrame() == controller.sprite.getFrameCount() - 1
                && !controller.moving)
            controller.setAnim(Player.frameFor(controller.hero, 0));

        // Draw enemy effects on top
        for (int i = 0; i < actors.size(); i++) {
            Object o = actors.elementAt(i);
            if (o instanceof Enemy) {
                ((Enemy) o).drawEffects(g);
            }
        }
    }

    protected final void loadLevel(int level) {
        super.loadLevel(level);
        try {
            layerImages = new Vector();

            // Paths are built from the field this.level, not from the parameter.
            InputStream in = getClass().getResourceAsStream(
                    "/level/" + this.level + "/map.bin");
            DataInputStream dis = new DataInputStream(in);

            // Map size, stored in units of 16 pixels
            mapWidth = dis.readShort() << 4;
            // Only the first two shorts of map.bin are read. A stored width of 20 gives 20 << 4 =
            // 320 px.
            mapHeight = dis.readShort() << 4;
            dis.close();

            // Bar images: first line is the count, then one file per line
            MainCanvas.repaintScreen();
            Vector vnos = TextUtil.readLines("/level/" + this.level
                    + "/bar_imgs.txt");
            // The count on the first line must be at least the number of image lines that follow,
            // because line i fills slot i - 1.
            this.barImages = new Image[Integer
                    .parseInt((String) vnos.elementAt(0))];

            for (int i = 1; i < vnos.size(); i++) {
                barImages[i - 1] = TextUtil.loadImage("" + vnos.elementAt(i));
            }

            // Bars: count, then per bar its length and values
            MainCanvas.repaintScreen();
            in = getClass().getResourceAsStream(
                    "/level/" + this.level + "/bar.bin");
            dis = new DataInputStream(in);

            // bar.bin holds a short bar count, then for each bar a short length and that many
            // shorts. Each bar needs at least one value, its image index, and that index must be
            // below the bar image count.
            short size = dis.readShort();

            bars = new int[size][];

            for (int i = 0; i < size; i++) {
                short data = dis.readShort();
                bars[i] = new int[data];

                ImageSprite bar = new ImageSprite();
                for (int j = 0; j < data; j++) {
                    bars[i][j] = dis.readShort();
                }

                // The first value selects the bar image
                bar.setImage(barImages[bars[i][0]]);

                // The whole array, image index included, is handed to the sprite as its bounds.
                // The sprite then goes into actors through insertSorted rather than being
                // appended.
                bar.setBounds(bars[i]);

                TextUtil.insertSorted(actors, bar);
            }
            dis.close();

            // Background layers: "image yOffset speed" per line, at most 5
            MainCanvas.repaintScreen();
            vnos = TextUtil.readLines("/level/" + this.level + "/layer.txt");

            // layerCount is set before the size check. More than five lines throws
            // IndexOutOfBoundsException, which the IOException handler does not catch, so it
            // propagates out of the constructor.
            layerCount = vnos.size();
            if (vnos.size() > 5)
                throw new IndexOutOfBoundsException();

            for (int i = 0; i < vnos.size(); i++) {
                // Each line must split on single spaces into at least three fields: image path, y
                // offset and speed, with the last two parsed as integers.
                String[] text = TextUtil.splitString("" + vnos.elementAt(i),
                        " ");
                layerImages.addElement(TextUtil.loadImage(text[0]));
                layerYs[i] = Integer.parseInt(text[1]);
                layerSpeeds[i] = Integer.parseInt(text[2]);
                layerOffsets[i] = 0;
            }

            MainCanvas.repaintScreen();
            if (this.layerCount > 2 && this.level == 5) {
                // The lift applies only to level 5 with more than two layers. It is measured from
                // the ground up to the last layer's y; groundY 280 and a last-layer y of 200 give
                // 280 - 200 - 38 = 42.
                heroLift = Config.groundY - layerYs[layerCount - 1] - 38;
            }
            // Two segments per layer, the second placed one map width
            // after the first
            layerSegments = new int[vnos.size()][][];

            for (int i = 0; i < layerSegments.length; i++) {
                layerSegments[i] = new int[2][];
                layerSegments[i][0] = new int[2];
                layerSegments[i][1] = new int[2];
                layerSegments[i][0][0] = 0;
                layerSegments[i][0][1] = 0;
                layerSegments[i][1][0] = mapWidth;
                layerSegments[i][1][1] = 0;
            }

        } catch (IOException e) {
            // An IOException stops loading at the failing step and is only printed, so later
            // fields such as layerSegments are left unset.
            e.printStackTrace();
        }
    }

    /**
     * Forwards the key to the controller unless a dialog is showing.
     */
    public final void onKeyPressed(int key) {
        // The base handler runs first, even while a dialog is showing.
        super.onKeyPressed(key);
        if (showingDialog)
            return;

        controller.onKey(key);
    }

    /**
     * Forwards the key to the controller unless a dialog is showing.
     */
    public final void onKeyReleased(int key) {
        super.onKeyReleased(key);

        if (showingDialog)
            return;

        controller.onKey(key);
    }

    public final int getScrollX() {
        // Equals layer 1's offset as of the last paint that scrolled.
        return baseX;
    }

    protected final void positionActor(Enemy enemy, int x, int y) {
        // Coordinates are set as given, in map space; paint subtracts baseX when drawing enemies.
        enemy.setX(x);
        enemy.setY(y);
    }
}
