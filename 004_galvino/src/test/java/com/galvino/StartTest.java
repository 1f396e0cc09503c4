/*
 * Starts the game as a phone would, then checks that the main menu appears and that its highlight
 * follows the down and up keys.
 */
package com.galvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.game.stage.MainMenu;

@RunWith(OnPhone.class)
public class StartTest {

    @Test
    public void splashLeadsToTheMainMenuWhoseHighlightMoves() {
        long end = System.currentTimeMillis() + 30000;
        // Select skips whatever screens come first until the menu has drawn a frame, giving up
        // after 30 seconds.
        while (MainMenu.frameCount == 0 && System.currentTimeMillis() < end) {
            Phone.press(-5);
        }
        assertTrue("main menu shown", MainMenu.frameCount > 0);
        Phone.press(-2);
        Phone.press(-2);
        assertEquals(2, MainMenu.selectedIndex);
        Phone.press(-1);
        assertEquals(1, MainMenu.selectedIndex);
    }
}
