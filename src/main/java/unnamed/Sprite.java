/*
 * Wraps a SpriteAnimator built on loaded or shared SpriteData, adding position, visibility and a
 * finished flag. Each call that changes the animation or frame clears finished; nothing in this
 * class sets it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation loaded from a data file, played and drawn at (x, y) by its timeline. It
 * advances at most once per game frame, on the first of update, isFinished or draw.
 */
public final class Sprite {
    public SpriteAnimator timeline;
    public int x;
    public int y;
    public boolean finished;
    private boolean visible = true;

    public Sprite(String dataPath, Image img) {
        this(dataPath, new Image[]{img});
    }

    public Sprite(String dataPath, Image[] imgs) {
        timeline = new SpriteAnimator(SpriteDataLoader.readSpriteData(
                new DataInputStream(getClass().getResourceAsStream(dataPath)), imgs), this);
    }

    public Sprite(Sprite template) {
        // Shares the template's SpriteData; position starts at 0, 0 and visible starts true.
        timeline = new SpriteAnimator(template.timeline.data, this);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setAnimation(int id) {
        timeline.setAnimation(id);
        finished = false;
    }

    public final void setFrame(int index) {
        timeline.setFrame(index);
        finished = false;
    }

    public final void setRepeat(int start) {
        timeline.setRepeat(start);
    }

    public final void update() {
        timeline.advance();
    }

    public final boolean isFinished() {
        // Advances first so the answer covers the current frame.
        timeline.advance();
        return finished;
    }

    public final void restart() {
        setFrame(0);
    }

    public final int getFrame() {
        return timeline.entry;
    }

    public final int getId() {
        return timeline.id;
    }

    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        // A hidden sprite is not advanced here, so its animation pauses unless update or
        // isFinished is called.
        timeline.advance();
        timeline.draw(g);
    }

    public final void release() {
        // No method that reaches timeline may be called after this.
        timeline = null;
    }
}
