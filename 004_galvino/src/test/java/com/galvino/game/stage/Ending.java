package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.galvino.Phone;
import com.galvino.ShowSword;
import com.galvino.screen.MainCanvas;

/** Watches the MIDlet end and the links it asks the platform to open; each ending test has a phone of its own. */
final class Ending {

    /**
     * Every message the emulator shows is recorded, including the link the MIDlet asks the
     * platform to open.
     */
    static final Vector requests = new Vector();

    static {
        // Registered once per class load, that is, once per phone.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
    }

    /** Quit, 是: the closing screen waits for its last key. */
    static void toClosingScreen() {
        // Clears earlier messages so only this test's request counts.
        requests.removeAllElements();
        MainCanvas.setCurrentScreen(new QuitAlertScreen());
        Phone.sleep(200);
        // The left soft key answers yes.
        Phone.press(-6);
        // After yes the screen is the shared instance, not the alert created above.
        assertSame(QuitAlertScreen.getInstance(), Phone.screen());
        Phone.sleep(300);
    }

    static void ends(String link) {
        assertTrue("the MIDlet ends", new Phone.Until() {
            public boolean done() {
                return MIDletBridge.getCurrentMIDlet() != ShowSword.instance;
            }
        }.within(5000));
        // Exactly one request when a link is expected, none otherwise.
        assertEquals(link == null ? 0 : 1, requests.size());
        if (link != null) {
            // Matches the end only, and the failure message shows the whole text.
            assertTrue((String) requests.elementAt(0), ((String) requests.elementAt(0)).endsWith(link));
        }
    }
}
