package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;


import org.junit.BeforeClass;
import org.junit.Test;

import com.garrevel.billing.SmsBilling;
import com.garrevel.main.GameMIDlet;

/** The harbour (shipyard): the new game's fleet, buying, selling, upgrades, the item shop and top-ups. */
public class HarbourTest {
    static final int BOATS = 0, BUY = 1, SHOP = 2, SELL = 3, UPGRADE = 4, SAVE = 5, LEAVE = 6;
    /** Texts of the payment forms: add 40000, double the money, double again. */
    static final String ASK_TOP_UP = "\u589e\u52a040000", ASK_DOUBLE = "\u4f7f\u5f53\u524d\u91d1\u5e01\u6570\u7ffb",
            ASK_AGAIN = "\u91d1\u5e01\u5df2\u589e\u52a0";

    @BeforeClass
    public static void start() {
        Game.start();
        Game.set(GameMIDlet.gc, "frameDelayMs", Integer.valueOf(20));
        Game.waitFor(SoundMenuScreen.class);
    }

    /** Opens the harbour as the chapter map does and waits for its menu. */
    static GameScreen open() {
        com.garrevel.main.GameScreen.setScene(new LoadingScene(new GameScreen()));
        GameScreen harbour = Game.waitFor(GameScreen.class);
        waitMenu(harbour);
        return harbour;
    }

    static void waitMenu(GameScreen harbour) {
        for (int i = 0; i < 300 && (Game.getInt(harbour, "state") != 5 || settling(harbour)); i++) {
            Game.frames(1);
        }
        assertEquals("the harbour menu", 5, Game.getInt(harbour, "state"));
    }

    private static boolean settling(GameScreen harbour) {
        return Game.get(harbour, "transitioning") == Boolean.TRUE;
    }

    /** Moves the menu cursor down to the row, chooses it and waits for its panel to slide in. */
    static void choose(GameScreen harbour, int row) {
        while (Game.getInt(harbour, "cursor") != row) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        for (int i = 0; i < 300 && (Game.getInt(harbour, "state") == 5 || settling(harbour)
                || ((int[]) Game.get(harbour, "offsets"))[2] == 320 && Game.getInt(harbour, "state") < 7); i++) {
            Game.frames(1);
        }
    }

    /** Waits until the game has begun n more frames. */
    static void frames(int n) {
        long end = System.currentTimeMillis() + 5000;
        for (int frame = GfxUtil.frameCounter; n > 0 && System.currentTimeMillis() < end; Game.sync()) {
            if (GfxUtil.frameCounter != frame) {
                frame = GfxUtil.frameCounter;
                n--;
            }
        }
    }

    static void back(GameScreen harbour) {
        Game.key(Game.SOFT_RIGHT);
        waitMenu(harbour);
    }

    /** The upgrade panel moves while a key is held: one step a frame. */
    static void hold(int code) {
        Game.outsideUpdate();
        Game.canvasKey("keyPressed", code);
        frames(2);
        Game.canvasKey("keyReleased", code);
    }

    /** After the form: the canvas again, and the harbour has handled the press that opened it. */
    static void waitForCanvas() {
        for (int i = 0; i < 300 && Game.display().getDisplay().getCurrent() != GameMIDlet.gc; i++) {
            Game.frames(1);
        }
        assertSame("back on the canvas", GameMIDlet.gc, Game.display().getDisplay().getCurrent());
        frames(2);
    }

    static void fleet(String[] types, String[][] levels) {
        GameState.boats = new Vector();
        for (int j = 0; j < types.length; j++) {
            GameState.boats.addElement(types[j]);
        }
        for (int i = 0; i < 7; i++) {
            GameState.boatLevels[i] = new Vector();
            for (int j = 0; j < types.length; j++) {
                GameState.boatLevels[i].addElement(levels[j][i]);
            }
        }
    }

    static String[] column(int index) {
        String[] stats = new String[7];
        for (int i = 0; i < 7; i++) {
            stats[i] = (String) GameState.boatLevels[i].elementAt(index);
        }
        return stats;
    }

