package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garrevel.billing.SmsBilling;
import com.garrevel.main.GameMIDlet;

/** How a battle ends: every enemy sunk wins with a repair fee, a sunk player is offered a revive. */
public class BattleEndTest {
    static final String REVIVE = "\u4e0d\u5e78\u9635\u4ea1";

    static PlayScene battle(int stage, int highest) {
        PlayScene battle = BattleTest.openBattle(stage, highest);
        // Sinking takes 4 frames a pixel; shorter frames keep the test short.
        Game.set(GameMIDlet.gc, "frameDelayMs", new Integer(10));
        return battle;
    }

    /** Closes the result panel (the first press may only finish its count-up) and waits for the map's repair tally. */
    static StageMapScreen closeResult(PlayScene battle) {
        BattleTest.until(battle, "mode", new Integer(4));
        int[] panel = (int[]) Game.get(battle, "introRect");
        while (panel[0] == 0 || Game.get(battle, "titleAnimating") == Boolean.TRUE) {
            Game.frames(1);
        }
        Game.key(Game.FIRE);
        StageMapScreen map = Game.waitFor(StageMapScreen.class);
        assertEquals("the repair tally", 5, Game.getInt(map, "state"));
        return map;
    }

    /** Back from the payment form the battle may open its pause menu (as after any call); resumes it. */
    static void back(PlayScene battle) {
        while (Game.display().getDisplay().getCurrent() != GameMIDlet.gc) {
            Game.frames(1);
        }
        Game.frames(2);
        if (Game.getInt(battle, "mode") == 5) {
            Game.key(Game.FIRE);
        }
    }

    @Test
    public void everyEnemySunkWinsAndChargesTheLostHull() {
        PlayScene battle = battle(1, 0);
        GameConfig.godMode = true;
        BattleScene ship = battle.runner;
        ship.hull = ship.maxHull / 2;
        // No plane this time: shooting one down pays too.
        Game.set(battle, "spawnTimer", new Integer(100000));
        int money = GameState.money, level = GameState.captainLevel;
        LaneRunner[] enemies = battle.tracks;
        enemies[0].hp = 0;
        enemies[0].setState(3);
        BattleTest.until(enemies[0], "dead", Boolean.TRUE);
        assertEquals("one enemy left fights on", 1, Game.getInt(battle, "mode"));
        enemies[1].hp = 0;
        enemies[1].setState(3);
        BattleTest.until(battle, "mode", new Integer(4));
        assertEquals("the player sails off", 2, ship.getState());
        assertEquals("each sunk ship pays half its score", money + 2 * 1500 / 2, GameState.money);
        assertEquals(level + 2, GameState.captainLevel);
        // Half the hull of the patrol boat (35 * 100 + 0 = 3500) lost.
        assertEquals("repair fee", 1750, StageMapScreen.score);
        closeResult(battle);
        assertEquals("the next stage opens", 1, GameState.highestStage);
        GameConfig.godMode = false;
    }

    @Test
    public void sunkPlayerIsOfferedARevive() {
        PlayScene battle = battle(1, 0);
        BattleScene ship = battle.runner;
        // The test sinks the ship itself; god mode keeps enemy shells off the revived hull.
        GameConfig.godMode = true;
        SmsBilling.answer = 0;
        ship.hull = 0;
        ship.setState(3);
        PaymentTest.waitForForm(REVIVE);
        Game.softButton("SOFT2");
        PaymentTest.waitForForm(PaymentTest.PAID);
        Game.softButton("SOFT2");
        back(battle);
        BattleTest.until(ship, "state", new Integer(1));
        assertEquals("a paid revive restores the hull", ship.maxHull, ship.hull);
        assertFalse(ship.finished);
        assertTrue(Game.getInt(battle, "mode") != 4);

        SmsBilling.answer = 2;
        ship.hull = 0;
        ship.setState(3);
        PaymentTest.waitForForm(REVIVE);
        Game.softButton("SOFT1");
        back(battle);
        closeResult(battle);
        assertTrue("declined, the ship is lost", ship.finished);
        assertEquals("and nothing to repair", 0, StageMapScreen.score);
        assertEquals("the stage stays closed", 0, GameState.highestStage);
        GameConfig.godMode = false;
    }
}
