/*
 * Steps enemy shots by hand, with the game loop not running. GameStage sets up a chapter, and then
 * each enemy is advanced with update followed by drawEffects on an off-screen Graphics. The gunner
 * test checks that each volley aims at where the hero stands when it fires. The grenadier test
 * checks that a throw switches to another sprite past half way, and that the next throw starts
 * with the first sprite object again.
 */
package com.galvino.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.game.stage.GameStage;
import com.galvino.level.Stage;
import com.galvino.screen.MainCanvas;
import com.galvino.util.Config;
import com.galvino.util.Sprite;

/** Enemy shots, frame by frame, on a chapter that GameStage starts (its loop not running). */
@RunWith(OnPhone.class)
public class EnemyShotsTest {

    /**
     * The off-screen screen-sized image lets drawEffects run without a display.
     */
    private final Graphics g = Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics();

    private static Player start(int chapter) {
        GameStage.chapter = chapter;
        GameStage.getInstance().startStage(0);
        Stage stage = GameStage.getInstance().stage;
        // The dialog, pause and loading flags are cleared so nothing holds the chapter back while
        // its actors are stepped.
        stage.showingDialog = false;
        GameStage.paused = false;
        GameStage.loading = false;
        return stage.getController();
    }

    /** One volley of the machine gunner (its firing segment, anim 2), played until every bullet has landed. */
    private void volley(Volley gunner) {
        gunner.changeState(2);
        for (int i = 0; i < 40; i++) {
            // The frame counter is pinned to zero before every step, so each of the 40 steps sees
            // the same counter value.
            MainCanvas.frameCounter = 0;
            gunner.update();
            gunner.drawEffects(g);
        }
    }

    @Test
    public void eachVolleyAimsAtTheHerosPlaceOfTheMoment() throws Exception {
        Player hero = start(2);
        Volley gunner = new Volley(new Sprite("/ani/actor/JPMGunSolider.sprite", Image.createImage("/ani/actor/JPGuard.png")));
        gunner.setSegmentCount(1);
        gunner.setSegmentAnim(0, 2);
        // The hero stands a sixth of a screen past the scrolled distance, on the ground line, in
        // the column the first bullet reaches.
        hero.sprite.setX(GameStage.getInstance().getDistance() + Config.screenWidth / 6);
        hero.sprite.setY(Config.groundY);
        hero.energy = 100;
        volley(gunner);
        assertEquals("the first bullet, in the hero's column, hits", 85, hero.energy);
        // Raising the hero 100 pixels moves the target, so a second 15-point hit (85 to 70) shows
        // the new volley aimed at the new place.
        hero.sprite.setY(Config.groundY - 100);
        volley(gunner);
        assertEquals("the next volley aims where the hero is now", 70, hero.energy);
    }

    @Test
    public void aGrenadiersNextShotFliesWithItsOwnSpriteAgain() throws Exception {
        start(2);
        Image guard = Image.createImage("/ani/actor/JPGuard.png");
        Crawler grenadier = new Crawler(new Sprite("/ani/actor/JPGrenadeSolider.sprite", guard),
                new Sprite("/ani/actor/bomb.sprite", "/ani/actor/bomb.png"),
                new Sprite("/ani/actor/bomb_s.sprite", "/ani/actor/bomb_s.png"),
                new Sprite("/ani/actor/burst_heavy.sprite", "/ani/actor/burst_heavy.png"));
        grenadier.setSegmentCount(1);
        grenadier.setSegmentAnim(0, 3);
        Sprite shot = grenadier.bulletAnim;
        for (int i = 0; i < 10; i++) {
            grenadier.update();
            grenadier.drawEffects(g);
        }
        // After 10 steps the shot is past half way, so bulletAnim must now be a different object.
        assertNotSame("past half way the shadow flies", shot, grenadier.bulletAnim);
        while (grenadier.shotStep != 0) {
            grenadier.update();
            grenadier.drawEffects(g);
        }
        grenadier.update();
        grenadier.drawEffects(g);
        assertEquals(1, grenadier.shotStep);
        // One step after shotStep returns to 0, a new throw begins at step 1 and must fly with the
        // very same sprite object as the first.
        assertSame("the second shot starts as a shot", shot, grenadier.bulletAnim);
    }
}
