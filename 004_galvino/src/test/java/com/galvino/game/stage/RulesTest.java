/*
 * Checks GameStage's rules one tick at a time. The start method sets up a chapter, starts its
 * thread, then stops the loop and holds loading, so the game changes only through the test's own
 * calls to tick and paintScreen. The tests cover each chapter's win condition, a key released
 * while no stage is loaded, losing lives, the save record, and which enemies a grenade hurts.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.actor.Crawler2;
import com.galvino.actor.Enemy;
import com.galvino.actor.Grunt;
import com.galvino.actor.Launcher;
import com.galvino.actor.Player;
import com.galvino.level.Stage;
import com.galvino.util.Config;
import com.galvino.util.Sprite;

/** GameStage's per-frame rules, on a chapter it starts without its loop (the splash stays on screen). */
@RunWith(OnPhone.class)
public class RulesTest {

    private final GameStage game = GameStage.getInstance();

    private Player start(int chapter) {
        GameStage.chapter = chapter;
        // The state, the cleared flag and the rescue count are reset first, since they would
        // otherwise carry over from the previous chapter.
        game.state = 0;
        game.stageCleared = false;
        Stage.rescued = 0;
        game.startStage(0);
        game.stage.showingDialog = false;
        game.startThread();
        game.looping = false;
        GameStage.loading = true;
        return game.stage.getController();
    }

    @After
    public void stopLoop() {
        game.looping = false;
        GameStage.loading = false;
    }

    private void expect(int state) {
        game.tick();
        assertEquals(state, game.state);
        // The state is put back to 0 so the next check starts from a running chapter.
        game.state = 0;
    }

    @Test
    public void eachChapterIsWonByItsOwnGoal() {
        // Chapter 1 is won at 200 points but not 190, and chapter 3 at 300 but not 290. Chapter 4
        // needs 10 rescues with 100 points, and chapter 5 wins at 181 seconds of play but not 180.
        // Chapters 2 and 6 win on a cleared stage or a beaten boss.
        Player hero = start(1);
        hero.points = 190;
        expect(0);
        hero.points = 200;
        expect(Config.stateWin);

        start(2);
        expect(0);
        game.stageCleared = true;
        expect(Config.stateWin);

        hero = start(3);
        hero.points = 290;
        expect(0);
        hero.points = 300;
        expect(Config.stateWin);

        hero = start(4);
        hero.points = 100;
        Stage.rescued = 9;
        expect(0);
        Stage.rescued = 10;
        expect(Config.stateWin);

        start(5);
        Chapters.elapse(180000L);
        expect(0);
        Chapters.elapse(181000L);
        expect(Config.stateWin);
        // The clock is set back to 0 so later tests start with no played time.
        Chapters.elapse(0L);

        start(6);
        hero.points = 1000;
        expect(0);
        game.stage.bossDefeated = true;
        expect(Config.stateWin);
    }

    @Test
    public void aKeyReleasedWhileTheNextChapterLoadsIsLetGo() {
        start(1);
        Stage next = game.stage;
        // With stage null, as while a chapter loads, the release must not be kept, and the next
        // tick stays in state 0.
        game.stage = null;
        game.handleKeyReleased(-5);
        game.stage = next;
        expect(0);
    }

    @Test
    public void healthGoneCostsALifeAndTheLastLifeLoses() {
        Player hero = start(3);
        hero.lives = 2;
        hero.energy = 0;
        hero.queueFlinch();
        expect(0);
        assertEquals(1, hero.lives);
        assertEquals(100, hero.energy);
        // Player.locked is static, so it is cleared here and at the end, or it would carry into
        // later tests.
        Player.locked = false;
        hero.sprite.setAnimation(0);
        hero.energy = -5;
        hero.queueFlinch();
        expect(Config.stateFail);
        assertEquals(0, hero.lives);
        assertTrue(hero.dead);
        Player.locked = false;
    }

    @Test
    public void theSaveRecordReadsBack() {
        Player hero = start(3);
        game.heroType = 0;
        hero.energy = 70;
        hero.bombs = 4;
        hero.points = 30;
        game.score = 120;
        game.totalPoints = 50;
        game.saveGame();
        game.score = 0;
        game.totalPoints = 0;
        GameStage.chapter = 1;
        assertTrue(game.loadGame(0));
        assertEquals(3, GameStage.chapter);
        assertEquals(0, CharacterSelectScreen.savedHero);
        assertEquals(120, game.score);
        // 80 is the saved 50 plus the hero's 30 chapter points.
        assertEquals(80, game.totalPoints);
        // Slot 1 holds no record.
        assertFalse(game.loadGame(1));
    }

    @Test
    public void aBombHurtsEveryEnemyButThePawnAndYamamoto() {
        start(6);
        Enemy grunt = new Grunt(new Sprite("/ani/actor/jpshooter2.sprite", "/ani/actor/jpshooter2.png"));
        Enemy pawn = new Crawler2(new Sprite("/ani/actor/pawn.sprite", "/ani/actor/pawn.png"));
        Enemy yamamoto = new Launcher(new Sprite("/ani/actor/yamamoto.sprite", "/ani/actor/yamamoto.png"));
        int gruntHealth = grunt.health;
        int pawnHealth = pawn.health;
        Enemy[] enemies = {grunt, pawn, yamamoto};
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].setSegmentCount(1);
            game.stage.actors.addElement(enemies[i]);
        }
        // The throw is painted for all its trajectory steps so the grenade lands; the grunt loses
        // 30, the pawn nothing, and the third enemy ends at 400.
        game.startTrajectory();
        for (int i = 0; i < Config.trajectorySteps; i++) {
            game.paintScreen();
        }
        assertEquals(gruntHealth - 30, grunt.health);
        assertEquals(pawnHealth, pawn.health);
        assertEquals(400, yamamoto.health);
    }
}
