/*
 * Checks how a chapter's level data becomes a Stage: map size, layers and bar sprites for a
 * LevelView and a LevelScene, enemy segments from each chapter's actors.txt, civilians held back
 * until enough kills, and the two bosses brought in by elapsed time and by points. Each test goes
 * through start, which sets the static chapter and has the GameStage singleton start stage 0, and
 * then calls spawnActor on the returned stage. Expected rows come from row, which parses
 * actors.txt itself so spawned enemies can be compared field by field.
 */
package com.galvino.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;
import com.galvino.actor.Enemy;
import com.galvino.actor.Grunt;
import com.galvino.actor.ImageSprite;
import com.galvino.actor.Jumper;
import com.galvino.actor.Launcher;
import com.galvino.actor.Mine;
import com.galvino.actor.Scout;
import com.galvino.actor.Spawner;
import com.galvino.game.stage.Chapters;
import com.galvino.game.stage.GameStage;
import com.galvino.util.Config;
import com.galvino.util.TextUtil;

/** The level files and the actors.txt rows, read by a chapter that GameStage starts (its loop not running). */
@RunWith(OnPhone.class)
public class StageRulesTest {

    /**
     * The chapter is set before startStage(0) so the stage is built for it; the stage returned is
     * the one the singleton now holds.
     */
    private static Stage start(int chapter) {
        GameStage.chapter = chapter;
        GameStage.getInstance().startStage(0);
        return GameStage.getInstance().stage;
    }

    @Test
    public void bothLevelKindsLoadMapBarsAndLayers() {
        Stage view = start(5);
        assertTrue(view instanceof LevelView);
        assertEquals(480, view.mapWidth);
        assertEquals(288, view.mapHeight);
        assertEquals(3, view.layerCount);
        assertEquals(3, view.layerImages.size());
        assertEquals(4, view.layerSpeeds[2]);
        assertEquals(Config.groundY - 200 - 38, view.heroLift);
        // The first actor is a bar sprite at 100, 276, and it is one of only two actors after
        // loading.
        ImageSprite bar = (ImageSprite) view.actors.elementAt(0);
        assertEquals(100, bar.getX());
        assertEquals(276, bar.getY());
        assertEquals(2, view.actors.size());

        Stage scene = start(4);
        assertTrue(scene instanceof LevelScene);
        assertEquals(480, scene.mapWidth);
        assertEquals(2, scene.layerCount);
        // Chapter 4 is a LevelScene that opens in mode 0 with its prelude dialog showing.
        assertEquals(0, scene.mode);
        assertTrue("prelude", scene.showingDialog);
    }

    @Test
    public void rowsGiveSegmentsOrTheScreenEdgeForTheMinusOneForm() {
        Stage stage = start(1);
        boolean grunt = false;
        boolean jumper = false;
        for (int i = 0; i < 60; i++) {
            Enemy enemy = stage.spawnActor(1);
            if (enemy instanceof Grunt) {
                grunt = true;
                // The Grunt's x relative to baseX, with type 0, picks its row in actors.txt.
                int[] row = row(1, 0, enemy.getX() - stage.baseX);
                // Field 3 is the segment count and each segment takes four fields from index 4:
                // animation, an unchecked field, time and step, so segment 1 is read at 8, 10 and
                // 11.
                assertEquals(row[3], enemy.segmentCount);
                for (int s = 0; s < row[3]; s++) {
                    assertEquals(row[4 + 4 * s], enemy.getSegmentAnim(s));
                    assertEquals(row[6 + 4 * s], enemy.getSegmentTime(s));
                    assertEquals(row[7 + 4 * s], enemy.getSegmentStep(s));
                }
                // The enemy starts on its first segment's animation.
                assertEquals(row[4], enemy.getAnimation());
            } else if (enemy instanceof Jumper) {
                jumper = true;
                // A segmentCount of -1 is the minus-one form: step 4 and an x at either screen
                // edge, baseX or baseX + 240.
                assertEquals(-1, enemy.segmentCount);
                assertEquals(4, enemy.getSegmentStep(0));
                assertTrue(enemy.getX() == stage.baseX || enemy.getX() == stage.baseX + 240);
            }
        }
        // Among the 60 spawns there must be at least one of each kind.
        assertTrue(grunt && jumper);
    }

