/*
 * Checks the phone hiding the game. For each screen, hideNotify swaps in ContinueScreen with a
 * numbered target for that screen; the right soft key leaves the prompt up, and select brings the
 * same screen object back. Inside a chapter, hiding also pauses the game, and select resumes it
 * with its loop running.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.screen.GameScreen;
import com.galvino.screen.MainCanvas;

@RunWith(OnPhone.class)
public class InterruptionTest {

    /** Hides the game as the phone does, checks ContinueScreen's target, and OK brings the screen back. */
    private static void hideAndResume(GameScreen screen, int target) {
        MainCanvas.setCurrentScreen(screen);
        // A short wait lets the canvas take the new screen before it is hidden.
        Phone.sleep(200);
        MainCanvas.getInstance().hideNotify();
        assertTrue(Phone.screen() instanceof ContinueScreen);
        assertEquals(target, ContinueScreen.pendingTarget);
        Phone.press(-7);
        assertTrue("only OK continues", Phone.screen() instanceof ContinueScreen);
        Phone.press(-5);
        assertSame(screen, Phone.screen());
    }

    @Test
    public void everyScreenComesBackAfterTheResumePrompt() {
        hideAndResume(SplashScreen.getInstance(), 9);
        hideAndResume(MainMenu.getInstance(), 2);
        hideAndResume(new AboutScreen(), 3);
        hideAndResume(new HelpScreen(), 4);
        hideAndResume(new MoreGameScreen(), 5);
        hideAndResume(new QuitAlertScreen(), 6);
        hideAndResume(new CharacterSelectScreen(), 8);
        hideAndResume(new ScrollTextScreen("/level/1/preface.txt", 0), 10);

        GameStage game = Chapters.play(1, 0);
        // The left soft key opens the pause menu, which gets its own target, 7.
        Phone.press(-6);
        hideAndResume(MainMenuScreen.getInstance(), 7);
        Phone.press(-5);
        assertSame(game, Phone.screen());
        MainCanvas.getInstance().hideNotify();
        assertTrue("the chapter pauses", GameStage.paused);
        // Target 1 stands for the running chapter, and select must also set its loop running
        // again.
        assertEquals(1, ContinueScreen.pendingTarget);
        Phone.press(-5);
        assertSame(game, Phone.screen());
        assertTrue(game.looping);
    }
}
