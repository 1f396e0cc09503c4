package com.galvino;

import org.microemu.MIDletBridge;

/** Keys and waiting, as a player's phone gives them to the running game. */
public final class Phone {

    /** Holds the key for two frames of the game loop, then lets it go. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(150);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
