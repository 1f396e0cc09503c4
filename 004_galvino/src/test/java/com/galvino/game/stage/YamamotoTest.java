package com.galvino.game.stage;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.actor.Launcher;

@RunWith(OnPhone.class)
public class YamamotoTest {

    @Test
    public void yamamotoComesAfterTwoHundredFiftyPointsTalksAndHisFallWins() {
        final GameStage game = Chapters.play(6, 1);
        game.stage.getController().pendingHit = 260;
        game.stage.getController().bombs = 10;
        assertTrue("yamamoto and his dialog", new Phone.Until() {
            public boolean done() {
                if (GameStage.combatant == 0) {
                    Chapters.grenade(game);
                }
                return YamasakiTest.boss(game, Launcher.class) != null && game.stage.showingDialog;
            }
        }.within(30000));
        for (int i = 0; i < 5 && game.stage.showingDialog; i++) {
            Phone.press(-5);
        }
        YamasakiTest.boss(game, Launcher.class).range = 0;
        assertTrue("his fall wins the chapter, the last: then the menu", new Phone.Until() {
            public boolean done() {
                if (game.stage.bossDefeated && Phone.screen() == MainMenu.getInstance()) {
                    return true;
                }
                Phone.press(-5);
                return false;
            }
        }.within(20000));
    }
}
