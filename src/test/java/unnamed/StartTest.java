/*
 * Walks from start-up through the sound question, the cover's skip prompt and the title screen to
 * the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garrevel.main.GameScreen;

public class StartTest {
    @Test
    public void splashSoundQuestionCoverTitleMenu() {
        Game.start();
        Game.waitFor(SoundMenuScreen.class);
        // The left soft key answers yes, so sound is on.
        Game.key(Game.SOFT_LEFT);
        CoverScene cover = Game.waitFor(CoverScene.class);
        assertTrue(GameScreen.audio.isEnabled());
        // Clearing the flag first means a true result after loadSettings can only come from
        // storage.
        GameScreen.audio.setEnabled(false);
        assertTrue("the answer is saved", GameScreen.audio.loadSettings("sound") && GameScreen.audio.isEnabled());

        Game.key(Game.SOFT_RIGHT);
        assertEquals("the skip prompt opens", 3, Game.getInt(cover, "state"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals("no goes on with the intro", 0, Game.getInt(cover, "state"));
        Game.key(Game.SOFT_LEFT);
        assertEquals(3, Game.getInt(cover, "state"));
        Game.key(Game.SOFT_LEFT);
        assertEquals("skipping leads to the title", 2, Game.getInt(cover, "state"));
        // Key '5' on the title opens the menu.
        Game.key('5');
        Game.waitFor(MenuScreen.class);
    }
}
