/*
 * Runs a side-scrolling level whose background layers drift on their own rather than following the
 * player. loadLevel reads the map size, the bar sprites and up to five layer images from per-level
 * resources. drawShake then advances the scroll each frame and renders everything. Each layer is
 * drawn as two copies one map width apart, and a copy that has slid fully off the left is moved
 * behind the other, so the scroll can go on without end. originX, taken from layer 1's offset, is
 * the camera position shared by effect drawing, the player clamp and getPhase.
 */
package com.galvino.level;

import com.galvino.actor.Actor;
import com.galvino.actor.BombPlayer;
import com.galvino.actor.Drawable;
import com.galvino.actor.ImageSprite;
import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game.MainCanvas;
import com.galvino.game2.GameScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParallaxLevel extends Level {
	private int	screenWidth;

	/**
	 * Per layer, two copies, each an {x, y} offset added to the layer's drawn position; copy 1
	 * starts one map width (scrollX) to the right of copy 0.
	 */
	private int[][][] layerOffsets;

	public ParallaxLevel(final int levelNum) {
		state = 1;
		screenWidth = ScreenMetrics.screenWidth;

		loadLevel(levelNum);

		// Vertical offset added to layer and effect y so that the map's bottom (actorType pixels
		// down) lands six pixels below panelTop; e.g. panelTop 200 and actorType 160 give 46.
		spawnTimer = (ScreenMetrics.panelTop - actorType) + 5 + 1;
	}

	protected final void loadLevel(final int level) {
		super.loadLevel(level);
		DataInputStream data;
		Vector lines;

		try {
			actors = new Vector();
			data = new DataInputStream(Sprite.openResource(
					getClass(), "/K700/level/" + levelNo + "/map.bin"));

			// Map dimensions are stored in 16-pixel units; shifting by 4 multiplies by 16, so 40
			// becomes 640. scrollX then serves as the map width and actorType as its height.
			scrollX = data.readShort() << 4;
			actorType = data.readShort() << 4;
			data.close();

			MainCanvas.refreshScreen();

			// load BAR
			lines = GraphicsUtil.readLines("/K700/level/" + levelNo
					+ "/bar_imgs.txt");
			// The first line of bar_imgs.txt is the image count; each following line is a path
			// appended to the "/K700" prefix.
			sprites = new Image[Integer.parseInt(((String) lines.elementAt(0)))];
			for (int i = 1; i < lines.size(); i++) {
				sprites[i - 1] = GraphicsUtil
						.loadImage("/K700" + (String) lines.elementAt(i));
			}

			MainCanvas.refreshScreen();

			data = new DataInputStream(Sprite.openResource(getClass(),
					"/K700/level/" + levelNo + "/bar.bin"));

			// bar.bin holds a record count, then for each record a length-prefixed list of shorts;
			// element 0 of a record indexes sprites, and the whole record becomes the sprite's
			// frame data.
			int filesCount = data.readShort();
			levelData = new int[filesCount][];

			for (int count = 0; count < filesCount; count++) {
				final short dataCount = data.readShort();
				levelData[count] = new int[dataCount];
				final ImageSprite spr = new ImageSprite();

				for (int i = 0; i < dataCount; i++) {
					levelData[count][i] = data.readShort();
				}
				spr.setImage(sprites[levelData[count][0]]);

				spr.setFrames(levelData[count]);

				// Inserted through insertSortedByKey rather than appended, so effects stay in that
				// sorted order when drawn.
				GraphicsUtil.insertSortedByKey(effects, spr);
			}
			data.close();

			MainCanvas.refreshScreen();

			// read layers
			lines = GraphicsUtil.readLines("/K700/level/" + levelNo
					+ "/layer.txt");
			heightIndex = lines.size();
			// At most five layers are accepted; this IndexOutOfBoundsException is not an
			// IOException, so it escapes the catch below.
			if (lines.size() > 5)
				throw new IndexOutOfBoundsException();
			String imgNameY[];
			for (int i = 0; i < lines.size(); i++) {
				// Each layer line is "path y speed" separated by spaces; y goes to ys and the
				// speed to heights, which drawShake adds to xs each frame when there are more than
				// two layers.
				imgNameY = GraphicsUtil.splitString("/K700"
						+ (String) lines.elementAt(i), " ");
				actors.addElement(GraphicsUtil.loadImage(imgNameY[0]));
				ys[i] = Integer.parseInt(imgNameY[1]);
				heights[i] = Integer.parseInt(imgNameY[2]);
				xs[i] = 0;
			}

			MainCanvas.refreshScreen();

			// Only level 5 with more than two layers sets count, from the last layer's y: panelTop
			// minus that y minus 38.
			if (heightIndex > 2 && levelNo == 5) {
				count = ScreenMetrics.panelTop - ys[heightIndex - 1]
						- 38;
			}

			// offsets for layers
			layerOffsets = new int[lines.size()][][];
			for (int i = 0; i < layerOffsets.length; i++) {
				// two copies per layer
				layerOffsets[i] = new int[2][];
				layerOffsets[i][0] = new int[2];
				layerOffsets[i][1] = new int[2];
				layerOffsets[i][0][0] = 0;
				layerOffsets[i][0][1] = 0;
				// Copy 1 begins where copy 0 ends, so the pair covers two map widths.
				layerOffsets[i][1][0] = scrollX;
				layerOffsets[i][1][1] = 0;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys reach the scene only when not scripted, after the base class has seen them.
	 */
	public final void onEnter(final int keyCode) {
		super.onEnter(keyCode);
		if (scripted) return;
		
		scene.handleKey(keyCode);
	}

	public final void onExit(final int keyCode) {
		super.onExit(keyCode);
		if (scripted) return;
		
		scene.handleKey(keyCode);
	}

	public final void drawShake(Graphics g) {
		super.drawShake(g);

		// logic
		if (scripted || GameScreen.paused || GameScreen.loading) {}
		else {
			// move
			for (int i = 0; i < 2; i++) {
				int offset = xs[i];

				// Only layers 0 and 1 move. With two or fewer layers, layer 0 steps one pixel on
				// even frames and layer 1 every frame, so layer 0 scrolls at half speed; with more
				// layers each adds its own heights value.
				if (heightIndex <= 2) {
					if (i == 0) {
						MainCanvas.update();
						if (MainCanvas.frameCounter % 2 == 0) {
							offset++;
						}
					} else if (i == 1) {
						offset++;
					}
				} else {
					offset += heights[i];
				}
				xs[i] = offset;
			}
			// The camera follows layer 1; effects and the player are placed relative to this
			// value.
			originX = xs[1];

			for (int j = 0; j < layerOffsets.length; j++) {
				// the copy that scrolled out goes behind the other one
				if ((-xs[j] + layerOffsets[j][0][0]) < -scrollX) {
					// With scrollX 640 and copy 0 at 0, the test fires once xs reaches 641; copy 0
					// takes copy 1's offset (640), and copy 1 is rebuilt at 1280. The old values
					// written into copy 1 are overwritten right after.
					int oldX = layerOffsets[j][0][0];
					int oldY = layerOffsets[j][0][1];

					layerOffsets[j][0][0] = layerOffsets[j][1][0];
					layerOffsets[j][0][1] = layerOffsets[j][1][1];
					layerOffsets[j][1][0] = oldX;
					layerOffsets[j][1][1] = oldY;

					layerOffsets[j][1][0] = layerOffsets[j][0][0] + scrollX;
					layerOffsets[j][1][1] = layerOffsets[j][0][1];
				}
			}
		}

		// draw
		g.setColor(0x8cd0ff);
		// Sky fill over the whole screen, then a ground fill from y 100 whose color differs for
		// level 3.
		g.fillRect(0, 0, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight);
		g.setColor(levelNo == 3 ? 0x9c9172 : 0x814c00);
		g.fillRect(0, 100, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight);

		final int actorY_minY_offset = 5;
		// levels BG
		for (int i = 0; i < layerOffsets.length; i++) {
			for (int j = 0; j < layerOffsets[i].length; j++) {
				// Each copy is tiled across one map width, scrollX.
				int actorX = (-xs[i] + layerOffsets[i][j][0]);
				int actorY = ys[i] + layerOffsets[i][j][1] + spawnTimer;

				// Layers from index 2 up also add shakeX to their y, on top of shakeOffset.
				if (i >= 2) {
					GraphicsUtil.tileImageHorizontally(g,
							(Image) actors.elementAt(i), actorX, actorY
									+ actorY_minY_offset + shakeX + shakeOffset,
							scrollX);
				} else {
					GraphicsUtil.tileImageHorizontally(g,
							(Image) actors.elementAt(i), actorX,
							actorY + shakeOffset + actorY_minY_offset, scrollX);
				}
			}
		}

		// effects
		Object effect = null;
		int actorX, actorY;
		for (Enumeration e = effects.elements(); e.hasMoreElements();) {
			effect = e.nextElement();
			// Image sprites are drawn once per copy of layer 1, so they wrap along with that
			// layer; a copy is skipped unless its x lies between minus its width and screen width
			// plus its width.
			if (effect != null && effect instanceof ImageSprite) {

				for (int j = 0; j < layerOffsets[1].length; j++) {
					actorX = ((Drawable) effect).getX() - originX
							+ layerOffsets[1][j][0];
					actorY = ((ImageSprite) effect).getY()
							+ layerOffsets[1][j][1];

					final int effectWidth = ((Drawable) effect).getImage().getWidth();

					if (actorX + effectWidth > 0
							&& actorX < (ScreenMetrics.screenWidth + effectWidth)) {
						((Drawable) effect).draw(g, actorX,
								actorY + shakeOffset + actorY_minY_offset
										+ spawnTimer);
					}
				}
			} else if (effect != null && effect instanceof Actor) {

				// Actors are drawn once, and only when strictly inside the screen horizontally and
				// not paused.
				actorX = ((Drawable) effect).getX() - originX;
				actorY = ((Drawable) effect).getY() + shakeOffset
						+ actorY_minY_offset + spawnTimer;
				if (actorX > 0 && actorX < ScreenMetrics.screenWidth
						&& !((Actor) effect).paused) {
					((Drawable) effect).draw(g, actorX, actorY);
				}
			}
		}

		// player
		int x = originX;
		// With more than two layers, a locked scene pins the sprite to blastOffset and draws it at
		// that x without subtracting the camera. Outside scripts, while GameScreen's state is 0,
		// the sprite is then moved to (getCurrentValue(), 0).
		if (heightIndex > 2) {
			if (scene.locked) {
				scene.sprite.setX(scene.blastOffset);
				scene.updateAndDraw(g, scene.sprite.getX(), scene.sprite.getY()
						+ shakeOffset + shakeX);
			} else {
				scene.updateAndDraw(g, scene.sprite.getX() - x,
						scene.sprite.getY() + shakeOffset + shakeX);
			}

			if (!scripted) {
				if (GameScreen.getInstance().state == 0)
					scene.sprite.setPosition(getCurrentValue(), 0);
			}

		} else {
			scene.updateAndDraw(g, scene.sprite.getX() - x, scene.sprite.getY()
					+ shakeOffset);
		}

		// The player is kept at least half its width from each screen edge: with width 32 and
		// screen x 10 it moves to originX + 16. Reaching the left edge also calls playSpecial in
		// levels with two or fewer layers unless a bomb is detonating.
		if (scene.sprite.getX() - x < scene.sprite.getWidth() / 2) {
			if (!GameScreen.paused) {
				scene.setPosition(x + scene.sprite.getWidth() / 2,
						scene.sprite.getY());
			}
			if (heightIndex <= 2 && !BombPlayer.detonating) {
				scene.playSpecial();
			}
		} else if (scene.sprite.getX() - x > screenWidth
				- scene.sprite.getWidth() / 2) {
			if (!GameScreen.paused) {
				scene.setPosition(x + screenWidth - scene.sprite.getWidth() / 2,
						scene.sprite.getY());
			}
		}

		if (scene.busy) {
			scene.tick();
		}

		if (!GameScreen.paused) {
			// Strictly inside both margins, the player is nudged by its step each unpaused frame.
			if (scene.sprite.getX() - x > scene.sprite.getWidth() / 2
					&& scene.sprite.getX() - x < screenWidth
							- scene.sprite.getWidth() / 2) {
				scene.nudge(scene.sprite.getStep());
			}
		}

		// standing
		if (scene.sprite.getFrame() == (scene.sprite.getFrameCount() - 1)
				&& !scene.changed) {
			// On the last frame, with no change reported, the animation returns to the kind's
			// frame 0.
			scene.setAnimation(BombPlayer.mapFrame(scene.kind, 0));
		}

		// Actors get a separate paint call after the player, in addition to their draw above.
		for (int i = 0; i < effects.size(); i++) {
			final Object e = effects.elementAt(i);
			if (e instanceof Actor) {
				((Actor) e).paint(g);
			}
		}
	}

	public final int getPhase() {
		// Reports 0 while sprites are frozen, otherwise the camera x.
		return Sprite.isFrozen() ? 0 : originX;
	}

	protected final void setPosition(final Actor actor, final int x, final int y) {
		// Position changes are dropped while sprites are locked.
		if (Sprite.isLocked()) return;

		actor.setX(x);
		actor.setY(y);
	}
}
