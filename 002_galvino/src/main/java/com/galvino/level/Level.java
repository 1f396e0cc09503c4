/*
 * Runs one game level: it loads the level's sprites and spawn table, creates and places enemy
 * actors, plays scripted dialogue, and shakes the screen. loadLevel starts the prelude script and
 * then loadSprites, which parses actors.txt into spawnTable. After that, each spawnActor call
 * picks a row or fires a level-specific boss trigger, buildActor maps the row's type code to an
 * Actor subclass, and placeActor applies the row's position and state groups. startScript pauses
 * the game until advanceScript reaches the last line. startShake and per-frame drawShake keep the
 * shake offsets that drawing code reads.
 */
package com.galvino.level;

import com.galvino.actor.Boss;
import com.galvino.actor.BombPlayer;
import com.galvino.actor.Civilian;
import com.galvino.actor.Cannon;
import com.galvino.actor.Crawler;
import com.galvino.actor.Dog;
import com.galvino.actor.Drawable;
import com.galvino.actor.Drone;
import com.galvino.actor.Dummy;
import com.galvino.actor.Flyer;
import com.galvino.actor.Grunt;
import com.galvino.actor.Knifeman;
import com.galvino.actor.Mortar;
import com.galvino.actor.Actor;
import com.galvino.actor.Pawn;
import com.galvino.actor.Rifleman;
import com.galvino.actor.Turret;
import com.galvino.engine.GraphicsUtil;
import com.galvino.engine.ScreenMetrics;
import com.galvino.engine.Sprite;
import com.galvino.game.MainCanvas;
import com.galvino.game2.GameScreen;
import com.galvino.game2.MainMenu;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses can replace prepareTable, getPhase, onEnter and onExit. Every other spawning, script
 * and shake step is final or private here.
 */
public abstract class Level {

	/**
	 * When this is 1, placeActor adds originX/originY to table coordinates. When it is 0,
	 * getCurrentValue returns 0.
	 */
	public int state;
	protected int scrollX;
	protected int actorType;
	protected Vector actors;
	protected int[] xs = new int[5];
	protected int[] ys = new int[5];
	protected int[] heights = new int[5];
	/**
	 * getCurrentValue reads heights[heightIndex-1] for 1 and 2 and heights[1] above 2, so this
	 * must be at least 1 whenever state is nonzero.
	 */
	public int heightIndex = 0;

	protected int[][] levelData;
	
	protected Image[] sprites;
	
	/**
	 * Each sprite is built in loadSprites only while its field is null, so sprites kept across
	 * levels are reused rather than reloaded.
	 */
	private Sprite cannoneerSprite;
	private Sprite burstSprite;
	private Sprite mortarSprite;
	private Sprite dogSprite;
	/**
	 * Shared sheet for the grenade, machine-gun and rifle sprites, so it is loaded before any of
	 * them.
	 */
	private Image guardImage;//角色模板
	private Sprite grenadeSprite;
	private Sprite bombSprite;
	private Sprite bombShadowSprite;
	private Sprite mgunSprite;
	private Sprite rifleSprite;
	private Sprite jpHorseSprite;
	private Sprite horseSprite;
	/**
	 * Shared sheet for both horse sprites.
	 */
	private Image horseImage;
	private Sprite knifeSprite;
	private Sprite shooter2Sprite;
	private Sprite shooter1Sprite;
	private Sprite childSprite;
	private Sprite manSprite;
	private Sprite pawnSprite;
	private Sprite yamamotoSprite;
	private Sprite yamasakiSprite;

	protected BombPlayer scene;
	/**
	 * Two independent shakes: shaking/shakeFrames drive shakeOffset, and shakingX/shakeXFrames
	 * drive shakeX.
	 */
	private boolean shaking;
	private int shakeFrames;
	protected int shakeOffset;
	private boolean shakingX;
	private int shakeXFrames;
	public int shakeX;
	//周期性震动的帧间隔
	public int trackIndex = -1;

	public int originX;
	protected int originY;
	/**
	 * Live actors and drawables, kept in key order by addActor; spawn checks scan it for an
	 * existing Grunt, Dog, Boss or a nonzero layer.
	 */
	public Vector effects = new Vector(30);
	public int currentIndex = 0;

	//剧情脚本
	public boolean scripted = false;
	//剧情脚本容器
	private Vector scriptLines;
	//当前剧情脚本行
	private int scriptIndex;

	public int count = 0;
	protected int spawnTimer;
	//当前关卡
	public int levelNo;
	//刷怪数量
	public int spawned;
	/**
	 * Set for level 4 by loadLevel; when bossDone is also true, advanceScript ends the script
	 * without resuming the game.
	 */
	public boolean bossFlag = false;
	public boolean bossDone = false;

