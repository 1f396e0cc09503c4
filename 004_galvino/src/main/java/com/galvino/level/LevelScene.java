/*
 * A side-scrolling level stage whose constructor loads the level and sets camera anchors from
 * Config. Loading reads the map size, creates an image-backed block actor for each bar, and reads
 * up to five parallax layers. On each paint, the scroll origin follows the controller's sprite,
 * clamped to the map, and layers, actors, the controller and enemy effects are drawn inside a
 * clip. Key events go to the controller, and the sprite is kept inside the map. prepareRows
 * filters rows against the current scroll origin.
 */
package com.galvino.level;

import com.galvino.actor.Enemy;
import com.galvino.actor.ImageSprite;
import com.galvino.actor.Player;
import com.galvino.actor.Renderable;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene extends Stage {
    private int horizontalCamY;
    private int verticalCamY;
    private int viewWidth;
    private int viewHeight;

    public LevelScene(int level) {
	this.mode = 0;
	this.horizontalCamY = Config.screenWidth / 2;
	this.verticalCamY = Config.groundY;
	this.viewWidth = Config.screenWidth;
	this.viewHeight = Config.clipHeight;
	loadLevel(level);
	// This must follow loadLevel, because mapHeight is only known after the map file has been
	// read.
	this.groundOffset = Config.groundY - this.mapHeight + 5;
    }

    public final void paint(Graphics g) {
	if (this.controller != null) {
	    // The sprite is kept at the anchor point on screen. With a screen width of 240 the anchor
	    // is 120, so a sprite at x=100 gives -20, which is clamped to 0 below.
	    this.baseX = this.controller.sprite.getX() - this.horizontalCamY;
	    this.baseY = this.controller.sprite.getY() - this.verticalCamY;
	    if (this.baseX < 0)
		this.baseX = 0;
	    if (this.baseX > this.mapWidth - this.viewWidth)
		this.baseX = this.mapWidth - this.viewWidth;
	    if (this.baseY < 0)
		this.baseY = 0;
	    if (this.baseY > this.mapHeight - this.viewHeight)
		this.baseY = this.mapHeight - this.viewHeight;
	    // parallax: each layer scrolls proportionally to the camera
	    for (int i = 0; i < this.layerOffsets.length; i++) {
		// Each layer scrolls by its speed times baseX, divided by the controller's getMaxHealth
		// value. For speed 2, baseX 300 and a divisor of 10, the layer shifts by 60.
		int layerOffset = this.layerSpeeds[i] * this.baseX
			/ this.controller.getMaxHealth();
		this.layerOffsets[i] = layerOffset;
	    }
	}
	TextUtil.setClipRect(g, 0, 44, Config.clipWidth, Config.clipHeight);
	super.paint(g);
	for (int i = 0; i < layerImages.size(); i++) {
	    int layerX = -layerOffsets[i];
	    // Layer y values are in map space and are converted to screen space with the same baseY
	    // and groundOffset used for actors.
	    int layerY = layerYs[i] - this.baseY + groundOffset;
	    TextUtil.tileImageHorizontally(g, (Image) layerImages
		    .elementAt(i), layerX, layerY + this.shakeX,
		    this.mapWidth);
	}
	for (int i = 0; i < actors.size(); i++) {
	    Renderable actor = (Renderable) actors
		    .elementAt(i);
	    // Actors are drawn at map position minus the scroll origin, and shakeX is added
	    // vertically.
	    actor.paint(g, actor.getX() - this.baseX, actor.getY() - this.baseY + this.shakeX
		    + this.groundOffset);
	}
	this.controller.render(g, this.controller.sprite.getX()
		- this.baseX,
		this.controller.sprite.getY() - this.baseY
			+ this.shakeX);
	// tick only advances while the game is not paused and the controller reports busy.
	if (!GameStage.paused  && this.controller.busy)
	    this.controller.tick();
	// nudge runs only while the sprite's screen x is more than half its width away from both view
	// edges.
	if (!GameStage.paused && this.controller.sprite.getX() - this.baseX > this.controller.sprite.getWidth() / 2
		&& this.controller.sprite.getX() - this.baseX < this.viewWidth
			- this.controller.sprite.getWidth() / 2)
	    this.controller.nudge(this.controller.sprite.getAnimation());
	// Once the last frame is reached and the controller is not moving, the animation resets to the
	// hero's frame 0.
	if (this.controller.sprite.getFrame() == this.controller.sprite.getFrameCount() - 1
		&& !this.controller.moving)
	    this.controller.setAnim(Player.frameFor(this.controller.hero, 0));
	for (int i = 0; i < actors.size(); i++) {
	    Object m = actors.elementAt(i);
	    if (m instanceof Enemy) {
		Enemy thisMonster = (Enemy) m;
		thisMonster.drawEffects(g);
	    }
	}
	TextUtil.restoreClip(g);
    }

    protected final void loadLevel(int level) {
	super.loadLevel(level);
	Vector<String> layers;
	try {
	    layerImages = new Vector<Image>();
	    InputStream is = this.getClass().getResourceAsStream(
		    "/level/" + level + "/map.bin");
	    DataInputStream dis = new DataInputStream(is);
	    // Dimensions are stored as shorts and shifted left by 4, so a stored 40 becomes 640.
	    this.mapWidth = dis.readShort() << 4;
	    this.mapHeight = dis.readShort() << 4;
	    dis.close();
	    layers = TextUtil.readLines("/level/" + level + "/bar_imgs.txt");
	    // The first line of bar_imgs.txt holds the image count, and each later line is an image
	    // path.
	    this.barImages = new Image[Integer.parseInt(layers
		    .elementAt(0))];
	    for (int i = 1; i < layers.size(); i++)
		this.barImages[i - 1] = TextUtil.loadImage(layers.elementAt(i));
	    is = this.getClass().getResourceAsStream(
		    "/level/" + level + "/bar.bin");
	    dis = new DataInputStream(is);
	    // bar.bin holds a bar count. Each bar then has its own element count followed by shorts;
	    // element 0 selects the image, and the whole array becomes the sprite's bounds.
	    short count = dis.readShort();
	    this.bars = new int[count][];
	    for (int i = 0; i < this.bars.length; i++) {
		short elemNum = dis.readShort();
		this.bars[i] = new int[elemNum];
		ImageSprite staticBlock = new ImageSprite();
		for (int j = 0; j < elemNum; j++)
		    this.bars[i][j] = dis.readShort();
		staticBlock.setImage(this.barImages[this.bars[i][0]]);
		staticBlock.setBounds(this.bars[i]);
		TextUtil
			.insertSorted(this.actors, staticBlock);
	    }
	    dis.close();
	    layers = TextUtil.readLines("/level/" + level + "/layer.txt");
	    this.layerCount = layers.size();
	    // This is thrown after layerCount has already been set, and before the per-layer arrays
	    // are filled.
	    if (layers.size() > 5)
		throw new IndexOutOfBoundsException();
	    for (int i = 0; i < layers.size(); i++) {
		// Each layer line holds an image path, a y value and a speed, separated by spaces.
		String[] props = TextUtil.splitString(layers.elementAt(i), " ");
		layerImages.addElement(TextUtil.loadImage(props[0]));
		layerYs[i] = Integer.parseInt(props[1]);
		layerSpeeds[i] = Integer.parseInt(props[2]);
		layerOffsets[i] = 0;
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public final void onKeyPressed(int id) {
	super.onKeyPressed(id);
	if (this.showingDialog)
	    return;
	this.controller.onKey(id);
	// x is clamped to the range from half the width to mapWidth minus half the width. With width
	// 32 and mapWidth 640, that range is 16 to 624.
	if (this.controller.sprite.getX() < this.controller.sprite.getWidth() / 2)
	    this.controller.sprite
		    .setX(this.controller.sprite.getWidth() / 2);
	if (this.controller.sprite.getX() > this.mapWidth
		- this.controller.sprite.getWidth() / 2)
	    this.controller.sprite
		    .setX(this.mapWidth
			    - this.controller.sprite.getWidth() / 2);
    }

    public final void onKeyReleased(int id) {
	super.onKeyReleased(id);
	// Unlike onKeyPressed, this forwards the key even while a dialog is showing.
	this.controller.onKey(id);
	if (this.controller.sprite.getX() < this.controller.sprite.getWidth() / 2)
	    this.controller.sprite
		    .setX(this.controller.sprite.getWidth() / 2);
	if (this.controller.sprite.getX() > this.mapWidth
		- this.controller.sprite.getWidth() / 2)
	    this.controller.sprite
		    .setX(this.mapWidth
			    - this.controller.sprite.getWidth() / 2);
    }

    public final int getScrollX() {
	return this.baseX;
    }

    public final int[][] prepareRows(int[][] map) {
	// When the trigger for this level fires, the map is returned unfiltered.
	if (checkTrigger(this.level))
	    return map;
	int visCount = 0;
	int[][] visible;
	try {
	    // keep only rows with a type below 100 whose x lies inside the visible screen
	    int startX = this.baseX;
	    int endX = startX + Config.screenWidth;
	    // The first pass only counts the matching rows, so the result array can be sized exactly.
	    // With baseX 200 and a screen width of 240, a row is kept when its type is below 100 and
	    // its x lies between 200 and 440.
	    for (int i = 0; i < map.length; i++) {
		boolean isInZone = (map[i][0] < 100 && startX <= map[i][1]) && map[i][1] <= endX;
		if (isInZone)
		    visCount++;
	    }
	    visible = new int[visCount][];
	    int k = 0;
	    for (int i = 0; i < map.length; i++) {
		boolean isInZone = (map[i][0] < 100 && startX <= map[i][1]) && map[i][1] <= endX;
		if (isInZone) {
		    visible[k] = new int[map[i].length];
		    // Matching rows are copied into new arrays, so the result shares no rows with map.
		    System.arraycopy(map[i], 0, visible[k], 0, map[i].length);
		    k++;
		}
	    }
	} catch (Exception e) {
	    // Any failure falls back to returning the original array.
	    visible = map;
	    e.printStackTrace();
	}
	return visible;
    }
}
