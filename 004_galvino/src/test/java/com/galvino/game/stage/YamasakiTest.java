/*
 * Starts chapter 2 as if 151 s had already been played, then throws grenades until the Spawner
 * boss shows up with its dialog, and again until the chapter is won. Energy is set back to 100 on
 * every poll and bombs to 10 before each phase. The boss helper is also used by YamamotoTest.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.actor.Enemy;
import com.galvino.actor.Spawner;
import com.galvino.util.Config;

@RunWith(OnPhone.class)
public class YamasakiTest {

    @Test
    public void yamasakiComesAfterTwoAndAHalfMinutesTalksAndFallsToBombs() {
        final GameStage game = Chapters.play(2, 0);
        game.playedBefore = 151000L;
        game.stage.getController().bombs = 10;
        assertTrue("yamasaki and his dialog", new Phone.Until() {
            public boolean done() {
                game.stage.getController().energy = 100;
                Chapters.grenade(game);
                return boss(game, Spawner.class) != null && game.stage.showingDialog;
            }
        }.within(30000));
        // At most five presses, so a dialog that stays open does not stall the test here.
        for (int i = 0; i < 5 && game.stage.showingDialog; i++) {
            Phone.press(-5);
        }
        // Bombs are refilled, as the first phase may have used them up.
        game.stage.getController().bombs = 10;
        assertTrue("bombs bring him down", new Phone.Until() {
            public boolean done() {
                game.stage.getController().energy = 100;
                Chapters.grenade(game);
                return game.state == Config.stateWin;
            }
        }.within(60000));
    }

    /**
     * Returns the first actor in the stage's actors vector that is an instance of kind, or null if
     * none is; a match that is not an Enemy makes the cast throw ClassCastException.
     */
    static Enemy boss(GameStage game, Class kind) {
        for (int i = 0; i < game.stage.actors.size(); i++) {
            if (kind.isInstance(game.stage.actors.elementAt(i))) {
                return (Enemy) game.stage.actors.elementAt(i);
            }
        }
        return null;
    }
}
