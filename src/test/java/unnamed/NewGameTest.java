package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.garrevel.main.GameData;
import com.garrevel.main.GameMIDlet;

/** New game: the opening story, the tutorial battle to its end, and the first chapter map. */
public class NewGameTest {

    @Test
    public void openingStoryTutorialBattleAndChapterMap() {
        Game.start();
        // The game runs five times faster than its 50 ms frames; everything it does counts frames.
        Game.set(GameMIDlet.gc, "frameDelayMs", Integer.valueOf(10));
        Game.toMenu(Game.SOFT_RIGHT);
        Game.key(Game.FIRE);

        // The opening story scrolls 4 px a frame, 6 while fire is held, and the right soft key skips it.
        CreditsScreen story = Game.waitFor(CreditsScreen.class);
        int y = Game.getInt(story, "textY");
        Game.frames(3);
        assertTrue("the story scrolls up", Game.getInt(story, "textY") < y);
        Game.display().keyPressed(Game.FIRE);
        Game.frames(2);
        assertEquals("held fire speeds it up", 6, Game.getInt(story, "scrollSpeed"));
        Game.display().keyReleased(Game.FIRE);

        // Its wrapping to 180 px: a word too long for one line is cut, and the part of a word
        // carried to the next line counts there.
        String word = "abcdefghijklmnopqrstuvwxyz";
        String[] texts = {word + word + word, "ab " + word + word};
        for (int t = 0; t < texts.length; t++) {
            String[] lines = GfxUtil.wrapText(texts[t], GameConfig.font, 180, " \uff0c\u3002");
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                assertTrue(lines[i], GameConfig.font.stringWidth(lines[i]) < 180);
                joined.append(lines[i]);
            }
            assertEquals(texts[t], joined.toString());
        }
        Game.key(Game.SOFT_RIGHT);
        PlayScene play = Game.waitFor(PlayScene.class);
        assertTrue(GameConfig.tutorialMode);
        assertEquals("the tutorial is stage -1", -1, GameState.selectedStage);
        assertEquals("tutorial mode", 2, Game.getInt(play, "mode"));

        // The first briefing has two pages: fire shows the second, the next fire moves on.
        BattleTest.until(play, "phase", 1);
        MessageBox box = (MessageBox) Game.get(play, "messageBox");
        Game.key(Game.FIRE);
        assertEquals("still the first briefing", 1, Game.getInt(play, "messageIndex"));
        assertEquals("its second page", 3, Game.getInt(box, "startLine"));
        Game.key(Game.FIRE);
        BattleTest.until(play, "phase", 1);
        assertEquals("the second briefing", 2, Game.getInt(play, "messageIndex"));

        BattleScene runner = play.runner;
        LaneRunner enemy = play.tracks[0];
        Slot gun = runner.guns[0];
        Set<Integer> gunStates = new HashSet<Integer>();
        boolean cutscene = false;
        long end = System.currentTimeMillis() + 40000;
        while (Game.getInt(play, "phase") != 4 && System.currentTimeMillis() < end) {
            switch (Game.getInt(play, "phase")) {
                case 1:
                    Game.key(Game.FIRE);
                    break;
                case 5:
                    hold(Game.LEFT, play, 5);
                    break;
                case 6:
                    hold(Game.RIGHT, play, 6);
                    break;
                case 3:
                    // The player's shells fly (state 2), then hit (3) or splash (4), then the gun reloads.
                    Game.key(Game.FIRE);
                    while (Game.getInt(play, "phase") == 3) {
                        gunStates.add(Integer.valueOf(gun.state));
                        Game.frames(1);
                    }
                    break;
                case 7:
                    Game.key('1');
                    BattleTest.until(play, "phase", 0);
                    break;
                case 8:
                    Game.key('2');
                    BattleTest.until(play, "phase", 0);
                    break;
                case 9:
                    Game.key('3');
                    cutscene = Game.get(play, "inCutscene") == Boolean.TRUE;
                    BattleTest.until(play, "phase", 0);
                    assertFalse("key 3's cutscene has ended", Game.get(play, "inCutscene") == Boolean.TRUE);
                    break;
                default:
                    Game.frames(1);
            }
        }
        assertTrue("shells flew", gunStates.contains(Integer.valueOf(2)));
        assertTrue("shells hit or splashed", gunStates.contains(Integer.valueOf(3)) || gunStates.contains(Integer.valueOf(4)));
        assertTrue("key 3 played its cutscene", cutscene);
        assertEquals("every briefing was shown", GameData.briefingTexts.length, Game.getInt(play, "messageIndex"));