    @Test
    public void civiliansComeFromRowsEightOnOnlyAfterKills() {
        Stage stage = start(4);
        // With no kills, none of 60 spawns may be a Scout or a Mine.
        Stage.kills = 0;
        for (int i = 0; i < 60; i++) {
            Enemy enemy = stage.spawnActor(4);
            assertFalse(enemy instanceof Scout || enemy instanceof Mine);
        }
        // At six kills a civilian must appear within 200 spawns, and once it has, kills reads 0
        // again.
        Stage.kills = 6;
        Enemy civilian = null;
        for (int i = 0; i < 200 && civilian == null; i++) {
            Enemy enemy = stage.spawnActor(4);
            if (enemy instanceof Scout || enemy instanceof Mine) {
                civilian = enemy;
            }
        }
        assertNotNull(civilian);
        assertEquals(0, Stage.kills);
        // A civilian has a single segment of time 80 and starts unharmed.
        assertEquals(1, civilian.segmentCount);
        assertEquals(80, civilian.getSegmentTime(0));
        assertTrue(civilian.unharmed);
    }

    @Test
    public void bossRowsBringYamasakiAfterTimeAndYamamotoAfterPoints() {
        Stage two = start(2);
        // With the prelude closed and before any time is elapsed, chapter 2 must not spawn a
        // Spawner.
        two.showingDialog = false;
        assertFalse(two.spawnActor(2) instanceof Spawner);
        Chapters.elapse(151000L);
        two.actors.removeAllElements();
        // After 151 s and with the actor list empty, the next spawn is Yamasaki at the right
        // screen edge, baseX + 240, on animation 3, and a scripted dialog opens.
        Enemy yamasaki = two.spawnActor(2);
        assertTrue(yamasaki instanceof Spawner);
        assertEquals(two.baseX + 240, yamasaki.getX());
        assertEquals(3, yamasaki.getAnimation());
        assertTrue("boss dialog", two.showingDialog && two.scripted);
        Chapters.elapse(0L);

        Stage six = start(6);
        six.actors.removeAllElements();
        // The hero's points and GameStage.progress are both set to 260 before the spawn.
        six.getController().points = 260;
        GameStage.progress = 260;
        Enemy yamamoto = six.spawnActor(6);
        assertTrue(yamamoto instanceof Launcher);
        assertEquals(2, yamamoto.segmentCount);
        // Yamamoto's x is 240 itself, not offset by baseX as Yamasaki's is; spawning him sets
        // bossFight to 1 and adds him to actors.
        assertEquals(240, yamamoto.getX());
        assertEquals(1, GameStage.bossFight);
        assertTrue(six.actors.contains(yamamoto));
        assertTrue("boss dialog", six.showingDialog && six.scripted);
    }

    /** The actors.txt row of that type and x. */
    private static int[] row(int chapter, int type, int x) {
        // Each line must be space-separated integers, first the type and then the x, and the whole
        // matching line comes back parsed; a non-number throws NumberFormatException and no match
        // throws AssertionError.
        java.util.Vector lines = TextUtil.readLines("/level/" + chapter + "/actors.txt");
        for (int i = 0; i < lines.size(); i++) {
            String[] parts = TextUtil.splitString((String) lines.elementAt(i), " ");
            if (Integer.parseInt(parts[0]) == type && Integer.parseInt(parts[1]) == x) {
                int[] row = new int[parts.length];
                for (int p = 0; p < parts.length; p++) {
                    row[p] = Integer.parseInt(parts[p]);
                }
                return row;
            }
        }
        throw new AssertionError("no row " + type + " at " + x);
    }
}