	public boolean paused = false;
	/**
	 * Set when a boss script starts; while true, startScript trims the script's last lines and
	 * checkSpecialTrigger leaves finished set.
	 */
	public boolean busy;

	/**
	 * Once set, loadSprites skips parsing, so the spawn table is read once per Level instance.
	 */
	private String spawnFile;
	// 行数据
	private Vector spawnLines;
	
	/**
	 * bossCount counts ordinary spawns of types 0 to 9 on levels 4 and 6, and bossLimit is the
	 * threshold that makes buildActor substitute a side row.
	 */
	private static int bossCount;
	private static int bossLimit;
	public static int difficultyMode;
	/**
	 * Reset to 0 by loadLevel and by each side-row substitution; a substitution needs it above 5.
	 */
	public static int hitCount;

	//怪物生成配置表
	private int[][] spawnTable;
	
	/**
	 * The table that spawnActor picks from; by default prepareTable returns spawnTable itself.
	 */
	private int[][] spawnRows;
	
	/**
	 * Start at -111 so the first pick never matches a previous position.
	 */
	private int lastX = -111;
	private int lastY = -111;

	/**
	 * Rows whose type is 20 to 22, in file order; the array holds five rows.
	 */
	private int[][] sideRows;
	private int sideCount;
	
	public boolean finished;

	/**
	 * Drops all level data, effects and script lines. Later calls that use actors or effects will
	 * fail, so the level cannot be reused after this.
	 */
	public final void release(){

		if (actors != null) {
			actors.removeAllElements();
			actors = null;
		}
		xs = null;
		ys = null;
		heights = null;
		levelData = null;
		if (sprites != null) {
			for(int i = 0; i < sprites.length; i++){
				sprites[i] = null;
			}
			sprites = null;
		}
		scene = null;

		if (effects != null) {
			effects.removeAllElements();
			effects = null;
		}
		if (scriptLines != null) {
			scriptLines.removeAllElements();
			scriptLines = null;
		}
		System.gc();
	}


	//地震画面

	public void drawShake(Graphics g){
		//如果当前地图不是剧情脚本而且进入关卡处于开始状态的话
		if (!scripted && GameScreen.getInstance().state == 0) {
			// Only runs outside scripts while the game screen state is 0, so shakes freeze during
			// dialogue.
			if (trackIndex > 0 && MainCanvas.frameCounter % trackIndex == 0) {
				shakeXFrames = 2;
				shakingX = true;
			}
			if(shaking){
				//如果剩余多少帧的话
				if(shakeFrames > 0){
					//设置位移
					if(shakeFrames % 2 == 0){
						// Even counts push one way and odd counts the other, shrinking each frame:
						// startShake(4) gives 4, -3, 2, -1 and then 0, which also clears shaking.
						shakeOffset = shakeFrames;
					}else{
						shakeOffset = -shakeFrames;
					}
					shakeFrames--;
				}else{
					shakeOffset = 0;
					shaking = false;
				}
			}
			if(shakingX){
				if(shakeXFrames > 0){
					if(shakeXFrames % 2 == 0){
						// A periodic trigger gives 2, then -1, then 0.
						shakeX = shakeXFrames;
					}else{
						shakeX = -shakeXFrames;
					}
					shakeXFrames--;
				}else{
					shakeX = 0;
					shakingX = false;
				}
            }
		}
	}//---------------DrawShake------------<<<

	
	
	/**
	 * Each script line is a speaker name, one space, then the text; a line without a space would
	 * make substring(0, -1) throw. The text is wrapped to hintX-10 pixels and drawn white on a
	 * black box, and the speaker name picks a portrait.
	 */
	public final void drawDialogue(Graphics g){
		if(scripted){

			if(scriptIndex < 0){
				return;
			}
			// Drawing is clipped to a 33-pixel strip at panelTop until restoreClip at the end.
			GraphicsUtil.setClipRect(g, 0, ScreenMetrics.panelTop,
                    ScreenMetrics.screenWidth, 33);
			String line = (String) scriptLines.elementAt(scriptIndex);
			int sep = line.indexOf(" ");
			String who = line.substring(0, sep);
			String text = line.substring(sep + 1);

			Vector lines = GraphicsUtil.wrapText(text, g.getFont(),
                    ScreenMetrics.hintX - 10);

			g.setColor(0);
			g.fillRect(30, ScreenMetrics.listTop,
                    ScreenMetrics.hintX, 40);
			g.setColor(16777215);

			for(int i = 0; i < lines.size(); i++){
				g.drawString((String)lines.elementAt(i), 35, ScreenMetrics.listTop + (i << 4), 20);
			}

			
			// Each known speaker has a sprite-sheet frame and a slightly different vertical
			// offset; any other name draws no portrait.
			if (who.equals("赵刚")) {
				GameScreen.getInstance().spriteSheet.drawFrame(g, 16, 0, ScreenMetrics.screenHeight - 35);
			} else if (who.equals("李云龙")) {
				GameScreen.getInstance().spriteSheet.drawFrame(g, 1, 0, ScreenMetrics.screenHeight - 33);
			} else if (who.equals("魏和尚")) {
				GameScreen.getInstance().spriteSheet.drawFrame(g, 2, 0, ScreenMetrics.screenHeight - 32);
			} else if (who.equals("山崎")) {
				GameScreen.getInstance().spriteSheet.drawFrame(g, 17, 0, ScreenMetrics.screenHeight - 31);
			} else if (who.equals("山本")) {
				GameScreen.getInstance().spriteSheet.drawFrame(g, 19, 0, ScreenMetrics.screenHeight - 35);
			} else if (who.equals("秀琴")) {
				GameScreen.getInstance().spriteSheet.drawFrame(g, 18, 0, ScreenMetrics.screenHeight - 34);
			}
			GraphicsUtil.restoreClip(g);
		}
	}
	
