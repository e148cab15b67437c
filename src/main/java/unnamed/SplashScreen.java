/*
 * Shows a timed sequence of splash images, each centred over a filled background, then moves to
 * the sound menu through a LoadingScene. Each row of frames holds a background colour, an index
 * into imagePaths and a duration in updates.
 */
package unnamed;

import com.garrevel.main.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
	private final int[][] frames;
	private final String[] imagePaths;

	private int index;
	private int elapsed;
	private Image currentImage;

	public SplashScreen() {
		frames = new int[][] { { 0xFFFFFF, 0, 25, 0 }, { 0xFFFFFF, 1, 25, 1 } };
		imagePaths = new String[] { "/c/100.png", "/c/101.png", "/c/102.png" };

		index = 0;
		elapsed = 0;
		currentImage = null;
	}

	public void render(Graphics g) {
		if (currentImage == null) {
			// The image is loaded lazily on the first render of each row; update clears it when
			// the row changes.
			currentImage = GfxUtil.loadImage(imagePaths[frames[index][1]]);
		}

		GfxUtil.fillScreen(g, frames[index][0]);
		g.drawImage(currentImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
	}

	public void update() {
		// A duration of 25 keeps a row on screen for 26 updates, counting the update that advances
		// it.
		if (elapsed < frames[index][2]) {
			++elapsed;
			return;
		}

		++index;
		elapsed = 0;

		if (index > frames.length - 1) {
			// All frames shown: go on to the sound menu through the loading scene.
			GameScreen.setScene(new LoadingScene(new SoundMenuScreen()));
		} else {
			currentImage = null;
		}
	}

	public void onExit() {
	}
}
