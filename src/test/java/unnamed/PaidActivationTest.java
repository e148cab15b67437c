/*
 * Buys the stage activation with the billing answer set to paid, then wins the first battle at
 * once. It checks the repair fee, and how much is taken from the player's money on the stage map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garrevel.billing.SmsBilling;

public class PaidActivationTest {
    @Test
    public void paidActivationOpensTheBattleAndItsRepairTally() {
        StageMapScreen map = StageMapTest.openMap(0, 0, 1);
        SmsBilling.answer = 0;
        StageMapTest.toStagePanel(map);
        Game.key(Game.FIRE);
        // The activation takes two rounds, each an asking form and then a success form, both
        // confirmed with the second soft button.
        for (int round = 0; round < 2; round++) {
            PaymentTest.waitForForm(PaymentTest.ASK);
            Game.softButton("SOFT2");
            PaymentTest.waitForForm(PaymentTest.PAID);
            Game.softButton("SOFT2");
        }
        PlayScene battle = Game.waitFor(PlayScene.class);
        assertTrue("the activation unlocks the stages", PayStore.isStageUnlocked((byte) 0));
        BattleTest.until(battle, "mode", 1);

        GameConfig.godMode = true;
        GameConfig.scoreMultiplier = 50;
        BattleScene ship = battle.runner;
        // A quarter of the hull is lost, and every enemy is marked dead to end the battle. This
        // gives a fee of total / 4 / 2, so a total of 8000 would give 1000.
        ship.hull = ship.maxHull * 3 / 4;
        LaneRunner[] enemies = battle.tracks;
        for (int i = 0; i < GameState.trackIds.length; i++) {
            enemies[i].dead = true;
        }
        BattleTest.until(battle, "mode", 4);
        long total = ((Long) Game.get(battle, "scoreTotal")).longValue();
        assertEquals("the fee: the lost quarter of the hull's worth, at 50 percent",
                total / 4 / 2, StageMapScreen.score);
        for (int i = 0; i < 300 && Game.scene() == battle; i++) {
            if (((int[]) Game.get(battle, "introRect"))[0] == 1) {
                Game.key(Game.FIRE);
            }
            Game.frames(1);
        }
        map = Game.waitFor(StageMapScreen.class);
        assertEquals("the stage is won", 1, GameState.highestStage);
        assertEquals("leaving the battle shows the repair tally", 5, Game.getInt(map, "state"));
        int fee = StageMapScreen.score;
        BattleTest.until(map, "tick", 25);
        // The money is 20000 less the fee cut down to tens: a fee of 1234 leaves 18770.
        assertEquals(20000 - fee / 10 * 10, GameState.money);
        Game.key(Game.FIRE);
        BattleTest.until(map, "state", 0);
    }
}
