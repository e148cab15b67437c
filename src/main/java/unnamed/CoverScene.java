/*
 * Plays the title sequence as a small state machine driven by update and render: state 0 scrolls
 * banded water and three boats leftward at different speeds, state 1 plays a CG sprite and then
 * fades out, state 2 shows the title frames with a blinking prompt, and state 3 is an overlay
 * prompt with two answers. load must run before the first update or render, since it creates the
 * images, sprites, arrays and boat positions that both use. Either of the two checked keys in
 * states 0 and 1 opens state 3, remembering the interrupted state in nextState. Any key in state 2
 * hands off to a LoadingScene that builds the menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameScreen;

public final class CoverScene extends BaseScreen {
    private Image waterImage;
    private Image skyImage;
    private Image boat1Image;
    private Image boat2Image;
    private Image boat3Image;
    private Image[] introFrames;
    private Image[] coverFrames;
    private Sprite cgAnimation;
    private Image[] lineImages;
    private Sprite lineAnimation;
    private int  tickCount;
    private int[] stripeX;
    private int[] stripeY;
    private int[] stripeSpeed;
    private int[] waveX;
    private int boat3X; // start pos 161, x of boat3Image
    private int boat2X; // start pos 360, x of boat2Image
    private int boat1X; // start pos 720, x of boat1Image
    private static final int[] waveSpeeds = {
            1, 2, 3, 4
    };
    private static final int[] layerSpeeds = {
            1, 3, 6
    };
    /**
     * Only element 0 is used, as the leftward offset of the second intro frame, kept in the range
     * (-width, 0] by update.
     */
    private int[] scrollOffsets;
    private int boxHeight;
    private Fader fader;
    private boolean fadeDone;
    /**
     * Rises by 17 every second tick once fadeDone is set; reaching 255 takes 15 steps, about 30
     * ticks, after which state 2 begins.
     */
    private int fadeAlpha;
    /**
     * 0 is the boat scene, 1 the CG animation, 2 the title, 3 the prompt; nextState holds the
     * state the prompt returns to.
     */
    private int state;
    private int nextState;
    private String[] labels;

    public CoverScene() {
        introFrames = new Image[3];
        scrollOffsets = new int[]{0, 0, 0};
        // Height of the prompt box centred on y=160, so with 50 it spans y 135 to 185.
        boxHeight = 50;
        fadeAlpha = 0;
        // render uses labels[3] as the blinking prompt in state 2.
        labels = new String[]{
                Strings.lookup("Ask Sound"), Strings.lookup("Yes"), Strings.lookup("No"), Strings.lookup("Preed Any Key")
        };
    }

    public final void render(Graphics g) {
        switch (state) {
            case 0:
                GfxUtil.fillScreen(g, 0);
                g.drawImage(skyImage, 0, 100, Graphics.TOP | Graphics.LEFT);
                // Animated striped water background
                for (int i = 0; i < 4; i++) {
                    // Each of the four bands is a quarter of the water image's height, stacked
                    // from y=124; clipping to the band lets each band show the image at its own
                    // offset so the bands slide independently.
                    int y = 124 + i * (waterImage.getHeight() >> 2);
                    int h = waterImage.getHeight() >> 2;
                    g.setClip(0, y, 240, h);
                    int x = waveX[i];
                    g.drawImage(waterImage, x, 124, Graphics.TOP | Graphics.LEFT);
                    // A second copy 240 pixels to the left fills the gap opened as waveX grows,
                    // since update wraps waveX back to 0 once it passes 240.
                    g.drawImage(waterImage, x - 240, 124, Graphics.TOP | Graphics.LEFT);
                }
                // The clip is reset to the full 240x320 screen so the boats and sprite are not cut
                // to the last water band.
                g.setClip(0, 0, 240, 320);
                g.drawImage(boat3Image, boat3X, 123, Graphics.TOP | Graphics.LEFT);
                g.drawImage(boat2Image, boat2X, 102, Graphics.TOP | Graphics.LEFT);
                g.drawImage(boat1Image, boat1X, 100, Graphics.TOP | Graphics.LEFT);
                lineAnimation.draw(g);
                return;
            case 1:
                GfxUtil.fillScreen(g, 0);
                cgAnimation.draw(g);
                // The fader overlay is drawn only after the CG animation has finished.
                if (fadeDone) fader.draw(g);
                return;
            case 2:
                GfxUtil.fillScreen(g, 0);
                // First image centered on screen
                if (introFrames[0] != null) {
                    g.drawImage(introFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                // Second image drawn twice side by side for horizontal scrolling
                if (introFrames[1] != null) {
                    g.drawImage(introFrames[1], scrollOffsets[0], 0, Graphics.TOP | Graphics.LEFT);
                }
                if (introFrames[1] != null) {
                    // The copy one image-width to the right fills the space the first copy leaves
                    // as the offset goes negative.
                    g.drawImage(introFrames[1], scrollOffsets[0] + introFrames[1].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                }
                // Third image horizontally centered near the bottom
                if (introFrames[2] != null) {
                    g.drawImage(introFrames[2], 120, 320 - introFrames[2].getHeight() - 40, Graphics.TOP | Graphics.HCENTER);
                }
                // Press any key label
                if (tickCount % 10 < 5) {
                    GfxUtil.drawColoredString(g, labels[3], 120, 280, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
                }
                return;
            case 3:
                // Draws no full-screen fill, so only the band of boxHeight around y=160 is painted
                // in this state.
                g.setColor(0x164A6E);
                g.fillRect(0, 160 - boxHeight / 2, 240, boxHeight);
                g.setColor(0);
                g.drawString("是否跳过动画？", 120, 160 - boxHeight / 2, Graphics.TOP | Graphics.HCENTER);
                GfxUtil.drawTwoStrings(g, "是", "否", 0, 240, 160 + boxHeight / 2, 0xFFFFFF);
                return;
            default:
        }
    }

    public final void update() {
        // tickCount drives the stripe timing, the fade cadence and the prompt blinking.
        tickCount++;
        switch (state) {
            case 0:
                // scroll background waves
                for (int i = 0; i < 4; i++) {
                    waveX[i] += waveSpeeds[i];
                    // Speeds 1 to 4 make each lower band drift faster; the offset wraps to 0 after
                    // passing 240.
                    if (waveX[i] > 240) waveX[i] = 0;
                }
                // boat parallax
                boat3X -= layerSpeeds[0];
                // Boats move 1, 3 and 6 pixels per tick from 161, 360 and 720, so boat1, drawn
                // last and on top, moves fastest.
                boat2X -= layerSpeeds[1];
                boat1X -= layerSpeeds[2];
                // every 5 ticks, randomize stripe positions
                if (tickCount % 5 == 0) {
                    for (int i = 0; i < 40; i++) {
                        stripeX[i] = GfxUtil.randomInt(i * 240 / 6, (i + 1) * 240 / 6);
                        stripeY[i] = GfxUtil.randomInt(100, 220);
                        stripeSpeed[i] = GfxUtil.randomInt(100, 220);
                    }
                }
                // boat1X starts at 720 and loses 6 per tick, so this fires on tick 187 (720 -
                // 6*187 = -402).
                if (boat1X < -400) {
                    // Entering state 1 places the CG sprite at the origin and starts its animation
                    // 0.
                    state = 1;
                    cgAnimation.setPosition(0, 0);
                    cgAnimation.setAnimation(0);
                    cgAnimation.timeline.setRepeat(-1);
                }
                // Either key opens the prompt; nextState records 0 so declining resumes this scene
                // with the boats where they were.
                if (Input.isPressed(32768) || Input.isPressed(65536)) {
                    nextState = 0;
                    state = 3;
                }
                lineAnimation.timeline.advance();
                return;
            case 1:
                if (Input.isPressed(32768) || Input.isPressed(65536)) {
                    nextState = 1;
                    state = 3;
                }
                cgAnimation.timeline.advance();
                // fadeDone is never cleared, so once set the fade keeps advancing regardless of
                // the sprite afterwards.
                if (cgAnimation.finished) fadeDone = true;
                if (fadeDone && tickCount % 2 == 0) {
                    fadeAlpha += 17;
                    fader.setAlpha(fadeAlpha);
                    if (fadeAlpha >= 255) state = 2;
                }
                return;
            case 2:
                // scroll the second intro image
                if (introFrames[1] != null) {
                    scrollOffsets[0] -= 2;
                    // Wrapping at one full image width keeps the two side-by-side copies seamless;
                    // e.g. a 240-wide image wraps after 120 ticks at 2 pixels each.
                    if (scrollOffsets[0] <= -introFrames[1].getWidth()) scrollOffsets[0] = 0;
                }
                // Any nonzero key snapshot leaves for the menu through a LoadingScene, which loads
                // the menu before showing it.
                if (Input.keysSnapshot != 0) {
                    GameScreen.setScene(new LoadingScene(new MenuScreen()));
                }
                Input.clear();
                return;
            case 3:
                // The first key jumps straight to the title state 2; the second returns to the
                // interrupted state.
                if (Input.isPressed(32768)) {
                    state = 2;
                    return;
                }
                if (Input.isPressed(65536)) {
                    state = nextState;
                    nextState = 0;
                }
            default:
        }
    }

    public final void load() {
        try {
            // render checks each intro frame for null before drawing it.
            for (int i = 0; i < introFrames.length; i++) {
                introFrames[i] = GfxUtil.loadImage("/j/00" + i + ".png");
            }
            waterImage = Image.createImage("/cover/img_water.png");
            skyImage = Image.createImage("/cover/img_sky.png");
            boat1Image = Image.createImage("/cover/img_boat_1.png");
            boat2Image = Image.createImage("/cover/img_boat_2.png");
            boat3Image = Image.createImage("/cover/img_boat_3.png");
            coverFrames = new Image[4];
            for (int i = 0; i < coverFrames.length; i++) {
                coverFrames[i] = Image.createImage("/cover/" + i + ".png");
            }
            cgAnimation = new Sprite("/cover/CG_1.anu", coverFrames);
            lineImages = new Image[1];
            lineImages[0] = Image.createImage("/cover/line.png");
            lineAnimation = new Sprite("/cover/line.anu", lineImages);
            lineAnimation.setPosition(120, 100);
            lineAnimation.setAnimation(0);
            lineAnimation.timeline.setRepeat(0);
            waveX = new int[4];
            stripeX = new int[40];
            stripeY = new int[40];
            stripeSpeed = new int[40];
            fader = new Fader();
            // Starting x positions; update counts these down, and the switch to state 1 waits on
            // boat1X dropping below -400.
            boat3X = 161;
            boat2X = 360;
            boat1X = 720;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
