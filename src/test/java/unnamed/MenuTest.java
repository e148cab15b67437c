/*
 * Plays the main menu with keys after answering the sound question with the left soft key: cursor
 * moves and wrap, the help page scrolled by a held key, the about page, a digit cheat that sets
 * godMode and paints red text, and the exit question with both answers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.garrevel.main.GameMIDlet;

public class MenuTest {
    @Test
    public void moveHelpAboutCheatAndExit() {
        Game.start();
        MenuScreen menu = Game.toMenu(Game.SOFT_LEFT);

        Game.key(Game.DOWN);
        assertEquals("one step per press", 1, Game.getInt(menu, "selectedIndex"));
        // '8' moves 1 to 2, '2' back to 1, then two ups go to 0 and wrap to 5.
        Game.key('8');
        assertEquals(2, Game.getInt(menu, "selectedIndex"));
        Game.key('2');
        Game.key(Game.UP);
        Game.key(Game.UP);
        assertEquals("up from the top wraps to exit", 5, Game.getInt(menu, "selectedIndex"));

        // Four downs from 5 wrap through 0 to 3, the help entry, shown as screenState 4.
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        assertEquals("help page", 4, Game.getInt(menu, "screenState"));
        TextPage help = (TextPage) Game.get(menu, "helpPage");
        // The key is sent through the display's event queue and kept down for five frames, so the
        // offset is read after holding rather than after one press.
        Game.display().keyPressed(Game.DOWN);
        Game.frames(5);
        Game.display().keyReleased(Game.DOWN);
        Game.frames(2);
        int scrolled = Game.getInt(help, "offset");
        assertTrue("down scrolls the help", scrolled > 0);
        Game.display().keyPressed('2');
        Game.frames(2);
        Game.display().keyReleased('2');
        Game.frames(2);
        assertTrue("up scrolls it back", Game.getInt(help, "offset") < scrolled);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.getInt(menu, "screenState"));

        Game.key(Game.DOWN);
        Game.key('5');
        assertEquals("about page", 5, Game.getInt(menu, "screenState"));
        TextPage about = (TextPage) Game.get(menu, "aboutPage");
        // More than 250 / 20 = 12 lines.
        assertTrue("the about text is longer than its window", ((String[]) Game.get(about, "lines")).length > 250 / 20);
        Game.key(Game.SOFT_RIGHT);

        // Only the digits after two pound presses set godMode; the digits alone, or one pound with
        // the last three reordered, do not.
        Game.digits("0*07*139");
        assertFalse("digits alone are no cheat", GameConfig.godMode);
        Game.digits("#0*07*913");
        assertFalse("a wrong code is no cheat", GameConfig.godMode);
        Game.digits("##0*07*139");
        assertTrue(GameConfig.godMode);
        Game.frames(2);
        boolean red = false;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 12; y++) {
                red |= Game.pixel(x, y) == 0xFF0000;
            }
        }
        assertTrue("\"God mode\" is drawn top left", red);

        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals("exit asks first", 2, Game.getInt(menu, "screenState"));
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals("no goes back", 0, Game.getInt(menu, "screenState"));
        assertTrue(MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance);
        // The first fire opens the exit question again and the second takes the answer it starts
        // on; the loop allows 50 frames for the MIDlet to be replaced.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance; i++) {
            Game.frames(1);
        }
        assertTrue("yes closes the MIDlet", MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
    }
}