	protected void loadLevel(int no){
		// busy is cleared before startScript so the prelude is never trimmed like a boss script.
		busy = false;
		finished = false;

		String prelude = "/K700/level/" + no + "/prelude.txt";
		startScript(prelude);

		// Redraws between the slow steps so the loading screen keeps updating.
		MainCanvas.refreshScreen();
		
		loadSprites(no);

		MainCanvas.refreshScreen();
		// Difficulty carries over from saved attempts only when the menu choice was continue; a
		// new game starts at 0.
		if(MainMenu.selectedItem!=MainMenu.ITEM_CONTINUE){
			difficultyMode = 0;
		}else{
			difficultyMode = GameScreen.savedAttempts;
		}
		
		hitCount = 0;
		
		levelNo = no;
		if(levelNo == 4){
			bossFlag = true;
		}
	}


	/**
	 * Sets scripted, pauses GameScreen and stops its run loop, then resets the script to its first
	 * line.
	 */
	public final void startScript(String file){
		scripted = true;
		GameScreen.paused = true;
		GameScreen activity = GameScreen.getInstance();
		activity.running = false;
		scriptIndex = 0;
		scriptLines = GraphicsUtil.readLines(file);
		
		// For boss scripts, the ending is shortened according to hero type and level.
		if(busy){

			
			if(GameScreen.getInstance().heroType == 0){
				
				if(levelNo == 2){
					int x = 2;
					for(int i = 0; i < x; i++){
						Object odd = scriptLines.elementAt(scriptLines.size()-x+i);
						scriptLines.setElementAt(odd, scriptLines.size()-(x<<1)+i);
					}
					scriptLines.setSize(scriptLines.size()-x);
					return;
				}
				
				if(levelNo == 6){
					int x = 1;
					for(int i = 0; i < x; i++){
						Object odd = scriptLines.elementAt(scriptLines.size()-x+i);
						scriptLines.setElementAt(odd, scriptLines.size()-(x<<1)+i);
					}
					scriptLines.setSize(scriptLines.size()-x);
					return;
				}
			}else if(GameScreen.getInstance().heroType == 1){
				
				if(levelNo == 2){
					// For the other hero, the last two lines (level 2) or last line (level 6) are
					// simply dropped.
					scriptLines.setSize(scriptLines.size()-2);
					return;
				}
				
				if(levelNo == 6){
					scriptLines.setSize(scriptLines.size()-1);
				}
			}
		}
	}

	public final void setScene(BombPlayer scene){
		this.scene = scene;
	}

	public final BombPlayer getScene(){
		return scene;
	}

	/**
	 * Restarts the countdown, replacing any frames still left.
	 */
	public final void startShake(int frames){
		shakeFrames = frames;
		shaking = true;
	}

	public final int getShakeOffset(){
		return shakeOffset;
	}


	public void onEnter(int type){

	}

	public void onExit(int type){

	}


	/**
	 * Moves one line forward. At the last line, the script ends and the game thread restarts with
	 * busy and finished cleared. The exception is when both bossFlag and bossDone are set: those
	 * two are cleared and the game stays paused.
	 */
	public final void advanceScript(){
		if(scripted){
			if(scriptLines != null){
				if(scriptIndex <= scriptLines.size()-1){
					if(scriptIndex == scriptLines.size()-1){
						scripted = false;
						if(bossFlag){
							if(bossDone){
								bossFlag = false;
								bossDone = false;
								return;
							}
						}
						GameScreen.getInstance().startThread();
						GameScreen.paused = false;
						busy = false;
						finished =  false;
					}else{
						scriptIndex++;
					}
				}
			}
		}
	}

	/**
	 * Default phase for levels that have none.
	 */
	public int getPhase(){
		return 0;
	}


