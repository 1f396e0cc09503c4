/*
 * Plays chapter 1 to a win and checks what follows: the win state, the start of chapter 2 with its
 * prelude dialog, the chapter 3 preface screen after a cleared stage, and a return to the main
 * menu with the chapter reset to 1 once the chapter 6 boss is down. Each step sets a field on the
 * running GameStage and then waits, through Phone.Until, up to the given number of milliseconds
 * for the expected state.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.level.LevelScene;
import com.galvino.util.Config;

@RunWith(OnPhone.class)
public class WinTest {

    @Test
    public void winningShowsSuccessThenTheNextChapterItsPrefaceAndAtTheEndTheMenu() {
        final GameStage game = Chapters.play(1, 0);
        // Setting 200 points must be enough for chapter 1 to reach the win state within 2 s.
        game.stage.getController().points = 200;
        assertTrue("mission_success", new Phone.Until() {
            public boolean done() {
                return game.state == Config.stateWin;
            }
        }.within(2000));
        assertTrue("chapter 2 starts", new Phone.Until() {
            public boolean done() {
                return game.stage != null && game.stage.level == 2 && game.state == 0;
            }
        }.within(10000));
        assertTrue(game.stage instanceof LevelScene);
        assertTrue("its prelude", game.stage.showingDialog);
        // -5 is pressed until the prelude closes; the loop has no limit, so a dialog that never
        // closes keeps the test here.
        while (game.stage.showingDialog) {
            Phone.press(-5);
        }

        // A cleared chapter 2 must lead to the chapter 3 preface screen, with the static chapter
        // already moved to 3.
        game.stageCleared = true;
        assertTrue("chapter 3 preface", new Phone.Until() {
            public boolean done() {
                return Phone.screen() instanceof ScrollTextScreen;
            }
        }.within(10000));
        assertEquals(3, GameStage.chapter);

        // A fresh play of chapter 6 with its boss marked defeated ends the last chapter, so the
        // menu returns and the static chapter goes back to 1.
        Chapters.play(6, 0).stage.bossDefeated = true;
        assertTrue("after chapter 6, the main menu", new Phone.Until() {
            public boolean done() {
                return Phone.screen() == MainMenu.getInstance();
            }
        }.within(10000));
        assertEquals(1, GameStage.chapter);
    }
}
