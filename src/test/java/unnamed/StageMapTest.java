/*
 * Drives the stage map from a fresh game: the marker moving on and off node 0, the quit prompt,
 * the stage story and panel, and where a cleared last stage leads. openMap resets the game state
 * and restores a saved marker before showing a new map through a loading scene. The tests then
 * press keys, step frames and poll the map's private fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garrevel.main.GameData;

public class StageMapTest {
    /**
     * Set by the first openMap, so the game is started and the sound question awaited only once;
     * later calls reuse the running game.
     */
    private static boolean started;

    /**
     * Opens the stage map of a chapter after a new game, with the marker restored (as the map
     * itself restores it on return) onto the given node.
     */
    static StageMapScreen openMap(int world, int highest, int node) {
        if (!started) {
            Game.start();
            Game.waitFor(SoundMenuScreen.class);
            started = true;
        }
        HarbourTest.fleet(new String[] {"0"}, new String[][] {{"0", "0", "0", "0", "0", "0", "0"}});
        GameState.money = 20000;
        GameState.captainLevel = 1;
        GameState.worldIndex = world;
        GameState.highestStage = highest;
        StageMapScreen map = new StageMapScreen();
        int[][] nodes = (int[][]) Game.get(map, "nodePositions");
        // The saved marker sits 5 px right of and above the node, with the -100 offset added to y:
        // a node at (60, 200) gives (65, 95).
        GameData.mapPositionSaved = true;
        GameData.savedPlayerX = nodes[0][node] + 5;
        GameData.savedPlayerY = nodes[1][node] - 100 - 5;
        GameData.savedMapOffsetX = 0;
        GameData.savedMapOffsetY = -100;
        // The map is shown through a LoadingScene, and waitFor returns it once it is the current
        // scene.
        com.garrevel.main.GameScreen.setScene(new LoadingScene(map));
        return Game.waitFor(StageMapScreen.class);
    }

    /** From the marker on node 1 of chapter 1: its two-page story, then its stage panel. */
    static void toStagePanel(StageMapScreen map) {
        Game.key(Game.FIRE);
        BattleTest.until(map, "state", 1);
        MessageBox story = (MessageBox) Game.get(map, "storyView");
        assertFalse("the story has a second page", story.isLastPage());
        Game.key(Game.FIRE);
        // The page turn can take some frames, so up to 100 are stepped before the check.
        for (int i = 0; i < 100 && !story.isLastPage(); i++) {
            Game.frames(1);
        }
        assertTrue("fire turns the page", story.isLastPage());
        assertEquals(1, Game.getInt(map, "state"));
        Game.key(Game.FIRE);
        BattleTest.until(map, "state", 3);
    }

    /** Holds a key while the marker stands inside (or outside) the right edge of node 0's box. */
    private static void holdWhile(StageMapScreen map, int code, boolean inside) {
        Game.display().keyPressed(code);
        // With inside true the key is held until offNode0 reaches 25 or more; with false, until it
        // drops back under 25. Either way the hold lasts at most 100 frames, and two frames are
        // stepped after release.
        for (int i = 0; i < 100 && (offNode0(map) < 25) == inside; i++) {
            Game.frames(1);
        }
        Game.display().keyReleased(code);
        Game.frames(2);
    }

    private static int offNode0(StageMapScreen map) {
        // Marker x less the map offset less 52: with playerPos 80 and mapOffset -10, 80 + 10 - 52
        // = 38, which counts as outside.
        return ((int[]) Game.get(map, "playerPos"))[0] - ((int[]) Game.get(map, "mapOffset"))[0] - 52;
    }

    @Test
    public void cursorMarkerBackAndStartNode() {
        StageMapScreen map = openMap(0, 3, 0);
        Sprite cursor = (Sprite) Game.get(map, "sprite");
        int first = cursor.getFrame();
        boolean animates = false;
        for (int i = 0; i < 20 && !animates; i++) {
            Game.frames(1);
            animates = cursor.getFrame() != first;
        }
        assertTrue("the cursor animates", animates);

        int x = ((int[]) Game.get(map, "playerPos"))[0];
        holdWhile(map, Game.RIGHT, true);
        assertTrue("the marker moves right", ((int[]) Game.get(map, "playerPos"))[0] > x);
        assertTrue("the wide map scrolls left", ((int[]) Game.get(map, "mapOffset"))[0] < 0);
        Game.key(Game.FIRE);
        Game.frames(2);
        assertSame("off every node fire does nothing", map, Game.scene());
        holdWhile(map, Game.LEFT, false);

        // The first right soft key opens the quit prompt (state 4), and the second closes it
        // again.
        Game.key(Game.SOFT_RIGHT);
        BattleTest.until(map, "state", 4);
        Game.key(Game.SOFT_RIGHT);
        BattleTest.until(map, "state", 0);

        x = ((int[]) Game.get(map, "playerPos"))[0];
        Game.key(Game.FIRE);
        Game.waitFor(GameScreen.class);
        assertEquals("the marker is kept for the return", x, GameData.savedPlayerX);
        assertEquals(0, GameState.selectedStage);

        map = openMap(0, 3, 0);
        Game.key(Game.SOFT_RIGHT);
        BattleTest.until(map, "state", 4);
        Game.key(Game.FIRE);
        Game.waitFor(MenuScreen.class);
        // Sums the three values so one check covers highest stage, money and boat count together.
        assertEquals("quitting wipes the progress", 0, GameState.highestStage + GameState.money + GameState.boats.size());

        // Every stage cleared: off every node fire still does nothing, and the map goes on.
        map = openMap(0, 12, 0);
        ((int[]) Game.get(map, "playerPos"))[0] = 5;
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        BattleTest.until(map, "state", 4);
    }

    @Test
    public void stageStoryAndRankPanels() {
        StageMapScreen map = openMap(0, 1, 2);
        Game.key(Game.FIRE);
        BattleTest.until(map, "state", 3);
        // With highest stage 1 and the marker on node 2, fire opens the panel straight away and
        // isLastPage is not true. The next fire therefore keeps the panel in state 3.
        assertFalse("rank 1 is too low for stage 2: no go", Game.get(map, "isLastPage") == Boolean.TRUE);
        Game.key(Game.FIRE);
        assertEquals(3, Game.getInt(map, "state"));
        Game.key(Game.SOFT_RIGHT);
        BattleTest.until(map, "state", 0);

        // A story line whose last character wraps keeps that character on a line of its own.
        MessageBox box = new MessageBox(230, 67, GameConfig.font, 16777215);
        StringBuffer text = new StringBuffer();
        // Appends as many x as fit within 230 px, for example 38 at 6 px each (228). The extra x
        // added next must then wrap onto a line of its own.
        for (int width = 0; width + GameConfig.font.charWidth('x') <= 230; width += GameConfig.font.charWidth('x')) {
            text.append('x');
        }
        box.layout(new String[] {text + "x"});
        TextLine[] lines = (TextLine[]) Game.get(box, "lines");
        assertEquals(2, lines.length);
        assertEquals("x", lines[1].text);

        map = openMap(0, 1, 1);
        toStagePanel(map);
        assertTrue("rank 1 may go to stage 1", Game.get(map, "isLastPage") == Boolean.TRUE);
        Game.key(Game.SOFT_RIGHT);
        BattleTest.until(map, "state", 0);
        // The current displayable is still the game canvas, so leaving the panel raised no payment
        // form.
        assertTrue("no payment form", Game.display().getDisplay().getCurrent() instanceof com.garrevel.main.GameScreen);
    }

    @Test
    public void clearedChapterLeadsToNextChapterOrEnding() {
        // Runs for worlds 0 and 3 only. selectedStage 12, score 100 and introPending make the map
        // open as if stage 12 had just been won, so it shows the tally and takes 100 from the
        // 20000 set by openMap.
        for (int world = 0; world < 4; world += 3) {
            GameState.selectedStage = 12;
            StageMapScreen.score = 100;
            GameConfig.introPending = true;
            StageMapScreen map = openMap(world, 12, 12);
            assertEquals("a won battle shows the repair tally", 5, Game.getInt(map, "state"));
            BattleTest.until(map, "tick", 25);
            assertEquals("the fee is taken", 20000 - 100, GameState.money);
            Game.key(Game.FIRE);
            BattleTest.until(map, "state", 1);
            for (int i = 0; i < 20 && Game.getInt(map, "state") == 1; i++) {
                Game.key(Game.FIRE);
            }
            // A cleared world 0 opens the next chapter's story, and world 3 the ending.
            if (world == 0) {
                Game.waitFor(StoryIntroScene.class);
            } else {
                Game.waitFor(StoryEndingScene.class);
            }
            assertTrue(GameState.stageCleared[world]);
        }
    }
}