	private void loadSprites(int no){
		
		// Drops the previous background images before loading new sprites.
		if(sprites != null){
			for(int i = 0; i < sprites.length; i++){
				sprites[i] = null;
			}
			sprites = null;
		}
		
		//释放上一关卡的精灵资源
		switch(no - 1){
		// Cases follow no-1, so they release the sprites of the level just before this one. Any
		// that this level still needs are rebuilt by the null checks below: moving to level 2
		// frees three sprites and reloads two of them. Level 1 frees nothing.
		case 1:
			knifeSprite = null;
			shooter2Sprite = null;
			shooter1Sprite = null;
			break;
		case 2:
			knifeSprite = null;
			shooter2Sprite = null;
			bombSprite = null;
			bombShadowSprite = null;
			burstSprite = null;
			grenadeSprite = null;
			mgunSprite = null;
			rifleSprite = null;
			guardImage = null;
			yamasakiSprite = null;
			break;
		case 3:
			shooter2Sprite = null;
			shooter1Sprite = null;
			cannoneerSprite = null;
			burstSprite = null;
			mortarSprite = null;
			break;
		case 4:
			shooter1Sprite = null;
			mgunSprite = null;
			rifleSprite = null;
			bombSprite = null;
			bombShadowSprite = null;
			guardImage = null;
			dogSprite = null;
			childSprite = null;
			manSprite = null;
			break;
		case 5:
			horseImage = null;
			jpHorseSprite = null;
			horseSprite = null;
			knifeSprite = null;
			break;
		case 6:
			knifeSprite = null;
			shooter2Sprite = null;
			shooter1Sprite = null;
			mgunSprite = null;
			bombSprite = null;
			bombShadowSprite = null;
			guardImage = null;
			childSprite = null;
			manSprite = null;
			pawnSprite = null;
			yamamotoSprite = null;
			break;
		}
		
		// Collects the freed sprites before the new ones are allocated.
		System.gc();
		System.gc();

		switch(no){
		case 1:
			if (knifeSprite == null) {
				knifeSprite = new Sprite("/K700/ani/actor/JP_knife.sprite",
						"/K700/ani/actor/JP_knife.png");
			}
			if (shooter2Sprite == null) {
				shooter2Sprite = new Sprite("/K700/ani/actor/jpshooter2.sprite",
						"/K700/ani/actor/jpshooter2.png");
			}
			if (shooter1Sprite == null) {
				shooter1Sprite = new Sprite("/K700/ani/actor/jpshooter1.sprite",
						"/K700/ani/actor/jpshooter1.png");
			}
			break;
		case 2:
			if (knifeSprite == null) {
				knifeSprite = new Sprite("/K700/ani/actor/JP_knife.sprite",
						"/K700/ani/actor/JP_knife.png");
			}
			if (shooter2Sprite == null) {
				shooter2Sprite = new Sprite("/K700/ani/actor/jpshooter2.sprite",
						"/K700/ani/actor/jpshooter2.png");
			}
			if(guardImage == null){
				guardImage = GraphicsUtil.loadImage("/K700/ani/actor/JPGuard.png");
			}
			if(grenadeSprite == null){
				grenadeSprite = new Sprite("/K700/ani/actor/JPGrenadeSolider.sprite", guardImage);
			}
			if(mgunSprite == null){
				mgunSprite = new Sprite("/K700/ani/actor/JPMGunSolider.sprite", guardImage);
			}
			if(rifleSprite == null){
				rifleSprite = new Sprite("/K700/ani/actor/JPRiferSolider.sprite", guardImage);
			}
			if(bombSprite == null){
				bombSprite = new Sprite("/K700/ani/actor/bomb.sprite", "/K700/ani/actor/bomb.png");
			}
			if(bombShadowSprite == null){
				bombShadowSprite = new Sprite("/K700/ani/actor/bomb_s.sprite", "/K700/ani/actor/bomb_s.png");
			}
			if(burstSprite == null){
				burstSprite = new Sprite("/K700/ani/actor/burst_heavy.sprite", "/K700/ani/actor/burst_heavy.png");
			}
			if(yamasakiSprite == null){
				yamasakiSprite = new Sprite("/K700/ani/actor/yamasaki.sprite", "/K700/ani/actor/yamasaki.png");
			}
			break;
		case 3:
			if (shooter2Sprite == null) {
				shooter2Sprite = new Sprite("/K700/ani/actor/jpshooter2.sprite", "/K700/ani/actor/jpshooter2.png");
			}
			if (shooter1Sprite == null) {
				shooter1Sprite = new Sprite("/K700/ani/actor/jpshooter1.sprite", "/K700/ani/actor/jpshooter1.png");
			}
			if (cannoneerSprite == null) {
				cannoneerSprite = new Sprite("/K700/ani/actor/cannoneer.sprite", "/K700/ani/actor/cannoneer.png");
			}
			if (burstSprite == null) {
				burstSprite = new Sprite("/K700/ani/actor/burst_heavy.sprite", "/K700/ani/actor/burst_heavy.png");
			}
			if (mortarSprite == null) {
				mortarSprite = new Sprite("/K700/ani/actor/mortar.sprite", "/K700/ani/actor/mortar.png");
			}
			break;
		case 4:
			if(shooter1Sprite == null){
				shooter1Sprite = new Sprite("/K700/ani/actor/jpshooter1.sprite", "/K700/ani/actor/jpshooter1.png");
			}
			if(guardImage == null){
				guardImage = GraphicsUtil.loadImage("/K700/ani/actor/JPGuard.png");
			}
			if(mgunSprite == null){
				mgunSprite = new Sprite("/K700/ani/actor/JPMGunSolider.sprite", guardImage);
			}
			if(rifleSprite == null){
				rifleSprite = new Sprite("/K700/ani/actor/JPRiferSolider.sprite", guardImage);
			}
			if(dogSprite == null){
				dogSprite = new Sprite("/K700/ani/actor/JP_dog.sprite", "/K700/ani/actor/JP_dog.png");
			}
			if(childSprite == null){
				childSprite = new Sprite("/K700/ani/actor/child.sprite", "/K700/ani/actor/child.png");
			}
			if(manSprite == null){
				manSprite = new Sprite("/K700/ani/actor/man1.sprite", "/K700/ani/actor/man1.png");
			}
			break;
		case 5:
			if(horseImage == null){
				horseImage = GraphicsUtil.loadImage("/K700/ani/actor/JP_horse.png");
			}
			if(jpHorseSprite == null){
				jpHorseSprite = new Sprite("/K700/ani/actor/JP_horse.sprite", horseImage);
			}
			if(horseSprite == null){
				horseSprite = new Sprite("/K700/ani/actor/horse.sprite", horseImage);
			}
			if(knifeSprite == null){
				knifeSprite = new Sprite("/K700/ani/actor/JP_knife.sprite", "/K700/ani/actor/JP_knife.png");
			}
			break;
		case 6:
			if (knifeSprite == null) {
				knifeSprite = new Sprite("/K700/ani/actor/JP_knife.sprite",
						"/K700/ani/actor/JP_knife.png");
			}
			if (shooter2Sprite == null) {
				shooter2Sprite = new Sprite("/K700/ani/actor/jpshooter2.sprite",
						"/K700/ani/actor/jpshooter2.png");
			}
			if (shooter1Sprite == null) {
				shooter1Sprite = new Sprite("/K700/ani/actor/jpshooter1.sprite",
						"/K700/ani/actor/jpshooter1.png");
			}
			if(guardImage == null){
				guardImage = GraphicsUtil.loadImage("/K700/ani/actor/JPGuard.png");
			}
			if(mgunSprite == null){
				mgunSprite = new Sprite("/K700/ani/actor/JPMGunSolider.sprite", guardImage);
			}
			if(childSprite == null){
				childSprite = new Sprite("/K700/ani/actor/child.sprite", "/K700/ani/actor/child.png");
			}
			if(manSprite == null){
				manSprite = new Sprite("/K700/ani/actor/man1.sprite", "/K700/ani/actor/man1.png");
			}
			if(pawnSprite == null){
				pawnSprite = new Sprite("/K700/ani/actor/pawn.sprite", "/K700/ani/actor/pawn.png");
			}
			if(yamamotoSprite == null){
				yamamotoSprite = new Sprite("/K700/ani/actor/yamamoto.sprite", "/K700/ani/actor/yamamoto.png");
			}
			break;
		}
		
		System.gc();
		
		// Spawn table for this level.
		String table = "/K700/level/" + no + "/actors.txt";
		
		// Side rows are rebuilt from scratch on each parse.
		sideCount = 0;
		
		for(int i = 0; i < 5; i++){
			sideRows = new int[5][];
		}
		
		//加载配置表
		if(spawnFile == null){
			spawnFile = table;
			spawnLines = GraphicsUtil.readLines(spawnFile);
			
			spawnTable = new int[spawnLines.size()][];
			
			for(int i = 0; i < spawnLines.size(); i++){
				// Each line is space-separated integers; a non-numeric field throws
				// NumberFormatException. Field 0 is the type, 1 and 2 are x and y, 3 is the
				// state-group count, and groups start at 4.
				String[] fields = GraphicsUtil.splitString((String)spawnLines.elementAt(i), " ");
				spawnTable[i] = new int[fields.length];
				for(int j = 0; j < fields.length; j++){
					spawnTable[i][j] = Integer.parseInt(fields[j]);
				}
				
				// Types 20 to 22 are kept aside for the side-row substitution in buildActor.
				if(spawnTable[i][0]>=20 && spawnTable[i][0]<23){
					sideRows[sideCount] = spawnTable[i];
					sideCount++;
				}
			}
			
			spawnRows = prepareTable(spawnTable);
		}
		

		// Stages 2 and 6 re-run prepareTable even when the table was already parsed.
		if(GameScreen.getInstance().stage==6||GameScreen.getInstance().stage==2){
			spawnRows = prepareTable(spawnTable);
		}
	}//--------------loadSprites--------<<<

