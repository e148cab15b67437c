package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.garrevel.main.GameMIDlet;

/** Saving in the harbour, and "Continue" from the menu loading it back. */
public class SaveTest {

    @Test
    public void saveInSlotTwoThenContinueFromTheMenu() {
        Game.start();
        Game.set(GameMIDlet.gc, "frameDelayMs", Integer.valueOf(20));
        Game.toMenu(Game.SOFT_RIGHT);

        // A game in chapter 3, stage 7, with values that fill every byte of the layout: money
        // with bytes above 127, three boats whose stat levels all differ by boat and by stat.
        GameConfig.resetRequested = false;
        String[] types = {"8", "3", "5"};
        String[][] levels = new String[3][7];
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 7; i++) {
                levels[j][i] = "" + (i + 2 * j) % 6;
            }
        }
        HarbourTest.fleet(types, levels);
        int money = 0x01FF80FF;
        GameState.money = money;
        GameState.captainLevel = 60;
        GameState.chosenBoat = 2;
        GameState.highestStage = 7;
        GameState.worldIndex = 2;
        boolean[] bought = {true, false, true, true, false, true};
        boolean[] cleared = {true, false, true, false};
        GameState.boughtFlags = (boolean[]) bought.clone();
        GameState.stageCleared = (boolean[]) cleared.clone();

        GameScreen harbour = HarbourTest.open();
        HarbourTest.choose(harbour, HarbourTest.SAVE);
        Game.key(Game.RIGHT);
        String before = GfxUtil.currentTime();
        Game.key(Game.FIRE);
        String after = GfxUtil.currentTime();
        assertEquals("saved", 1, Game.getInt(harbour, "subState"));
        String[] label = ((String[][]) Game.get(harbour, "saveLabels"))[1];
        assertEquals("chapter-stage", "2-7", label[0]);
        assertTrue(label[1], label[1].equals(before) || label[1].equals(after));
        assertEquals("marked as the newest", Strings.lookup("New"), label[2]);

        // Saving on it again asks first; no keeps what is there.
        Game.key(Game.SOFT_RIGHT);
        GameState.money = 5;
        Game.key(Game.FIRE);
        assertEquals("overwrite?", 2, Game.getInt(harbour, "subState"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.getInt(harbour, "subState"));
        HarbourTest.back(harbour);

        // Leave for the stage map and quit to the menu, which wipes the game; the rest as a
        // fresh start has it.
        MenuScreen menu = quitToMenu(harbour);
        GameState.stageCleared = new boolean[4];
        GameState.worldIndex = 0;

        // Continue: the slot panel shows the save; an empty slot loads nothing.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        while (((int[]) Game.get(menu, "slideState"))[0] != 1) {
            Game.frames(1);
        }
        String[][] slots = (String[][]) Game.get(menu, "slotInfo");
        assertEquals("", slots[0][0]);
        assertEquals("2-7", slots[1][0]);
        assertEquals(label[1], slots[1][1]);
        Game.key(Game.FIRE);
        assertSame("slot 1 is empty", menu, Game.scene());
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        harbour = Game.waitFor(GameScreen.class);
        assertEquals(money, GameState.money);
        assertEquals(60, GameState.captainLevel);
        assertEquals(2, GameState.chosenBoat);
        assertEquals(7, GameState.highestStage);
        assertEquals(2, GameState.worldIndex);
        assertEquals(new Vector(java.util.Arrays.asList(types)), GameState.boats);
        for (int j = 0; j < 3; j++) {
            assertArrayEquals("levels of boat " + j, levels[j], HarbourTest.column(j));
        }
        assertArrayEquals(bought, GameState.boughtFlags);
        assertArrayEquals(cleared, GameState.stageCleared);

        // A new game after a continue starts afresh: from the menu's start to the tutorial, then
        // to the harbour as the chapter map opens it.
        quitToMenu(harbour);
        Game.key(Game.FIRE);
        Game.waitFor(CreditsScreen.class);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(PlayScene.class);
        HarbourTest.open();
        assertEquals(20000, GameState.money);
        assertEquals(1, GameState.boats.size());
        assertEquals("0", GameState.boats.elementAt(0));
        assertEquals("0", GameState.boatLevels[6].elementAt(0));
    }

    /** From the harbour's menu: leave for the stage map, then quit from there to the menu. */
    private static MenuScreen quitToMenu(GameScreen harbour) {
        HarbourTest.choose(harbour, HarbourTest.LEAVE);
        Game.key(Game.FIRE);
        StageMapScreen map = Game.waitFor(StageMapScreen.class);
        for (int i = 0; i < 50 && Game.getInt(map, "state") != 4; i++) {
            Game.key(Game.SOFT_RIGHT);
        }
        Game.key(Game.FIRE);
        return Game.waitFor(MenuScreen.class);
    }
}
