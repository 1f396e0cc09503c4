/*
 * Says yes to quit, then checks that the closing screen's left soft key asks the platform to open
 * one link and ends the MIDlet.
 */
package com.galvino.game.stage;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;

@RunWith(OnPhone.class)
public class QuitLinkTest {

    @Test
    public void quitYesShowsTheClosingScreenWhoseLeftSoftKeyOpensTheLinkAndEnds() {
        Ending.toClosingScreen();
        Phone.press(-6);
        Ending.ends("http://portal.example/gamecms/go/jpgd");
    }
}
