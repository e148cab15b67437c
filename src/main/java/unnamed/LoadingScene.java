/*
 * Shows an animated loading message while a background thread runs the next scene's load, then
 * switches to that scene on the first update after loading ends. The constructor releases audio,
 * clears input and starts the thread, so loading begins as soon as the scene is created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.garrevel.main.GameScreen;

public final class LoadingScene extends BaseScreen implements Runnable {
    private Thread loadThread;
    /**
     * Volatile so the update loop sees the flag cleared by the loader thread.
     */
    private volatile boolean loading;
    private int dotCount;
    private BaseScreen nextScene;

    public LoadingScene(BaseScreen next) {
        loadThread = null;
        dotCount = 0;
        if (GameScreen.audio != null && GameScreen.audio.isEnabled()) {
            GameScreen.audio.releaseAll();
        }
        Input.clear();
        System.gc();
        nextScene = next;
        loading = true;
        dotCount = 0;
        loadThread = new Thread(this);
        loadThread.start();
    }

    public final void run() {
        loadThread = null;
        // Runs on the loader thread; update hands control to nextScene only after this returns and
        // loading is cleared.
        nextScene.load();
        loading = false;
    }

    public final void render(Graphics g) {
        GfxUtil.fillScreen(g, 0);
        g.setColor(0xffffff);
        // Appends 0 to 3 full-width full stops; the text is anchored at the bottom-left corner.
        switch (dotCount % 4) {
            case 0:
                g.drawString(Strings.lookup("Load"), 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                return;

            case 1:
                g.drawString(Strings.lookup("Load") + "\uFF0E", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                return;

            case 2:
                g.drawString(Strings.lookup("Load") + "\uFF0E\uFF0E", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                return;
            case 3:
                g.drawString(Strings.lookup("Load") + "\uFF0E\uFF0E\uFF0E", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
            default:
        }
    }

    public final void update() {
        dotCount++;
        // Keeps dotCount in 0 to 3, matching the four cases in render.
        dotCount %= 4;
        if (!loading) {
            GameScreen.setScene(nextScene);
            loadThread = null;
        }
    }

    public final void load() {
    }
}
