package com.galvino.game.stage;

/**
 * Marker interface without members.
 */
public interface Marker {
}
