/*
 * Drives a menu screen where the player picks, buys, sells and upgrades boats, buys shop items and
 * writes save slots. load fills the images and places every moving part off-screen; after that,
 * update runs once per tick and advances a state machine held in state, and render draws whichever
 * state is current. State 0 slides the menu in, state 5 is the seven-row menu, and states 2, 3, 4,
 * 6, 7, 8 and 9 are the sub-screens the menu opens. The sub-screens read and change shared
 * GameState. In it, boats holds each owned boat's type as a string, and each boatLevels vector
 * holds one stat's level strings in the same order, so every add or remove must touch all of them.
 * update ends by stepping the text box and clearing input, so each press is seen for a single
 * tick.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameData;

public final class GameScreen extends BaseScreen {
  /**
   * Background and frame images. load fills indexes 0, 3, 4 and 6 (background, menu strip, side
   * panel, dialog box); indexes 1, 2 and 5 are only null-checked, and the fallback values are used
   * when they are null.
   */
  private Image[] sceneImages = new Image[7];
  /**
   * Six shop item pictures, one for each entry of prices and GameState.boughtFlags; drawShop shows
   * three of them at a time.
   */
  private Image[] cardImages = new Image[6];
  /**
   * Index 1 holds the left and right arrows and index 2 holds the menu row labels; both are
   * created in load.
   */
  private AnimSprite[] sprites = new AnimSprite[3];
  /**
   * Stays -1 until load sets 0; update has no case for -1, so it only steps the text box and
   * clears input.
   */
  private int state = -1;
  /**
   * Slots 0 and 3 place the optional images 1 and 5, slot 1 is the bottom bar's y, slot 2 is the
   * side panel's y, and slots 4 to 10 are the x positions of the seven menu strips, top to bottom.
   */
  private int[] offsets = new int[11];
  /**
   * Defaults to 16 and is replaced by the height of image 2 when it exists; both the bottom bar
   * target and slidePanel's target subtract it.
   */
  private int headerHeight = 16;
  /**
   * Resale value of the selected owned boat, as computed by loadSlot; it is shown and credited
   * when selling.
   */
  private int totalPrice;
  private String[] labels;
  private String message;
  private int messageTimer;
  private int[] prices;
  private int[] colors;
  /**
   * Highlighted menu row, 0 to 6; it wraps at both ends.
   */
  private int cursor;
  /**
   * Index into GameState.boats in states 2, 4 and 6, but into GameData.shopTable and shipNames in
   * state 3.
   */
  private int selected;
  /**
   * True while slidePanel is still moving the side panel; sub-screen input is ignored until it is
   * false.
   */
  private boolean transitioning;
  /**
   * Read by slidePanel: 0 slides the panel up, 1 slides it down, and 2 returns to the menu on the
   * next tick.
   */
  private int pendingAction;
  /**
   * Save screen step: 0 picks a slot, 1 shows the success message, 2 asks whether to overwrite a
   * used slot.
   */
  private int subState;
  private int[] barColors;
  private int[] barColorsAlt;
  /**
   * Levels chosen on the upgrade screen but not yet bought, one per stat; they are added to
   * GameState.boatLevels only on confirm.
   */
  private int[] upgradeLevels;
  /**
   * Current stat values of the selected owned boat, filled by loadSlot from its stored levels.
   */
  private int[] statValues;
  /**
   * Upgrade cursor: 0 is the boat row, where left and right change the boat; 1 to 7 select stat
   * slot - 1.
   */
  private int slot;
  /**
   * Set while the decrement or increment key is held on a stat row; drawUpgrade draws the pressed
   * arrow icon once and clears the flag.
   */
  private boolean upgradeHintLeft;
  private boolean upgradeHintRight;
  /**
   * Price of the pending upgradeLevels, kept equal to upgradeCost(selected) whenever the pending
   * levels or the boat change.
   */
  private int cost;
  /**
   * Upgrade dialog step: 0 edits levels, 1 asks to confirm the price, 2 says there is not enough
   * money.
   */
  private int phase;
  private AnimSprite addIcon;
  private ScrollingText textBox;
  private int dialogHeight;
  /**
   * Outcome shown in the buy dialog: 0 bought, 1 not enough money, 2 all three slots used, 3
   * captain level too low.
   */
  private int resultCode;
  private int blinkDir;
  /**
   * Cached photo of the boat on show. Code sets it to null whenever the boat changes, so the next
   * render loads the right file.
   */
  private Image boatPhoto;
  /**
   * Index 0 is whether the result dialog is open. Index 1, in the sell screen, switches that
   * dialog to the last-boat message.
   */
  private boolean[] dialogOpen;
  /**
   * Shop selection, 0 to 5. shopScroll, from 0 to 3, is the first of the three visible cards.
   */
  private int shopCursor;
  private int shopScroll;
  /**
   * Save slot under the frame, counted from 1; record names and array indexes use saveSlot - 1.
   */
  private int saveSlot;
  private int frameGreen;
  /**
   * Raw records read by loadSaves. saveLabels holds, per slot, [0] the world and stage text, [1]
   * the saved time text and [2] the marker for the most recently written slot.
   */
  private byte[][] saveData;
  private String[][] saveLabels;

  public GameScreen() {
    // Every label is looked up once here; render and the dialogs index this array by fixed
    // numbers.
    labels = new String[43];
    labels[0] = Strings.lookup("Captain Name");
    labels[1] = Strings.lookup("Captain Lv");
    labels[2] = Strings.lookup("Price");
    labels[3] = Strings.lookup("Money");
    labels[4] = Strings.lookup("Press OK Buy");
    labels[5] = Strings.lookup("Press OK Sell");
    labels[6] = Strings.lookup("Press OK Change");
    labels[7] = Strings.lookup("Change OK");
    labels[8] = Strings.lookup("Buy New Boat");
    labels[9] = Strings.lookup("Sell Old Boat");
    labels[10] = Strings.lookup("Difference Money");
    labels[11] = Strings.lookup("No Empty Shipyard");
    labels[12] = Strings.lookup("Boat High-point");
    labels[13] = Strings.lookup("Press Ok");
    labels[14] = Strings.lookup("Buy");
    labels[15] = Strings.lookup("Yes");
    labels[16] = Strings.lookup("No");
    labels[17] = Strings.lookup("Boat Full");
    labels[18] = Strings.lookup("Boat Not");
    labels[19] = Strings.lookup("Ask Theater");
    labels[20] = Strings.lookup("Boat Boom Number");
    labels[21] = Strings.lookup("Boom Buy Ok");
    labels[22] = Strings.lookup("Money Not Buy");
    labels[23] = Strings.lookup("Return");
    labels[24] = Strings.lookup("Buy Boat Boom");
    labels[25] = Strings.lookup("Select Boat");
    labels[26] = Strings.lookup("Captain Not Lv");
    labels[27] = Strings.lookup("Last Boat");
    labels[28] = Strings.lookup("Save1");
    labels[29] = Strings.lookup("Save2");
    labels[30] = Strings.lookup("Save3");
    labels[31] = Strings.lookup("Save");
    labels[32] = Strings.lookup("Gate");
    labels[33] = Strings.lookup("Buy Ok");
    labels[34] = Strings.lookup("Select");
    labels[35] = Strings.lookup("Sell");
    labels[36] = Strings.lookup("LV up");
    labels[37] = Strings.lookup("Boat Shop");
    labels[38] = Strings.lookup("Give Money");
    labels[39] = Strings.lookup("Attacked");
    labels[40] = Strings.lookup("Damage");
    labels[41] = Strings.lookup("Ask Replace");
    labels[42] = Strings.lookup("Save Success");
    this.message = "";
    this.messageTimer = 0;
    // One price per shop card; index i matches cardImages[i] and GameState.boughtFlags[i].
    this.prices = new int[]{55000, 80000, 20000, 30000, 250000, 400000};
    // Eight colors cycled by GfxUtil.frameCounter % 8 to make the OK prompts shimmer.
    this.colors = new int[]{2972796, 3566994, 4227243, 4756164, 5416155, 4756164, 4227243, 3566994};
    this.cursor = 0;
    this.selected = 0;
    this.transitioning = false;
    this.pendingAction = 0;
    this.subState = 0;
    // Each bar is drawn as one pixel line per entry, so these three colors give a bar three lines
    // tall.
    this.barColors = new int[]{60928, 16777215, 43520};
    this.barColorsAlt = new int[]{242663, 242663, 242663};
    this.upgradeLevels = new int[7];
    this.statValues = new int[7];
    this.dialogHeight = 0;
    this.resultCode = 0;
    this.blinkDir = 0;
    this.boatPhoto = null;
    this.dialogOpen = new boolean[]{false, false};
    this.shopCursor = 0;
    this.shopScroll = 0;
    this.saveSlot = 1;
    this.frameGreen = 0;
    this.saveData = new byte[3][];
    this.saveLabels = new String[][]{new String[]{"", "", ""}, new String[]{"", "", ""}, new String[]{"", "", ""}};
    // A requested reset leaves one owned boat of type "0", with every stat vector holding the
    // single level "0", 20000 money, captain level 1 and no shop items bought. Missing stat
    // vectors are created first so that addElement cannot hit null.
    if (GameConfig.resetRequested) {
      if (GameState.boats.size() > 0) {
        GameState.boats.removeAllElements();
      }

      for(int i = 0; i < GameState.boatLevels.length; ++i) {
        if (GameState.boatLevels[i] == null) {
          GameState.boatLevels[i] = new Vector();
        }

        if (GameState.boatLevels[i].size() > 0) {
          GameState.boatLevels[i].removeAllElements();
        }

        GameState.boatLevels[i].addElement("0");
      }

      if (GameState.cachedSave != null) {
        GameState.cachedSave = null;
      }

      GameState.boats.addElement("0");
      GameState.money = 20000;
      GameState.highestStage = 0;
      GameState.selectedStage = 0;
      GameState.captainLevel = 1;
      GameConfig.tutorialMode = false;
      GameConfig.resetRequested = false;
      GameState.boughtFlags = new boolean[6];
    }

    // Scrolling help text used on the upgrade screen; update steps it every tick.
    this.textBox = new ScrollingText(100, 243, 138, 25);
  }

  /**
   * Draws in layers: background, the seven menu strips with their labels, captain info, the side
   * panel at offsets[2], money, then the parts of the current sub-screen. Later draws cover
   * earlier ones, so the dialog box drawn last covers the panel.
   */
  public final void render(Graphics g) {
    if (this.sceneImages[0] != null) {
      g.drawImage(this.sceneImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Strip i is drawn at y = 160 + 20 * i, and its x comes from offsets[4 + i]; for example,
    // strip 3 sits at y 220.
    for(int i = 0; i < 7; ++i) {
      g.drawImage(this.sceneImages[3], this.offsets[i + 4], 160 + i * 20, Graphics.TOP | Graphics.LEFT);
    }

    for(int i = 0; i < 7; ++i) {
      // Label frames come in pairs: frame 2 * i is the normal row and 2 * i + 1 is used for the
      // row under the cursor.
      this.sprites[2].draw(i * 2 + (this.cursor == i ? 1 : 0), g, this.offsets[i + 4], 160 + i * 20 - 1, false);
    }

    g.setClip(0, 0, 240, 320);
    GfxUtil.drawColoredString(g, this.labels[0] + GameState.captainName, 53, 35, Graphics.TOP | Graphics.LEFT, 16777215);
    GfxUtil.drawColoredString(g, this.labels[1] + GameState.captainLevel, 53, 52, Graphics.TOP | Graphics.LEFT, 16777215);
    // The panel is right-aligned and its y follows offsets[2], so slidePanel moves it up and down.
    g.drawImage(this.sceneImages[4], 240 - this.sceneImages[4].getWidth(), this.offsets[2], Graphics.TOP | Graphics.LEFT);
    g.setColor(16750080);
    g.drawString(this.labels[3] + GameState.money, 2, 2, Graphics.TOP | Graphics.LEFT);
    // The arrow frame is 1 when selected is at either end of its range. State 3 ranges over all
    // ship names, while states 2, 4 and 6 range over the owned boats.
    if (this.state == 3) {
      this.sprites[1].draw(this.selected == 0 ? 1 : 0, g, 240 - this.sceneImages[4].getWidth() + 5, this.offsets[2] + 6, false);
      this.sprites[1].draw(this.selected == GameData.shipNames.length - 1 ? 1 : 0, g, 235, this.offsets[2] + 6, true);
    } else if (this.state == 2 || this.state == 4 || this.state == 6) {
      this.sprites[1].draw(this.selected == 0 ? 1 : 0, g, 240 - this.sceneImages[4].getWidth() + 5, this.offsets[2] + 6, false);
      this.sprites[1].draw(this.selected == GameState.boats.size() - 1 ? 1 : 0, g, 235, this.offsets[2] + 6, true);
    }

    g.setClip(0, 0, 240, 320);
    switch(this.state) {
      case 2: {
        // The owned entry is a type number stored as text, so it is parsed before it indexes
        // GameData.
        int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
        GfxUtil.drawColoredString(g, GameData.shipNames[boatType], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 16777215);
        // The photo is loaded once and reused until the boat or the sub-screen changes.
        if (this.boatPhoto == null) {
          // The photo path is built from the type; type 2, for example, gives "/e/502.png". A
          // failed load leaves null, and the draw below is skipped.
          this.boatPhoto = GfxUtil.loadImage("/e/50" + boatType + ".png");
        }

        if (this.boatPhoto != null) {
          g.drawImage(this.boatPhoto, 240 - this.sceneImages[4].getWidth() / 2 - this.boatPhoto.getWidth() / 2, this.offsets[2] + 50 - this.boatPhoto.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        int barX = 240 - this.sceneImages[4].getWidth() + 58;
        int barY = 63 + this.offsets[2];
        // Bars use the stored stat values of this owned boat, scaled against the type's maximums.
        this.drawBars(g, this.barColorsAlt, barX, barY, this.statValues, GameData.maxStats[boatType]);
        g.setColor(11184810);
        GfxUtil.drawColoredString(g, this.labels[13], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 177, Graphics.TOP | Graphics.HCENTER, this.colors[GfxUtil.frameCounter % this.colors.length]);
        GfxUtil.drawTwoStrings(g, this.labels[34], this.labels[23], 0, 240, 320, 11184810);
        if (this.dialogOpen[0]) {
          g.setClip(0, 0, 240, 320);
          g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
          // The chosen boat is shown counted from 1, so chosenBoat 0 reads as boat 1.
          GfxUtil.drawColoredString(g, GfxUtil.format(this.labels[25], new String[]{"" + (GameState.chosenBoat + 1)}), 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
        }
        break;
      }
      case 3: {
        if (this.boatPhoto == null) {
          this.boatPhoto = GfxUtil.loadImage("/e/50" + this.selected + ".png");
        }

        if (this.boatPhoto != null) {
          g.drawImage(this.boatPhoto, 240 - this.sceneImages[4].getWidth() / 2 - this.boatPhoto.getWidth() / 2, this.offsets[2] + 50 - this.boatPhoto.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        int barX = 240 - this.sceneImages[4].getWidth() + 58;
        int barY = 63 + this.offsets[2];
        // While the panel slides, only the photo moves with it; text, bars and prompts appear once
        // it has settled.
        if (!this.transitioning) {
          GfxUtil.drawColoredString(g, GameData.shipNames[this.selected], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 16777215);
          // The shop shows the base hull stats of the type, because no levels exist yet for a boat
          // not owned.
          this.drawBars(g, this.barColorsAlt, barX, barY, GameData.hullStats[this.selected], GameData.maxStats[this.selected]);
          g.setColor(16777215);
          g.drawString(this.labels[2] + GameData.shopTable[this.selected][0], 240 - (this.sceneImages[4].getWidth() >> 1), this.offsets[2] + 152, Graphics.TOP | Graphics.HCENTER);
          GfxUtil.drawColoredString(g, this.labels[4], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 177, Graphics.TOP | Graphics.HCENTER, this.colors[GfxUtil.frameCounter % this.colors.length]);
          GfxUtil.drawTwoStrings(g, this.labels[14], this.labels[23], 0, 240, 320, 11184810);
        }

        if (this.dialogOpen[0]) {
          g.setClip(0, 0, 240, 320);
          g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
          // Picks the message for the result of the last buy attempt set in update.
          switch(this.resultCode) {
            case 0:
              GfxUtil.drawColoredString(g, this.labels[8], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
              break;
            case 1:
              GfxUtil.drawColoredString(g, this.labels[10], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
              break;
            case 2:
              GfxUtil.drawColoredString(g, this.labels[11], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
              break;
            case 3:
              GfxUtil.drawColoredString(g, this.labels[26], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
          }
        }
        break;
      }
      case 4: {
        int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
        if (this.boatPhoto == null) {
          this.boatPhoto = GfxUtil.loadImage("/e/50" + boatType + ".png");
        }

        if (this.boatPhoto != null) {
          g.drawImage(this.boatPhoto, 240 - this.sceneImages[4].getWidth() / 2 - this.boatPhoto.getWidth() / 2, this.offsets[2] + 50 - this.boatPhoto.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        int barX = 240 - this.sceneImages[4].getWidth() + 58;
        int barY = 63 + this.offsets[2];
        if (!this.transitioning) {
          GfxUtil.drawColoredString(g, GameData.shipNames[boatType], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 16777215);
          this.drawBars(g, this.barColors, barX, barY, this.statValues, GameData.maxStats[boatType]);
          g.setColor(16777215);
          g.drawString(this.labels[2] + this.totalPrice, 240 - (this.sceneImages[4].getWidth() >> 1), this.offsets[2] + 152, Graphics.TOP | Graphics.HCENTER);
          g.setColor(11184810);
          GfxUtil.drawColoredString(g, this.labels[5], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 177, Graphics.TOP | Graphics.HCENTER, this.colors[GfxUtil.frameCounter % this.colors.length]);
          GfxUtil.drawTwoStrings(g, this.labels[35], this.labels[23], 0, 240, 320, 16777215);
        }

        if (this.dialogOpen[0]) {
          g.setClip(0, 0, 240, 320);
          g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
          // dialogOpen[1] is set only when the player tries to sell the only boat.
          if (this.dialogOpen[1]) {
            GfxUtil.drawColoredString(g, this.labels[27], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
          } else {
            GfxUtil.drawColoredString(g, this.labels[9], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
          }
        }
        break;
      }
      // States 0, 1 and 5 draw only the shared menu layers above.
      case 5:
      default:
        return;
      case 6:
        switch(this.phase) {
          case 0:
            this.drawUpgrade(g);
            break;
          case 1:
            g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(11184810);
            // The confirm dialog shows the price of the pending levels computed fresh from
            // upgradeCost.
            g.drawString(GameData.messages[5] + "\uff1f", 120, 130, Graphics.TOP | Graphics.HCENTER);
            g.drawString(GameData.messages[4] + ":" + this.upgradeCost(this.selected), 120, 150, Graphics.TOP | Graphics.HCENTER);
            GfxUtil.drawTwoStrings(g, GameData.messages[6], GameData.messages[7], 0, 240, 160 + this.dialogHeight / 2, 11184810);
            break;
          case 2:
            g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(11184810);
            g.drawString(GameData.messages[9], 120, 140, Graphics.TOP | Graphics.HCENTER);
            GfxUtil.drawTwoStrings(g, GameData.messages[6], GameData.messages[8], 0, 240, 160 + this.dialogHeight / 2, 11184810);
        }

        return;
      case 7:
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(11184810);
        g.drawString(this.labels[19], 120, 140, Graphics.TOP | Graphics.HCENTER);
        GfxUtil.drawTwoStrings(g, this.labels[15], this.labels[16], 0, 240, 160 + this.dialogHeight / 2, 11184810);
        break;
      case 8:
        this.drawShop(g);
        return;
      case 9:
        this.drawSave(g);
    }

  }

  /**
   * Advances one tick of the current state. Slide states move offsets toward fixed ends;
   * sub-screens handle their keys, and some leave through pendingAction and slidePanel rather than
   * by setting state 5 at once.
   */
  public final void update() {
    switch(this.state) {
      // Slide-in: each offset moves toward its resting value and is clamped there, so none
      // overshoots.
      case 0:
        for(int i = 0; i < this.offsets.length; ++i) {
          switch(i) {
            case 1:
              // The bottom bar rises 4 px per tick until it rests headerHeight above the bottom
              // edge.
              if (this.offsets[1] - 4 > 320 - this.headerHeight) {
                this.offsets[1] -= 4;
              } else {
                this.offsets[1] = 320 - this.headerHeight;
              }
              break;
            case 2:
              break;
            case 3:
              if (this.offsets[3] + 12 < 0) {
                this.offsets[3] += 12;
              } else {
                this.offsets[3] = 0;
              }
              break;
            // Strip 10 starts furthest left (width + 90 px off) and moves 8 px per tick, so it
            // settles last. With a 100 px strip it needs 24 ticks: -190 reaches -6, and the next
            // step is clamped to 0. Only then does the menu open, and input pressed during the
            // slide is dropped.
            case 10:
              if (this.offsets[i] + 8 < 0) {
                this.offsets[i] += 8;
              } else {
                this.offsets[i] = 0;
                if (i == this.offsets.length - 1) {
                  this.state = 5;
                  Input.clear();
                }
              }
              break;
            default:
              if (this.offsets[i] + 8 < 0) {
                this.offsets[i] += 8;
              } else {
                this.offsets[i] = 0;
              }
          }
        }
        break;
      // Slide-out: strips 4 to 10 move left by 20, 18, 16, 14, 12, 10 and 8 px per tick, so the
      // top row leaves first. When strip 10 is off-screen the cursor resets and the stage map is
      // loaded.
      case 1:
        if (this.sceneImages[1] != null) {
          if (this.offsets[0] - 4 > -this.sceneImages[1].getHeight()) {
            this.offsets[0] -= 4;
          } else {
            this.offsets[0] = -this.sceneImages[1].getHeight();
          }
        }

        if (this.offsets[1] + 4 > 320) {
          this.offsets[1] += 4;
        } else {
          this.offsets[1] = 320;
        }

        if (this.sceneImages[5] != null) {
          if (this.offsets[3] - 12 > -this.sceneImages[5].getWidth()) {
            this.offsets[3] -= 12;
          } else {
            this.offsets[3] = -this.sceneImages[5].getWidth();
          }
        }

        if (this.offsets[4] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[4] -= 20;
        } else {
          this.offsets[4] = -this.sceneImages[3].getWidth();
        }

        if (this.offsets[5] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[5] -= 18;
        } else {
          this.offsets[5] = -this.sceneImages[3].getWidth();
        }

        if (this.offsets[6] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[6] -= 16;
        } else {
          this.offsets[6] = -this.sceneImages[3].getWidth();
        }

        if (this.offsets[7] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[7] -= 14;
        } else {
          this.offsets[7] = -this.sceneImages[3].getWidth();
        }

        if (this.offsets[8] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[8] -= 12;
        } else {
          this.offsets[8] = -this.sceneImages[3].getWidth();
        }

        if (this.offsets[9] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[9] -= 10;
        } else {
          this.offsets[9] = -this.sceneImages[3].getWidth();
        }

        if (this.offsets[10] - 8 > -this.sceneImages[3].getWidth()) {
          this.offsets[10] -= 8;
        } else {
          this.offsets[10] = -this.sceneImages[3].getWidth();
          this.cursor = 0;
          com.garrevel.main.GameScreen.setScene(new LoadingScene(new StageMapScreen()));
        }
        break;
      case 2:
        // slidePanel runs before input is read, so the first settled tick already accepts keys.
        this.slidePanel();
        if (!this.transitioning) {
          // The decrement key (4112) steps to the previous owned boat and reloads its stats;
          // stepping is blocked while the dialog is open.
          if (Input.isPressed(4112) && this.selected > 0 && !this.dialogOpen[0]) {
            --this.selected;
            this.loadSlot(this.selected);
          }

          if (Input.isPressed(8256) && this.selected < GameState.boats.size() - 1 && !this.dialogOpen[0]) {
            ++this.selected;
            this.loadSlot(this.selected);
          }

          // OK toggles the dialog. Only on opening does it store the highlighted boat as
          // GameState.chosenBoat.
          if (Input.isPressed(49184)) {
            if (!this.dialogOpen[0]) {
              GameState.chosenBoat = this.selected;
            }

            this.dialogOpen[0] = !this.dialogOpen[0];
          }

          // Back closes the dialog and starts the slide-out; slidePanel then sets pendingAction 2
          // and returns to the menu.
          if (Input.isPressed(65536)) {
            this.dialogOpen[0] = false;
            this.pendingAction = 1;
          }
        }
        break;
      case 3:
        this.slidePanel();
        if (!this.transitioning) {
          if (Input.isPressed(4112) && this.selected > 0 && !this.dialogOpen[0]) {
            --this.selected;
            this.boatPhoto = null;
          }

          if (Input.isPressed(8256) && this.selected < GameData.shopTable.length - 1 && !this.dialogOpen[0]) {
            ++this.selected;
            this.boatPhoto = null;
          }

          if (Input.isPressed(49184)) {
            if (!this.dialogOpen[0]) {
              // buyBoat runs before the checks, so any money it adds counts in the money check
              // below.
              buyBoat(GameData.shopTable[this.selected][0]);
              // Checks run in order: captain level against shopTable[selected][2], then three
              // owned boats, then money against the price. Only when all pass is the boat bought.
              if (GameState.captainLevel < GameData.shopTable[this.selected][2]) {
                this.resultCode = 3;
              } else if (GameState.boats.size() == 3) {
                this.resultCode = 2;
              } else if (GameState.money < GameData.shopTable[this.selected][0]) {
                this.resultCode = 1;
              } else {
                // The new type is appended, and each of the seven stat vectors gets level "0" at
                // the same index, so the vectors stay parallel with boats.
                GameState.boats.addElement("" + this.selected);
                GameState.money -= GameData.shopTable[this.selected][0];
                this.resultCode = 0;

                for(int i = 0; i < 7; ++i) {
                  GameState.boatLevels[i].addElement("0");
                }
              }
            }

            this.dialogOpen[0] = !this.dialogOpen[0];
          }

          if (Input.isPressed(65536)) {
            this.dialogOpen[0] = false;
            this.pendingAction = 1;
          }
        }
        break;
      case 4:
        this.slidePanel();
        if (!this.transitioning) {
          this.handleSelling();
        }
        break;
      case 5:
        if (!this.transitioning) {
          // Up and down move the cursor through rows 0 to 6, wrapping at both ends.
          if (Input.isPressed(1028)) {
            if (this.cursor > 0) {
              --this.cursor;
            } else {
              this.cursor = 6;
            }
          }

          if (Input.isPressed(2304)) {
            if (this.cursor < 6) {
              ++this.cursor;
            } else {
              this.cursor = 0;
            }
          }

          // Entering a sub-screen clears the dialog flags, the result code and the cached photo,
          // so nothing carries over from the last visit.
          if (Input.isPressed(49184)) {
            this.dialogOpen[0] = false;
            this.dialogOpen[1] = false;
            this.resultCode = 0;
            this.boatPhoto = null;
            switch(this.cursor) {
              case 0:
                this.selected = 0;
                this.state = 2;
                this.pendingAction = 0;
                this.loadSlot(this.selected);
                break;
              case 1:
                this.selected = 0;
                this.state = 3;
                this.pendingAction = 0;
                break;
              case 2:
                this.selected = 0;
                this.state = 8;
                this.pendingAction = 0;
                this.shopScroll = 0;
                this.shopCursor = 0;
                break;
              case 3:
                this.selected = 0;
                this.state = 4;
                this.pendingAction = 0;
                this.loadSlot(this.selected);
                break;
              case 4:
                this.selected = 0;
                this.phase = 0;
                this.slot = 0;
                this.state = 6;
                this.pendingAction = 0;
                this.loadSlot(this.selected);
                this.textBox.setText(GameData.messages[1]);
                break;
              case 5:
                // Save labels are read before the save screen opens, so the first render shows the
                // current slots.
                this.loadSaves();
                this.selected = 0;
                this.state = 9;
                break;
              case 6:
                this.selected = 0;
                this.state = 7;
            }

            // Clearing here keeps the same OK press from also acting inside the sub-screen just
            // entered.
            Input.clear();
          }
        }
        break;
      case 6:
        this.blink();
        this.slidePanel();
        if (!this.transitioning) {
          this.handleUpgrade();
        }
        break;
      case 7:
        // The confirm screen: OK starts the slide-out to the stage map, and back returns to the
        // menu.
        if (Input.isPressed(49184)) {
          this.state = 1;
        }

        if (Input.isPressed(65536)) {
          this.state = 5;
        }
        break;
      case 8:
        if (Input.isPressed(4096) && this.shopCursor > 0) {
          --this.shopCursor;
        }

        if (Input.isPressed(8192) && this.shopCursor < 5) {
          ++this.shopCursor;
        }

        // The window of three cards follows the cursor one step at a time. With scroll 0, moving
        // the cursor to 3 makes 3 > 0 + 2 true, so scroll becomes 1.
        if (this.shopCursor < this.shopScroll) {
          --this.shopScroll;
        }

        if (this.shopCursor > this.shopScroll + 2) {
          ++this.shopScroll;
        }

        if (Input.isPressed(49184)) {
          // buyBoat may add money first; the item is then paid for only if it is affordable and
          // not yet bought.
          buyBoat(this.prices[this.shopCursor]);
          if (GameState.money >= this.prices[this.shopCursor]) {
            if (!GameState.boughtFlags[this.shopCursor]) {
              GameState.money -= this.prices[this.shopCursor];
              GameState.boughtFlags[this.shopCursor] = true;
            } else {
              // An item that is already bought shows a message for 10 ticks instead of charging
              // again.
              this.message = Strings.lookup("Buy Ok");
              this.messageTimer = 10;
            }
          } else {
            this.message = "";
            this.messageTimer = 10;
          }
        }

        if (Input.isPressed(65536)) {
          this.pendingAction = 1;
          this.state = 5;
        }

        // The timer counts down after each check, so a message set to 10 stays up for ten more
        // checks and is replaced by the money line on the eleventh.
        if (this.messageTimer-- <= 0) {
          this.message = "$:" + GameState.money;
        }
        break;
      case 9:
        switch(this.subState) {
          case 0:
            if (Input.isPressed(4112) && this.saveSlot > 1) {
              --this.saveSlot;
            }

            if (Input.isPressed(8256) && this.saveSlot < 3) {
              ++this.saveSlot;
            }

            if (Input.isPressed(49184)) {
              // A non-empty first label means the slot already holds a save, so overwriting it
              // needs confirmation.
              if (!this.saveLabels[this.saveSlot - 1][0].equals("")) {
                this.subState = 2;
              } else {
                // The marker record is written first, then the data under record name saveSlot - 1
                // ("0" to "2"). loadSaves then refreshes the labels so the slot shows its new
                // contents.
                GfxUtil.readWriteRecord(false, makeSaveFlags(this.saveSlot), "new");
                GfxUtil.readWriteRecord(false, this.buildSaveData(), "" + (this.saveSlot - 1));
                this.loadSaves();
                this.subState = 1;
              }
            }

            if (Input.isPressed(65536)) {
              this.state = 5;
              this.saveSlot = 1;
              this.loadSaves();
            }

            this.blink();
            break;
          case 1:
            if (Input.isPressed(65536)) {
              this.subState = 0;
            }
            break;
          case 2:
            if (Input.isPressed(49184)) {
              GfxUtil.readWriteRecord(false, makeSaveFlags(this.saveSlot), "new");
              GfxUtil.readWriteRecord(false, this.buildSaveData(), "" + (this.saveSlot - 1));
              this.loadSaves();
              this.subState = 1;
            } else if (Input.isPressed(65536)) {
              this.subState = 0;
            }
        }
    }

    // The text box scrolls every tick, whatever the state.
    this.textBox.step();
    Input.clear();
  }

  /**
   * Loads the images and sprites, sets dialogHeight, and places every moving part at its
   * off-screen start before state 0 begins the slide-in. The music then starts if the audio
   * settings allow it. render and update index sceneImages[3] and [4] without null checks, so load
   * must run before them.
   */
  public final void load() {
    this.sceneImages[3] = GfxUtil.loadImage("/b/403.png");
    this.sceneImages[4] = GfxUtil.loadImage("/b/404.png");
    this.sceneImages[0] = GfxUtil.loadImage("/b/400.png");
    this.sceneImages[6] = GfxUtil.loadImage("/b/406.png");
    if (this.sceneImages[6] != null) {
      // dialogHeight positions every dialog's text and buttons; 111 is used when the dialog image
      // did not load.
      this.dialogHeight = this.sceneImages[6].getHeight();
    } else {
      this.dialogHeight = 111;
    }

    for(int i = 0; i < this.cardImages.length; ++i) {
      this.cardImages[i] = GfxUtil.loadImage("/b/42" + i + ".png");
    }

    this.addIcon = new AnimSprite("/new/addplus.png", 4, 5, 5);
    this.sprites[1] = new AnimSprite("/b/410.png", 2, 2, 3);
    this.sprites[2] = new AnimSprite("/b/411.png", 14, -26, -2);
    if (this.sceneImages[1] != null) {
      this.offsets[0] = -this.sceneImages[1].getHeight();
    } else {
      this.offsets[0] = 0;
    }

    this.offsets[1] = 320;
    this.offsets[2] = 320;
    if (this.sceneImages[5] != null) {
      this.offsets[3] = -this.sceneImages[5].getWidth();
    } else {
      this.offsets[3] = 0;
    }

    if (this.sceneImages[2] != null) {
      this.headerHeight = this.sceneImages[2].getHeight();
    }

    // The strips start 15 px apart, each further left than the one above. All move 8 px per tick,
    // so they arrive one after another from top to bottom.
    this.offsets[4] = -this.sceneImages[3].getWidth();
    this.offsets[5] = -this.sceneImages[3].getWidth() - 15;
    this.offsets[6] = -this.sceneImages[3].getWidth() - 30;
    this.offsets[7] = -this.sceneImages[3].getWidth() - 45;
    this.offsets[8] = -this.sceneImages[3].getWidth() - 60;
    this.offsets[9] = -this.sceneImages[3].getWidth() - 75;
    this.offsets[10] = -this.sceneImages[3].getWidth() - 90;
    this.state = 0;
    com.garrevel.main.GameScreen.audio.loadSettings("sound");
    if (com.garrevel.main.GameScreen.audio.isEnabled()) {
      com.garrevel.main.GameScreen.audio.play("/o/ingame.mid");
    }

  }

  private void slidePanel() {
    // The panel rests just above the bottom bar. For example, with header 16 and a 200 px panel
    // the target is 104, and from 320 it passes 260, 200 and 140 before snapping to 104.
    int target = 320 - this.headerHeight - this.sceneImages[4].getHeight();
    switch(this.pendingAction) {
      case 0:
        if (this.offsets[2] - 60 > target) {
          this.offsets[2] -= 60;
          this.transitioning = true;
        } else {
          this.offsets[2] = target;
          this.transitioning = false;
        }
        break;
      case 1:
        // Once the panel is fully below the screen, pendingAction moves to 2, so the next call
        // returns to the menu.
        if (this.offsets[2] + 60 < 320) {
          this.offsets[2] += 60;
          this.transitioning = true;
        } else {
          this.offsets[2] = 320;
          this.transitioning = false;
          this.pendingAction = 2;
        }
        break;
      case 2:
        this.state = 5;
    }

  }

  /**
   * Cost of the pending upgrades only: the sum of pending * upgradeWeights[i] * shopTable[type][1].
   * Example: 2 pending, weight 5, multiplier 100 gives 1000. upgradeWeights must have exactly 7
   * entries, because this loop indexes upgradeLevels and loadSlot indexes upgradeWeights up to 7.
   */
  private int upgradeCost(int index) {
    int price = 0;
    int boatType = Integer.parseInt((String)GameState.boats.elementAt(index));

    for(int i = 0; i < GameData.upgradeWeights.length; ++i) {
      price += this.upgradeLevels[i] * GameData.upgradeWeights[i] * GameData.shopTable[boatType][1];
    }

    return price;
  }

  /**
   * Sets statValues and totalPrice for one owned boat. Each stat goes from its hull value to its max
   * in five equal integer steps.
   */
  private void loadSlot(int index) {
    this.boatPhoto = null;
    this.totalPrice = 0;
    int boatType = Integer.parseInt((String)GameState.boats.elementAt(index));
    // The value starts at the type's purchase price; the loop adds what each stored level cost,
    // and the total is then halved.
    this.totalPrice = GameData.shopTable[boatType][0];

    for(int i = 0; i < this.statValues.length; ++i) {
      int level = Integer.parseInt((String)GameState.boatLevels[i].elementAt(index));
      // For example, hull 20, max 70 and level 3 give 20 + 50 * 3 / 5 = 50.
      this.statValues[i] = GameData.hullStats[boatType][i] + (GameData.maxStats[boatType][i] - GameData.hullStats[boatType][i]) * level / 5;
      this.totalPrice += level * GameData.upgradeWeights[i] * GameData.shopTable[boatType][1];
    }

    // resale value is half of the purchase and upgrade cost
    this.totalPrice >>= 1;
  }

  /**
   * Sell screen keys: step between owned boats, OK to sell, back to slide out. Selling removes the
   * boat from boats and from every stat vector at the same index.
   */
  private void handleSelling() {
    if (Input.isPressed(4112) && this.selected > 0 && !this.dialogOpen[0]) {
      --this.selected;
      this.loadSlot(this.selected);
    }

    if (Input.isPressed(8256) && this.selected < GameState.boats.size() - 1 && !this.dialogOpen[0]) {
      ++this.selected;
      this.loadSlot(this.selected);
    }

    if (Input.isPressed(49184)) {
      if (!this.dialogOpen[0]) {
        // The only boat is never sold. The dialog shows the last-boat message instead.
        if (GameState.boats.size() == 1) {
          this.dialogOpen[1] = true;
        } else {
          // totalPrice was set by loadSlot for this index, so the credit equals the value on
          // screen.
          GameState.money += this.totalPrice;
          boolean wasLast = false;
          // After removing the last entry, selected steps back to stay in range. With three boats,
          // selling index 2 leaves selected at 1.
          if (this.selected == GameState.boats.size() - 1) {
            wasLast = true;
          }

          GameState.boats.removeElementAt(this.selected);

          for(int i = 0; i < GameState.boatLevels.length; ++i) {
            GameState.boatLevels[i].removeElementAt(this.selected);
          }

          if (wasLast) {
            --this.selected;
          }

          // Indexes shift after a removal, so chosenBoat falls back to the first boat.
          GameState.chosenBoat = 0;
          this.loadSlot(this.selected);
        }
      }

      this.dialogOpen[0] = !this.dialogOpen[0];
    }

    if (Input.isPressed(65536)) {
      this.dialogOpen[0] = false;
      this.pendingAction = 1;
    }

  }

  /**
   * Upgrade screen input by phase. Phase 0 moves the slot and changes pending levels while keys
   * are held (isHeld); phase 1 commits and charges; phase 2 only waits to be dismissed.
   */
  private void handleUpgrade() {
    switch(this.phase) {
      case 0:
        // OK on the boat row does nothing. On a stat row it opens confirmation if cost fits the
        // money, otherwise the not-enough-money message.
        if (Input.isPressed(49184)) {
          switch(this.slot) {
            case 0:
              break;
            default:
              if (this.cost <= GameState.money) {
                this.phase = 1;
              } else {
                this.phase = 2;
              }
          }
        }

        // Leaving discards all pending levels and the cursor, so nothing half-chosen survives the
        // next visit.
        if (Input.isHeld(65536)) {
          this.dialogOpen[0] = false;
          this.pendingAction = 1;

          for(int i = 0; i < this.upgradeLevels.length; ++i) {
            this.upgradeLevels[i] = 0;
          }

          this.cost = 0;
          this.slot = 0;
        }

        if (Input.isHeld(4112)) {
          switch(this.slot) {
            case 0:
              // Changing boat drops the pending levels because they belonged to the old boat; cost
              // is recomputed to 0 for the new one.
              if (this.selected > 0 && !this.dialogOpen[0]) {
                --this.selected;
                this.loadSlot(this.selected);

                for(int i = 0; i < this.upgradeLevels.length; ++i) {
                  this.upgradeLevels[i] = 0;
                }

                this.cost = this.upgradeCost(this.selected);
                this.textBox.setText(GameData.messages[1]);
              }
              break;
            default:
              if (this.upgradeLevels[this.slot - 1] > 0) {
                --this.upgradeLevels[this.slot - 1];
                this.cost = this.upgradeCost(this.selected);
                int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
                // Preview values: stat value plus pending levels times the type's step, and the
                // value one level higher. For example, value 40, one pending level and step 6 show
                // 46 and 52.
                int current = this.statValues[this.slot - 1] + this.upgradeLevels[this.slot - 1] * GameData.upgradeStep[boatType][this.slot - 1];
                int next = this.statValues[this.slot - 1] + (this.upgradeLevels[this.slot - 1] >= 5 ? 5 : this.upgradeLevels[this.slot - 1] + 1) * GameData.upgradeStep[boatType][this.slot - 1];
                this.textBox.setText(GameData.messages[2] + GameData.statNames[this.slot - 1] + ":" + current + "," + GameData.messages[3] + GameData.statNames[this.slot - 1] + ":" + next);
              }

              this.upgradeHintLeft = true;
          }
        }

        if (Input.isHeld(8256)) {
          switch(this.slot) {
            case 0:
              if (this.selected < GameState.boats.size() - 1 && !this.dialogOpen[0]) {
                ++this.selected;

                for(int i = 0; i < this.upgradeLevels.length; ++i) {
                  this.upgradeLevels[i] = 0;
                }

                this.cost = this.upgradeCost(this.selected);
                this.loadSlot(this.selected);
                this.textBox.setText(GameData.messages[1]);
              }
              break;
            default:
              // Stored plus pending levels may not pass 5. With stored 3, pending can rise to 2,
              // after which 3 + 2 < 5 fails.
              if (Integer.parseInt((String)GameState.boatLevels[this.slot - 1].elementAt(this.selected)) + this.upgradeLevels[this.slot - 1] < 5) {
                ++this.upgradeLevels[this.slot - 1];
                this.cost = this.upgradeCost(this.selected);
                int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
                int current = this.statValues[this.slot - 1] + this.upgradeLevels[this.slot - 1] * GameData.upgradeStep[boatType][this.slot - 1];
                int next = this.statValues[this.slot - 1] + (this.upgradeLevels[this.slot - 1] >= 5 ? 5 : this.upgradeLevels[this.slot - 1] + 1) * GameData.upgradeStep[boatType][this.slot - 1];
                this.textBox.setText(GameData.messages[2] + GameData.statNames[this.slot - 1] + ":" + current + "," + GameData.messages[3] + GameData.statNames[this.slot - 1] + ":" + next);
              }

              this.upgradeHintRight = true;
          }
        }

        if (Input.isHeld(1028)) {
          // The slot wraps from the boat row 0 to stat row 7 and back, and the help text follows
          // it.
          --this.slot;
          if (this.slot < 0) {
            this.slot = 7;
          }

          if (this.slot == 0) {
            this.textBox.setText(GameData.messages[1]);
          } else {
            int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
            int current = this.statValues[this.slot - 1] + this.upgradeLevels[this.slot - 1] * GameData.upgradeStep[boatType][this.slot - 1];
            int next = this.statValues[this.slot - 1] + (this.upgradeLevels[this.slot - 1] >= 5 ? 5 : this.upgradeLevels[this.slot - 1] + 1) * GameData.upgradeStep[boatType][this.slot - 1];
            this.textBox.setText(GameData.messages[2] + GameData.statNames[this.slot - 1] + ":" + current + "," + GameData.messages[3] + GameData.statNames[this.slot - 1] + ":" + next);
          }
        }

        if (Input.isHeld(2304)) {
          ++this.slot;
          if (this.slot > 7) {
            this.slot = 0;
          }

          if (this.slot == 0) {
            this.textBox.setText(GameData.messages[1]);
            return;
          }

          int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
          int current = this.statValues[this.slot - 1] + this.upgradeLevels[this.slot - 1] * GameData.upgradeStep[boatType][this.slot - 1];
          int next = this.statValues[this.slot - 1] + (this.upgradeLevels[this.slot - 1] >= 5 ? 5 : this.upgradeLevels[this.slot - 1] + 1) * GameData.upgradeStep[boatType][this.slot - 1];
          this.textBox.setText(GameData.messages[2] + GameData.statNames[this.slot - 1] + ":" + current + "," + GameData.messages[3] + GameData.statNames[this.slot - 1] + ":" + next);
        }
        break;
      case 1:
        if (Input.isPressed(49184)) {
          // Commits by adding each pending level to the stored level string of the selected boat.
          for(int i = 0; i < GameState.boatLevels.length; ++i) {
            int level = Integer.parseInt((String)GameState.boatLevels[i].elementAt(this.selected));
            int newLevel = level + this.upgradeLevels[i];
            GameState.boatLevels[i].setElementAt(newLevel + "", this.selected);
          }

          // Money must be deducted before upgradeLevels is cleared. upgradeCost reads the pending
          // levels, and once they are zeroed it returns 0.
          GameState.money -= this.upgradeCost(this.selected);

          for(int i = 0; i < this.upgradeLevels.length; ++i) {
            this.upgradeLevels[i] = 0;
          }

          this.cost = 0;
          this.phase = 0;
          // Reloading recomputes statValues and resale from the new stored levels.
          this.loadSlot(this.selected);
          return;
        }

        if (Input.isPressed(65536)) {
          this.phase = 0;
          return;
        }
        break;
      case 2:
        if (Input.isPressed(49184)) {
          this.phase = 0;
          return;
        }

        if (Input.isPressed(65536)) {
          this.phase = 0;
        }
    }

  }

  /**
   * Draws one horizontal line per color, one pixel apart, all the same width; width 0 gives single
   * points.
   */
  private static void drawBar(Graphics g, int[] lineColors, int x, int y, int width) {
    for(int i = 0; i < lineColors.length; ++i) {
      g.setColor(lineColors[i]);
      g.drawLine(x, y + i * 1, x + width, y + i * 1);
    }

  }

  /**
   * Row i is 13 px below row 0, and its width is values[i] * 60 / maxValues[i]; 45 of 90 gives 30
   * px. A zero maximum would throw ArithmeticException.
   */
  private void drawBars(Graphics g, int[] lineColors, int x, int y, int[] values, int[] maxValues) {
    for(int i = 0; i < values.length; ++i) {
      drawBar(g, lineColors, x, y + i * 13, values[i] * 60 / maxValues[i]);
    }

  }

  private void drawShop(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    // Cards start 22 px below the top of the dialog box, which is centred at y 160.
    int top = 160 - this.dialogHeight / 2 + 22;

    // Three visible cards at x 22, 88 and 154, each a 60 px square with a shadow one pixel down
    // and right.
    for(int i = 0; i < 3; ++i) {
      g.setColor(5789784);
      g.fillRect(22 + i * 66 + 1, top + 1, 60, 60);
      g.setColor(4079166);
      g.fillRect(22 + i * 66, top, 60, 60);
      g.drawImage(this.cardImages[this.shopScroll + i], 25 + i * 66, top + 3, Graphics.TOP | Graphics.LEFT);
    }

    this.sprites[1].draw(this.shopScroll == 0 ? 1 : 0, g, 5, 160, false);
    this.sprites[1].draw(this.shopScroll == 3 ? 1 : 0, g, 235, 160, true);
    g.setClip(0, 0, 240, 320);
    g.setColor(16777215);
    // Three nested rectangles frame the selected card; its column is shopCursor - shopScroll,
    // always 0 to 2 because update keeps the window on the cursor.
    g.drawRect(25 + (this.shopCursor - this.shopScroll) * 66 - 3, top + 3 - 3, this.cardImages[0].getWidth() + 5, 64);
    g.drawRect(25 + (this.shopCursor - this.shopScroll) * 66 - 2, top + 3 - 2, this.cardImages[0].getWidth() + 3, 62);
    g.drawRect(25 + (this.shopCursor - this.shopScroll) * 66 - 1, top + 3 - 1, this.cardImages[0].getWidth() + 1, 60);
    g.setColor(16777215);

    for(int i = 0; i < 3; ++i) {
      // Bought items show the bought label in place of their price.
      if (GameState.boughtFlags[i + this.shopScroll]) {
        g.drawString(this.labels[33], 22 + i * 66 + 2, top + 3 + this.cardImages[i].getHeight(), Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawString(this.prices[i + this.shopScroll] + "", 22 + i * 66 + 2, top + 3 + this.cardImages[i].getHeight(), Graphics.TOP | Graphics.LEFT);
      }
    }

    g.setColor(16776960);
    g.drawString(this.message, 120, 160 + this.dialogHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
    GfxUtil.drawTwoStrings(g, this.labels[14], this.labels[23], 0, 240, 160 + this.dialogHeight / 2, 16777215);
  }

  /**
   * Draws the upgrade panel: photo, stat bars with pending levels, cost, help text, the blinking
   * cursor frame, the arrow icons and, when open, the result dialog.
   */
  private void drawUpgrade(Graphics g) {
    int boatType = Integer.parseInt((String)GameState.boats.elementAt(this.selected));
    if (this.boatPhoto == null) {
      this.boatPhoto = GfxUtil.loadImage("/e/50" + boatType + ".png");
    }

    if (this.boatPhoto != null) {
      g.drawImage(this.boatPhoto, 240 - this.sceneImages[4].getWidth() / 2 - this.boatPhoto.getWidth() / 2, this.offsets[2] + 50 - this.boatPhoto.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    int barX = 240 - this.sceneImages[4].getWidth() + 58;
    int barY = 63 + this.offsets[2];
    // Longer bars include the pending levels. The overlay drawn next in the other colors covers
    // the stored part, so only the pending part keeps these colors. For example, value 30, one
    // level of step 6 and max 60 draw 36 px, with the last 6 px left showing.
    drawBar(g, this.barColors, barX, barY, (this.statValues[0] + this.upgradeLevels[0] * GameData.upgradeStep[boatType][0]) * 60 / GameData.maxStats[boatType][0]);
    drawBar(g, this.barColors, barX, barY + 13, (this.statValues[1] + this.upgradeLevels[1] * GameData.upgradeStep[boatType][1]) * 60 / GameData.maxStats[boatType][1]);
    drawBar(g, this.barColors, barX, barY + 26, (this.statValues[2] + this.upgradeLevels[2] * GameData.upgradeStep[boatType][2]) * 60 / GameData.maxStats[boatType][2]);
    drawBar(g, this.barColors, barX, barY + 39, (this.statValues[3] + this.upgradeLevels[3] * GameData.upgradeStep[boatType][3]) * 60 / GameData.maxStats[boatType][3]);
    drawBar(g, this.barColors, barX, barY + 52, (this.statValues[4] + this.upgradeLevels[4] * GameData.upgradeStep[boatType][4]) * 60 / GameData.maxStats[boatType][4]);
    drawBar(g, this.barColors, barX, barY + 65, (this.statValues[5] + this.upgradeLevels[5] * GameData.upgradeStep[boatType][5]) * 60 / GameData.maxStats[boatType][5]);
    drawBar(g, this.barColors, barX, barY + 78, (this.statValues[6] + this.upgradeLevels[6] * GameData.upgradeStep[boatType][6]) * 60 / GameData.maxStats[boatType][6]);
    drawBars(g, this.barColorsAlt, barX, barY, this.statValues, GameData.maxStats[boatType]);
    g.setColor(16777215);
    g.drawString(GameData.messages[4] + ":" + this.cost, 240 - (this.sceneImages[4].getWidth() >> 1), this.offsets[2] + 177, Graphics.TOP | Graphics.HCENTER);
    g.setColor(11184810);
    GfxUtil.drawTwoStrings(g, this.labels[36], this.labels[23], 0, 240, 320, 11184810);
    // blinking selection frame
    if (GfxUtil.frameCounter % 4 <= 1) {
      g.setColor(130, 0, 130);
    } else {
      g.setColor(130, 255, 130);
    }

    // The boat row frame follows the sliding panel; stat rows sit 13 px apart starting at y 149.
    switch(this.slot) {
      case 0:
        g.drawRect(107, this.offsets[2] + 17, 125, 36);
        break;
      default:
        g.drawRect(107, 149 + 13 * (this.slot - 1), 125, 13);
    }

    GfxUtil.drawColoredString(g, GameData.shipNames[boatType], 240 - this.sceneImages[4].getWidth() / 2, this.offsets[2] + 2, Graphics.TOP | Graphics.HCENTER, 16777215);
    this.textBox.draw(g, this.offsets[2] + 152, 65280);

    // Each stat row gets both arrow icons in their idle frames; held keys replace one with its
    // active frame below.
    for(int i = 0; i < this.statValues.length; ++i) {
      this.addIcon.draw(1, g, barX - 5, barY + 2 + i * 13, false);
      this.addIcon.draw(3, g, barX + 70, barY + 2 + i * 13, false);
    }

    if (this.upgradeHintLeft) {
      this.addIcon.draw(0, g, barX - 5, barY + 2 + 13 * (this.slot - 1), false);
      this.upgradeHintLeft = false;
    }

    if (this.upgradeHintRight) {
      this.addIcon.draw(2, g, barX + 70, barY + 2 + 13 * (this.slot - 1), false);
      this.upgradeHintRight = false;
    }

    g.setClip(0, 0, 240, 320);
    if (this.dialogOpen[0]) {
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      switch(this.resultCode) {
        case 0:
          GfxUtil.drawColoredString(g, this.labels[10], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
          break;
        case 1:
          GfxUtil.drawColoredString(g, this.labels[12], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
          break;
        case 2:
          GfxUtil.drawColoredString(g, this.labels[7], 120, 160, Graphics.TOP | Graphics.HCENTER, 11184810);
      }
    }

  }

  private void drawSave(Graphics g) {
    g.drawImage(this.sceneImages[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    switch(this.subState) {
      case 0:
        // Three slot panels, 57 px wide, at x = 17 * (i + 1) + 57 * i, which gives 17, 91 and 165.
        int panelHeight = this.dialogHeight - 50;
        int top = 160 - this.dialogHeight / 2 + 25;
        drawPanel(g, 17, top, 57, panelHeight);
        drawPanel(g, 91, top, 57, panelHeight);
        drawPanel(g, 165, top, 57, panelHeight);
        g.setColor(16777215);
        g.drawString(this.labels[28], 20, top, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.labels[29], 94, top, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.labels[30], 168, top, Graphics.TOP | Graphics.LEFT);
        GfxUtil.drawTwoStrings(g, this.labels[31], this.labels[23], 0, 240, 160 + this.dialogHeight / 2, 16777215);

        for(int i = 0; i < 3; ++i) {
          // The slot named in the marker record is drawn in a different color from the others.
          if (this.saveLabels[i][2].length() != 0) {
            g.setColor(16754688);
          } else {
            g.setColor(16777215);
          }

          g.drawString(this.saveLabels[i][0], 17 * (i + 1) + i * 57 + 3, top + 40, Graphics.TOP | Graphics.LEFT);
          g.drawString(this.saveLabels[i][1], 17 * (i + 1) + i * 57 + 3, top + 20, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(130, this.frameGreen, 130);
        // The frame uses the same x formula, with frameGreen from blink as its green level; slot 2
        // gives x 91.
        g.drawRect(17 * this.saveSlot + 57 * (this.saveSlot - 1), top, 57, panelHeight);
        g.drawRect(17 * this.saveSlot + 57 * (this.saveSlot - 1) + 1, top + 1, 55, panelHeight - 2);
        return;
      case 1:
        g.setColor(16777215);
        g.drawString(this.labels[42], 120, 160, Graphics.TOP | Graphics.HCENTER);
        GfxUtil.drawTwoStrings(g, "", this.labels[23], 0, 240, 160 + this.dialogHeight / 2, 16777215);
        return;
      case 2:
        g.setColor(16777215);
        g.drawString(this.labels[41], 120, 160, Graphics.TOP | Graphics.HCENTER);
        GfxUtil.drawTwoStrings(g, this.labels[15], this.labels[16], 0, 240, 160 + this.dialogHeight / 2, 16777215);
      default:
    }
  }

  /**
   * Draws a filled panel with an outline; the width argument is taken as given and 57 is drawn.
   */
  private static void drawPanel(Graphics g, int x, int y, int width, int height) {
    g.setColor(1657452);
    g.fillRect(x, y, 57, height);
    g.setColor(10933491);
    g.drawRect(x, y, 57, height);
  }

  /**
   * Packs the save record into a fixed 128-byte block: [0] highest stage, [1] captain level, [2..5]
   * money, [6] chosen boat, [7] boat count, [8..10] boat types, [11..31] stat levels, [32] bought
   * count, [33..41] bought flags, [42] unlock count, [43..51] unlock flags, [52] world index, [53]
   * time-text length, [54..] time text. Fields are cast to byte and keep only their low 8 bits.
   */
  private byte[] buildSaveData() {
    byte[] data = new byte[128];
    byte highestStage = (byte)GameState.highestStage;
    byte level = (byte)GameState.captainLevel;
    int money = GameState.money;
    // money stored little-endian
    byte[] moneyBytes = new byte[4];
    moneyBytes[0] = (byte)(0xff & money);
    moneyBytes[1] = (byte)((0xff00 & money) >> 8);
    moneyBytes[2] = (byte)((0xff0000 & money) >> 16);
    // The top byte is masked and shifted down; the byte cast keeps its low 8 bits either way.
    moneyBytes[3] = (byte)((~0xffffff & money) >> 24);
    byte chosen = (byte)GameState.chosenBoat;
    byte[] boatBytes = new byte[4];
    // The first byte is the boat count, and the types follow. The array has room for three boats,
    // matching the three-boat limit in state 3.
    boatBytes[0] = (byte)GameState.boats.size();

    for(int i = 0; i < GameState.boats.size(); ++i) {
      boatBytes[i + 1] = (byte)Integer.parseInt((String)GameState.boats.elementAt(i));
    }

    byte[] levelBytes = new byte[21];

    for(int i = 0; i < GameState.boatLevels.length; ++i) {
      for(int j = 0; j < GameState.boats.size(); ++j) {
        // Stat i of boat j goes to index i * 3 + j; for example, stat 2 of boat 1 lands at 7.
        levelBytes[i * 3 + j] = (byte)Integer.parseInt((String)GameState.boatLevels[i].elementAt(j));
      }
    }

    byte[] boughtBytes = new byte[10];
    boughtBytes[0] = (byte)GameState.boughtFlags.length;

    for(int i = 0; i < GameState.boughtFlags.length; ++i) {
      boughtBytes[i + 1] = (byte)(GameState.boughtFlags[i] ? 1 : 0);
    }

    byte[] unlockBytes = new byte[10];
    unlockBytes[0] = (byte)GameState.stageCleared.length;

    for(int i = 0; i < GameState.stageCleared.length; ++i) {
      unlockBytes[i + 1] = (byte)(GameState.stageCleared[i] ? 1 : 0);
    }

    byte worldIndex = (byte)GameState.worldIndex;
    data[0] = highestStage;
    data[1] = level;
    System.arraycopy(moneyBytes, 0, data, 2, moneyBytes.length);
    int pos = 2 + moneyBytes.length;
    data[pos] = chosen;
    ++pos;
    System.arraycopy(boatBytes, 0, data, pos, boatBytes.length);
    pos += boatBytes.length;
    System.arraycopy(levelBytes, 0, data, pos, levelBytes.length);
    pos += levelBytes.length;
    System.arraycopy(boughtBytes, 0, data, pos, boughtBytes.length);
    pos += boughtBytes.length;
    System.arraycopy(unlockBytes, 0, data, pos, unlockBytes.length);
    pos += unlockBytes.length;
    data[pos] = worldIndex;
    System.out.println("temp9=" + worldIndex);
    System.out.println("index" + pos);
    ++pos;
    // The time text's byte length is stored in one byte at 53 and the text follows from 54, so it
    // must fit in the remaining 74 bytes.
    byte[] timeBytes = GfxUtil.currentTime().getBytes();
    data[pos] = (byte)timeBytes.length;
    ++pos;
    System.arraycopy(timeBytes, 0, data, pos, timeBytes.length);
    return data;
  }

  /**
   * Marks only the given slot. For example, slot 2 gives {0, 1, 0}, and a slot outside 1 to 3
   * gives all zeros.
   */
  private static byte[] makeSaveFlags(int slot) {
    byte[] flags = new byte[3];

    for(int i = 0; i < flags.length; ++i) {
      if (i == slot - 1) {
        flags[i] = 1;
      } else {
        flags[i] = 0;
      }
    }

    return flags;
  }

  /**
   * Reads the three save records and the marker record and rebuilds saveLabels. A record that
   * reads back null leaves that slot's previous labels in place.
   */
  private void loadSaves() {
    for(int i = 0; i < 3; ++i) {
      this.saveData[i] = GfxUtil.readWriteRecord(true, null, i + "");
      if (this.saveData[i] != null) {
        // Byte 52 is the world index and byte 0 is the highest stage, as written by buildSaveData.
        this.saveLabels[i][0] = this.saveData[i][52] + "-" + this.saveData[i][0] + "";
        // The text length comes from byte 53, as written by buildSaveData.
        byte[] text = new byte[this.saveData[i][53]];
        System.arraycopy(this.saveData[i], 54, text, 0, text.length);
        this.saveLabels[i][1] = new String(text);
      }
    }

    byte[] flags = GfxUtil.readWriteRecord(true, null, "new");
    if (flags != null) {
      for(int i = 0; i < 3; ++i) {
        // A non-zero marker byte tags that slot with the looked-up "New" text; drawSave colors
        // such slots differently.
        this.saveLabels[i][2] = flags[i] == 0 ? "" : Strings.lookup("New");
      }
    }

  }

  /**
   * frameGreen goes up and down between 0 and 255 in steps of 5, landing exactly on both ends. It is
   * used as the green level of the save-slot frame.
   */
  private void blink() {
    if (this.blinkDir == 0) {
      if (this.frameGreen < 255) {
        this.frameGreen += 5;
      } else {
        this.blinkDir = 1;
      }
    } else if (this.blinkDir == 1) {
      if (this.frameGreen > 0) {
        this.frameGreen -= 5;
        return;
      }

      this.blinkDir = 0;
    }

  }

  // offers paid money top-ups when the price exceeds the current money
  private static void buyBoat(int price) {
    if (GameState.money < price) {
      boolean paid = false;
      // The top-up has two levels: under 40000 money, payment 2 adds 40000; otherwise payment 1
      // doubles the money. For example, 30000 becomes 70000.
      if (GameState.money < 40000) {
        if (PayStore.runPayment((byte)2)) {
          GameState.money += 40000;
          paid = true;
        }
      } else if (PayStore.runPayment((byte)1)) {
        GameState.money <<= 1;
        paid = true;
      }

      // After a first successful payment, payment 3 is offered again and again, doubling the money
      // each time, until it fails.
      while(paid && PayStore.runPayment((byte)3)) {
        GameState.money <<= 1;
      }
    }

  }
}
