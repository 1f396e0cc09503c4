/*
 * Checks the two stage kinds and chapter 4's rules on the live game. Chapter 5 is a LevelView
 * whose baseX grows with no key pressed, and chapter 2 is a LevelScene whose baseX follows the
 * walking hero. In chapter 4, a civilian who walks off adds to Stage.rescued, and meeting the goal
 * plays a postscript and moves on to chapter 5's preface.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.actor.Enemy;
import com.galvino.actor.Scout;
import com.galvino.actor.Mine;
import com.galvino.level.LevelScene;
import com.galvino.level.LevelView;
import com.galvino.level.Stage;

@RunWith(OnPhone.class)
public class LevelKindsTest {

    @Test
    public void levelViewScrollsByItselfAndLevelSceneFollowsTheHero() {
        final GameStage game = Chapters.play(5, 0);
        assertTrue(game.stage instanceof LevelView);
        int start = game.stage.baseX;
        Phone.sleep(1000);
        // More than 5 pixels in one second shows the view scrolls by itself.
        assertTrue("auto-scroll", game.stage.baseX > start + 5);

        Chapters.play(2, 0);
        assertTrue(game.stage instanceof LevelScene);
        assertEquals(0, game.stage.baseX);
        for (int i = 0; i < 6; i++) {
            // Six presses of key 6 walk the hero right, past x 160.
            Phone.press(54);
        }
        int heroX = game.getHeroSprite().getX();
        assertTrue("hero walked", heroX > 160);
        Phone.sleep(200);
        // The view keeps the hero 120 pixels from its left edge, up to 240: a hero at x 200 gives
        // baseX 80, and at x 400 it gives 240.
        assertEquals(Math.min(heroX - 120, 240), game.stage.baseX);
    }

    @Test
    public void chapterFourCountsCiviliansThatWalkOffThenWinsWithItsPostscript() {
        final GameStage game = Chapters.play(4, 1);
        Stage.kills = 100;
        // the hero is kept alive while the test waits; nobody fires, so the civilian walks off unharmed
        assertTrue("a civilian from rows 8..", new Phone.Until() {
            public boolean done() {
                // Energy is refilled on every poll so the hero survives the wait.
                game.stage.getController().energy = 100;
                return civilian(game) != null;
            }
        }.within(60000));
        final int safe = Stage.rescued;
        assertTrue("it walks off unharmed and counts", new Phone.Until() {
            public boolean done() {
                game.stage.getController().energy = 100;
                return Stage.rescued > safe;
            }
        }.within(15000));

        // 10 rescued with 100 points meets chapter 4's goal.
        Stage.rescued = 10;
        game.stage.getController().points = 100;
        assertTrue("postscript", new Phone.Until() {
            public boolean done() {
                return game.stage.showingDialog;
            }
        }.within(10000));
        Phone.press(-5);
        Phone.press(-5);
        assertTrue("chapter 5 preface", new Phone.Until() {
            public boolean done() {
                return Phone.screen() instanceof ScrollTextScreen;
            }
        }.within(10000));
        assertEquals(5, GameStage.chapter);
    }

    /**
     * Returns the first Scout or Mine among the stage's actors, or null if there is none; the test
     * takes either as the civilian.
     */
    static Enemy civilian(GameStage game) {
        for (int i = 0; i < game.stage.actors.size(); i++) {
            Object actor = game.stage.actors.elementAt(i);
            if (actor instanceof Scout || actor instanceof Mine) {
                return (Enemy) actor;
            }
        }
        return null;
    }
}
