/*
 * Shows a chapter's intro and its stage map, then starts a chosen stage. The constructor picks the
 * chapter from GameState.stageCleared and prepares that chapter's story pages; load must then
 * fetch the images before render. update steps phase: 0 chapter title, 1 story pages, 2 map where
 * held keys move a marker and a press picks an uncleared node, 3 confirm the stage, 4 confirm
 * leaving for the menu. render always draws the map first and lays each phase on top of it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameData;

public final class StoryIntroScene extends BaseScreen {

    private Sprite cursor = null;

    private String[] storyLines = null;

    private MessageBox storyBox;

    private Image cover;

    private Image cursorImage;

    /**
     * Index 0 is the marker drawn at cursorX, cursorY.
     */
    private Image[] nodeImages = new Image[3];

    /**
     * Height of the dialog band centered on y 160; the story box gets 37 px less.
     */
    private int boxHeight;

    /**
     * Counts title-screen updates.
     */
    private int tick;

    private int phase;

    private int chapter;

    /**
     * Marker position; both coordinates start at 0, the top-left corner.
     */
    private int cursorX;

    /**
     * Node picked on the map; written to GameState.worldIndex when confirmed.
     */
    private int selectedNode;

    private int cursorY;

    /**
     * Row 0 holds x and row 1 holds y for the four nodes, e.g. node 2 at (173, 125).
     */
    private int[][] nodePositions;

    public StoryIntroScene() {
        boxHeight      = 111;
        nodePositions  = new int[][]{{88, 54, 173, 211}, {70, 172, 125, 35}};
        phase          = 0;
        // The chapter stays 0 until stage 0 is cleared and becomes 2 only once stages 1 and 2 are
        // both cleared. It selects the story file and how many map nodes are shown.
        if (!GameState.stageCleared[0]) {
            chapter = 0;
        } else if (GameState.stageCleared[1] && GameState.stageCleared[2]) {
            chapter = 2;
        } else {
            chapter = 1;
        }
        // A value of -1 means no story, so storyBox stays null for this chapter.
        int storyIndex = GameData.chapterStories[chapter];
        if (storyIndex != -1) {
            storyLines = GfxUtil.readLines("/s/story" + storyIndex + ".txt");
            storyBox   = new MessageBox(230, boxHeight - 37, GameConfig.font, 0xFFFFFF);
            storyBox.layout(this.storyLines);
            storyBox.refresh();
        }
        // With exactly one of stages 1 and 2 cleared, the title and story are skipped and the map
        // opens at once; otherwise the scene starts at the title.
        if (GameState.stageCleared[1] && !GameState.stageCleared[2]) {
            phase = 2;
        } else if (!GameState.stageCleared[1] && GameState.stageCleared[2]) {
            phase = 2;
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(cover, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The nodes drawn per chapter (1, 3 or 4) must match nodeCount in update(), or visible
        // nodes could not be picked. nodeImages[2] marks a cleared stage and nodeImages[1] an open
        // one.
        for (int node = 0; node < 4; node++) {
            switch (chapter) {
                case 0:
                    if (node == 0) {
                        if (GameState.stageCleared[node]) {
                            g.drawImage(nodeImages[2], nodePositions[0][node], nodePositions[1][node], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(nodeImages[1], nodePositions[0][node], nodePositions[1][node], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;
                case 1:
                    if (node <= 2) {
                        if (GameState.stageCleared[node]) {
                            g.drawImage(nodeImages[2], nodePositions[0][node], nodePositions[1][node], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(nodeImages[1], nodePositions[0][node], nodePositions[1][node], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;
                case 2:
                    if (GameState.stageCleared[node]) {
                        g.drawImage(nodeImages[2], nodePositions[0][node], nodePositions[1][node], Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(nodeImages[1], nodePositions[0][node], nodePositions[1][node], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }
        // The marker is drawn 1 px higher for three of every five frameCounter values, which makes
        // it bob.
        g.drawImage(nodeImages[0], cursorX, cursorY - (GfxUtil.frameCounter % 5 > 2 ? 0 : 1), Graphics.TOP | Graphics.LEFT);
        if (cursor != null) {
            cursor.draw(g);
        }
        int boxTop;
        int textY;
        // Phase 2 draws only the map; the other phases add an overlay.
        switch (phase) {
            case 0:
                // The title screen covers the map with black and shows one title string per
                // chapter.
                GfxUtil.fillScreen(g, 0);
                g.setColor(0xFFFFFF);
                switch (chapter) {
                    case 0:
                        g.drawString("\u7b2c\u4e00\u7ae0", 120, 160, Graphics.TOP | Graphics.HCENTER);
                        return;
                    case 1:
                        g.drawString("\u7b2c\u4e8c\u7ae0", 120, 160, Graphics.TOP | Graphics.HCENTER);
                        return;
                    case 2:
                        g.drawString("\u7b2c\u4e09\u7ae0", 120, 160, Graphics.TOP | Graphics.HCENTER);
                    default:
                        return;
                }
            case 1:
                if (storyBox != null) {
                    // boxTop is (320 - 111) / 2 = 104, so text starts at y 129 inside the band
                    // drawn from 105 to 216.
                    boxTop = (320 - boxHeight) / 2;
                    textY  = boxTop + 25;
                    g.setClip(0, 0, 240, 320);
                    g.setColor(1460846);
                    g.fillRect(0, 160 - boxHeight / 2, 240, boxHeight);
                    storyBox.draw(g, 5, textY);
                }
                return;
            case 4:
                g.setClip(0, 0, 240, 320);
                g.setColor(1460846);
                // Phases 4 and 3 share the band and the two-option line at its bottom, y 215; only
                // the message differs.
                boxTop = 160 - boxHeight / 2;
                g.fillRect(0, boxTop, 240, boxHeight);
                GfxUtil.drawColoredString(g, GameData.messages[11], 0, boxTop + 20, Graphics.TOP | Graphics.LEFT, 11184810);
                GfxUtil.drawTwoStrings(g, GameData.messages[6], GameData.messages[12], 0, 240, 160 + boxHeight / 2, 11184810);
                return;
            case 3:
                g.setClip(0, 0, 240, 320);
                g.setColor(1460846);
                boxTop = 160 - boxHeight / 2;
                g.fillRect(0, boxTop, 240, boxHeight);
                GfxUtil.drawColoredString(g, GameData.messages[13], 0, boxTop + 20, Graphics.TOP | Graphics.LEFT, 11184810);
                GfxUtil.drawTwoStrings(g, GameData.messages[6], GameData.messages[12], 0, 240, 160 + boxHeight / 2, 11184810);
        }
    }

    public final void update() {
        if (cursor != null) {
            cursor.update();
        }
        switch (phase) {
            case 2:
                // Each held direction moves the marker 6 px per update, only while the result
                // stays strictly inside the screen, so from cursorY 6 it cannot move up.
                if (Input.isHeld(1028) && cursorY - 6 > 0) {
                    cursorY -= 6;
                }
                if (Input.isHeld(2304) && cursorY + 6 < 320) {
                    cursorY += 6;
                }
                if (Input.isHeld(4112) && cursorX - 6 > 0) {
                    cursorX -= 6;
                }
                if (Input.isHeld(8256) && cursorX + 6 < 240) {
                    cursorX += 6;
                }
                if (cursor != null) {
                    // The cursor sprite sits centered over the marker, one marker height above it.
                    cursor.setPosition(cursorX + nodeImages[0].getWidth() / 2, cursorY - nodeImages[0].getHeight());
                }
                if (Input.isPressed(49184)) {
                    int px = cursorX;
                    int py = cursorY;
                    int nodeCount = 0;
                    // Chapter 2 falls into default, which only breaks, so nodeCount stays 4.
                    switch (chapter) {
                        case 0:
                            nodeCount = 1;
                            break;
                        case 1:
                            nodeCount = 3;
                            break;
                        case 2:
                            nodeCount = 4;
                        default:
                            break;
                    }
                    // the node under the cursor, or -1 if none or already cleared
                    int hit = -1;
                    for (int node = 0; node < nodeCount; node++) {
                        // A node is hit when the marker is within 15 px left, 25 px right, 30 px
                        // above and 15 px below its position, all exclusive, so node 0 at (88, 70)
                        // takes px 74..112 and py 41..84. The search stops at the first hit, so a
                        // cleared node under the marker gives -1.
                        if (px > nodePositions[0][node] - 15 && px < nodePositions[0][node] + 25 && py > nodePositions[1][node] - 30 && py < nodePositions[1][node] + 15) {
                            hit = !GameState.stageCleared[node] ? node : -1;
                            break;
                        }
                    }
                    selectedNode = hit;
                    // With no usable node the update returns here, skipping the input clear and
                    // the leave check below.
                    if (selectedNode == -1) {
                        return;
                    } else {
                        phase = 3;
                    }
                    Input.clear();
                }
                if (Input.isPressed(65536)) {
                    phase = 4;
                }
                return;
            case 3:
                // Confirm: a key or a tap on the left button at y 195 (160 + 55 - 20) stores the
                // node, resets highestStage to 0 and loads the game; the right button at x 200
                // goes back to the map.
                if (Input.isPressed(49184) || Input.isTapped(0, 160 + boxHeight / 2 - 20, 40, 20)) {
                    cursor                  = null;
                    Input.clear();
                    GameState.worldIndex = selectedNode;
                    GameState.highestStage  = 0;
                    com.garrevel.main.GameScreen.setScene(new LoadingScene(new GameScreen()));
                }
                if (Input.isPressed(65536) || Input.isTapped(200, 160 + boxHeight / 2 - 20, 40, 20)) {
                    phase = 2;
                    Input.clear();
                }
                return;
            case 4:
                // Same two buttons, but confirm returns to the menu.
                if (Input.isPressed(49184) || Input.isTapped(0, 160 + boxHeight / 2 - 20, 40, 20)) {
                    cursor = null;
                    Input.clear();
                    com.garrevel.main.GameScreen.setScene(new LoadingScene(new MenuScreen()));
                }
                if (Input.isPressed(65536) || Input.isTapped(200, 160 + boxHeight / 2 - 20, 40, 20)) {
                    phase = 2;
                    Input.clear();
                }
                return;
            case 1:
                // Every press or touch shows the next page. Once the last page is done, or when
                // there is no story, the next press opens the map.
                if (Input.isPressed(49184) || Input.isTapped(0, 0, 240, 320)) {
                    if (storyBox != null && !storyBox.isLastPage()) {
                        storyBox.nextPage();
                        storyBox.refresh();
                    } else {
                        phase = 2;
                    }
                }
                // Input is cleared on every update of this phase, used or not.
                Input.clear();
                return;
            case 0:
                // tick is checked before the increment, so the title lasts 42 updates: values 0 to
                // 40 fail and 41 passes.
                if (tick++ > 40) {
                    Input.clear();
                    phase = 1;
                }
            default:
        }
    }

    /**
     * If the cover fails to load, the error is printed and cover stays null; node images come from
     * "/a/301.png" to "/a/303.png".
     */
    public final void load() {
        try {
            cover = Image.createImage("/cover/304.png");
        } catch (IOException e) {
            System.out.println("creatImage imgWorldMap Error");
            e.printStackTrace();
        }
        for (int i = 0; i < this.nodeImages.length; i++) {
            nodeImages[i] = GfxUtil.loadImage("/a/30" + (i + 1) + ".png");
        }
        cursorImage = GfxUtil.loadImage("/a/305.png");
        cursor      = new Sprite("/a/305", cursorImage);
        if (cursor != null) {
            cursor.setAnimation(0);
            cursor.setVisible(true);
        }
    }
}