    /** At captain level 15, chooses boat 4 (30000) in the boat shop and cancels the payment form it opens. */
    private static void cancelTopUpForBoat4(GameScreen harbour) {
        GameState.captainLevel = 15;
        choose(harbour, BUY);
        Game.keys(Game.RIGHT, 4);
        Game.key(Game.FIRE);
        PaymentTest.waitForForm(ASK_TOP_UP);
        Game.softButton("SOFT1");
        waitForCanvas();
    }

    @Test
    public void newGameFleetUnpaidTopUpAndBuying() {
        // As the menu's start and the tutorial leave the state when chapter 1 is chosen.
        GameConfig.resetRequested = true;
        GameConfig.tutorialMode = true;
        GameState.selectedStage = -1;
        GameState.money = 0;
        GameState.boats = new Vector();
        GameState.boats.addElement("4");
        GameState.boatLevels = new Vector[7];
        GameScreen harbour = open();
        assertEquals("a new game has 20000", 20000, GameState.money);
        assertEquals("and one boat", 1, GameState.boats.size());
        assertEquals("0", GameState.boats.elementAt(0));
        assertArrayEquals(new String[] {"0", "0", "0", "0", "0", "0", "0"}, column(0));
        assertEquals(1, GameState.captainLevel);
        assertEquals("the stage map starts at node 0", 0, GameState.selectedStage);
        assertFalse(GameConfig.tutorialMode);
        assertFalse(GameConfig.resetRequested);

        // A boat dearer than the money opens the payment form; cancel, or OK and its refusal,
        // leave the money as it was and the harbour goes on with "not enough money".
        cancelTopUpForBoat4(harbour);
        assertEquals(20000, GameState.money);
        assertEquals(1, Game.getInt(harbour, "resultCode"));
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        PaymentTest.waitForForm(ASK_TOP_UP);
        Game.softButton("SOFT2");
        PaymentTest.waitForForm(PaymentTest.FAILED);
        Game.softButton("SOFT2");
        waitForCanvas();
        assertEquals(20000, GameState.money);
        assertEquals(1, Game.getInt(harbour, "resultCode"));
        Game.key(Game.FIRE);

        // Boat 0 is free, boat 1 costs 3000, then the fleet of three is full; boat 2 needs
        // captain level 5.
        GameState.captainLevel = 1;
        Game.keys(Game.LEFT, 4);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(0, Game.getInt(harbour, "resultCode"));
        assertEquals(17000, GameState.money);
        assertEquals("1", GameState.boats.elementAt(2));
        assertEquals("a level for each stat of the new boat", 3, GameState.boatLevels[6].size());
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("fleet full", 2, Game.getInt(harbour, "resultCode"));
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals("captain level too low", 3, Game.getInt(harbour, "resultCode"));
        assertEquals(3, GameState.boats.size());
        assertEquals(17000, GameState.money);
        Game.key(Game.FIRE);
        back(harbour);

        // The boat chosen for battle, each boat shown with its own picture.
        choose(harbour, BOATS);
        Object photo = Game.get(harbour, "boatPhoto");
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        assertTrue("the picture of the third boat", photo != Game.get(harbour, "boatPhoto"));
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals(1, GameState.chosenBoat);
        Game.key(Game.FIRE);
        back(harbour);
    }

