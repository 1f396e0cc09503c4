/*
 * Implements a level whose camera follows the player across a map loaded from resources under a
 * per-level folder. The constructor reads the map size, the bar images and layout, and up to five
 * parallax layers, then sets a vertical ground offset. Each frame, updateEffects clamps the camera
 * to the map, derives each layer's horizontal offset from the camera, and draws the layers, actors
 * and player in that order. It then advances the player's movement and paints the actors' effects.
 * The key handlers pass input to the player and keep it within half a sprite width of the map
 * edges, and filterData trims row data to the camera's horizontal window.
 */
package com.galvino.level;

import com.galvino.entity.Actor;
import com.galvino.entity.Bar;
import com.galvino.entity.Player;
import com.galvino.entity.Sprite;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.game.screen.Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FollowLevel extends Level {
    private int halfScreenWidth;
    private int floorY;
    private int viewWidth;
    private int viewHeight;

    public FollowLevel(int levelIndex) {
        mode = 0;
        halfScreenWidth = Screen.screenWidth / 2;
        floorY = Screen.hudY;
        viewWidth = Screen.screenWidth;
        viewHeight = Screen.playHeight;
        loadLevel(levelIndex);
        // Runs after loadLevel because it needs mapHeight; e.g. with hudY 276 and mapHeight 320
        // the offset is 276 - 320 + 5 = -39.
        groundOffset = Screen.hudY - mapHeight + 5;
    }

    public final void updateEffects(Graphics g) {
        if (player != null) {
            // Centres the player horizontally in the view and puts its y at floorY on screen.
            anchorX = player.sprite.getX() - halfScreenWidth;
            anchorY = player.sprite.getY() - floorY;
            if (anchorX < 0) anchorX = 0;
            // The upper clamp runs after the lower one, so when the map is narrower than the view,
            // mapWidth - viewWidth is negative and the camera ends up negative.
            if (anchorX > mapWidth - viewWidth) anchorX = mapWidth - viewWidth;
            if (anchorY < 0) anchorY = 0;
            if (anchorY > mapHeight - viewHeight) anchorY = mapHeight - viewHeight;

            // parallax offset of each layer follows the camera x
            for (int i = 0; i < layerOffsets.length; i++) {
                // Integer division scales the camera x by the layer speed over the player's span,
                // which must be non-zero; e.g. speed 2, anchorX 300 and span 600 give an offset of
                // 1.
                int parallaxX = (layerSpeeds[i] * anchorX) / player.getSpan();
                layerOffsets[i] = parallaxX;
            }
        }

        ImageUtil.drawBar(g, 0, 44, Screen.contentWidth, Screen.contentHeight);
        super.updateEffects(g);

        // Layers are drawn in layer.txt order, so later lines paint over earlier ones.
        for (int i = 0; i < layerImages.size(); i++) {
            int drawX = -layerOffsets[i];
            int drawY = layerYs[i] - anchorY + groundOffset;
            ImageUtil.drawLayer(g, (Image)layerImages.elementAt(i), drawX, drawY + shakeOffsetX, mapWidth);
        }

        for (int i = 0; i < actors.size(); i++) {
            Object actor = actors.elementAt(i);
            Sprite sprite = (Sprite)actor;
            sprite.draw(g, sprite.getX() - anchorX, sprite.getY() - anchorY + shakeOffsetX + groundOffset);
        }

        // The player is drawn after the layers and actors so it appears on top of them; unlike the
        // actors, it gets no groundOffset.
        player.draw(g, player.sprite.getX() - anchorX, player.sprite.getY() - anchorY + shakeOffsetX);

        // Movement is applied after drawing, so changes made here show on the next frame.
        if (!Game.locked && player.jumping) player.update();
        // The horizontal delta is applied only while the player sits strictly inside a half-width
        // margin from both view edges.
        if (!Game.locked && player.sprite.getX() - anchorX > player.sprite.getWidth() / 2 && player.sprite.getX() - anchorX < viewWidth - player.sprite.getWidth() / 2)
            player.setX(player.sprite.getDx());

        // On the last animation frame a moving player is pushed by its speed clamped through
        // Player.clampSpeed.
        if (player.sprite.getFrame() == player.sprite.getFrameCount() - 1 && !player.stopped)
            player.moveBy(Player.clampSpeed(player.speed, 0));

        // Only entries that are Actor instances paint effects; plain sprites such as bars are
        // skipped.
        for (int i = 0; i < actors.size(); i++) {
            Object actor = actors.elementAt(i);
            if (actor instanceof Actor) {
                Actor a = (Actor)actor;
                a.paintEffects(g);
            }
        }

        ImageUtil.restoreClip(g);
    }

    protected final void loadLevel(int levelIndex) {
        super.loadLevel(levelIndex);
        try {
            layerImages = new Vector();

            Object extraRef = null;

            Class owner = this.getClass();
            String path = new StringBuffer().append("/E2/level/").append(levelIndex).append("/map.bin").toString();
            Object leftoverRef = null;
            InputStream in = com.galvino.render.Sprite.openResource(owner, path);
            DataInputStream data = new DataInputStream(in);

            // map.bin starts with two shorts counted in 16-pixel units, so a width of 40 becomes
            // 640 pixels.
            mapWidth = data.readShort() << 4;
            mapHeight = data.readShort() << 4;
            data.close();

            Vector lines = ImageUtil.readLines(new StringBuffer().append("/E2/level/").append(levelIndex).append("/bar_imgs.txt").toString());
            // The first line of bar_imgs.txt gives the image count and each later line is a path
            // relative to /E2; if there are more path lines than the count, the array index
            // throws.
            images = new Image[Integer.parseInt((String)lines.elementAt(0))];

            for(int i = 1; i < lines.size(); ++i) {
                images[i - 1] = ImageUtil.loadImage("/E2" + lines.elementAt(i));
            }

            owner = this.getClass();
            path = new StringBuffer().append("/E2/level/").append(levelIndex).append("/bar.bin").toString();
            leftoverRef = null;
            in = com.galvino.render.Sprite.openResource(owner, path);
            data = new DataInputStream(in);
            // bar.bin holds a bar count, then for each bar a length followed by that many shorts;
            // the first short of each bar indexes the images array.
            short barCount = data.readShort();
            layout = new int[barCount][];

            for(int i = 0; i < barCount; ++i) {
                short barLength = data.readShort();
                layout[i] = new int[barLength];
                Bar bar = new Bar();

                int j;
                for(j = 0; j < barLength; ++j) {
                    layout[i][j] = data.readShort();
                }

                bar.setImage(images[layout[i][0]]);
                bar.setData(layout[i]);
                ImageUtil.addItem(actors, bar);
            }
            data.close();

            lines = ImageUtil.readLines(new StringBuffer().append("/E2/level/").append(levelIndex).append("/layer.txt").toString());
            layerCount = lines.size();
            // More than five layer lines are rejected before the per-layer arrays are filled; the
            // exception is not an IOException, so it propagates past the catch below.
            if(lines.size() > 5) {
                throw new IndexOutOfBoundsException();
            }

            for(int i = 0; i < lines.size(); ++i) {
                // Each layer line is "path y speed" separated by single spaces, and the path is
                // prefixed with /E2.
                String[] parts = ImageUtil.split("/E2" + lines.elementAt(i), " ");
                layerImages.addElement(ImageUtil.loadImage(parts[0]));
                layerYs[i] = Integer.parseInt(parts[1]);
                layerSpeeds[i] = Integer.parseInt(parts[2]);
                layerOffsets[i] = 0;
            }

        } catch (IOException e) {
            // A read failure is only printed, which leaves whatever was loaded before the failure
            // in place.
            e.printStackTrace();
        }
    }

    public final void onKeyDown(int keyCode) {
        super.onKeyDown(keyCode);
        // Key-down input is ignored while a dialog is open, but onKeyUp below still passes key-up
        // input to the player.
        if (dialogActive) return;
        player.applyInput(keyCode);
        // Keeps x in [w/2, mapWidth - w/2]; e.g. a 32-pixel sprite on a 640-pixel map stays within
        // 16 to 624.
        if (player.sprite.getX() < player.sprite.getWidth() / 2) player.sprite.setX(player.sprite.getWidth() / 2);
        int x = player.sprite.getX();
        if (x > mapWidth - player.sprite.getWidth() / 2) player.sprite.setX(mapWidth - player.sprite.getWidth() / 2);
    }

    public final void onKeyUp(int keyCode) {
        super.onKeyUp(keyCode);
        player.applyInput(keyCode);
        if (player.sprite.getX() < player.sprite.getWidth() / 2) player.sprite.setX(player.sprite.getWidth() / 2);
        int x = player.sprite.getX();
        if (x > mapWidth - player.sprite.getWidth() / 2) player.sprite.setX(mapWidth - player.sprite.getWidth() / 2);
    }

    public final int getScrollX() {
        // Reports no scroll while Sprite.isDisabled() is true.
        if (com.galvino.render.Sprite.isDisabled()) return 0;
        return anchorX;
    }

    // keeps only the rows whose x lies inside the visible camera range
    public final int[][] filterData(int[][] data) {
        // Special spawns get the same array back, with nothing filtered or copied.
        if (checkSpecialSpawn(levelId)) return data;
        int original_length = data.length;
        int size = 0;

        try {
            int cameraStart = anchorX;
            int camera_end = cameraStart + Screen.screenWidth;
            int index = 0;

            int total;
            int valid_rows;
            for(total = 0; total < data.length; ++total) {
                // First pass: counts the rows whose column 0 is below 100 and whose x in column 1
                // lies in the inclusive range anchorX to anchorX + screenWidth; e.g. with anchorX
                // 200 and width 240, x 440 is kept and 441 is not.
                valid_rows = data[total][0] < 100 && cameraStart <= data[total][1] && data[total][1] <= camera_end ? 1 : 0;
                if(valid_rows != 0) {
                    ++size;
                }
            }

            total = size;
            size = 0;
            int[][] visible = new int[total][];

            // Second pass: the same test copies each matching row into a new array, so the result
            // never shares row arrays with the input.
            for(valid_rows = 0; valid_rows < original_length; ++valid_rows) {
                int inRange = data[valid_rows][0] < 100 && cameraStart <= data[valid_rows][1] && data[valid_rows][1] <= camera_end ? 1 : 0;
                if(inRange != 0) {
                    visible[size] = new int[data[valid_rows].length];
                    System.arraycopy(data[valid_rows], 0, visible[size], 0, data[valid_rows].length);
                    ++size;
                }
            }

            return visible;
        } catch (Exception ex) {
            // On any exception, the unfiltered input array is returned.
            ex.printStackTrace();
            return data;
        }
    }
}
