/*
 * Static game tables and a little shared mutable state, all held in one holder class with no
 * methods apart from a static initializer. Most tables are parallel by position. shipNames,
 * shopTable, hullStats and maxStats each have nine rows. hullStats, maxStats, upgradeWeights and
 * statNames each have seven entries per row, and the initializer combines the two stat tables into
 * upgradeStep. Callers read these arrays by index, so inserting or reordering an entry shifts
 * every index that follows it.
 */
package com.garrevel.main;

public final class GameData {
    /**
     * Mutable statics that start as false and zeros; nothing in this class ever writes them, so
     * every later value comes from callers.
     */
    public static boolean mapPositionSaved = false;
    public static int savedPlayerX = 0;
    public static int savedPlayerY = 0;
    public static int savedMapOffsetX = 0;

    public static int savedMapOffsetY = 0;

    /**
     * The final modifier fixes only the array reference, not its elements. The trailing index
     * comments give the positions callers use.
     */
    public static final String []messages = {
        "是否前往？",//0
        "按上下方向键选择属性，按左右方向键调整属性和选择船只",//1
        "当前",//2
        "下一级",//3
        "总费用",//4
        "是否升级",//5
        "确定",//6
        "考虑一下",//7
        "返回",//8
        "钱不够",//9
        "退出",//10
        "返回主菜单",//11
        "取消",//12
        "是否前往战区",//13
        "返回船厂",//14
        "修理费用：",//15
        "总资金：",//16
        ""
        };

    /**
     * Several entries wrap words in inline [C=FF0000]…[/C] tags, so these strings are not plain
     * display text.
     */
    public static String [] briefingTexts = {
        "指挥官：听我说，菜鸟，当好一个舰长是很困难的，它需要学习很多知识，还要指挥好你的船员，要记住，在大海上没有战友，你要把你的生命托付给你的船员，当然所有船员的生命也都在你的手里。完成任务，也要把你的船员安全的送回家，这就是你身上的责任。",
        "指挥官：战斗场景中，敌战舰在画面的上方航行，我方战舰在画面的下方航行。",
        "指挥官：我方舰船的耐久度显示在屏幕的下方，当我方舰船被敌人击中后，耐久度会减少，如果一段时间不被攻击的话，你的船员会慢慢的对船体进行一定程度的修复。",
        "指挥官：先熟悉下基本操作把，菜鸟，你不想带着你的手下去喂鱼吧，你需要掌握很高的驾船技巧，按方向键的左键，船会像[C=FF0000]左面[/C]移动。",
        "按方向键的右键，船会向[C=FF0000]右面[/C]移动。",
        "指挥官：你拥有的主要攻击武器就是船员冒着被炸伤的风险 一点点添装的弹药，屏幕的左下角显示现在舰炮添装弹药的完成率。你的舰船的舰炮数量可以在造船厂里面进行追加，舰炮数量多的话，也会加快你完成任务的速度。",
        "指挥官：菜鸟，你要提起百分之二百的精力，敌人可能随时都会出现。",
        "指挥官：在你危机的时候是可以请求总部的支援的。支援有六种。",
        "支援在作战视图的顶端。",
        "他们分别是按[C=FF0000]数字键1键[/c]可以呼叫总部的飞机空中轰炸。按[C=FF0000]数字键2键[/c]发出超过自己极限的弹雨。",
        "还有最神秘的一个，就是按[C=FF0000]数字键3键[/C]的上帝之眼，这招要特别注意，由于咱们暂时技术有限，精度还不是特好，所以使用这招也会伤及自己的船，所以不到万不得已的千万不要用啊，那么咱们就来看看吧，很有意思的。",
        "按[C=FF0000]数字键7键[/c]可以召唤雷电的力量，按[C=FF0000]数字键8键[/c]可以使自己的船无敌10秒，按[C=FF0000]数字键9键[/c]可以召唤出一个自己的分身同时打击敌人",
        "那么我们就按下[C=FF0000]1[/C]键看看吧。",
        "那么我们就按下[C=FF0000]2[/C]键看看吧。",
        "那么我们就按下[C=FF0000]3[/C]键看看吧。",
        "很过瘾吧，剩下的3个技能就在接下来的战斗中熟练运用吧。",
        "指挥官：船长，现在歼灭海盗的艰巨任务就交给你了，我相信你能出色的完成任务。"
    };

    /**
     * Nine names, the same count as the rows of shopTable, hullStats and maxStats.
     */
    public static String[] shipNames = {
        "巡逻艇",       //0 - Patrol Boat
        "导弹快艇",     //1 - Missile Speedboat
        "鱼雷快艇",     //2 - Torpedo Speedboat
        "驱逐舰",       //3 - Destroyer
        "神盾",         //4 - Aegis
        "鱼雷艇",       //5 - Torpedo Boat
        "巡洋舰",       //6 - Cruiser
        "战列舰",       //7 - Battleship
        "战列舰-改"     //8 - Modified Battleship
    };

    /**
     * Nine rows of six ints each.
     */
    public static int[][] shopTable = {
            {0,     100,    1,      0, 20, 1},
            {3000,  100,    1,      0, 20, 1},
            {4000,  200,    5,      1, 50, 1},
            {12000, 300,    10,     0, 30, 1},
            {30000, 600,    15,     0, 10, 1},
            {250000,5000,   20,     1, 30, 0},
            {80000, 1500,   25,     0, 30, 1},
            {130000,2000,   30,     0, 15, 1},
            {400000,8000,   45,     0, 20, 1},
    };

