/*
 * Loads the actor for GameScreen.currentLevel on its own thread and adds it to the owner's level
 * unless the load returns null.
 */
package com.galvino.game2;

import com.galvino.actor.Actor;

final class LoadThread extends Thread {
	private final GameScreen owner;

	LoadThread(GameScreen screen) {
		owner = screen;
	}

	public final void run() {
		Actor actor;
		if ((actor = owner.level.loadActor(GameScreen.currentLevel)) == null) {
			return;
		}
		owner.level.addActor(actor);
	}
}
