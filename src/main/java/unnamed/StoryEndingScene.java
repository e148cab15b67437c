/*
 * Shows the closing story text one page at a time, fading each page in from black and out again
 * after a press, then a final screen with two choices. Every frame is drawn into an offscreen
 * 240×320 buffer and then copied to the screen, so load must run before render. update steps
 * phase: 0 fade in, 1 wait for input, 2 fade out and turn the page or finish, 4 final choice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameData;

public final class StoryEndingScene extends BaseScreen {

    private ScrollText scroller = null;

    private Image buffer = null;

    private Image backdrop = null;

    private Graphics bufferGraphics = null;

    /**
     * Text colors from the black background up to white; the fade moves one entry per update.
     */
    private final int[] fadeColors = new int[]{0, 2171169, 4737096, 7697781, 11184810, 14540253, 16777215, 16777215};

    private int  fadeIndex;

    private int  phase;

    public StoryEndingScene() {
        fadeIndex = 0;
        phase     = 0;
    }

    public final void load() {
        String[] lines = GfxUtil.readLines("/s/story8.txt");
        scroller = new ScrollText(200, 240, GameConfig.font);
        scroller.setText(lines);
        scroller.start();
        backdrop       = GfxUtil.loadImage("/c/101.png");
        buffer         = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
        phase          = 0;
    }

    public final void render(Graphics g) {
        bufferGraphics.setFont(GameConfig.font);
        // Cleared to black each frame; a phase not listed below shows only this black.
        GfxUtil.fillScreen(bufferGraphics, 0);
        switch (phase) {
            case 0:
            case 1:
            case 2:
                bufferGraphics.setColor(fadeColors[fadeIndex]);
                scroller.draw(bufferGraphics, 20, 40);
                break;
            case 4:
                bufferGraphics.drawImage(backdrop, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                GfxUtil.drawTwoStringsAt(bufferGraphics, GameData.messages[14], GameData.messages[10], 0xFF0000);
                break;
        }
        g.drawImage(buffer, 0, 0, 0);
    }

    public final void update() {
        switch (phase) {
            case 0:
                // Seven updates take the index from 0 to 7; input is then cleared before waiting.
                if (fadeIndex < fadeColors.length - 1) {
                    fadeIndex++;
                } else {
                    phase = 1;
                    Input.clear();
                }
                break;
            case 2:
                // Fades down only to index 1, then turns the page and fades in again from there;
                // after the last page the index goes to 0 and the final screen opens.
                if (fadeIndex > 1) {
                    fadeIndex--;
                } else if (!scroller.isAtBottom()) {
                    scroller.nextPage();
                    scroller.start();
                    phase = 0;
                } else {
                    fadeIndex = 0;
                    phase     = 4;
                    Input.clear();
                }
                break;
            case 3:
                if (fadeIndex < 20) {
                    fadeIndex++;
                } else {
                    phase     = 4;
                    fadeIndex = 20;
                }
                break;
            case 4:
                // One key or a tap in the lower-right 50×20 area returns to the menu; another key
                // or the lower-left area starts a new game.
                if (Input.isPressed(65536) || Input.isTapped(190, 300, 50, 20)) {
                    try {
                        Input.keys = 0;
                        com.garrevel.main.GameScreen.setScene(new LoadingScene(new MenuScreen()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Input.isPressed(32768) || Input.isTapped(0, 300, 50, 20)) {
                    com.garrevel.main.GameScreen.setScene(new LoadingScene(new GameScreen()));
                }
                break;
            case 1:
                // Any key in this mask or a tap anywhere starts the fade-out.
                if (Input.isPressed(49184) || Input.isTapped(0, 0, 240, 320)) {
                    phase = 2;
                    Input.clear();
                }
            default:
        }
    }
}
