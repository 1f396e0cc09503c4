/*
 * Implements an auto-scrolling level in which the first two background layers advance by
 * themselves each frame and the camera follows layer 1. Loading works as in the follow-camera
 * level and adds two segments per layer, the second one map width to the right. When a first
 * segment has fully scrolled past, the segments are rearranged so the layer keeps tiling.
 * updateEffects advances the scroll unless the game is paused, fills the background, draws the
 * layers, draws the bars once per layer-1 segment and draws the visible actors. It then positions
 * the player and keeps it inside the view with half-width margins.
 */
package com.galvino.level;

import com.galvino.entity.Actor;
import com.galvino.entity.Bar;
import com.galvino.entity.Player;
import com.galvino.entity.Sprite;
import com.galvino.render.ImageUtil;
import com.galvino.render.Screen;
import com.galvino.screen.GameView;
import com.galvino.game.screen.Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollLevel extends Level {
    private int viewWidth;
    private int[][][] layerSegments;

    public ScrollLevel(int levelIndex) {
        mode = 1;
        viewWidth = Screen.screenWidth;
        loadLevel(levelIndex);
        // One pixel lower than the follow-camera level's ground offset; this runs after loadLevel
        // because it needs mapHeight.
        groundOffset = Screen.hudY - mapHeight + 5 + 1;
    }

    public final void updateEffects(Graphics g) {
        super.updateEffects(g);
        // Scrolling stops while a dialog is open or the game is locked or finished; drawing
        // continues either way.
        if (!dialogActive && !Game.locked && !Game.finished) {
            // Only layers 0 and 1 advance, so at least two layers are required. With more than two
            // layers each moves by its configured speed; otherwise layer 0 moves one pixel every
            // other frame and layer 1 one pixel every frame.
            for (int i = 0; i < 2; i++) {
                int t = layerOffsets[i];
                if (layerCount > 2) {
                    t += layerSpeeds[i];
                } else if (i == 0) {
                    if (GameView.frameCounter % 2 == 0) t++;
                } else if (i == 1) {
                    t++;
                }
                layerOffsets[i] = t;
            }

            // The camera tracks layer 1, so bars and actors scroll at that layer's rate.
            anchorX = layerOffsets[1];
            // once a layer's first copy has scrolled past, swap it behind the second copy
            for (int i = 0; i < layerSegments.length; i++) {
                // Example with mapWidth 640: once offset 641 puts the first segment at -641, which
                // is below -640, the first segment takes the second's x of 640 and the second is
                // moved to 1280. The swap above is followed by these two lines, which re-place the
                // second segment one map width after the new first one.
                if (-layerOffsets[i] + layerSegments[i][0][0] < -mapWidth) {
                    int tmpX = layerSegments[i][0][0];
                    int tmpY = layerSegments[i][0][1];
                    layerSegments[i][0][0] = layerSegments[i][1][0];
                    layerSegments[i][0][1] = layerSegments[i][1][1];
                    layerSegments[i][1][0] = tmpX;
                    layerSegments[i][1][1] = tmpY;
                    layerSegments[i][1][0] = layerSegments[i][0][0] + mapWidth;
                    layerSegments[i][1][1] = layerSegments[i][0][1];
                }
            }
        }

        int flag = 0;

        g.setColor(0x8CD0FF);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        // The whole screen is filled first, then everything from y 100 down is filled with a
        // colour chosen by whether levelId is 3.
        g.setColor(levelId == 3 ? 0x9C9172 : 0x814C00);
        g.fillRect(0, 100, Screen.screenWidth, Screen.screenHeight);

        for (int i = 0; i < layerSegments.length; i++) {
            for (int j = 0; j < layerSegments[i].length; j++) {
                int srcX = -layerOffsets[i] + layerSegments[i][j][0];
                int srcY = layerYs[i] + layerSegments[i][j][1] + groundOffset;
                // Layers from index 2 up also take the vertical shake offset.
                if (i >= 2) {
                    ImageUtil.drawLayer(g, (Image)layerImages.elementAt(i), srcX, srcY + 5 + shakeOffsetY + shakeOffsetX, mapWidth);
                } else {
                    ImageUtil.drawLayer(g, (Image)layerImages.elementAt(i), srcX, srcY + shakeOffsetX + 5, mapWidth);
                }
            }
        }

        Enumeration enumeration = actors.elements();
        while (enumeration.hasMoreElements()) {
            Object obj = enumeration.nextElement();
            if (obj != null && obj instanceof Bar) {
                // Each bar is drawn once per layer-1 segment, so the bar pattern repeats every map
                // width.
                for (int j = 0; j < layerSegments[1].length; j++) {
                    int barX = ((Sprite) obj).getX() - anchorX + layerSegments[1][j][0];
                    int barY = ((Bar) obj).getY() + layerSegments[1][j][1];
                    int wall_spacing = ((Sprite) obj).getImage().getWidth();
                    // Skips bars that lie wholly off screen, allowing one image width of slack on
                    // each side.
                    if (barX + wall_spacing > 0 && barX < Screen.screenWidth + wall_spacing)
                        ((Sprite) obj).draw(g, barX, barY + shakeOffsetX + 5 + groundOffset);
                }
            } else if (obj != null && obj instanceof Actor) {
                int screenX = ((Sprite) obj).getX() - anchorX;
                int screenY = ((Sprite) obj).getY() + shakeOffsetX + 5 + groundOffset;
                // Actors are drawn only when their screen x is strictly between 0 and the screen
                // width and they are not hidden.
                if (screenX > 0 && screenX < Screen.screenWidth && !((Actor) obj).hidden)
                    ((Sprite) obj).draw(g, screenX, screenY);
            }
        }

        int cameraX = anchorX;
        if (layerCount > 2) {
            // With more than two layers, a flipped player is drawn at its savedX in screen
            // coordinates, with no camera subtraction.
            if (player.flipped) {
                int user_pos = player.savedX;
                player.sprite.setX(user_pos);
                player.draw(g, player.sprite.getX(), player.sprite.getY() + shakeOffsetX + shakeOffsetY);
            } else {
                player.draw(g, player.sprite.getX() - cameraX, player.sprite.getY() + shakeOffsetX + shakeOffsetY);
            }
            // With no key held and no dialog, the player's delta is set to the scroll speed so it
            // keeps pace on its own.
            if (!dialogActive && Game.getView().keyDown == 0) {
                int velocityX = getScrollSpeed();
                player.sprite.setDelta(velocityX, 0);
            }
        } else {
            player.draw(g, player.sprite.getX() - cameraX, player.sprite.getY() + shakeOffsetX);
        }

        // A player pushed past the left margin is moved back to half its width inside the view; on
        // levels with two or fewer layers it also lands, unless Player.blocked is set.
        if (player.sprite.getX() - cameraX < player.sprite.getWidth() / 2) {
            if (!Game.locked)
                player.setPosition(cameraX + player.sprite.getWidth() / 2, player.sprite.getY());
            if (layerCount <= 2 && !Player.blocked)
                player.land();
        } else if (player.sprite.getX() - cameraX > viewWidth - player.sprite.getWidth() / 2) {
            if (!Game.locked)
                player.setPosition(cameraX + viewWidth - player.sprite.getWidth() / 2, player.sprite.getY());
        }

        if (player.jumping) player.update();
        if (!Game.locked && player.sprite.getX() - cameraX > player.sprite.getWidth() / 2 && player.sprite.getX() - cameraX < viewWidth - player.sprite.getWidth() / 2)
            player.setX(player.sprite.getDx());

        // Same last-frame push as the follow-camera level, driven by the clamped player speed.
        if (player.sprite.getFrame() == player.sprite.getFrameCount() - 1 && !player.stopped)
            player.moveBy(Player.clampSpeed(player.speed, 0));

        for (int i = 0; i < actors.size(); i++) {
            Object actor = actors.elementAt(i);
            if (actor instanceof Actor) {
                ((Actor) actor).paintEffects(g);
            }
        }
    }

    protected final void loadLevel(int levelIndex) {
        Object obj = null;
        // When sprites are disabled nothing is loaded, including layerSegments.
        if (com.galvino.render.Sprite.isDisabled()) return;

        super.loadLevel(levelIndex);
        try {
            layerImages = new Vector();

            Object extraRef = null;

            Class owner = this.getClass();
            String path = new StringBuffer().append("/E2/level/").append(levelId).append("/map.bin").toString();
            Object leftoverRef = null;
            InputStream in = com.galvino.render.Sprite.openResource(owner, path);
            DataInputStream data = new DataInputStream(in);

            // Map dimensions are stored as 16-pixel units, as in the follow-camera level.
            mapWidth = data.readShort() << 4;
            mapHeight = data.readShort() << 4;
            data.close();
            GameView.refresh();

            Vector lines = ImageUtil.readLines(new StringBuffer().append("/E2/level/").append(levelId).append("/bar_imgs.txt").toString());
            images = new Image[Integer.parseInt((String)lines.elementAt(0))];

            for(int i = 1; i < lines.size(); ++i) {
                images[i - 1] = ImageUtil.loadImage("/E2" + lines.elementAt(i));
            }
            GameView.refresh();
            owner = this.getClass();
            path = new StringBuffer().append("/E2/level/").append(levelId).append("/bar.bin").toString();
            leftoverRef = null;
            in = com.galvino.render.Sprite.openResource(owner, path);
            data = new DataInputStream(in);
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
            GameView.refresh();
            lines = ImageUtil.readLines(new StringBuffer().append("/E2/level/").append(levelId).append("/layer.txt").toString());
            layerCount = lines.size();
            if(lines.size() > 5) {
                throw new IndexOutOfBoundsException();
            }

            for(int i = 0; i < lines.size(); ++i) {
                String[] parts = ImageUtil.split("/E2" + lines.elementAt(i), " ");
                layerImages.addElement(ImageUtil.loadImage(parts[0]));
                layerYs[i] = Integer.parseInt(parts[1]);
                layerSpeeds[i] = Integer.parseInt(parts[2]);
                layerOffsets[i] = 0;
            }
            GameView.refresh();
            // Only level 5 with more than two layers sets heroLift; e.g. hudY 276 and a last layer
            // y of 150 give 276 - 150 - 38 = 88.
            if(layerCount > 2 && levelId == 5) {
                heroLift = Screen.hudY - layerYs[layerCount - 1] - 38;
            }

            // two copies of each layer, the second placed one level width to the right
            layerSegments = new int[lines.size()][][];

            // Segment 0 starts at (0, 0) and segment 1 at (mapWidth, 0), so each layer is tiled
            // twice across the level width.
            for(int i = 0; i < layerSegments.length; ++i) {
                layerSegments[i] = new int[2][];
                layerSegments[i][0] = new int[2];
                layerSegments[i][1] = new int[2];
                layerSegments[i][0][0] = 0;
                layerSegments[i][0][1] = 0;
                layerSegments[i][1][0] = mapWidth;
                layerSegments[i][1][1] = 0;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onKeyDown(int keyCode) {
        super.onKeyDown(keyCode);
        if (dialogActive) return;
        player.applyInput(keyCode);
    }

    public final void onKeyUp(int keyCode) {
        super.onKeyUp(keyCode);
        // Unlike the follow-camera level, key-up input is also ignored during a dialog, and no
        // map-edge clamp is applied here.
        if (dialogActive) return;
        player.applyInput(keyCode);
    }

    public final int getScrollX() {
        return anchorX;
    }

    /**
     * Sets the actor's coordinates directly, with no camera or ground offset.
     */
    protected final void placeActor(Actor actor, int x, int y) {
        actor.setX(x);
        actor.setY(y);
    }
}
