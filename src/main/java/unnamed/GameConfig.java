/*
 * Static settings that other classes read and set directly.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Flags and settings that pass between the scenes.
 */
public final class GameConfig {
    /**
     * Created once when the class loads; resetRequested starts true and scoreMultiplier starts at
     * 100, and the rest start at Java defaults.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean godMode;
    public static boolean invulnerable;
    public static boolean tutorialMode;
    public static boolean resetRequested = true;
    public static boolean introPending;
    public static boolean centerLanes;
    public static int scoreMultiplier = 100;
}
