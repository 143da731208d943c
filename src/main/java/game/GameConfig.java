package game;

/**
 * All game data and the few flags the screens share.
 * Motherships have one table per type (1..3), indexed by the level that expLevelsN gives.
 * Monsters are indexed by id 0..19 (even = base, odd = upgraded), UFOs by id - 30.
 */
public final class GameConfig {

    static final int screenWidth = 240;
    static final int screenHeight = 320;

    /** Music on; plays musicTrack (0 menu, 1 battle). */
    static boolean soundOn = true;
    static int musicTrack = 0;
    /** Campaign: per-level layouts, and a win moves gk_curr on. */
    static boolean gateMode = true;
    static boolean newGame = false;

    // ---- motherships: a level is the last index whose experience is passed ----
    static int[] expLevels1 = {0, 300, 800, 1600, 3000};
    static int[] expLevels2 = {0, 400, 1000, 2000, 3500};
    static int[] expLevels3 = {0, 500, 1200, 2400, 4000};
    static int[] maxHp1 = {400, 460, 520, 580, 640};
    static int[] maxHp2 = {340, 400, 460, 520, 580};
    static int[] maxHp3 = {500, 570, 640, 710, 780};
    static int[] maxEnergy1 = {300, 340, 380, 420, 460};
    static int[] maxEnergy2 = {300, 340, 380, 420, 460};
    static int[] maxEnergy3 = {360, 400, 440, 480, 520};
    static int[] moveSpeed1 = {5, 5, 6, 6, 7};
    static int[] moveSpeed2 = {6, 6, 7, 7, 8};
    static int[] moveSpeed3 = {5, 6, 6, 7, 7};
    /** Radar diameter: 150..200 in steps of 10 (ld_N.png, a radarDotOffsets row). */
    static int[] radarSize1 = {150, 160, 170, 180, 190};
    static int[] radarSize2 = {150, 160, 170, 180, 190};
    static int[] radarSize3 = {160, 170, 180, 190, 200};
    static int[] levelCapacity1 = {30, 40, 50, 60, 70};
    static int[] levelCapacity2 = {24, 32, 40, 48, 56};
    static int[] levelCapacity3 = {40, 50, 60, 70, 80};
    /** Share of the attached monsters' damage that mothership 2's radar adds, by level. */
    static int[] radarDamagePercent = {50, 60, 70, 80, 100};
    /** Hit boxes {x, y, w, h}; w and h are used around the ship's centre. */
    static int[] heroBox1 = {0, 0, 30, 60};
    static int[] heroBox2 = {0, 0, 36, 80};
    static int[] heroBox3 = {0, 0, 40, 60};

    // ---- monsters ----
    /** Capacity a monster takes on the mothership. */
    static int[] monsterCost = {2, 3, 3, 4, 4, 5, 4, 5, 5, 6, 5, 6, 6, 7, 5, 6, 7, 8, 10, 10};
    /** Damage to a UFO per frame while attached; the bomb (12, 13) deals it once. */
    static int[] itemDamage = {2, 3, 3, 5, 1, 2, 2, 3, 2, 3, 2, 3, 120, 200, 1, 2, 4, 6, 5, 5};
    static int[] itemDurability = {120, 160, 80, 120, 120, 160, 120, 160, 100, 140, 140, 200, 50, 50, 100, 150, 160, 220, 200, 200};
    static int[][] itemHitBox = {
            {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20},
            {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20},
            {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20},
            {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}, {0, 0, 20, 20}};
    /** Durability the healer (14, 15) gives its partner per frame. */
    static int[] itemRepair = {1, 2};
    static int[] shotSize = {20, 20};
    static int[] monsterIds = {0, 2, 4, 6, 8, 10, 12, 14, 16};
    /** The monsters unlocked at each gk_curr; one more entry than there are levels. */
    static String[] stageMonsters = {
            "0,2", "0,2", "0,2,4", "0,2,4", "0,2,4,6", "0,2,4,6,8", "0,2,4,6,8,10",
            "0,2,4,6,8,10,12", "0,2,4,6,8,10,12,14", "0,2,4,6,8,10,12,14,16", "0,2,4,6,8,10,12,14,16"};