    @Test
    public void upgradeCostCapShortMoneyAndResale() {
        GameConfig.resetRequested = false;
        // The first boat (type 1) has its third stat at level 3; the second (type 0) every stat at 2.
        fleet(new String[] {"1", "0"}, new String[][] {{"0", "0", "3", "0", "0", "0", "0"}, {"2", "2", "2", "2", "2", "2", "2"}});
        GameState.money = 300;
        GameScreen harbour = open();
        choose(harbour, UPGRADE);
        hold(Game.DOWN);
        hold(Game.DOWN);
        hold(Game.DOWN);
        hold(Game.RIGHT);
        hold(Game.RIGHT);
        hold(Game.RIGHT);
        assertEquals("two more levels reach the top of 5", 2, ((int[]) Game.get(harbour, "upgradeLevels"))[2]);
        assertEquals("2 levels x weight 2 x 100", 400, Game.getInt(harbour, "cost"));
        Game.key(Game.FIRE);
        assertEquals("not enough money", 2, Game.getInt(harbour, "phase"));
        Game.key(Game.FIRE);
        assertEquals(0, Game.getInt(harbour, "phase"));
        assertEquals("3", GameState.boatLevels[2].elementAt(0));

        GameState.money = 10000;
        Game.key(Game.FIRE);
        assertEquals("asks to confirm", 1, Game.getInt(harbour, "phase"));
        Game.key(Game.FIRE);
        assertEquals(9600, GameState.money);
        assertArrayEquals(new String[] {"0", "0", "5", "0", "0", "0", "0"}, column(0));
        assertArrayEquals(new String[] {"2", "2", "2", "2", "2", "2", "2"}, column(1));

        // Back drops what is pending.
        hold(Game.DOWN);
        hold(Game.RIGHT);
        hold(Game.SOFT_RIGHT);
        waitMenu(harbour);
        assertArrayEquals(new int[7], (int[]) Game.get(harbour, "upgradeLevels"));
        assertEquals("0", GameState.boatLevels[3].elementAt(0));
        assertEquals(9600, GameState.money);

        // Half of price and upgrades: (3000 + 5 x 2 x 100) / 2; the free type 0 by its upgrades alone.
        choose(harbour, SELL);
        assertEquals(2000, Game.getInt(harbour, "totalPrice"));
        Game.key(Game.RIGHT);
        assertEquals(1100, Game.getInt(harbour, "totalPrice"));
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals(11600, GameState.money);
        assertEquals("0", GameState.boats.elementAt(0));
        assertArrayEquals("the levels of the boat kept", new String[] {"2", "2", "2", "2", "2", "2", "2"}, column(0));
        assertEquals(1, GameState.boatLevels[2].size());
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertTrue("the last boat is not sold", ((boolean[]) Game.get(harbour, "dialogOpen"))[1]);
        assertEquals(1, GameState.boats.size());
        assertEquals(11600, GameState.money);
        back(harbour);
    }

    @Test
    public void itemShopAndPaidTopUps() {
        GameConfig.resetRequested = false;
        fleet(new String[] {"0"}, new String[][] {{"0", "0", "0", "0", "0", "0", "0"}});
        GameState.boughtFlags = new boolean[6];
        GameState.money = 130000;
        GameScreen harbour = open();
        choose(harbour, SHOP);
        Game.key(Game.FIRE);
        assertEquals(75000, GameState.money);
        assertTrue(GameState.boughtFlags[0]);
        Game.key(Game.FIRE);
        assertEquals("bought once only", 75000, GameState.money);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        PaymentTest.waitForForm(ASK_DOUBLE);
        Game.softButton("SOFT1");
        waitForCanvas();
        assertEquals(75000, GameState.money);
        assertFalse(GameState.boughtFlags[1]);
        back(harbour);

        // Below 40000 a payment adds 40000; a cancelled form must not make the next one cost two.
        GameState.money = 17000;
        cancelTopUpForBoat4(harbour);
        Game.key(Game.FIRE);
        SmsBilling.answer = 0;
        try {
            Game.key(Game.FIRE);
            PaymentTest.waitForForm(ASK_TOP_UP);
            Game.softButton("SOFT2");
            PaymentTest.waitForForm(PaymentTest.PAID);
            Game.softButton("SOFT2");
            PaymentTest.waitForForm(ASK_AGAIN);
            assertEquals(57000, GameState.money);
            Game.softButton("SOFT1");
            waitForCanvas();
        } finally {
            SmsBilling.answer = 2;
        }
        assertEquals("the boat is bought with the top-up", 27000, GameState.money);
        assertEquals("4", GameState.boats.elementAt(1));
    }
}
