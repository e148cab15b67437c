package unnamed;

import com.garrevel.main.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * First menu screen where the player chooses whether to enable in-game sound.
 */
public final class SoundMenuScreen extends BaseScreen {
    /** Prompt and option labels. */
    private String[] options;
    /** Current highlighted option index. */
    private int selectedIndex;
    /** Screen state flag, initialised to 0. */
    private byte state;
    /** Images loaded from /j/ when the screen is created. */
    private Image[] icons;
    /** Per-image offsets, initialised to zero. */
    private int[] offsets;

    /**
     * Initializes option labels and loads the images.
     */
    public SoundMenuScreen() {
        this.options = new String[] {
                Strings.lookup("Ask Sound"), Strings.lookup("Yes"), Strings.lookup("No"), Strings.lookup("Preed Any Key") };
        this.selectedIndex = 0;
        this.state = 0;
        this.icons = new Image[3];
        this.offsets = new int[] { 0, 0, 0 };
        Input.clear();

        for (int i = 0; i < this.icons.length; ++i) {
            // Loads "/j/000.png", "/j/001.png" and "/j/002.png".
            this.icons[i] = GfxUtil.loadImage("/j/00" + i + ".png");
            System.out.println("img[i]=" + i);
        }

        this.selectedIndex = 0;
    }

    public final void onPause() {
        // audio may be null here, so pause and resume check it; update dereferences it without
        // a check.
        if (GameScreen.audio == null) {
            return;
        } else {
            if (GameScreen.audio.isEnabled()) {
                GameScreen.audio.pause();
            }

        }
    }

    public final void onResume() {
        if (GameScreen.audio == null) {
            return;
        } else {
            if (GameScreen.audio.isEnabled()) {
                GameScreen.audio.resume();
            }

        }
    }

    public final void render(Graphics g) {
        GfxUtil.fillScreen(g, 0);
        GfxUtil.drawColoredString(g, this.options[0], 120, 160, Graphics.TOP | Graphics.HCENTER, 16777215);
        GfxUtil.drawTwoLines(g, this.options[1], this.options[2], 16777215, 16777215);
    }

    public final void update() {
        // Sound is set before saving, so the stored "sound" setting is the new value. Only this
        // branch starts music; the other leaves it off.
        if (Input.isPressed(49184)) {
            GameScreen.audio.setEnabled(true);
            GameScreen.audio.saveSettings("sound");
            GameScreen.setScene(new LoadingScene(new CoverScene()));
            if (GameScreen.audio.isEnabled()) {
                GameScreen.audio.play("/o/sex.mid");
            }
        }

        // Both choices lead through the loading scene to the cover scene; they differ only in the
        // sound setting and music.
        if (Input.isPressed(65536)) {
            GameScreen.audio.setEnabled(false);
            GameScreen.audio.saveSettings("sound");
            GameScreen.setScene(new LoadingScene(new CoverScene()));
        }

        Input.clear();
    }

    public final void onExit() {
    }
}