    // ---- UFOs ----
    static int[] enemyMaxHp = {60, 90, 120, 80, 110, 140, 80, 110, 140, 120, 160, 200, 120, 160, 200, 220, 280, 340};
    /** Pixels per frame. */
    static int[] enemySpeed = {1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1};
    static int[][] enemyHitBox = {
            {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30},
            {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30},
            {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}, {0, 0, 40, 30}};
    /** Hull lost per frame of contact with the mothership. */
    static int[] enemyContactDamage = {1, 1, 2, 1, 2, 2, 2, 2, 2, 2, 2, 3, 2, 3, 3, 3, 3, 4};
    static int[] enemyEnergyReward = {20, 20, 25, 25, 25, 30, 25, 30, 30, 30, 30, 35, 30, 35, 35, 40, 45, 50};
    static int[] enemyExpReward = {10, 12, 15, 15, 18, 20, 18, 22, 26, 24, 28, 32, 28, 32, 36, 45, 55, 65};
    static int[] enemyMoneyReward = {20, 25, 30, 30, 35, 40, 35, 40, 45, 45, 50, 60, 50, 60, 70, 90, 110, 130};
    /** How many monsters can attach to a UFO. */
    static int[] enemyBuffSlots = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1};
    /** Armour of UFOs 36..38. */
    static int[] enemyMaxArmor = {40, 60, 80};
    /** Durability the lightning UFOs 33..35 take from attached monsters per frame. */
    static int[] groupOneWear = {1, 1, 2};
    /** The same for UFOs 42..44. */
    static int[] groupFourWear = {1, 2, 2};

    // ---- meteors: [0] the small ("X") one, [1] the big ("D") one ----
    static int[] meteorSpeed = {4, 5};
    static int[] meteorDamage = {20, 30};
    /** {min, max} seconds between meteors. */
    static int[] meteorDelayBig = {10, 20};
    static int[] meteorDelaySmall = {12, 24};

    /**
     * Levels by [gk_curr / 5][gk_curr % 5]: "waves,minGap,maxGap,pct#type,first,second,middle,last:..."
     * Each item gives a UFO type and how many come in the first, second, middle and last waves.
     */
    static String[][] gateLayouts = {
            {"2,60,100,100#30,3,4,0,0",
                    "3,60,100,100#30,3,3,0,3:31,0,1,0,1",
                    "3,50,90,100#30,3,3,0,3:31,1,2,0,2:33,0,0,0,1",
                    "3,50,90,100#30,2,3,0,3:31,2,2,0,2:33,0,1,0,1:36,0,0,0,1",
                    "4,50,90,100#30,3,3,2,3:32,1,1,2,2:34,0,1,1,1:37,0,0,1,1"},
            {"3,50,90,100#31,3,3,0,3:33,1,2,0,2:36,1,1,0,2",
                    "3,50,90,100#31,2,3,0,3:34,1,2,0,2:39,1,1,0,2",
                    "4,50,90,100#32,3,3,2,3:35,1,1,1,2:40,1,1,1,1:42,0,1,1,1",
                    "4,40,80,100#32,3,3,3,3:37,1,2,2,2:41,1,1,1,1:43,0,1,1,1",
                    "4,40,80,100#33,3,3,3,3:38,2,2,2,2:44,1,1,1,1:45,0,0,1,1"}};

    // ---- radar markers ----
    /** The 12 20x20 radar markers, filled by ImageLoader from sj_0/30/60/90. */
    static int[][] radarDotPixels = new int[12][400];
    /**
     * Top-left of each marker, relative to the ship's centre, on the ring of diameter
     * 150 + 10 * row: 0, 90, 180, 270, 60, 150, 240, 330, 30, 120, 210 and 300 degrees.
     */
    static int[][][] radarDotOffsets = {
            {{-10, -85}, {65, -10}, {-10, 65}, {-85, -10}, {55, -48}, {27, 55}, {-75, 28}, {-48, -75}, {27, -75}, {55, 27}, {-48, 55}, {-75, -48}},
            {{-10, -90}, {70, -10}, {-10, 70}, {-90, -10}, {59, -50}, {30, 59}, {-79, 30}, {-50, -79}, {30, -79}, {59, 30}, {-50, 59}, {-79, -50}},
            {{-10, -95}, {75, -10}, {-10, 75}, {-95, -10}, {64, -53}, {32, 64}, {-84, 33}, {-53, -84}, {32, -84}, {64, 32}, {-53, 64}, {-84, -53}},
            {{-10, -100}, {80, -10}, {-10, 80}, {-100, -10}, {68, -55}, {35, 68}, {-88, 35}, {-55, -88}, {35, -88}, {68, 35}, {-55, 68}, {-88, -55}},
            {{-10, -105}, {85, -10}, {-10, 85}, {-105, -10}, {72, -58}, {37, 72}, {-92, 38}, {-58, -92}, {37, -92}, {72, 37}, {-58, 72}, {-92, -58}},
            {{-10, -110}, {90, -10}, {-10, 90}, {-110, -10}, {77, -60}, {40, 77}, {-97, 40}, {-60, -97}, {40, -97}, {77, 40}, {-60, 77}, {-97, -60}}};

    // ---- battle HUD ----
    /** The six monster slots in the top bar. */
    static int[][] slotRects = {
            {36, 3, 33, 33}, {69, 3, 33, 33}, {102, 3, 33, 33}, {135, 3, 33, 33}, {168, 3, 33, 33}, {201, 3, 33, 33}};
    /** Star row, HP bar, energy bar. */
    static int[][] hudRects = {{36, 37, 60, 8}, {115, 37, 60, 8}, {178, 37, 60, 8}};
    /** {x0, x1} of each digit in sz1.png, whose cells are 16 wide. */
    static int[][] digitSpans = {
            {2, 14}, {18, 30}, {34, 46}, {50, 62}, {66, 78}, {82, 94}, {98, 110}, {114, 126}, {130, 142}, {146, 158}};
}
