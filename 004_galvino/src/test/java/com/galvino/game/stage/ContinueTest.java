/*
 * Wins chapter 1 with hero 1 and then goes through the menu's continue path. It checks that hero 0
 * has no record to continue, and that hero 1's record restarts chapter 2 with its points.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.screen.MainCanvas;

@RunWith(OnPhone.class)
public class ContinueTest {

    @Test
    public void aWonChapterIsSavedAndContinueStartsTheNextForThatHeroOnly() {
        final GameStage game = Chapters.play(1, 1);
        // 200 points meets chapter 1's goal, so the game moves on to chapter 2 by itself and
        // saves.
        game.stage.getController().points = 200;
        assertTrue("chapter 2 starts, saved", new Phone.Until() {
            public boolean done() {
                return game.stage != null && game.stage.level == 2 && game.state == 0;
            }
        }.within(10000));
        game.looping = false;
        MainCanvas.setCurrentScreen(MainMenu.getInstance());
        // The chapter is set back to 1 so that reading 2 afterwards can only come from the loaded
        // record.
        GameStage.chapter = 1;
        Phone.sleep(300);

        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.screen() instanceof CharacterSelectScreen);
        Phone.press(-1);
        // Up moves the choice to hero 0, whose select must leave character select on screen.
        assertEquals(0, CharacterSelectScreen.selected);
        Phone.press(-5);
        assertTrue("no record for the other hero", Phone.screen() instanceof CharacterSelectScreen);
        Phone.press(-7);
        Phone.press(-2);
        Phone.press(-5);
        assertSame(game, Phone.screen());
        assertEquals(2, GameStage.chapter);
        assertEquals(2, game.stage.level);
        assertEquals(1, game.heroType);
        assertEquals(200, game.totalPoints);
    }
}
