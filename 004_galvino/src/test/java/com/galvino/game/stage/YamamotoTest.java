/*
 * Plays chapter 6 with 260 points and checks that the Launcher boss appears with a dialog, then
 * steers the hero toward it by key presses until the boss is defeated and the main menu is shown.
 * Grenades are thrown through Chapters only while no boss fight has begun, and YamasakiTest.boss
 * finds the boss among the stage's actors.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.actor.Enemy;
import com.galvino.actor.Launcher;
import com.galvino.actor.Player;

@RunWith(OnPhone.class)
public class YamamotoTest {

    @Test
    public void yamamotoComesAfterTwoHundredFiftyPointsTalksAndFallsToCloseCombat() {
        final GameStage game = Chapters.play(6, 1);
        final Player hero = game.stage.getController();
        hero.points = 260;
        hero.bombs = 10;
        assertTrue("yamamoto and his dialog", new Phone.Until() {
            public boolean done() {
                // Grenades stop once bossFight is set, so after the boss appears the fight goes on
                // by key presses alone.
                if (GameStage.bossFight == 0) {
                    Chapters.grenade(game);
                }
                return YamasakiTest.boss(game, Launcher.class) != null && game.stage.showingDialog;
            }
        }.within(30000));
        // At most five presses here, so a dialog that stays open does not stall this step.
        for (int i = 0; i < 5 && game.stage.showingDialog; i++) {
            Phone.press(-5);
        }
        assertTrue("walking up to him, close combat beats him: the chapter won, then the menu", new Phone.Until() {
            public boolean done() {
                if (game.stage.bossDefeated && Phone.screen() == MainMenu.getInstance()) {
                    return true;
                }
                Enemy boss = YamasakiTest.boss(game, Launcher.class);
                // With no boss found or a dialog open, -5 is pressed and the poll goes on.
                if (boss == null || game.stage.showingDialog) {
                    Phone.press(-5);
                    return false;
                }
                // The key follows the horizontal distance: dx 45 gives 54, dx -45 gives 52, and
                // anything from -30 to 30 gives 48.
                int dx = boss.getX() - hero.sprite.getX();
                Phone.press(dx > 30 ? 54 : dx < -30 ? 52 : 48);
                return false;
            }
        }.within(120000));
    }
}