        // Free play: steer under the enemy and fire until the battle ends.
        Set<Integer> wake = new HashSet<Integer>();
        int hp = enemy.hp;
        int progress = runner.hull;
        boolean enemyShellLanded = false;
        boolean smoke = false;
        end = System.currentTimeMillis() + 40000;
        while (Game.getInt(play, "mode") == 2 && System.currentTimeMillis() < end) {
            wake.add(Integer.valueOf(enemy.sprites[0].getFrame()));
            smoke |= Game.get(enemy.effect, "active") == Boolean.TRUE;
            for (int i = 0; i < enemy.units.length; i++) {
                enemyShellLanded |= enemy.units[i].state >= 3;
            }
            int gap = enemy.x + enemy.image.getWidth() / 2 - (runner.originX + runner.halfWidth);
            if (gap < -10 || gap > 10) {
                Game.display().keyPressed(gap < 0 ? Game.LEFT : Game.RIGHT);
                Game.frames(1);
                Game.display().keyReleased(gap < 0 ? Game.LEFT : Game.RIGHT);
            }
            Game.key(Game.FIRE);
        }
        assertTrue("the enemy was hit", enemy.hp < hp);
        assertTrue("it smoked once badly hit", smoke);
        assertTrue("enemy shells landed", enemyShellLanded || runner.hull < progress);
        assertTrue("the wake animates", wake.size() > 1);

        // The result panel, then the first chapter's map.
        while (Game.scene() == play && System.currentTimeMillis() < end) {
            Game.key(Game.FIRE);
        }
        StoryIntroScene map = Game.waitFor(StoryIntroScene.class);
        assertEquals("chapter 1", 0, Game.getInt(map, "chapter"));

        // The title card, then the chapter's story page by page with fire, then the map; back asks
        // to quit to the menu.
        assertEquals("title card", 0, Game.getInt(map, "phase"));
        while (Game.getInt(map, "phase") == 0) {
            Game.frames(1);
        }
        MessageBox storyBox = (MessageBox) Game.get(map, "storyBox");
        assertFalse("the story has more than one page", storyBox.isLastPage());
        Game.key(Game.FIRE);
        assertEquals("fire shows the next page", 3, Game.getInt(storyBox, "startLine"));
        while (Game.getInt(map, "phase") == 1) {
            Game.key(Game.FIRE);
        }
        assertTrue("the last page was shown", storyBox.isLastPage());
        assertEquals("the map", 2, Game.getInt(map, "phase"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals("back asks to quit", 4, Game.getInt(map, "phase"));
        Game.key(Game.FIRE);
        Game.waitFor(MenuScreen.class);
    }

    /** Holds a key until the tutorial leaves the given phase. */
    private static void hold(int code, PlayScene play, int phase) {
        Game.display().keyPressed(code);
        waitWhile(play, phase);
        Game.display().keyReleased(code);
        Game.sync();
    }

    private static void waitWhile(PlayScene play, int phase) {
        long end = System.currentTimeMillis() + 15000;
        while (Game.getInt(play, "phase") == phase) {
            assertTrue("left phase " + phase, System.currentTimeMillis() < end);
            Game.frames(1);
        }
    }
}
