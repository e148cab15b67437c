/*
 * A full-screen canvas that owns the game loop. The constructor loads strings, gets the audio
 * singleton, sets a SplashScreen as the first scene, and starts the loop thread. Each pass updates
 * the current scene, repaints synchronously and paces itself to about 50 ms. Scenes replace one
 * another through setScene. Key and pointer callbacks write into the static fields of Input, which
 * scenes read during update.
 */
package com.garrevel.main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;
import unnamed.GameConfig;
import unnamed.GfxUtil;
import unnamed.Input;
import unnamed.SplashScreen;
import unnamed.Strings;
import unnamed.SynchroAudio;

public final class GameScreen extends FullCanvas implements Runnable {
    private static Thread thread;
    private long lastFrameTime;
    private long frameStartTime;
    /**
     * A 50 ms target means at most 20 frames per second.
     */
    private int frameDelayMs = 50;
    static boolean running = true;
    private static BaseScreen currentScene;
    public static boolean exitRequested;

    public static SynchroAudio audio = null;
    public GameScreen() {
        Strings.load();
        audio = SynchroAudio.getInstance();
        // The scene is assigned before the thread starts, so run() never sees a null scene.
        currentScene = new SplashScreen();
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        lastFrameTime = System.currentTimeMillis();

        while (running) {
            frameStartTime = System.currentTimeMillis();
            // The loop waits without sleeping, spinning until the clock reaches lastFrameTime.
            if (frameStartTime < lastFrameTime) {
                continue;
            }

            // Wraps from 120 to 0, so after this step the counter always lies in the range 0 to
            // 120.
            if (++GfxUtil.frameCounter > 120) {
                GfxUtil.frameCounter = 0;
            }

            currentScene.update();
            repaint();
            // serviceRepaints blocks until paint finishes, so render never overlaps the next
            // update.
            serviceRepaints();

            long elapsed = System.currentTimeMillis() - frameStartTime;
            // If a frame takes 30 ms, the next frame starts at start+50. If it takes 70 ms, the
            // next starts at start+71, about 1 ms later.
            if (elapsed >= frameDelayMs) {
                lastFrameTime = frameStartTime + elapsed + 1;
            } else {
                lastFrameTime = frameStartTime + frameDelayMs;
            }
        }

        // Clearing only running ends the thread but keeps the MIDlet alive; exitRequested is what
        // triggers notifyDestroyed.
        if (exitRequested) {
            GameMIDlet.instance.destroyApp(true);
            GameMIDlet.instance.notifyDestroyed();
        }
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(GameConfig.font);
        currentScene.render(graphics);

        // Drawn after the scene, so the label appears on top.
        if (GameConfig.godMode) {
            graphics.setColor(0xFF0000);
            graphics.drawString("God mode", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Takes effect at the next update or paint of the loop.
     */
    public static void setScene(BaseScreen scene) {
        currentScene = scene;
    }

    protected final void hideNotify() {
        currentScene.onPause();
    }

    protected final void showNotify() {
        currentScene.onResume();
    }

    public static void stopGame(){
        if(audio != null && audio.isEnabled()){
            audio.releaseAll();
        }
        exitRequested = true;
        running = false;
    }

    protected final void keyPressed(int keyCode) {
        // Sets bits for both the raw key code and its game action, so a scene can test either
        // form. The snapshot copies every held key at the time of each press.
        Input.keys |= Input.toMask(keyCode);

        int gameAction = getGameAction(keyCode);
        if (gameAction != 0) {
            Input.keys |= Input.toMask(gameAction);
        }

        Input.keysSnapshot = Input.keys;
    }

    protected final void keyReleased(int keyCode) {
        // Clears both bits but leaves keysSnapshot unchanged.
        Input.keys &= ~Input.toMask(keyCode);

        int gameAction = getGameAction(keyCode);
        if (gameAction != 0) {
            Input.keys &= ~Input.toMask(gameAction);
        }
    }

    /**
     * A drag updates only the coordinates; pointerDown keeps whatever value the press set.
     */
    protected final void pointerDragged(int x, int y) {
        Input.pointerX = x;
        Input.pointerY = y;
    }

    protected final void pointerPressed(int x, int y) {
        Input.pointerX = x;
        Input.pointerY = y;
        Input.pointerDown = true;
    }

    protected final void pointerReleased(int x, int y) {
        Input.pointerX = x;
        Input.pointerY = y;
        Input.pointerDown = false;
    }
}
