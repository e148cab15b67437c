/*
 * Drives a running game through one battle. openBattle starts the game once per JVM, seeds
 * GameState with one boat and two enemy lanes, and waits for a PlayScene to reach mode 1. until
 * polls a named field frame by frame, for at most 15 seconds. The main test fires shells, triggers
 * the cutscene and the radio panel by key, checks an enemy gun countdown and smoke spawning while
 * paused, then walks the pause menu's help, sound and quit pages. Fields are named as strings, so
 * renaming one breaks these tests only at run time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.garrevel.main.GameScreen;

public class BattleTest {
    static boolean started;

    /** Sets GameState as StageMapScreen does for a stage of chapter 1, then opens the battle as it does. */
    static PlayScene openBattle(int stage, int highest) {
        // started is static, so later tests in the same JVM reuse the running game and only reset
        // GameState.
        if (!started) {
            Game.start();
            Game.waitFor(SoundMenuScreen.class);
            started = true;
        }
        // One boat with all seven level entries at "0", chosen as boat 0 with every item bought.
        HarbourTest.fleet(new String[] {"0"}, new String[][] {{"0", "0", "0", "0", "0", "0", "0"}});
        GameState.chosenBoat = 0;
        GameState.boughtFlags = new boolean[]{true, true, true, true, true, true};
        GameState.worldIndex = 0;
        GameState.selectedStage = stage;
        GameState.highestStage = highest;
        // Two ids give two enemy lanes; the tests loop over the tracks up to this length.
        GameState.trackIds = new int[]{0, 0};
        GameScreen.setScene(new LoadingScene(new PlayScene()));
        PlayScene battle = Game.waitFor(PlayScene.class);
        // The int 1 is boxed to an Integer to match the boxed field; mode 1 is the running battle.
        until(battle, "mode", 1);
        return battle;
    }

    /** Waits up to 15 s for a field of the object to hold the value. */
    static void until(Object o, String field, Object value) {
        // Checks before each frame, so it returns at once when the field already matches. value
        // must be the field's boxed type, since an Integer never equals a Long.
        for (long end = System.currentTimeMillis() + 15000; !value.equals(Game.get(o, field)); ) {
            assertTrue(field + " stays " + Game.get(o, field), System.currentTimeMillis() < end);
            Game.frames(1);
        }
    }

    /**
     * Passing the same state twice tests one state.
     */
    static boolean anyState(Slot[] slots, int a, int b) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].state == a || slots[i].state == b) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shellsSkillsAndPauseMenu() throws Exception {
        PlayScene battle = openBattle(1, 0);
        GameConfig.godMode = true;
        BattleScene ship = battle.runner;
        LaneRunner[] enemies = battle.tracks;
        Slot[] guns = ship.guns;
        Sprite wake = ((Sprite[]) Game.get(ship, "sprites"))[0];

        int wakeFrames = 0;
        boolean flew = false, landed = false, enemyLanded = false;
        // At most 300 rounds with a 15 ms sleep each; fire is pressed only while some gun is in
        // state 1.
        for (int i = 0; i < 300 && !(landed && enemyLanded); i++) {
            if (anyState(guns, 1, 1)) {
                Game.key(Game.FIRE);
            }
            flew |= anyState(guns, 2, 2);
            // A hit or splash counts only after a shell has been seen in flight.
            landed |= flew && anyState(guns, 3, 4);
            for (int n = 0; n < GameState.trackIds.length; n++) {
                for (int m = 0; m < enemies[n].units.length; m++) {
                    enemyLanded |= enemies[n].units[m].state >= 3;
                }
            }
            // One bit per frame index seen; Java masks int shift counts to five bits, so frames 32
            // and up alias lower ones.
            wakeFrames |= 1 << wake.getFrame();
            Thread.sleep(15);
        }
        assertTrue("the player's shells fly, then hit or splash", landed);
        assertTrue("enemy shells land", enemyLanded);
        assertTrue("the wake animates", Integer.bitCount(wakeFrames) > 1);

        Game.key('3');
        assertTrue("key 3 starts the cutscene", ((Boolean) Game.get(battle, "inCutscene")).booleanValue());
        until(battle, "inCutscene", Boolean.FALSE);
        assertEquals("the battle goes on", 1, Game.getInt(battle, "mode"));
        assertEquals(1, ship.getState());
        Effect smoke = enemies[0].effect;
        // This uses integer maths: a maxHp of 350 allows 105.
        assertTrue("the cutscene leaves the enemy under a third of its hull", enemies[0].hp <= enemies[0].maxHp * 3 / 10);
        until(enemies[0], "effectStarted", Boolean.TRUE);
        Sprite puff = ((Sprite[]) Game.get(smoke, "sprites"))[0];
        int puffFrames = 0;
        for (int i = 0; i < 40; i++) {
            // Hidden puffs add no bits.
            puffFrames |= puff.isVisible() ? 1 << puff.getFrame() : 0;
            Game.frames(1);
        }
        assertTrue("the smoke animates", Integer.bitCount(puffFrames) > 1);

        Game.key('1');
        assertTrue(ship.menuActive);
        until(ship, "menuPhase", new Integer(1));
        int text = 0;
        while (Game.getInt(ship, "menuPhase") == 1) {
            // Keeps the largest count seen over the whole phase.
            text = Math.max(text, radioText(ship));
            Game.frames(1);
        }
        assertTrue("the key-1 radio panel shows its message", text > 40);

        Game.key(Game.SOFT_RIGHT);
        assertEquals("the pause menu", 5, Game.getInt(battle, "mode"));

        // While paused nothing moves, so one update can be watched: an enemy sailing off counts
        // its guns down once, and smoke spawns a puff at most every ten updates.
        ActorController enemyGun = enemies[1].units[0];
        // The gun is set to state 0 with timer 10. One updateState with the lane in state 2 must
        // bring the timer to 9, then the lane's state is put back.
        enemyGun.setState(0);
        Game.set(enemyGun, "timer", Integer.valueOf(10));
        int sailing = enemies[1].getState();
        enemies[1].setState(2);
        enemies[1].updateState();
        enemies[1].setState(sailing);
        assertEquals(9, Game.getInt(enemyGun, "timer"));
        // A 12-sprite effect stepped five times must show exactly one puff.
        Effect puffs = new Effect(battle, 12, battle.effectSprites[7], 0);
        puffs.start();
        int shown = 0;
        for (int i = 0; i < 5; i++) {
            puffs.update();
        }
        for (int i = 0; i < 12; i++) {
            shown += ((Sprite[]) Game.get(puffs, "sprites"))[i].isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("help", 1, Game.getInt(battle, "menuPage"));
        ScrollText help = (ScrollText) Game.get(battle, "helpMenu");
        assertTrue(help.isAtTop());
        Game.key(Game.RIGHT);
        assertFalse("the help pages down", help.isAtTop());
        Game.key(Game.LEFT);
        assertTrue("and up", help.isAtTop());
        Game.key(Game.SOFT_RIGHT);
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        assertEquals("sound", 2, Game.getInt(battle, "menuPage"));
        Game.key(Game.FIRE);
        assertTrue("sound on", GameScreen.audio.isEnabled());
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        assertFalse("sound off", GameScreen.audio.isEnabled());
        Game.key(Game.FIRE);
        assertEquals("resume", 1, Game.getInt(battle, "mode"));

        Game.key(Game.SOFT_RIGHT);
        // One step up from where the menu opens reaches quit, page 3.
        Game.keys(Game.UP, 1);
        Game.key(Game.FIRE);
        assertEquals("quit asks", 3, Game.getInt(battle, "menuPage"));
        Game.key(Game.FIRE);
        Game.waitFor(MenuScreen.class);
    }

    /** Dark pixels inside the key-1 radio panel as the battle draws it (the text on its grey box). */
    static int radioText(BattleScene ship) {
        // Paints through paintMenu into a fresh 240x320 image.
        Image image = Image.createImage(240, 320);
        ship.paintMenu(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int n = 0;
        // Covers the box x 91..213, y 61..98. A pixel counts when its low (blue) byte is under
        // 0x80, so black 0x000000 counts and white 0xFFFFFF does not.
        for (int y = 61; y < 99; y++) {
            for (int x = 91; x < 214; x++) {
                n += (rgb[y * 240 + x] & 0xFF) < 0x80 ? 1 : 0;
            }
        }
        return n;
    }
}
