package com.galvino.game.stage;

import com.galvino.Phone;
import com.galvino.screen.MainCanvas;

/** Leaves the running chapter, starts another the way ScrollTextScreen does, and reads its prelude through. */
public final class Chapters {

    static GameStage play(int chapter, int hero) {
        GameStage game = GameStage.getInstance();
        // Stops the running chapter's loop before another chapter starts.
        game.looping = false;
        MainCanvas.setCurrentScreen(MainMenu.getInstance());
        Phone.sleep(300);
        GameStage.chapter = chapter;
        CharacterSelectScreen.selected = hero;
        // Takes the hero index and starts the chapter set just above.
        game.startStage(hero);
        // Counts frames from 0 as a fresh chapter does; a release within the first 5 frames is
        // ignored.
        MainCanvas.frameCounter = 0;
        MainCanvas.setCurrentScreen(game);
        Phone.sleep(700);
        // At most ten presses, stopping as soon as the prelude closes. A chapter without one needs
        // none.
        for (int i = 0; i < 10 && game.stage.showingDialog; i++) {
            Phone.press(-5);
        }
        return game;
    }

    /** Sets the chapter's own clock, as if that much play time had passed. */
    public static void elapse(long millis) {
        GameStage.getInstance().playedBefore = millis;
    }

    /** Throws a grenade (*) when none is in the air. */
    static void grenade(GameStage game) {
        // 42 is the '*' key.
        if (!game.throwing && !game.bursting) {
            Phone.press(42);
        }
    }
}
