package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The ending after the last chapter: its pages fade in and out one after another, then menu or harbour. */
public class EndingTest {

    @Test
    public void lastChapterClearedEndingPagesThenMenuOrHarbour() {
        Game.start();
        Game.waitFor(SoundMenuScreen.class);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(CoverScene.class);

        // As the last stage of the last chapter is won: its stage map shows the tally and the
        // closing story, then the ending follows instead of the chapter map.
        GameState.stageCleared = new boolean[]{true, true, true, false};
        GameState.worldIndex = 3;
        GameState.highestStage = 12;
        GameState.selectedStage = 12;
        GameConfig.introPending = true;
        com.garrevel.main.GameScreen.setScene(new LoadingScene(new StageMapScreen()));
        Game.waitFor(StageMapScreen.class);
        while (!(Game.scene() instanceof StoryEndingScene)) {
            if (Game.scene() instanceof StageMapScreen) {
                Game.display().keyPressed(Game.FIRE);
                Game.display().keyReleased(Game.FIRE);
            }
            Game.sync();
        }
        assertTrue("the last chapter is cleared", GameState.stageCleared[3]);
        StoryEndingScene ending = (StoryEndingScene) Game.scene();
        ScrollText pages = (ScrollText) Game.get(ending, "scroller");

        // Each page fades in from black to white, holds until fire, then fades out.
        for (int page = 0; page < 2; page++) {
            assertEquals("page " + (page + 1), page * 12, Game.getInt(pages, "startLine"));
            assertTrue("page " + (page + 1) + " fades in", dimmestWhile(ending, 0) < 0xC0);
            Game.frames(1);
            assertTrue("then shows in white", brightest() > 0xF0);
            Game.display().keyPressed(Game.FIRE);
            Game.display().keyReleased(Game.FIRE);
            waitPhase(ending, 2);
            assertTrue("fire fades it out", dimmestWhile(ending, 2) < 0xC0);
        }
        assertEquals("then the closing screen", 4, Game.getInt(ending, "phase"));
        assertTrue("the last page was shown", pages.isAtBottom());
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(MenuScreen.class);

        // The ending again, the way the last stage map opens it: left soft key to the harbour.
        com.garrevel.main.GameScreen.setScene(new LoadingScene(new StoryEndingScene()));
        ending = Game.waitFor(StoryEndingScene.class);
        while (Game.getInt(ending, "phase") != 4) {
            Game.key(Game.FIRE);
        }
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(GameScreen.class);
    }

    private static void waitPhase(StoryEndingScene ending, int phase) {
        long end = System.currentTimeMillis() + 10000;
        while (Game.getInt(ending, "phase") != phase) {
            assertTrue("phase " + phase, System.currentTimeMillis() < end);
            Game.sync();
        }
    }

    /** The dimmest of the brightest grey levels on screen while the ending stays in the phase. */
    private static int dimmestWhile(StoryEndingScene ending, int phase) {
        int dimmest = 0xFF;
        while (Game.getInt(ending, "phase") == phase) {
            dimmest = Math.min(dimmest, brightest());
        }
        return dimmest;
    }

    /** The brightest grey level of the text area on screen, read between paints. */
    private static int brightest() {
        final int[] max = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        Game.display().getDisplay().callSerially(new Runnable() {
            public void run() {
                for (int y = 40; y < 280; y++) {
                    for (int x = 20; x < 220; x++) {
                        max[0] = Math.max(max[0], Game.pixel(x, y) & 0xFF);
                    }
                }
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return max[0];
    }
}