	/**
	 * Called per spawn attempt. It re-applies prepareTable, returns null when there are no rows,
	 * and handles the level 2 and 6 boss triggers before any ordinary pick.
	 */
	public final Actor spawnActor(int levelNo){
		spawnRows = prepareTable(spawnTable);

		if(spawnRows.length == 0){
			return null;
		}

		if(checkSpecialTrigger(levelNo)){
			boolean exist = false;
			for(int i = 0; i < effects.size(); i++){
				Drawable effect = (Drawable) effects.elementAt(i);
				if(effect.layer != 0){
					exist = true;
					break;
				}
			}

			// No boss spawns while any effect sits on a nonzero layer.
			if(exist){
				return null;
			}

			int levelType = -1;

			if(levelNo == 2){
				levelType = 100;
			}

			if(levelNo == 6){
				levelType = 101;
			}
			
			Actor actor = null;

			if(levelType == 100){
				if(!GameScreen.getInstance().levelCleared){
					actor = new Flyer(yamasakiSprite);
					actor.initStates(-1);

					// The level 2 boss takes y, state, timer and stat from the last table row and
					// enters at the right screen edge; starting its boss script sets busy and
					// pauses the game.
					int y = spawnTable[spawnTable.length-1][2];
					int state = 0;

					setPosition(actor, originX+ScreenMetrics.screenWidth, y+originY);


					int initState = 0;
					int stateId = spawnTable[spawnTable.length-1][4];
					int timer = spawnTable[spawnTable.length-1][6];
					int stat = spawnTable[spawnTable.length-1][7];
					try{
					actor.setState(initState, stateId);
					actor.setTimer(initState, timer);
					actor.setStat(initState, stat);
					}catch(Exception e){
						e.printStackTrace();
					}
					busy = true;
					String boss = "/K700/level/2/boss.txt";
					startScript(boss);
				}
			}

			if(levelType == 101){

				Enumeration enumeration = effects.elements();
				while(enumeration.hasMoreElements()){
					Object obj = enumeration.nextElement();
					if(obj instanceof Boss){
						return null;
					}
				}

				if (actor == null) {
					if (!GameScreen.getInstance().levelCleared) {

						actor = new Boss(yamamotoSprite);
						// Side 1 places the boss at the right edge inset by half its width, side 0
						// at the left edge inset the same way.
						Boss.side = GraphicsUtil.randomInt(2);

						int y = spawnTable[spawnTable.length-1][2];
						int x = 0;
						if(Boss.side == 1){
							x = originX + ScreenMetrics.screenWidth
									- (actor.getWidth()>>1);
						}else if(Boss.side == 0){
							x = originX + (actor.getWidth()>>1);
						}

						setPosition(actor, x, y+originY);
						
						// Side 0 reads its states from the last row and side 1 from the
						// second-to-last row; y always comes from the last row.
						int states = spawnRows[spawnTable.length-(1+Boss.side)][3];
						actor.initStates(states);
						int initState = 0;
						int index = 4;
						while(initState < states){
							// Groups follow the same layout as placeActor: the next group starts
							// frames+2 fields later.
							int stateId = spawnRows[spawnTable.length-(1+Boss.side)][index];
							int frames = spawnRows[spawnTable.length-(1+Boss.side)][index+1];
							int timer = spawnRows[spawnTable.length-(1+Boss.side)][index+2];
							int stat = spawnRows[spawnTable.length-(1+Boss.side)][index+3];
							actor.setState(initState, stateId);
							actor.setTimer(initState, timer);
							actor.setStat(initState, stat);
							initState++;
							index+= frames+2;
						}
						
						busy = true;
						String boss = "/K700/level/6/boss.txt";
						startScript(boss);
						
						
						BombPlayer bombPlayer = scene;
						int layer;
						// Layer 10 or 11 is used as a row index into spawnTable for a second
						// actor; which one depends on whether the player's sprite x is left of the
						// screen width.
						if(bombPlayer.sprite.getX()<ScreenMetrics.screenWidth){
							layer = 10;
						}else{
							layer = 11;
						}
						Actor finalActor = buildActor(actor, layer, true);
						addActor(finalActor);
					}
				}

				// Set on every level-6 trigger that finds no Boss already present.
				GameScreen.bonusRound = 1;
			}
			if(actor!=null){
				actor.setAnimation(actor.getState(0));
			}
			return actor;
		}

		boolean criticalActor = false;
		// A last row with type 100 or higher is a special row, so it is left out of the random
		// range.
		if(spawnRows[spawnRows.length-1][0]>=100){
			criticalActor = true;
		}
		
		int pos = 0;
		try{
			pos = criticalActor?GraphicsUtil.randomInt(spawnRows.length - 1):GraphicsUtil.randomInt(spawnRows.length);
		}catch(Exception e){
			e.printStackTrace();
		}

		// If the pick repeats the previous x or y, or lands on a special row, it moves one row up
		// or down at random. Stepping past the top wraps to row 0, stepping below row 0 clamps to
		// 0, and lastX/lastY are only updated for picks that did not collide.
		if(lastX == spawnRows[pos][1] || lastY == spawnRows[pos][2] || spawnRows[pos][0]>=100){
			int rand = GraphicsUtil.randomInt(2);
			if(rand == 0){
				pos--;
				if(pos < 0){
					pos = 0;
				}
			}else{
				pos++;
				if(pos > spawnRows.length-1 || spawnRows[pos][0]>=100){
					pos = 0;
				}
			}
		}else{
			lastX = spawnRows[pos][1];
			lastY = spawnRows[pos][2];
		}

		return buildActor(null, pos, false);
	}//---------------spawnActor-------<<<

