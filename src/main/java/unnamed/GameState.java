package unnamed;

import java.util.Vector;

/**
 * The player's progress, shared by the scenes and written to a save slot by the harbour.
 */
public final class GameState {
    public static int money;
    public static int captainLevel = 1;
    public static Vector boats = new Vector();
    public static Vector[] boatLevels = {new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};
    public static int chosenBoat;
    public static boolean[] boughtFlags = new boolean[6];
    public static boolean[] stageCleared = new boolean[4];
    public static int highestStage;
    public static int selectedStage;
    public static int worldIndex;
    public static int[] trackIds;
    public static Object cachedSave;
    public static String captainName = "";
}
