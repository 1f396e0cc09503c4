/*
 * Plays a new game as a player would. Select opens character select, down picks hero 1, and select
 * shows the preface; select again starts chapter 1 as a LevelView with a prelude dialog. Once the
 * dialog is read, key 6 moves the hero, the star key throws a grenade leaving 9 bombs, an enemy
 * appears, and firing scores a kill.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.actor.Enemy;
import com.galvino.level.LevelView;
import com.galvino.screen.MainCanvas;

@RunWith(OnPhone.class)
public class NewGameTest {

    @Test
    public void startPickAHeroReadThePrefaceAndFightChapterOne() {
        MainCanvas.setCurrentScreen(MainMenu.getInstance());
        Phone.sleep(300);
        Phone.press(-5);
        assertTrue(Phone.screen() instanceof CharacterSelectScreen);
        Phone.press(-2);
        assertEquals(1, CharacterSelectScreen.selected);
        Phone.press(-5);
        assertTrue(Phone.screen() instanceof ScrollTextScreen);
        Phone.press(-5);
        final GameStage game = GameStage.getInstance();
        assertSame(game, Phone.screen());
        assertTrue(game.stage instanceof LevelView);
        assertEquals(1, game.stage.level);
        assertEquals(1, game.stage.getController().hero);
        assertTrue("prelude dialog", game.stage.showingDialog);
        // a release within the chapter's first 5 frames is ignored, so read on until the dialog closes
        for (int i = 0; i < 10 && game.stage.showingDialog; i++) {
            Phone.press(-5);
        }
        assertFalse(game.stage.showingDialog);

        // The hero's place is taken on screen, minus baseX, so the test holds whether the view
        // scrolls or not.
        int x = game.getHeroSprite().getX() - game.stage.baseX;
        Phone.press(54);
        assertTrue("hero moves", game.getHeroSprite().getX() - game.stage.baseX > x);
        Phone.press(42);
        assertEquals(9, game.stage.getController().bombs);

        assertTrue("an enemy from actors.txt", new Phone.Until() {
            public boolean done() {
                return game.stage.getCurrentActor() != null;
            }
        }.within(10000));
        assertTrue("a kill scores", new Phone.Until() {
            public boolean done() {
                // Select is pressed on each poll, firing until kills reach 10 points.
                Phone.press(-5);
                return game.stage.getController().points >= 10;
            }
        }.within(30000));
    }
}
