/*
 * Implements a side-scrolling tile level. The constructor fixes the camera anchor and view size,
 * then loadLevel reads the map size, the tile rows and up to five parallax layers from per-level
 * resources. Each update call clamps the camera origin to the map and derives the parallax offsets
 * from it. It then draws the background, layers, enemies, player and actors in that order. The key
 * handlers keep the player's x inside the map. filterRows uses the same camera origin to keep only
 * spawn rows that fall in view.
 */
package com.galvino.level;

import com.galvino.menu.Game;
import com.galvino.entity.Actor;
import com.galvino.entity.Enemy;
import com.galvino.entity.Entity;
import com.galvino.entity.TileLayer;
import com.galvino.graphics.ImageLoader;
import com.galvino.graphics.ScreenLayout;
import com.galvino.graphics.Sprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLevel extends Level {
    private int viewWidth;
    private int viewHeight;
    private int cameraCenterX;
    private int cameraCenterY;

    public TileLevel(int level) {
        kind = 0;
        cameraCenterX = ScreenLayout.screenWidth / 2;
        // The camera anchor sits at 88 across and at footerY (175) down. The view is the full
        // width by menuTop (142) rows.
        cameraCenterY = ScreenLayout.footerY;
        viewWidth = ScreenLayout.screenWidth;
        viewHeight = ScreenLayout.menuTop;
        loadLevel(level);
        // This must follow loadLevel because it needs mapHeight. For example, a map height of 160
        // gives 175 - 160 + 5 = 20.
        groundOffset = ScreenLayout.footerY - mapHeight + 5;
    }

    public final void update(Graphics g) {
        if (player != null) {
            // keep the camera on the player, clamped to the map
            originX = player.sprite.getX() - cameraCenterX;
            // With the anchor at 88, a player at x 50 gives -38, which is clamped to 0. On a
            // 480-pixel map the largest origin is 480 - 176 = 304. The upper clamp runs last, so a
            // map narrower than the view ends with a negative origin.
            originY = player.sprite.getY() - cameraCenterY;
            if (originX < 0) {
                originX = 0;
            }
            if (originX > mapWidth - viewWidth) {
                originX = mapWidth - viewWidth;
            }
            if (originY < 0) {
                originY = 0;
            }
            if (originY > mapHeight - viewHeight) {
                originY = mapHeight - viewHeight;
            }
            for (int i = 0; i < layerOffsets.length; i++) {
                // The multiplication happens before the integer division so small speeds are not
                // rounded to zero. For example, speed 2, origin 100 and a getLeft() of 50 give an
                // offset of 4. getLeft() must not return 0.
                layerOffsets[i] = layerSpeeds[i] * originX / player.getLeft();
            }
        }
        
        // The background is filled first, over the band between the top and bottom 33-pixel
        // strips, so super.update and every later layer draw on top of it.
        ImageLoader.fillBackground(g, 0, 33, ScreenLayout.contentWidth, ScreenLayout.contentHeight);
        super.update(g);
        for (int i = 0; i < layerImages.size(); i++) {
            // Each layer scrolls only horizontally, by its own offset. Vertically it follows the
            // camera plus shakeX and groundOffset, so a screen shake moves the layers and enemies
            // up and down together.
            ImageLoader.drawImage(g, (Image) layerImages.elementAt(i), -layerOffsets[i], layerYs[i]+ shakeX - originY + groundOffset, mapWidth);
        }
        for (int i = 0; i < actors.size(); i++) {
            Enemy enemy = (Enemy) actors.elementAt(i);
            // Every element of actors is cast to Enemy here, so each element must be one.
            enemy.draw(g, enemy.getX() - originX, enemy.getY() - originY + shakeX  + groundOffset);
        }
          // The player is drawn without groundOffset, unlike the enemies and layers above.
          player.draw(g, player.sprite.getX() -originX, player.sprite.getY() - originY + shakeX );
        if (!Game.paused && player.animating) {
            player.animate();
        }
        // The camera is moved only when the game is not paused and the player's on-screen x is
        // more than half a sprite width away from both view edges.
        if (!Game.paused && player.sprite.getX()- originX > player.sprite.getWidth() / 2 && player.sprite.getX() - originX < viewWidth - player.sprite.getWidth() / 2) {
            player.moveCamera(player.sprite.getBounds());
        }
        // On the last animation frame, a player who is not grounded gets a velocity built from its
        // facing direction.
        if (player.sprite.getFrame() == player.sprite.getFrameCount() - 1) {
            if(player.grounded==false){
                player.setVelocity(Entity.toTile(player.direction, 0));
            }
        }
        // This second pass over actors paints only the Actor instances, after the player, so they
        // appear on top of it.
        for (int i = 0; i < actors.size(); i++) {
            Object item = actors.elementAt(i);
            if (item instanceof Actor) {
                ((Actor)item).paint(g);
            }
        }
        ImageLoader.resetClip(g);
    }

    protected final void loadLevel(int level) {
        super.loadLevel(level);
        try {
            layerImages = new Vector();

            DataInputStream in = new DataInputStream(Sprite.openResource(getClass(), "/N7610/level/" + level  + "/map.bin"));

            // map.bin starts with the width and height in tiles. Shifting left by 4 turns them
            // into pixels at 16 per tile, so 30 tiles become 480.
            this.mapWidth = in.readShort() << 4;
            mapHeight = in.readShort() << 4;
            in.close();

            Vector barImageFiles = ImageLoader.readLines("/N7610/level/" + level + "/bar_imgs.txt");

            // The first line of bar_imgs.txt gives the array size. Each later line is a path that
            // gets the "/N7610" prefix.
            images = new Image[Integer.parseInt((String)barImageFiles.elementAt(0))];
            for (int i = 1; i < barImageFiles.size(); i++) {
                images[i - 1] = ImageLoader.load("/N7610" + (String)barImageFiles.elementAt(i));
            }
            

            in = new DataInputStream(Sprite.openResource(getClass(), "/N7610/level/" + level  + "/bar.bin"));
            int barCount = in.readShort();
            bars = new int[barCount][];

            for (int r = 0; r < barCount; r++) {
                // Each row in bar.bin is a short length followed by that many shorts. The row's
                // first value picks its image from images, and the whole row becomes one TileLayer
                // added to actors.
                int cols = in.readShort();
                bars[r] = new int[cols];
                    TileLayer bar = new TileLayer();
                    for (int c = 0; c < cols; c++) {
                        bars[r][c] = in.readShort();
                    }
                    bar.setImage(images[bars[r][0]]);
                    bar.setTiles(bars[r]);
                    ImageLoader.addTo(actors, bar);
                }
            in.close();

            Vector bgLines = ImageLoader.readLines("/N7610/level/" + level  + "/layer.txt");
            layerCount = bgLines.size();
            // layerCount has already been set by this point. More than five lines throws an
            // exception that the IOException handler does not catch, so it escapes the
            // constructor.
            if (bgLines.size() > 5) {
                throw new IndexOutOfBoundsException();
            }

            for (int i = 0; i < bgLines.size(); i++) {
                String layer = (String)bgLines.elementAt(i);
                // The prefix is added to the whole line before it is split on spaces, so only the
                // first field, the image path, gets it. The second field is the layer's y and the
                // third is its speed.
                String[] parts = ImageLoader.split("/N7610" + layer, " ");
                layerImages.addElement(ImageLoader.load(parts[0]));
                layerYs[i] = Integer.parseInt(parts[1]);
                layerSpeeds[i] = Integer.parseInt(parts[2]);
                layerOffsets[i] = 0;
            }

        } catch (IOException e) {
            // Read errors are only printed, and the level keeps whatever was loaded before the
            // failure.
            e.printStackTrace();
        }
    }

    public final void onKeyPressed(int i) {
        super.onKeyPressed(i);
        // Key presses stop here while textMode is set. onKeyReleased has no such check.
        if (textMode) return;
        player.keyAction(i);
        // The player's x is clamped to run from half the sprite width to mapWidth minus that half.
        // A 32-pixel sprite on a 480 map stays between 16 and 464.
        if (player.sprite.getX() < player.sprite.getWidth() / 2) {
            player.sprite.setX(player.sprite.getWidth() / 2);
        }
        if (player.sprite.getX() > mapWidth - player.sprite.getWidth() / 2) {
            player.sprite.setX(mapWidth - player.sprite.getWidth() / 2);
        }
    }

    public final void onKeyReleased(int i) {
        super.onKeyReleased(i);
        player.keyAction(i);
        if (player.sprite.getX() < player.sprite.getWidth() / 2) {
            player.sprite.setX(player.sprite.getWidth() / 2);
        }
        if (player.sprite.getX() > mapWidth - player.sprite.getWidth() / 2) {
            player.sprite.setX(mapWidth - player.sprite.getWidth() / 2);
        }
    }

    public final int getScrollX() {
        // This returns the camera origin as clamped by the last update call.
        return originX;
    }

    public final int[][] filterRows(int[][] src) {
        if (shouldSpecialSpawn(levelType)) {
            // For special spawn level types the rows are returned untouched and not copied.
            return src;
        }
        
        int origCount = src.length;
        int kept = 0;
        try {
            int minX = originX;
            int maxX = originX + ScreenLayout.screenWidth;
        
        // keep only rows below 100 whose x lies in the visible range
        for (int r = 0; r < src.length; r++) {
            // A row is kept when its value in column 0 is below 100 and its column 1 lies within
            // originX to originX + 176, both ends included. With an origin of 100, {5, 150} is
            // kept, while {120, 150} and {5, 300} are dropped.
            boolean match = (src[r][0] < 100) && (minX <= src[r][1] && src[r][1] <= maxX);
            if (match) kept++;
        }
        
        int[][] out = new int[kept][];
        int idx = 0;
        for (int r = 0; r < origCount; r++) {
            boolean match = (src[r][0] < 100) && (minX <= src[r][1] && src[r][1] <= maxX);
            if (match) {
                // Each kept row is copied into a new array, so changes to the result do not reach
                // src.
                out[idx] = new int[src[r].length];
                System.arraycopy(src[r], 0, out[idx], 0, src[r].length);
                idx++;
            }
        }
        return out;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a row shorter than two entries, gives back the unfiltered src.
            return src;
        }
    }
}
