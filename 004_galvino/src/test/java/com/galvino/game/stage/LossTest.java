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
    public void losingTheLastLifeShowsFailThenAKeyReturnsToTheMenu() {
        final GameStage game = Chapters.play(3, 1);
        Player hero = game.stage.getController();
        hero.speed = 1;
        hero.energy = 0;
        hero.queueFlinch();
        assertTrue("mission_fail", new Phone.Until() {
            public boolean done() {
                return game.state == Config.stateFail;
            }
        }.within(2000));
        assertEquals(0, hero.speed);
        assertTrue("back to the menu", new Phone.Until() {
            public boolean done() {
                Phone.press(-5);
                return Phone.screen() == MainMenu.getInstance();
            }
        }.within(10000));
    }
}