	//创建角色
	private Actor buildActor(Actor actor, int pos, boolean finalActor){

		// On levels 4 and 6, picks above 7 are redrawn below 7, and types 20 and up return null.
		// Each spawn of type 0 to 9 increments bossCount and draws a new bossLimit (3 to 6 on
		// level 4, 9 to 18 on level 6).
		int type = spawnRows[pos][0];
		if(!finalActor){
			if(levelNo == 4 || levelNo == 6){
				int layer = 0;
				if(pos>7){
					pos = GraphicsUtil.randomInt(7);
				}
				
				if(pos>spawnRows.length-1){
					return null;
				}
				
				type = spawnRows[pos][0];
				
				if(type>=20){
					return null;
				}
				if(type>=0&&type<=9){
					bossLimit = levelNo==4?GraphicsUtil.randomRange(3, 6):GraphicsUtil.randomRange(9, 18);
					bossCount++;
				}
				
				//普通敌人计数达到上限后插入一个特殊角色
				if(bossCount>=bossLimit && hitCount>5){
					hitCount = 0;
					bossCount = 0;
					layer = GraphicsUtil.randomInt(sideCount);
					type = sideRows[layer][0];
					//特殊角色的行位于前8行之后
					pos = 7+1+layer;
				}
			}
		}else{
			// Boss rows are read straight from spawnTable, ignoring prepareTable.
			type = spawnTable[pos][0];
		}

		if(type == 2){
			//同一时间只允许存在一个此类角色
			boolean exist = false;

			Enumeration enumeration = effects.elements();
			while(enumeration.hasMoreElements()){
				Object obj = enumeration.nextElement();
				if(obj instanceof Grunt){
					exist = true;
				}
			}


			if(exist){
				return null;
			}
			actor = new Grunt(knifeSprite);
		}else if(type == 6){
			// Dogs follow the same one-at-a-time rule.
			boolean exist = false;
			Enumeration enumeration = effects.elements();
			while(enumeration.hasMoreElements()){
				Object obj = enumeration.nextElement();
				if(obj instanceof Dog){
					exist = true;
				}
			}


			if(exist){
				return null;
			}

			actor = new Dog(dogSprite);
		}else if(type == 0){
			// A type with no case leaves actor as passed in, which is null on ordinary spawns, so
			// placeActor fails and returns null.
			actor = new Knifeman(shooter2Sprite);
		}else if(type == 1){
			actor = new Drone(shooter1Sprite);
		}else if(type == 3){
			actor = new Rifleman(mgunSprite);
		}else if(type == 10){
			actor = new Crawler(rifleSprite);
		}else if(type == 11){
			actor = new Mortar(grenadeSprite, bombSprite, bombShadowSprite, burstSprite);
		}else if(type == 5){
			actor = new Cannon(cannoneerSprite, burstSprite, mortarSprite);
		}else if(type == 7){
			actor = new Turret(jpHorseSprite, horseSprite);
		}else if(type == 23){
			actor = new Pawn(pawnSprite);
		}else if(type == 21){
			actor = new Dummy(manSprite);
		}else if(type == 22){
			actor = new Civilian(childSprite);
		}

		return (levelNo==4||levelNo==6)&&pos>7?placeActor(actor, spawnTable, pos):placeActor(actor, spawnRows, pos);
	}//-----------buildActor------<<<


