/*
 * Loses lives on chapter 3. With two lives, empty energy and a queued flinch, the hero falls
 * (Player.locked), rises with one life and play goes on. The second time, the chapter reaches its
 * fail state with no lives left, and select leads back to the main menu.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.actor.Player;
import com.galvino.util.Config;

@RunWith(OnPhone.class)
public class LossTest {

    @Test
    public void aLostLifeFallsAndRisesThenTheLastShowsFailAndAKeyReturnsToTheMenu() {
        final GameStage game = Chapters.play(3, 1);
        final Player hero = game.stage.getController();
        hero.lives = 2;
        hero.energy = 0;
        hero.queueFlinch();
        assertTrue("falls", new Phone.Until() {
            public boolean done() {
                return Player.locked;
            }
        }.within(2000));
        assertTrue("rises and plays on", new Phone.Until() {
            public boolean done() {
                return !Player.locked && !hero.busy;
            }
        }.within(5000));
        assertEquals(1, hero.lives);
        // State 0 means the chapter is running again after the first loss.
        assertEquals(0, game.state);

        hero.energy = 0;
        hero.queueFlinch();
        assertTrue("mission_fail", new Phone.Until() {
            public boolean done() {
                return game.state == Config.stateFail;
            }
        }.within(2000));
        assertEquals(0, hero.lives);
        assertTrue("back to the menu", new Phone.Until() {
            public boolean done() {
                // Select is pressed on each poll until the main menu is current, however many keys
                // the fail screens take.
                Phone.press(-5);
                return Phone.screen() == MainMenu.getInstance();
            }
        }.within(10000));
    }
}
