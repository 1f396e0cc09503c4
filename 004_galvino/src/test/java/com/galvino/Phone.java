package com.galvino;

import org.microemu.MIDletBridge;

import com.galvino.screen.GameScreen;
import com.galvino.screen.MainCanvas;

/** Keys, the current screen and waiting, as a player's phone gives them to the running game. */
public final class Phone {

    /** Holds the key for two frames of the game loop, then lets it go. */
    public static void press(int keyCode) {
        hold(keyCode, 250);
    }

    public static void hold(int keyCode, long millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        // The pause after release lets the game take the release before any next press.
        sleep(150);
    }

    /** The screen MainCanvas runs now. */
    public static GameScreen screen() {
        try {
            // Reads the private static by name, so renaming currentScreen breaks this only at run
            // time.
            java.lang.reflect.Field current = MainCanvas.class.getDeclaredField("currentScreen");
            current.setAccessible(true);
            // The field is static, so no owner object is passed.
            return (GameScreen) current.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A condition on the running game, polled until it holds or the time is up. */
    public abstract static class Until {
        public abstract boolean done();

        public boolean within(long millis) {
            // done() runs at least once, even with no time given, and is polled every 50 ms.
            long end = System.currentTimeMillis() + millis;
            while (!done()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                sleep(50);
            }
            return true;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Unchecked, so tests need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
