/*
 * Scrolls a word-wrapped story upward over a black screen and then moves on to gameplay. Each
 * `update` raises the text by the current speed. Once the last line has passed the top, or the
 * skip key is pressed, tutorial mode is set and a loading scene for a new play scene replaces this
 * screen.
 */
package unnamed;

import com.garrevel.main.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen extends BaseScreen {

	private String[] lines = null;
	private int scrollSpeed = 4;
	private int textY = 320;
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	/**
	 * Looked up once, when the class loads, and shared by every instance.
	 */
	private static String story = Strings.lookup("Stroy");
	

	public CreditsScreen() {
		lines = GfxUtil.wrapText(story, GameConfig.font, 180, " ，。");
	}


	public final void update() {
		textY -= scrollSpeed;

		// Each line takes 20 px. For 10 lines at speed 4, `textY` is 320 − 4n, which goes below
		// −200 at update 131.
		if (textY + lines.length * 20 < 0) {
			GameConfig.tutorialMode = true;
			if (true) {
				GameScreen.setScene(new LoadingScene(new PlayScene()));
			}
		}

		if (Input.isHeld(49184)) {
			scrollSpeed = 6;
		} else {
			scrollSpeed = 4;
		}

		if (Input.isPressed(65536)) {
			GameConfig.tutorialMode = true;
			if (true) {
				GameScreen.setScene(new LoadingScene(new PlayScene()));
			}
		}

	}

	public final void render(Graphics g) {
		g.setFont(GameConfig.font);

		GfxUtil.fillScreen(g, 0x000000);

		g.setColor(0xffffff);

		// Restricts the story to the band from y 30 to y 290.
		g.setClip(0, 30, 240, 320 - 60);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 20, textY + i * 20, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, 240, 320);

		// Makes the prompt blink: it is shown for remainders 2, 3 and 4, which is three frames out
		// of every five.
		if (GfxUtil.frameCounter % 5 > 1) {
			GfxUtil.drawColoredString(g, Strings.lookup("Fire"), 120, 320, Graphics.BOTTOM | Graphics.HCENTER, 0xffffff);
		}

		GfxUtil.drawTwoStrings(g, "", Strings.lookup("Skip"), 0, 240, 320, 0xffffff);
	}

	public final void load() {
		buffer = Image.createImage(240, 320);
		bufferGraphics = buffer.getGraphics();
	}
}
