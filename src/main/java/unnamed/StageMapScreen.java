/*
 * Runs a scrollable stage map where a marker is steered over the background and confirmed over a
 * node. load() loads the world's images, restores a saved marker position and picks a starting
 * state, and update() and render() both branch on the shared state field. In state 0 the marker
 * moves; confirming over a reachable node either starts play directly (node 0), opens a story
 * panel (state 1), or prepares a stage briefing through enterStage (state 3). State 4 confirms a
 * progress reset, state 2 fades out toward the next intro or the ending, and state 5 shows money
 * and score. Before handing over to another scene, the marker and map offset are copied into
 * GameData so load() can put them back.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameData;

public final class StageMapScreen
extends BaseScreen {
    private Image[] images = new Image[4];
    private Sprite sprite = null;
    private Image spriteSheet = null;
    /**
     * Screen mode read by both update() and render(): 0 map, 1 story panel, 2 fade-out, 3 stage
     * briefing, 4 reset confirmation, 5 money and score panel.
     */
    private int state;
    /**
     * Height of the panel centered on row 160, which spans 160 - panelHeight / 2 to 160 +
     * panelHeight / 2; after load() sets 104 that is rows 108 to 212.
     */
    private int panelHeight;
    /**
     * Translucent 120x160 tile used for the fade, cached until update() nulls it on each fade step
     * so render() rebuilds it at the new alpha.
     */
    private Image tileImage;
    /**
     * Screen position of the marker image's top-left corner, not a map coordinate; hit tests
     * compare it against node positions shifted by mapOffset.
     */
    private int[] playerPos;
    /**
     * Row 0 holds x and row 1 holds y of 13 nodes in background-image coordinates; node 0 leads
     * straight to a GameScreen and nodes 1 to 12 are stages.
     */
    private int[][] nodePositions;
    private int selectedNode;
    /**
     * In state 3, true shows the briefing with both buttons and lets confirm start play; false
     * shows the wrapped text with only the back button active.
     */
    private boolean isLastPage;
    /**
     * Screen position of the background's top-left corner; update() keeps it at or below 0 and
     * above screen size minus image size, so scrolling never shows past the image edge.
     */
    private int[] mapOffset;
    /**
     * Set by load() when a story after the stage exists; it sends state 1 back to the map or into
     * the fade instead of into the briefing.
     */
    private boolean showIntro;
    /**
     * Index 0 is empty, 1 and 7 to 16 are briefing texts picked through labelIndex, and 2 to 6 are
     * button and prompt texts drawn by render().
     */
    private String[] labels;
    private int fadeIndex;
    /**
     * Alpha levels for the fade tiles; update() stops advancing at index length - 2, so only 50,
     * 100, 150 and 200 are ever shown.
     */
    private int[] fadeLevels;
    private int labelIndex;
    private String[] wrappedLines;
    private String[] story;
    private MessageBox storyView;
    /**
     * Frame counter for state 5, capped at 25 by update() and reset to 0 when the panel is
     * dismissed.
     */
    private int tick;
    /**
     * Score shown in state 5 and cleared when that panel is dismissed; static, so it is kept
     * across screen instances.
     */
    public static int score;
    /**
     * Minimum captainLevel for each stage, indexed by selectedStage - 1; stage 3 needs level 11.
     * Below it the briefing shows labels[1] with no confirm option.
     */
    private int[] unlockThresholds;

    /**
     * Sets defaults only; load() later replaces panelHeight, the marker position and the map
     * offset, so images are not ready until load() has run.
     */
    public StageMapScreen() {
        this.panelHeight = 111;
        this.tileImage = null;
        this.playerPos = new int[2];
        this.state = 0;
        this.nodePositions = new int[][]{{52, 135, 226, 253, 223, 124, 68, 89, 174, 244, 179, 103, 40}, {397, 362, 391, 303, 208, 272, 220, 143, 154, 85, 35, 72, 33}};
        this.selectedNode = 0;
        this.isLastPage = false;
        this.mapOffset = new int[2];
        this.showIntro = false;
        this.labels = new String[]{"", Strings.lookup("c0"), Strings.lookup("c1"), Strings.lookup("c2"), Strings.lookup("c3"), Strings.lookup("c4"), Strings.lookup("c5"), Strings.lookup("c6"), Strings.lookup("c7"), Strings.lookup("c8"), Strings.lookup("c9"), Strings.lookup("c10"), Strings.lookup("c11"), Strings.lookup("c12"), Strings.lookup("c13"), Strings.lookup("c14"), Strings.lookup("c15")};
        this.fadeIndex = 0;
        this.fadeLevels = new int[]{50, 100, 150, 200, 250};
        this.labelIndex = 0;
        this.wrappedLines = null;
        this.story = null;
        this.storyView = null;
        this.tick = 0;
        this.unlockThresholds = new int[]{1, 6, 11, 16, 21, 26, 31, 36, 41, 46, 51, 56};
    }

    /**
     * Paints back to front: background, node icons, bobbing marker, sprite, the panel for the
     * current state, and finally labels[6] in the bottom-right corner.
     */
    @Override
    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.images[0], this.mapOffset[0], this.mapOffset[1], Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        // Node 0 gets no icon; stages up to highestStage get the cleared icon, highestStage + 1
        // the next-stage icon, and later stages nothing.
        for (int i = 1; i < 13; ++i) {
            int x = this.nodePositions[0][i] + this.mapOffset[0] - 12;
            int y = this.nodePositions[1][i] + this.mapOffset[1] - 15;
            if (i <= GameState.highestStage) {
                g.drawImage(this.images[3], x, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (i != GameState.highestStage + 1) continue;
            g.drawImage(this.images[2], x, y, Graphics.TOP | Graphics.LEFT);
        }
        // The marker bobs 1 pixel up while frameCounter % 5 is 0..2.
        g.drawImage(this.images[1], this.playerPos[0], this.playerPos[1] - (GfxUtil.frameCounter % 5 > 2 ? 0 : 1), Graphics.TOP | Graphics.LEFT);
        if (this.sprite != null) {
            this.sprite.draw(g);
        } else {
            System.out.println("sprite == null");
        }
        switch (this.state) {
            case 1: {
                if (this.storyView != null) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(1460846);
                    // Same panel rectangle as states 3, 4 and 5; with panelHeight 104 it fills
                    // rows 108 to 211 across the full width, and the story text starts 25 pixels
                    // below the panel's top.
                    g.fillRect(0, 160 - this.panelHeight / 2, 240, this.panelHeight);
                    this.storyView.draw(g, 5, (320 - this.panelHeight) / 2 + 25);
                    break;
                }
                break;
            }
            case 3: {
                g.setClip(0, 0, 240, 320);
                g.setColor(1460846);
                g.fillRect(0, 160 - this.panelHeight / 2, 240, this.panelHeight);
                // The confirm-style briefing draws one message line plus both button labels;
                // otherwise every wrapped line is drawn 20 pixels apart and only the right button
                // label appears.
                if (this.isLastPage) {
                    if (this.wrappedLines != null) {
                        GfxUtil.drawColoredString(g, GameData.messages[0], 0, 160 - this.panelHeight / 2 + 20, Graphics.TOP | Graphics.LEFT, 11184810);
                    }
                    GfxUtil.drawTwoStrings(g, this.labels[2], this.labels[3], 0, 240, 160 + this.panelHeight / 2, 11184810);
                    break;
                } else if (this.wrappedLines != null) {
                    for (int i = 0; i < this.wrappedLines.length; ++i) {
                        GfxUtil.drawColoredString(g, this.wrappedLines[i], 0, 160 - this.panelHeight / 2 + 20 + i * 20, Graphics.TOP | Graphics.LEFT, 11184810);
                    }
                }
                GfxUtil.drawTwoStrings(g, "", this.labels[3], 0, 240, 160 + this.panelHeight / 2, 11184810);
                break;
            }
            case 4: {
                g.setClip(0, 0, 240, 320);
                g.setColor(1460846);
                g.fillRect(0, 160 - this.panelHeight / 2, 240, this.panelHeight);
                GfxUtil.drawColoredString(g, this.labels[4], 120, 140, Graphics.TOP | Graphics.HCENTER, 11184810);
                GfxUtil.drawTwoStrings(g, this.labels[5], this.labels[3], 0, 240, 160 + this.panelHeight / 2, 11184810);
                break;
            }
            case 2: {
                // Four copies of the 120x160 tile cover the 240x320 screen; the tile is rebuilt
                // only after update() has nulled it.
                if (this.tileImage == null) {
                    this.tileImage = GfxUtil.createTransparentImage(120, 160, 0, this.fadeLevels[this.fadeIndex]);
                }
                if (this.tileImage == null) break;
                g.drawImage(this.tileImage, 0, 0, 0);
                g.drawImage(this.tileImage, 0, 160, 0);
                g.drawImage(this.tileImage, 120, 0, 0);
                g.drawImage(this.tileImage, 120, 160, 0);
                break;
            }
            case 5: {
                g.setClip(0, 0, 240, 320);
                g.setColor(1460846);
                g.fillRect(0, 160 - this.panelHeight / 2, 240, this.panelHeight);
                if (this.tick < 10) {
                    GfxUtil.drawColoredString(g, GameData.messages[16] + GameState.money, 120, 160 - this.panelHeight / 2 + 42, Graphics.TOP | Graphics.HCENTER, 16777215);
                    GfxUtil.drawColoredString(g, GameData.messages[15] + score, 120, 160 - this.panelHeight / 2 + 66, Graphics.TOP | Graphics.HCENTER, 16777215);
                    break;
                } else if (this.tick < 20) {
                    GameState.money -= score / 10;
                    GfxUtil.drawColoredString(g, GameData.messages[16] + GameState.money, 120, 160 - this.panelHeight / 2 + 42, Graphics.TOP | Graphics.HCENTER, 16777215);
                    GfxUtil.drawColoredString(g, GameData.messages[15] + score, 120, 160 - this.panelHeight / 2 + 66, Graphics.TOP | Graphics.HCENTER, 16777215);
                    break;
                } else {
                    if (this.tick > 25) break;
                    GfxUtil.drawColoredString(g, GameData.messages[16] + GameState.money, 120, 160 - this.panelHeight / 2 + 42, Graphics.TOP | Graphics.HCENTER, 16777215);
                    GfxUtil.drawColoredString(g, GameData.messages[15] + score, 120, 160 - this.panelHeight / 2 + 66, Graphics.TOP | Graphics.HCENTER, 16777215);
                }
            }
        }
        // Drawn in every state, outside the switch.
        GfxUtil.drawColoredString(g, this.labels[6], 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
    }

    /**
     * Advances the sprite, then reads input for the current state; most branches clear Input after
     * acting so the same press is not seen again by the state just entered.
     */
    @Override
    public final void update() {
        if (this.sprite != null) {
            this.sprite.update();
        }
        switch (this.state) {
            case 0: {
                // A held direction moves the marker 6 pixels if it stays on screen, and the map
                // scrolls 4 pixels to reveal that side only while the background still extends
                // past the screen edge.
                if (Input.isHeld(1028) && this.playerPos[1] - 6 > 0) {
                    if (this.mapOffset[1] + 4 < 0) {
                        this.mapOffset[1] += 4;
                    }
                    this.playerPos[1] -= 6;
                }
                if (Input.isHeld(2304) && this.playerPos[1] + 6 < 320 - this.images[1].getHeight()) {
                    if (this.mapOffset[1] - 4 > 320 - this.images[0].getHeight()) {
                        this.mapOffset[1] -= 4;
                    }
                    this.playerPos[1] += 6;
                }
                if (Input.isHeld(4112) && this.playerPos[0] - 6 > 0) {
                    if (this.mapOffset[0] + 4 < 0) {
                        this.mapOffset[0] += 4;
                    }
                    this.playerPos[0] -= 6;
                }
                if (Input.isHeld(8256) && this.playerPos[0] + 6 < 240) {
                    if (this.mapOffset[0] - 4 > 240 - this.images[0].getWidth()) {
                        this.mapOffset[0] -= 4;
                    }
                    this.playerPos[0] += 6;
                }
                if (this.sprite != null) {
                    // Centers the sprite horizontally on the marker and puts it one marker height
                    // above the marker's top.
                    this.sprite.setPosition(this.playerPos[0] + this.images[1].getWidth() / 2, this.playerPos[1] - this.images[1].getHeight());
                }
                if (Input.isPressed(49184)) {
                    int px = this.playerPos[0];
                    int py = this.playerPos[1];
                    // find the reachable map node under the player marker
                    this.selectedNode = -1;
                    // Only cleared nodes plus the next one, if any, are hit-tested. The marker must
                    // lie strictly inside a box from node x-15 to x+25 and y-30 to y+15; the first
                    // hit wins.
                    for (int i = 0; i < GameState.highestStage + 2 && i < this.nodePositions[0].length; ++i) {
                        if (px <= this.nodePositions[0][i] + this.mapOffset[0] - 15 || px >= this.nodePositions[0][i] + this.mapOffset[0] + 25 || py <= this.nodePositions[1][i] + this.mapOffset[1] - 30 || py >= this.nodePositions[1][i] + this.mapOffset[1] + 15) continue;
                        this.selectedNode = i;
                        break;
                    }
                    // No node under the marker: update() returns, so the reset key check below is
                    // also skipped for this frame.
                    if (this.selectedNode == -1) {
                        return;
                    }
                    GameState.selectedStage = this.selectedNode;
                    // Node 0 skips both story and briefing: it saves the map position and loads a
                    // GameScreen directly.
                    if (this.selectedNode == 0) {
                        GameData.savedPlayerX = this.playerPos[0];
                        GameData.savedPlayerY = this.playerPos[1];
                        GameData.savedMapOffsetX = this.mapOffset[0];
                        GameData.savedMapOffsetY = this.mapOffset[1];
                        GameData.mapPositionSaved = true;
                        this.sprite = null;
                        com.garrevel.main.GameScreen.setScene(new LoadingScene(new GameScreen()));
                        break;
                    } else if (this.loadStory(0)) {
                        Input.clear();
                        this.state = 1;
                        break;
                    } else {
                        // labelIndex picks the briefing text: labels[1] below the stage's
                        // threshold, otherwise a label from randomInt(7, 16), which also allows
                        // confirming.
                        if (GameState.captainLevel < this.unlockThresholds[GameState.selectedStage - 1]) {
                            this.labelIndex = 1;
                            this.isLastPage = false;
                        } else {
                            this.labelIndex = GfxUtil.randomInt(7, 16);
                            this.isLastPage = true;
                        }
                        Input.clear();
                        this.enterStage(3);
                        Input.clear();
                    }
                }
                if (Input.isPressed(65536)) {
                    this.state = 4;
                    Input.clear();
                }
                break;
            }
            case 1: {
                if (Input.isPressed(49184) || Input.isTapped(0, 0, 240, 320)) {
                    // Confirm or a tap anywhere pages through the story; Input is cleared each
                    // frame whether or not a page was turned.
                    if (!this.storyView.isLastPage()) {
                        this.storyView.nextPage();
                        this.storyView.refresh();
                    } else {
                        // After the last page, a story shown after clearing stage 12 leads into
                        // the fade instead of the map.
                        if (GameState.highestStage == 12 && this.showIntro) {
                            this.state = 2;
                            this.showIntro = false;
                            break;
                        }
                        if (GameState.captainLevel < this.unlockThresholds[GameState.selectedStage - 1]) {
                            this.labelIndex = 1;
                            this.isLastPage = false;
                        } else {
                            this.labelIndex = GfxUtil.randomInt(7, 16);
                            this.isLastPage = true;
                        }
                        // labelIndex is set either way, but only a story before a stage continues
                        // to the briefing; one shown after a stage returns to the map.
                        if (this.showIntro) {
                            this.showIntro = false;
                            this.state = 0;
                        } else {
                            this.enterStage(3);
                        }
                    }
                }
                Input.clear();
                break;
            }
            case 3: {
                // Confirm is a 40x20 tap area at the panel's bottom-left, accepted only in the
                // variant where isLastPage is true.
                if (this.isLastPage && (Input.isPressed(49184) || Input.isTapped(0, 160 + this.panelHeight / 2 - 20, 40, 20))) {
                    this.isLastPage = false;
                    // Play starts when PayStore reports item 0 unlocked or runPayment succeeds;
                    // otherwise the screen falls back to the map.
                    if (!PayStore.isStageUnlocked((byte)0) && !PayStore.runPayment((byte)0)) {
                        this.state = 0;
                        Input.clear();
                    } else {
                        this.sprite = null;
                        Input.clear();
                        com.garrevel.main.GameScreen.setScene(new LoadingScene(new PlayScene()));
                    }
                }
                // Back is a 40x20 tap area at the panel's bottom-right and works in both briefing
                // variants.
                if (Input.isPressed(65536) || Input.isTapped(200, 160 + this.panelHeight / 2 - 20, 40, 20)) {
                    this.state = 0;
                    Input.clear();
                    break;
                }
                break;
            }
            case 4: {
                if (Input.isPressed(49184) || Input.isTapped(0, 160 + this.panelHeight / 2 - 20, 40, 20)) {
                    // Wipes progress, money, boats and the cached save, then leaves for the menu;
                    // the saved map position in GameData is left as it is.
                    GameState.highestStage = 0;
                    GameState.captainLevel = 1;
                    GameState.money = 0;
                    GameState.selectedStage = 0;
                    GameState.boats.removeAllElements();
                    for (int i = 0; i < GameState.boatLevels.length; ++i) {
                        GameState.boatLevels[i].removeAllElements();
                    }
                    GameState.cachedSave = null;
                    this.state = 0;
                    this.sprite = null;
                    com.garrevel.main.GameScreen.setScene(new LoadingScene(new MenuScreen()));
                }
                if (Input.isPressed(65536) || Input.isTapped(200, 160 + this.panelHeight / 2 - 20, 40, 20)) {
                    this.state = 0;
                    break;
                }
                break;
            }
            case 2: {
                // Runs on every frame of the fade, so the current world is marked cleared before
                // any scene change.
                GameState.stageCleared[GameState.worldIndex] = true;
                // Advances one fade step each time frameCounter % 5 is 0. Once fadeIndex reaches
                // length-2, worlds below 3 go to the next intro and the rest to the ending.
                if (GfxUtil.frameCounter % 5 == 0) {
                    if (this.fadeIndex < this.fadeLevels.length - 2) {
                        ++this.fadeIndex;
                        this.tileImage = null;
                    } else {
                        this.sprite = null;
                        if (GameState.worldIndex < 3) {
                            com.garrevel.main.GameScreen.setScene(new LoadingScene(new StoryIntroScene()));
                        } else {
                            com.garrevel.main.GameScreen.setScene(new LoadingScene(new StoryEndingScene()));
                        }
                    }
                }
                break;
            }
            case 5: {
                // The cap at 25 stops render()'s money deduction window (ticks 10 to 19) from
                // repeating.
                if (this.tick < 25) {
                    ++this.tick;
                }
                if (Input.isPressed(49184) || Input.isTapped(0, 0, 240, 320)) {
                    this.tick = 0;
                    score = 0;
                    // A pending story after the stage is shown next unless a new intro request is
                    // waiting; otherwise the map resumes.
                    if (this.showIntro && !GameConfig.introPending) {
                        this.state = 1;
                        break;
                    }
                    this.state = 0;
                    break;
                }
            }
        }
    }

    /**
     * Picks 2 or 3 slot layout rows for the selected node, stores them in GameState, saves the map
     * position and switches to nextState.
     */
    private void enterStage(int nextState) {
        // Wraps the chosen label to 240 pixels, breaking at a space or the listed punctuation;
        // render() draws these lines in state 3.
        this.wrappedLines = GfxUtil.wrapText(this.labels[this.labelIndex], GameConfig.font, 240, " \uff0c\u3002");
        final int numSlots = GfxUtil.randomInt(2, 3);
        final int[] slotTypes = new int[numSlots];
        for (int j = 0; j < numSlots; ++j) {
            final Vector fitted = new Vector();
            // Collects this world's layout rows whose columns 1 and 2 bound the selected node,
            // then one is drawn at random for each slot, so slots may repeat a layout.
            for (int i = 0; i < com.garrevel.main.GameData.slotLayouts[GameState.worldIndex].length; ++i) {
                if (this.selectedNode < com.garrevel.main.GameData.slotLayouts[GameState.worldIndex][i][1] || this.selectedNode > com.garrevel.main.GameData.slotLayouts[GameState.worldIndex][i][2]) continue;
                // Indices are stored as strings because Vector holds objects; they are parsed back
                // into int when a slot is picked.
                fitted.addElement(i + "");
            }
            slotTypes[j] = fitted.size() < 0 ? -1 : Integer.parseInt((String)fitted.elementAt(GfxUtil.randomInt(0, fitted.size() - 1)));
            fitted.removeAllElements();
        }
        // The saved marker and offset let load() restore the map exactly when this screen is shown
        // again after play.
        GameState.trackIds = slotTypes;
        GameData.savedPlayerX = this.playerPos[0];
        GameData.savedPlayerY = this.playerPos[1];
        GameData.savedMapOffsetX = this.mapOffset[0];
        GameData.savedMapOffsetY = this.mapOffset[1];
        GameData.mapPositionSaved = true;
        this.state = nextState;
    }

    /**
     * Resets to state 0, loads the world's background and the icon images, places the marker at
     * (54, 275), and then applies any saved GameData position.
     */
    @Override
    public final void load() {
        this.state = 0;
        try {
            this.images[0] = Image.createImage("/cover/30" + GameState.worldIndex + ".png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < this.images.length; ++i) {
            // Index 0 is the background, already loaded per world from /cover; only the icons come
            // from /a.
            if (i <= 0) continue;
            this.images[i] = GfxUtil.loadImage("/a/30" + i + ".png");
        }
        this.spriteSheet = GfxUtil.loadImage("/a/305.png");
        this.sprite = new Sprite("/a/305", this.spriteSheet);
        this.panelHeight = 104;
        this.playerPos[0] = 54;
        this.playerPos[1] = 275;
        this.mapOffset[0] = 0;
        // Aligns the background's bottom with the screen's bottom, so a 480-pixel-tall image gives
        // an offset of -160.
        this.mapOffset[1] = 320 - this.images[0].getHeight();
        if (GameData.mapPositionSaved) {
            this.playerPos[0] = GameData.savedPlayerX;
            this.playerPos[1] = GameData.savedPlayerY;
            this.mapOffset[0] = GameData.savedMapOffsetX;
            this.mapOffset[1] = GameData.savedMapOffsetY;
        }
        if (this.sprite != null) {
            this.sprite.setAnimation(0);
            this.sprite.setVisible(true);
        }
        // loadStory(1) runs first, so storyView is rebuilt even when no intro is pending; a
        // pending request shows state 5 either way and is consumed.
        if (this.loadStory(1) && GameConfig.introPending) {
            this.showIntro = true;
            GameConfig.introPending = false;
            this.state = 5;
        } else if (GameConfig.introPending) {
            this.state = 5;
            GameConfig.introPending = false;
        } else {
            this.state = 0;
        }
    }

    /**
     * Builds storyView from the story file whose number is unlockLinks[world][selectedStage -
     * 1][idx]; idx 0 is used before a stage and 1 after it. Returns false for stage 0 or a -1
     * entry and leaves storyView untouched.
     */
    private boolean loadStory(int idx) {
        if (GameState.selectedStage == 0) {
            return false;
        }
        int storyNumber = com.garrevel.main.GameData.unlockLinks[GameState.worldIndex][GameState.selectedStage - 1][idx];
        if (storyNumber == -1) {
            return false;
        }
        this.story = GfxUtil.readLines("/s/story" + storyNumber + ".txt");
        System.out.println(storyNumber);
        for (int i = 0; i < this.story.length; ++i) {
            System.out.println(this.story[i]);
        }
        // The box is 230 pixels wide and 37 pixels shorter than the panel so it fits inside the
        // panel drawn in state 1.
        this.storyView = new MessageBox(230, this.panelHeight - 37, GameConfig.font, 16777215);
        this.storyView.layout(this.story);
        this.storyView.refresh();
        return true;
    }
}