	//放置角色
	private Actor placeActor(Actor actor, int[][] table, int pos){

		try{
			int x = table[pos][1];
			int y = table[pos][2];
			int originX = 0;
			int originY = 0;

			// Table coordinates are relative to the level origin only in state 1.
			if(state == 1){
				originX = this.originX;
				originY = this.originY;
			}

			int actionGroups = table[pos][3];

			actor.initStates(actionGroups);

			int index = 4;
			// Rows with -1 groups spawn at a random screen edge: rand up to 5 gives the left edge
			// (originX), higher gives the right. Only type 23 keeps the table x.
			if(actionGroups == -1 && actor.kind != 23){
				int rand = GraphicsUtil.randomInt(10);
				if(rand<=5){
					setPosition(actor, this.originX, y+originY);
				}else{
					setPosition(actor, this.originX + ScreenMetrics.screenWidth, y+originY);
				}
			}else{
				setPosition(actor, x+originX, y+originY);
			}

			// A -1 row carries one state: id in field 4, timer in 6, stat in 7.
			if(actionGroups == -1){
				int initState = 0;
				int stateId = table[pos][4];
				int frames = 0;
				int timer = table[pos][6];
				int stat = table[pos][7];
				actor.setState(initState, stateId);
				actor.setTimer(initState, timer);
				actor.setStat(initState, stat);
				
				actor.setAnimation(actor.getState(0));
				return actor;
			}else{
				// For row "0 40 80 2 5 2 30 1 6 2 20 0", group 0 is id 5, frames 2, timer 30, stat
				// 1. Since 4+2+2 is 8, group 1 is id 6, timer 20, stat 0.
				for (int i = 0; i < actionGroups; i++) {
					int stateId = table[pos][index];
					int frames = table[pos][index+1];
					int timer = table[pos][index+2];
					int stat = table[pos][index+3];
					actor.setState(i, stateId);
					actor.setTimer(i, timer);
					actor.setStat(i, stat);
					index+= frames+2;
				}
			}//-----------------for-------<<<
			actor.setAnimation(actor.getState(0));
			return actor;
		}catch(Exception e){
			return null;
		}

	}//--------placeActor---------<<<

