package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.garrevel.main.GameMIDlet;

/** The chapter map: chapter 1 after the tutorial, chapter 1 cleared, then chapter 2's stage map. */
public class ChapterMapTest {

    @Test
    public void chapterOneClearedThenChapterTwo() {
        Game.start();
        Game.set(GameMIDlet.gc, "frameDelayMs", Integer.valueOf(10));
        Game.waitFor(SoundMenuScreen.class);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(CoverScene.class);

        // As the tutorial ends: its chapter map, where chapter 1 is chosen.
        GameConfig.tutorialMode = true;
        GameState.selectedStage = -1;
        com.garrevel.main.GameScreen.setScene(new LoadingScene(new StoryIntroScene()));
        StoryIntroScene map = toMap();
        moveTo(map, 90, 60);
        Game.key(Game.FIRE);
        assertEquals("go to chapter 1?", 3, Game.getInt(map, "phase"));
        Game.key(Game.FIRE);
        toStageMap();
        assertEquals(0, GameState.worldIndex);
        assertEquals("the new game starts at node 0", 0, GameState.selectedStage);

        // As a won last stage of chapter 1 returns to its map: the tally, the closing story, then
        // the chapter is cleared and the chapter map opens on chapter 2.
        GameState.highestStage = 12;
        GameState.selectedStage = 12;
        GameConfig.introPending = true;
        com.garrevel.main.GameScreen.setScene(new LoadingScene(new StageMapScreen()));
        Game.waitFor(StageMapScreen.class);
        while (!(Game.scene() instanceof StoryIntroScene)) {
            Game.key(Game.FIRE);
        }
        assertTrue("chapter 1 cleared", GameState.stageCleared[0]);
        map = Game.waitFor(StoryIntroScene.class);
        assertEquals("chapter 2's map", 1, Game.getInt(map, "chapter"));
        map = toMap();

        Sprite cursor = (Sprite) Game.get(map, "cursor");
        Set<Integer> frames = new HashSet<Integer>();
        for (int i = 0; i < 10; i++) {
            frames.add(Integer.valueOf(cursor.getFrame()));
            Game.frames(1);
        }
        assertTrue("the cursor animates", frames.size() > 1);

        Game.key(Game.SOFT_RIGHT);
        assertEquals("back asks to quit", 4, Game.getInt(map, "phase"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals("no: back to the map", 2, Game.getInt(map, "phase"));

        moveTo(map, 90, 60);
        Game.key(Game.FIRE);
        assertEquals("a cleared chapter is not offered", 2, Game.getInt(map, "phase"));

        moveTo(map, 60, 165);
        Game.key(Game.FIRE);
        assertEquals("go to chapter 2?", 3, Game.getInt(map, "phase"));
        Game.key(Game.FIRE);
        toStageMap();
        assertEquals("chapter 2", 1, GameState.worldIndex);
        assertEquals("its stages start again", 0, GameState.highestStage);
        Game.frames(2);
        assertEquals("chapter 2's map image", 0x1A3F5C, Game.pixel(2, 2));
    }

    /** Waits out the title card, pages through the story and returns at the map. */
    private static StoryIntroScene toMap() {
        StoryIntroScene map = Game.waitFor(StoryIntroScene.class);
        while (Game.getInt(map, "phase") != 2) {
            Game.key(Game.FIRE);
        }
        return map;
    }

    /** From the harbour's menu, through its last item, to the stage map. */
    private static void toStageMap() {
        GameScreen harbour = Game.waitFor(GameScreen.class);
        HarbourTest.waitMenu(harbour);
        HarbourTest.choose(harbour, HarbourTest.LEAVE);
        Game.key(Game.FIRE);
        Game.waitFor(StageMapScreen.class);
    }

    /** Holds right, then down, until the map cursor reaches x, y (it starts at 0, 0 or left of x). */
    private static void moveTo(StoryIntroScene map, int x, int y) {
        hold(map, "cursorX", x, Game.getInt(map, "cursorX") < x ? Game.RIGHT : Game.LEFT);
        hold(map, "cursorY", y, Game.getInt(map, "cursorY") < y ? Game.DOWN : Game.UP);
    }

    private static void hold(StoryIntroScene map, String field, int target, int code) {
        boolean up = code == Game.RIGHT || code == Game.DOWN;
        Game.display().keyPressed(code);
        while (up ? Game.getInt(map, field) < target : Game.getInt(map, field) > target) {
            Game.sync();
        }
        Game.display().keyReleased(code);
        Game.frames(1);
    }
}
