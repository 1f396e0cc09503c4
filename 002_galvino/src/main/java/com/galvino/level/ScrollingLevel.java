/*
 * Runs a level whose camera follows the player. loadLevel reads the map size, bar sprites and up
 * to five background layers. Each frame, drawShake centers the view on the player, clamps it to
 * the map, shifts each layer in proportion to the camera, and draws layers, effects and player
 * inside a clip. The key handlers keep the player within the map's horizontal bounds. prepareTable
 * keeps only the table rows whose position lies in the current view, using the originX set by
 * drawShake.
 */
package com.galvino.level;

import com.galvino.actor.Actor;
import com.galvino.actor.BombPlayer;
import com.galvino.actor.Drawable;
import com.galvino.actor.ImageSprite;
import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game2.GameScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingLevel extends Level {
	/**
	 * Cached screen metrics: half the width and panelTop place the player in the view, while the
	 * width and gameHeight give the view size used when clamping the camera.
	 */
	private int	halfViewWidth, viewHeight, viewWidth, viewExtraH;

	public ScrollingLevel(final int levelNum) {
		state = 0;

		halfViewWidth = ScreenMetrics.screenWidth / 2;
		viewHeight = ScreenMetrics.panelTop;
		viewWidth = ScreenMetrics.screenWidth;
		viewExtraH = ScreenMetrics.gameHeight;
		loadLevel(levelNum);

		// Vertical offset added to layers and effects so that the map bottom (actorType pixels)
		// sits five pixels below panelTop.
		spawnTimer = (ScreenMetrics.panelTop - actorType) + 5;
	}

	protected final void loadLevel(final int level) {
		super.loadLevel(level);
		DataInputStream data;
		Vector lines;
		try {
			actors = new Vector();

			data = new DataInputStream(Sprite.openResource(
					getClass(), "/K700/level/" + level + "/map.bin"));

			// Stored in 16-pixel units; << 4 multiplies by 16. scrollX is the map width and
			// actorType its height, and both bound the camera.
			scrollX = data.readShort() << 4;
			actorType = data.readShort() << 4;
			data.close();

			// load BAR
			lines = GraphicsUtil.readLines("/K700/level/" + level
					+ "/bar_imgs.txt");
			sprites = new Image[Integer.parseInt(((String) lines.elementAt(0)))];
			for (int i = 1; i < lines.size(); i++) {
				sprites[i - 1] = GraphicsUtil
						.loadImage("/K700" + (String) lines.elementAt(i));
			}

			data = new DataInputStream(Sprite.openResource(getClass(),
					"/K700/level/" + level + "/bar.bin"));

			// Count, then length-prefixed records of shorts; element 0 of each record indexes
			// sprites.
			int filesCount = data.readShort();
			levelData = new int[filesCount][];

			for (int count = 0; count < filesCount; count++) {
				short dataCount = data.readShort();
				levelData[count] = new int[dataCount];
				final ImageSprite spr = new ImageSprite();

				for (int i = 0; i < dataCount; i++) {
					levelData[count][i] = data.readShort();
				}
				spr.setImage(sprites[levelData[count][0]]);
				spr.setFrames(levelData[count]);

				GraphicsUtil.insertSortedByKey(effects, spr);
			}
			data.close();

			// read layers
			lines = GraphicsUtil.readLines("/K700/level/" + level
					+ "/layer.txt");
			heightIndex = lines.size();
			// More than five layers throws IndexOutOfBoundsException, which escapes the
			// IOException handler.
			if (lines.size() > 5)
				throw new IndexOutOfBoundsException();
			String imgNameY[];
			for (int i = 0; i < lines.size(); i++) {
				imgNameY = GraphicsUtil.splitString("/K700" + (String) lines.elementAt(i), " ");
				actors.addElement(GraphicsUtil.loadImage(imgNameY[0]));
				ys[i] = Integer.parseInt(imgNameY[1]);
				// Here the third field acts as a parallax factor: drawShake scales the camera x by
				// heights[i] / scene.getLimit().
				heights[i] = Integer.parseInt(imgNameY[2]);
				xs[i] = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void onEnter(final int keyCode) {
		super.onEnter(keyCode);
		if (scripted) {
			return;
		}
		scene.handleKey(keyCode);

		// After the key is handled, player x is clamped to [half width, scrollX - half width];
		// e.g. width 32 and scrollX 640 give 16..624.
		if (scene.sprite.getX() < scene.sprite.getWidth() / 2) {
			scene.sprite.setX(scene.sprite.getWidth() / 2);
		}
		if (scene.sprite.getX() > scrollX - scene.sprite.getWidth() / 2) {
			scene.sprite.setX(scrollX - scene.sprite.getWidth() / 2);
		}
	}

	public final void onExit(final int keyCode) {
		super.onExit(keyCode);
		// Unlike onEnter, the key is forwarded even while scripted.
		scene.handleKey(keyCode);

		if (scene.sprite.getX() < scene.sprite.getWidth() / 2) {
			scene.sprite.setX(scene.sprite.getWidth() / 2);
		}
		if (scene.sprite.getX() > scrollX - scene.sprite.getWidth() / 2) {
			scene.sprite.setX(scrollX - scene.sprite.getWidth() / 2);
		}
	}

	public final void drawShake(Graphics g) {
		if (scene != null) {
			// The player sits at the horizontal center and panelTop below the top, then the camera
			// is clamped to the map. The upper bound is applied last, so a map narrower than the
			// view gives a negative originX. E.g. scrollX 640, width 240, player at 600: 480 is
			// clamped to 400.
			originX = scene.sprite.getX() - halfViewWidth;
			originY = scene.sprite.getY() - viewHeight;
			if (originX < 0)
				originX = 0;
			if (originX > scrollX - viewWidth)
				originX = scrollX - viewWidth;
			if (originY < 0)
				originY = 0;
			if (originY > actorType - viewExtraH)
				originY = actorType - viewExtraH;

			for (int i = 0; i < xs.length; i++)
				xs[i] = heights[i] * originX / scene.getLimit();
		} else {
			// Without a scene nothing is drawn, not even the base class.
			return;
		}

		// Drawing is clipped to a band starting at y 33, of height listHeight, until resetClip at
		// the end.
		GraphicsUtil.setClip(g, 0, 33, ScreenMetrics.width,
				ScreenMetrics.listHeight);
		super.drawShake(g);
		int actorX, actorY;
		for (int i = 0; i < actors.size(); i++) {
			// Each layer is a single strip tiled over scrollX, with no wrapping copies.
			actorX = -xs[i];
			actorY = ys[i] - originY + spawnTimer;

			GraphicsUtil.tileImageHorizontally(g,
					(Image) actors.elementAt(i), actorX, actorY + shakeOffset,
					scrollX);
		}

		for (int i = 0; i < effects.size(); i++) {
			// Every effect must be a Drawable; all are drawn without a visibility test.
			final Object effect = effects.elementAt(i);
			((Drawable) effect).draw(g, (((Drawable) effect).getX() - originX),
					((Drawable) effect).getY() - originY + shakeOffset + spawnTimer);
		}

		scene.updateAndDraw(g, scene.sprite.getX() - originX,
				scene.sprite.getY() - originY + shakeOffset);
		// tick and nudge run only while unpaused, and the nudge only when the player is strictly
		// inside the half-width margins.
		if (!GameScreen.paused) {
			if (scene.busy) {
				scene.tick();
			}

			if (scene.sprite.getX() - originX > scene.sprite.getWidth() / 2
					&& scene.sprite.getX() - originX < viewWidth
							- scene.sprite.getWidth() / 2) {
				scene.nudge(scene.sprite.getStep());
			}
		}

		if (scene.sprite.getFrame() == (scene.sprite.getFrameCount() - 1)
				&& !scene.changed) {
			scene.setAnimation(BombPlayer.mapFrame(scene.kind, 0));
		}

		for (int i = 0; i < effects.size(); i++) {
			final Object effect = effects.elementAt(i);
			if (effect instanceof Actor) {
				((Actor) effect).paint(g);
			}
		}

		GraphicsUtil.resetClip(g);
	}

	public final int getPhase() {
		return originX;
	}

	public final int[][] prepareTable(final int[][] table) {
		// When the special trigger holds for this level, the table is returned unfiltered.
		if (checkSpecialTrigger(levelNo)) {
			return table;
		}

		int[][] res;
		int resCount = 0;
		final int len = table.length;
		try {
			// Two passes: the first counts matches to size the result, and the second copies them,
			// so each kept row is a new array. A row matches when column 0 is below 100 and column
			// 1 lies in [originX, originX + screenWidth] inclusive; with originX 400 and width
			// 240, {5, 500} is kept, while {5, 700} and {120, 500} are not.
			final int vx = originX, vxx = vx + ScreenMetrics.screenWidth;

			boolean check;
			for (int i = 0; i < table.length; i++) {
				check = (table[i][0] < 100)
						&& (vx <= table[i][1] 
						&& table[i][1] <= vxx);

				if (check) {
					resCount++;
				}
			}

			res = new int[resCount][];

			resCount = 0;
			for (int i = 0; i < len; i++) {
				check = (table[i][0] < 100)
						&& (vx <= table[i][1] 
						&& table[i][1] <= vxx);

				if (check) {
					res[resCount] = new int[table[i].length];
					System.arraycopy(table[i], 0, res[resCount], 0,
							table[i].length);

					resCount++;
				}
			}
		} catch (final Exception e) {
			// Any failure, such as a null row or one shorter than two entries, returns the input
			// table unchanged.
			e.printStackTrace();

			return table;
		}

		return res;
	}
}
