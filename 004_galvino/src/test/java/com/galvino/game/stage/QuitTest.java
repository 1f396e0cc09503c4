/*
 * Says yes to quit, then checks that the closing screen's right soft key ends the MIDlet without
 * asking to open any link.
 */
package com.galvino.game.stage;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;

@RunWith(OnPhone.class)
public class QuitTest {

    @Test
    public void quitYesShowsTheClosingScreenWhoseRightSoftKeyJustEnds() {
        Ending.toClosingScreen();
        Phone.press(-7);
        Ending.ends(null);
    }
}
