/*
 * Checks the main menu and the pause menu on the live game. Items 2 to 5 open their screens, and
 * the right soft key brings back the menu. The pause menu holds the chapter still, resumes it,
 * shows help, and on a confirmed return adds the chapter's points to the score and saves. A tap on
 * a label's row picks that item, and a long text scrolls until its last line rests near three
 * quarters down.
 */
package com.galvino.game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.galvino.OnPhone;
import com.galvino.Phone;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;

@RunWith(OnPhone.class)
public class MenuScreensTest {

    private static void menuItem(int index) {
        MainCanvas.setCurrentScreen(MainMenu.getInstance());
        Phone.sleep(300);
        // Setting selectedIndex directly skips the arrow keys; select then opens that item.
        MainMenu.selectedIndex = index;
        Phone.press(-5);
    }

    @Test
    public void helpAboutMoreGamesAndQuitGoBackToTheMenuWithTheRightSoftKey() {
        Class[] screens = {MoreGameScreen.class, AboutScreen.class, HelpScreen.class, QuitAlertScreen.class};
        for (int i = 0; i < screens.length; i++) {
            menuItem(i + 2);
            assertTrue(screens[i].isInstance(Phone.screen()));
            Phone.press(-7);
            assertSame(MainMenu.getInstance(), Phone.screen());
        }
    }

    @Test
    public void pauseMenuResumesShowsHelpAndReturnsToTheMenuSavingPoints() {
        final GameStage game = Chapters.play(1, 0);
        Phone.press(-6);
        assertTrue(Phone.screen() instanceof MainMenuScreen);
        assertTrue(GameStage.paused);
        int heroX = game.getHeroSprite().getX();
        // Half a second with the pause menu up must leave the hero where it was.
        Phone.sleep(500);
        assertEquals("the chapter waits", heroX, game.getHeroSprite().getX());
        Phone.press(-5);
        assertSame(game, Phone.screen());
        assertFalse(GameStage.paused);

        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.screen() instanceof HelpScreen);
        Phone.press(-7);
        assertSame(MainMenuScreen.getInstance(), Phone.screen());

        game.stage.getController().points = 40;
        int score = game.score;
        Phone.press(-2);
        Phone.press(-5);
        assertSame("confirm step", MainMenuScreen.getInstance(), Phone.screen());
        // The first select only asks for confirmation; the second leaves, adding the 40 chapter
        // points to the score.
        Phone.press(-5);
        assertSame(MainMenu.getInstance(), Phone.screen());
        assertEquals(score + 40, game.score);
        // Slot 0 now holds a record of chapter 1.
        assertTrue("saved", game.loadGame(0));
        assertEquals(1, GameStage.chapter);
    }

    @Test
    public void tappingAMenuLabelWhereItIsDrawnOpensThatItem() {
        Class[] screens = {CharacterSelectScreen.class, CharacterSelectScreen.class, MoreGameScreen.class,
                AboutScreen.class, HelpScreen.class, QuitAlertScreen.class};
        for (int i = 0; i < screens.length; i++) {
            MainCanvas.setCurrentScreen(MainMenu.getInstance());
            Phone.sleep(300);
            // Labels are tapped by row: rows start 60 pixels above mid-screen plus a 2-pixel
            // margin, 20 apart, with 6 more to land inside a row. On a 320-pixel screen, item 3 is
            // tapped at 160 - 60 + 2 + 60 + 6 = 168.
            int y = Config.screenHeight / 2 - 60 + 2 + i * 20 + 6;
            MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(Config.screenWidth / 2, y);
            MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(Config.screenWidth / 2, y);
            Phone.sleep(300);
            assertEquals(i, MainMenu.selectedIndex);
            assertTrue(screens[i].isInstance(Phone.screen()));
        }
    }

    @Test
    public void aPrefaceLongerThanTheScreenScrollsItsLastLineIntoTheWindow() throws Exception {
        ScrollTextScreen preface = new ScrollTextScreen("/help.txt", 1);
        int lines = ((java.util.Vector) field(preface, "lines")).size();
        int lineHeight = field(preface, "lineHeight");
        assertTrue("longer than the screen", lines * lineHeight > Config.screenHeight);
        // The scroll is ticked as many times as the screen and the whole text are tall in pixels,
        // and then its resting place is checked.
        for (int i = 0; i < Config.screenHeight + lines * lineHeight; i++) {
            preface.tick();
        }
        int lastLineBottom = (Integer) field(preface, "scrollY") + lines * lineHeight;
        // The last line's bottom must lie within one line of three quarters down: on a 320-pixel
        // screen with 16-pixel lines, that is above 224 and at most 240.
        assertTrue("the window ends at 3/4 of the screen", lastLineBottom <= Config.screenHeight / 4 * 3);
        assertTrue(lastLineBottom > Config.screenHeight / 4 * 3 - lineHeight);
    }

    /**
     * Reads a private field by reflection; the cast to the caller's type is unchecked, so a wrong
     * type fails where the value is used.
     */
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
