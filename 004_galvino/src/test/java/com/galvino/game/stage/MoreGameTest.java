/*
 * Opens the more-games screen directly and checks that the left soft key makes the game ask the
 * platform to open one link and then end.
 */
package com.galvino.game.stage;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.screen.MainCanvas;

@RunWith(OnPhone.class)
public class MoreGameTest {

    @Test
    public void moreGamesYesOpensTheLinkAndEnds() {
        Ending.requests.removeAllElements();
        MainCanvas.setCurrentScreen(new MoreGameScreen());
        Phone.sleep(200);
        Phone.press(-6);
        Ending.ends("http://portal.example/gamecms/go/jpgd");
    }
}
