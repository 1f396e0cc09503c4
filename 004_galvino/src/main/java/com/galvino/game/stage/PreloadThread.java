/*
 * Runs `spawnActor` for `GameStage.chapter` on its own thread and adds the result to the owner's
 * stage; a null result adds nothing.
 */
package com.galvino.game.stage;

import com.galvino.actor.Enemy;

final class PreloadThread extends Thread {
    private final GameStage owner;

    PreloadThread(GameStage owner) {
        this.owner = owner;
    }

    public final void run() {
        Enemy enemy;
        if ((enemy = this.owner.stage.spawnActor(GameStage.chapter)) == null) {
            return;
        }

        this.owner.stage.addActor(enemy);
    }
}
