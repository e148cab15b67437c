/*
 * Drives the running game through the sound question, the menu's settings page and show/hide
 * events. It checks that the sound choice is saved to storage, that the choice starts or stops the
 * menu track, that hiding pauses the track and that only one track plays at a time. Each player
 * state is read through state(), which first steps the game a couple of frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import com.garrevel.main.GameScreen;

public class MusicTest {
    @Test
    public void settingSavedAppliedAndPausedWhileHidden() {
        Game.start();
        MenuScreen menu = Game.toMenu(Game.SOFT_RIGHT);
        assertFalse("no to the sound question", GameScreen.audio.isEnabled());
        assertEquals("so the menu starts no music", null, Game.get(GameScreen.audio, "currentPlayer"));

        // Turning the flag on in memory first proves the settings page shows the stored answer
        // (off, index 1) and not this flag.
        GameScreen.audio.setEnabled(true);
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        assertEquals("settings page", 1, Game.getInt(menu, "screenState"));
        assertEquals("it reads back the saved answer: off", 1, Game.getInt(menu, "selectedIndex"));

        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals(0, Game.getInt(menu, "screenState"));
        assertEquals("on starts the menu track", Player.STARTED, state());
        // Clearing the flag before loadSettings means a true result can come only from what was
        // stored.
        GameScreen.audio.setEnabled(false);
        assertTrue("and is saved", GameScreen.audio.loadSettings("sound") && GameScreen.audio.isEnabled());

        Game.hidden(true);
        assertEquals("hidden pauses it", Player.PREFETCHED, state());
        Game.hidden(false);
        assertEquals("shown resumes it", Player.STARTED, state());

        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals("off stops it", Player.PREFETCHED, state());
        Game.hidden(true);
        Game.hidden(false);
        assertEquals("and showing the game does not restart it", Player.PREFETCHED, state());
        GameScreen.audio.setEnabled(true);
        assertTrue(GameScreen.audio.loadSettings("sound"));
        assertFalse("off is saved", GameScreen.audio.isEnabled());

        // Another track asked for while the menu track plays: the menu track stops first.
        GameScreen.audio.setEnabled(true);
        // Kept before play, because play replaces currentPlayer and the old track must still be
        // checked afterwards.
        Player menuTrack = (Player) Game.get(GameScreen.audio, "currentPlayer");
        assertEquals(Player.STARTED, state());
        GameScreen.audio.play("/o/ingame.mid");
        assertTrue("one track at a time", menuTrack.getState() != Player.STARTED);
    }

    /** The state of the current track after two more game frames (opening a track takes a while). */
    private static int state() {
        int frame = GfxUtil.frameCounter;
        // Steps until the counter is at least two frames past its start, for at most 300 frames.
        // The modulo keeps the difference right when the counter comes back round below its start:
        // start 120 and now 1 gives (1 - 120 + 121) % 121 = 2.
        for (int i = 0; i < 300 && (GfxUtil.frameCounter - frame + 121) % 121 < 2; i++) {
            Game.frames(1);
        }
        return ((Player) Game.get(GameScreen.audio, "currentPlayer")).getState();
    }
}