    // ---- Base stat values for each ship ----
    public static int[][] hullStats = {
            {300, 800,  145,  4,  2, 50, 30},
            {300, 1200, 200,  4,  3, 50,35},
            {300, 1200, 450,  4,  3, 50, 40},
            {400, 4000, 285,  5,  4, 50, 50},
            {400, 9000, 245,  5,  5, 50,55},
            {200, 3200, 1850, 6,  6, 50,60},
            {500, 6000, 1750, 6,  7, 50,65},
            {600, 8900, 800,  8,  8, 50,70},
            {600, 13000,1500, 8,  9, 50,75},
    };

    // ---- Maximum stat values for each ship, same order as hullStats ----
    public static int[][] maxStats = {
            {700, 1600, 290,  9,  7, 100,55},
            {700, 2400, 400,  9,  8, 100, 60},
            {700, 2400, 900,  9,  8, 100,65},
            {800, 8000, 570,  10, 9, 100,75},
            {800, 18000,490,  10, 10, 100,80},
            {600, 6400, 3700, 11, 11,  100,85},
            {800, 12000,3500, 11, 12,  100,90},
            {900, 17800,1600, 13, 13, 100,95},
            {900, 26000,3000, 13, 14,  100,100},
    };

    /**
     * Seven weights, one for each column of hullStats and maxStats.
     */
    public static final int[] upgradeWeights = {1, 2, 2, 3, 1, 1, 1};

    // Calculated: (maxStat - hullStat) / 5 per ship per attribute index
    public static int upgradeStep[][] = new int[maxStats.length][maxStats[0].length];

    static {
        // Java runs static initializers in textual order, so hullStats and maxStats are already
        // filled here. Moving this block, or the upgradeStep declaration, above those tables would
        // throw a NullPointerException.
        for (int i = 0; i < upgradeStep.length; i++) {
            // Takes the width from row 0 only, so every row of both tables must have at least that
            // many columns.
            for (int j = 0; j < maxStats[0].length; j++) {
                // Integer division truncates. For ship 0, column 2 gives (290-145)/5 = 29. Column
                // 3 gives (9-4)/5 = 1, which drops the remainder of 0.
                upgradeStep[i][j] = (maxStats[i][j] - hullStats[i][j]) / 5;
            }
        }
    }

    /**
     * Four layouts of sixteen int triples each. The trailing commas inside the braces are legal
     * Java.
     */
    public static int[][][] slotLayouts = {
        {{6, 1, 4},{13,3, 6},{13, 3, 6},{15,3, 6},{20,5, 8},{30,7, 10},{45, 8, 11},
            {60, 11, 12},{60, 11, 12},{60,11,12},
            {60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12}},

        {{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},
            {60, 1, 4},{60, 3, 6},{60, 3, 6},{60, 3, 6},{60, 5, 8},{60,7, 10},{60,8, 11},{60,11,12},},

        {{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},
            {60, 1, 4},{60, 3, 6},{60, 3, 6},{60, 3, 6},{60, 5, 8},{60,7, 10},{60,8, 11},{60,11,12},},

        {{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},{60,11,12},
            {60, 1, 4},{60, 3, 6},{60, 3, 6},{60, 3, 6},{60, 5, 8},{60,7, 10},{60,8, 11},{60,11,12},},
    };

    // ---- Mission data arrays ----
    public static int[][] missionData = {
            {0,2,2000, 15,100,2,4, 1, 1500},
            {0,2,2000, 40,500,2,4, 1, 1700},
            {0,2,6000, 20,285,3,4, 1, 3000},
            {0,1,12000, 8,145,3,5, 1, 3000},
            {0,2,3000, 20,1850,3,5, 1, 3500},
            {0,2,8000, 20,1700,4,5, 2, 5000},
            {0,1,20000, 10,800,4,5, 2, 7000},
            {0,1,30000, 15,1500,5,7, 2, 8000},
            {0,2,40000, 15,2000,2,8, 1, 9000},
            {0,2,50000, 40,2500,2,8, 1, 10000},
            {0,2,60000, 20,3000,3,8, 1, 11000},
            {0,1,70000, 8,3500,3,8, 1, 12000},
            {0,2,80000, 20,4500,3,9, 1, 13000},
            {0,2,90000, 20,5000,4,9, 2, 14000},
            {0,1,100000, 10,6000,4,10, 2, 15000},
            {0,1,200000, 15,7000,5,10, 2, 16000},
    };
    // ---- Unlock links table, -1 marks an empty entry ----
    public static final int[][][] unlockLinks = {
            {{0, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {2, -1},
                    {-1, -1}, {-1, -1}, {3, 23}},
            {{5, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {6, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {7, 9}, {-1, -1},
                    {-1, -1}, {10, 25}},
            {{11, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {12, -1}, {-1, -1}, {-1, -1}, {13, -1}, {-1, -1}, {-1, -1},
                    {-1, -1}, {14, 25}},
            {{16, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {17, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {18, -1}, {-1, -1},
                    {-1, -1}, {19, 20}},
    };

    // ---- Stat name strings ----
    public static String[] statNames = {
        "航速","装甲","攻击","炮位","修理速度","准星","防空能力"
    };

    /**
     * Three values, read by position.
     */
    public static final int[] chapterStories = {
        21, 4, 15
    };

}
