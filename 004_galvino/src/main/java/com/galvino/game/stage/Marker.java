package com.galvino.game.stage;

/**
 * Marks the screens that MainCanvas hands each key as it is pressed, not once a frame while it is held.
 */
public interface Marker {
}