	//设置角色在屏幕中坐标
	protected void setPosition(Actor actor, int x, int y){

		// While sprites are locked, the actor keeps whatever position it already had.
		if(Sprite.isLocked()){
			return;
		}
		actor.setX(x);
		actor.setY(y);
	}

	public final void addActor(Actor actor){
		//对象集合固定的排序插入新元素
		GraphicsUtil.insertSortedByKey(effects, actor);
		// spawned counts every added actor, including bosses.
		spawned++;
	}

	public final Actor getCurrentActor(){
		try{
			// Returns null for an out-of-range index, a non-Actor, variant 1, zero or negative
			// health, or kind 101.
			Object obj = currentIndex >= 0 && currentIndex <= effects.size() - 1
                    && effects.elementAt(currentIndex) != null ? effects
					.elementAt(currentIndex) : null;
			if (obj instanceof Actor) {
				Actor actor = (Actor) obj;

				if(actor.variant == 1){
					return null;
				}

				if(actor.health <= 0){
					return null;
				}

				if(actor.kind == 101){
					return null;
				}

				return actor;
			}
		}catch(Exception e){
			return null;
		}
		return null;
	}

	/**
	 * Hook that lets a level reorder or filter spawn rows; it runs on every spawnActor call.
	 */
	public int[][] prepareTable(int[][] table){
		return table;
	}

	public final boolean checkSpecialTrigger(int levelNo){
		// Level 2 fires after 150 elapsed seconds; level 6 fires when score passes 250, where a
		// continued game adds the saved distance. finished stays true only while busy. The
		// player's animation is restarted on every call that fires.
		if(levelNo == 2 && GameScreen.getInstance().getElapsedSeconds() > 150){
			finished = true;
			if(!busy){
				finished = false;
			}
			BombPlayer bombPlayer = scene;
			int frame = BombPlayer.mapFrame(bombPlayer.mode, 0);
			scene.playAnimation(frame);
			return true;
		}
		
		if(levelNo == 6){
			int score = MainMenu.selectedItem == MainMenu.ITEM_CONTINUE ? GameScreen.getInstance().distance+GameScreen.scoreGain: GameScreen.scoreGain;
			if(score>250){
				finished = true;
				if(!busy){
					finished = false;
				}
				BombPlayer bombPlayer = scene;
				int frame = BombPlayer.mapFrame(bombPlayer.mode, 0);
				scene.playAnimation(frame);
				return true;
			}
		}
		return false;
	}

	/**
	 * In state 1, heightIndex 1 or 2 selects heights[0] or heights[1], and any higher index stays
	 * on heights[1].
	 */
	public final int getCurrentValue(){
		if (state == 0) {
			return 0;
		}else{
			if(heightIndex>2){
				return heights[1];
			}else{
				return heights[heightIndex-1];
			}
		}
	}
}
