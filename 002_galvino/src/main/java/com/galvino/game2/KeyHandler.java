package com.galvino.game2;

/* Marks screens that get each key press once instead of repeated presses from the game loop. */
public interface KeyHandler {
}
