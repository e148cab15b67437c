package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * load, onExit, onPause and onResume are optional; subclasses need not override them.
 */
public abstract class BaseScreen {
    public abstract void render(Graphics g);

    public abstract void update();

    public void load() {
    }

    public void onExit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
