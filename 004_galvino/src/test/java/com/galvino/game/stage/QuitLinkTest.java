package com.galvino.game.stage;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.screen.MainCanvas;

@RunWith(OnPhone.class)
public class QuitLinkTest {

    @Test
    public void quitYesShowsTheClosingScreenWhoseLeftSoftKeyOpensTheLinkAndEnds() {
        Ending.requests.removeAllElements();
        MainCanvas.setCurrentScreen(new QuitAlertScreen());
        Phone.sleep(200);
        Phone.press(-6);
        assertSame(QuitAlertScreen.getInstance(), Phone.screen());
        Phone.sleep(300);
        Phone.press(-6);
        Ending.ends("http://portal.example/gamecms/go/jpgd");
    }
}
