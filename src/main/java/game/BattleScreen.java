package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseScreen and draws with the inherited graphics, canvas and loadImage; handleKey,
 * handlePadKey and render are synchronized on this object, so a key or touch handler never runs in
 * the middle of a frame update.
 */
public final class BattleScreen extends BaseScreen {

    /**
     * Half of the per-level radar size picked in init; updateSkillHits tests enemies against a
     * circle of this radius around the hero, and drawSkillRing loads the image named after the
     * diameter, so a radius of 75 loads "ld_150.png" and selects row 150 / 10 - 15 = 0 of
     * GameConfig.radarDotOffsets.
     */
    private int radius = 0;
    /**
     * Hero centre in screen pixels; init places it at 120,240 and movePlayer keeps it inside the
     * play area. Shots start here, meteors and effects steer towards it, and every hero hit box is
     * centred on it.
     */
    private int centerX;
    private int centerY;
    /**
     * Size of the drawn hero sprite, set per ship in init; movePlayer uses it to clamp the centre
     * and drawHero to place the sprite's top-left corner, while collisions use the
     * GameConfig.heroBox tables instead.
     */
    private int heroWidth;
    private int heroHeight;
    /**
     * One row per slot as {item id, count}. The constructor replaces this default with the
     * caller's team array itself, so launches and pickups change the counts in the array the
     * caller passed. A negative id marks a slot drawHud leaves blank; pickups add to the first row
     * whose id matches.
     */
    private int[][] monsterSlots = new int[6][2];
    /**
     * Index of the slot launchMonster fires from; keys 1 and 3 step it to the previous or next
     * slot with a positive count, and touch areas 8 to 13 set it directly.
     */
    private int selectedSlot = 0;
    /**
     * Special energy: filled to maxEnergy in init, lowered by 2 in every drawHero call made while
     * playing with the special on, and raised by kill rewards up to getMaxEnergy.
     */
    private int energy = 0;
    /**
     * Hero hit points: set to maxHp in init; meteors and enemy contact lower them, and any drop to
     * 0 or below sets screenState to 1.
     */
    private int hp = 0;
    /**
     * Experience read from settings at construction; it only decides levelIndex, while the HUD
     * shows baseExp plus expGain.
     */
    private int exp = 0;
    private int maxEnergy = 0;
    private int maxHp = 0;
    /**
     * Row index into every per-level GameConfig table; init must set it before getMoveSpeed and
     * getMaxEnergy, which read it.
     */
    private int levelIndex = 0;
    /**
     * Pixels the hero moves per frame for each held direction; updateSkillHits resets it on every
     * frame to the full speed, or to half of it while an enemy touches the hero.
     */
    private int moveSpeed = 0;
    /**
     * Ship 1, 2 or 3 selects each table family; for any other value init uses the third ship's
     * sprite size, but hp, energy, speed and radar stay 0.
     */
    private int shipType = 1;
    /**
     * Facing used by drawHero: "L" and "R" are set while moving sideways, releasing a direction
     * key or any touch sets "N", and vertical moves keep the previous value.
     */
    private String lastDir = "N";
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Random random = new Random();
    /**
     * Current gate from the "gk_curr" setting. In gate mode init takes layout row gateIndex / 5
     * and column gateIndex % 5, so 7 selects gateLayouts[1][2] and the HUD shows 2 and 3; a
     * gate-mode win stores gateIndex + 1.
     */
    private int gateIndex = 0;
    /**
     * Wave number counted from 1; generateWaves picks its count column from it and updateWave
     * stores escapes at waveNo - 1.
     */
    private int waveNo = 1;
    /**
     * Parsed layout as read by generateWaves: index 0 is the wave count, 1 and 2 bound the random
     * spawn gap, 3 is a percentage that scales the gaps, and from index 4 each group of five holds
     * an enemy type, its wave 1 count, its wave 2 count, a pool shared by the middle and
     * second-to-last waves, and its last-wave count.
     */
    private int[] waveData;
    /**
     * Second y value per enemy, starting at -40 like enemies[k][4]; drawEnemies adds the full type
     * speed on every call for each enemy past state 0, ignoring slowing, and updateWave releases
     * the next enemy once the previous one's value reaches the next enemy's gap.
     */
    private int[] enemyY;
    /**
     * One row of eight per enemy of the current wave: 0 type id (30 and up; type - 30 indexes the
     * GameConfig enemy tables), 1 state (0 waiting, 1 flying, 5 slowed, 6 stopped, 4 exploding, 2
     * destroyed, 3 escaped), 2 hp, 3 x, 4 y below the top bar, 5 release gap, 6 animation frame, 7
     * armour.
     */
    private int[][] enemies;
    /**
     * Two attached-item slots per enemy, rows parallel to enemies: 0 first item id or -1, 1 its
     * durability, 2 its animation frame, 3 second item id or -1, 4 its durability, 5 its frame, 6
     * and 7 the durabilities the two items started with.
     */
    private int[][] enemyBuffs;
    /**
     * Launched items in flight, each {item id, x, y, frame}; drawShots moves them up 4 pixels a
     * frame and updateShots removes those that leave the top or attach to an enemy.
     */
    private Vector shots = new Vector();
    /**
     * Items released by destroyed enemies, each {item id, x, y, frame}; they fall 1 pixel a frame,
     * refill a slot when they touch the hero and count as lost past the bottom edge.
     */
    private Vector drops = new Vector();
    /**
     * Released items whose id / 2 is 4, each {item id, x, y, frame}; moveEffects steers them to
     * the hero, where they refill the matching slot.
     */
    private Vector effects = new Vector();
    /**
     * Index of the next enemy updateWave may release; it stops at the last index, and since only a
     * waiting enemy is released, the last one is not released twice.
     */
    private int spawnIndex = 0;
    /**
     * Stage of the special ring animation in drawSkillRing: 1 to 3 grow the markers, 4 and 5 show
     * the full ring, and 6 repeats until the special is toggled.
     */
    private int skillState = 0;
    /**
     * Sub-frame 0 to 2 of stage 6 in drawSkillRing; toggleSpecial resets it and key 8 steps it.
     */
    private int skillFrame = 0;
    private boolean specialOn = false;
    /**
     * Which of the three energy bar images drawHud shows while the special is on; it cycles 0, 1,
     * 2.
     */
    private int energyFrame = 0;
    /**
     * Hero animation frame; drawHero wraps it at the length of the current sprite list.
     */
    private int spriteFrame = 0;
    /**
     * Supplies the image-name lists that loadImage is called with for meteors, items, enemies,
     * explosions and the hero.
     */
    private SpriteFileTable spriteTable = new SpriteFileTable();
    /**
     * One explosion frame counter shared by all exploding enemies; every explosion drawn advances
     * it, and when it passes the last frame the enemy being drawn is finished and the counter
     * restarts at 0.
     */
    private int deathFrame = 0;
    /**
     * Meteor timers: the times are milliseconds when each meteor was last scheduled and the delays
     * are whole seconds, so render starts a meteor once (now - time) / 1000 exceeds the delay;
     * with a delay of 5 that happens after 6 full seconds.
     */
    private long bigMeteorTime = 0L;
    private long smallMeteorTime = 0L;
    private int bigMeteorDelay = 0;
    private int smallMeteorDelay = 0;
    /**
     * Active meteors as {x, y, dx, dy}, or null when none is on screen.
     */
    private int[] bigMeteor = null;
    private int[] smallMeteor = null;
    private int bigMeteorFrame;
    private int smallMeteorFrame = 0;
    /**
     * waveDone is set once the last enemy of the wave is destroyed or escaped, and waveStart then
     * holds that moment so updateWave can wait 2 seconds before the next wave.
     */
    private boolean waveDone = false;
    private long waveStart = System.currentTimeMillis();
    /**
     * Escapes per wave, sized to the wave count in init; their sum is compared with escapeLimit,
     * read from the "fys" setting, and reaching the limit loses the battle.
     */
    private int[] waveEscapes = null;
    private int escapeLimit = 0;
    // 0 playing, 1 lost, 2 won, 3 leaving, 4 pause menu, 9 starting
    private int screenState = 9;
    /**
     * Becomes 1 after drawResult has added the rewards to the settings, so the calls of later
     * frames do not add them again.
     */
    private int resultSaved = 0;
    /**
     * Top-left corner of the b3.png panel under the result and pause overlays.
     */
    private int[] panelPos = {11, 116};
    /**
     * Battle totals shown in the result overlay; expGain and moneyGain are also added to the saved
     * settings.
     */
    private int killCount;
    private int lostCount;
    private int expGain;
    private int moneyGain;
    /**
     * Selected row 0 to 2 of the pause and exit menus; up and down wrap around.
     */
    private int menuCursor = 0;
    /**
     * Time of the last launch; launchMonster refuses another within 300 ms.
     */
    private long lastFireTime = System.currentTimeMillis();
    /**
     * Holds the raw key code of each held direction so movePlayer can map it again with
     * getGameAction, and 0 when not held.
     */
    private int[] keysHeld = new int[4]; // [0]=up,[1]=down,[2]=left,[3]=right
    /**
     * Background image drawn by drawMap.
     */
    private String bgName = null;
    /**
     * Per-enemy floating number as {x, y, value}; drawEnemies draws the value while it is positive
     * and below the top bar, lifts it 3 pixels per frame, and clears it while the enemy carries no
     * item.
     */
    private int[][] damageText = null;
    /**
     * Saved experience and money at construction; the HUD shows them plus expGain and moneyGain.
     */
    private int baseExp = Integer.parseInt(MainMID.settings.getValues("exp")[0]);
    private int baseMoney = Integer.parseInt(MainMID.settings.getValues("money")[0]);
    /**
     * Takes the ship type and the slot table for this battle; the battle itself is prepared in
     * init, not here.
     */
    public BattleScreen(int shipType, int[][] team) {
        System.currentTimeMillis();
        String[] aiLines = new String[]{
            "呼叫鲁卡斯…… 你是否到达指定作战位置？听见请回答，完毕！",
            "您呼叫的用户不在服务区，请您稍后再拨……",
            "都什么时候啦还在玩？现在可是生死存亡之际啊！",
            "R博士，我已经到达指定位置，可以随时进入战斗状态。",
            "探子回报：敌人已经进入攻击范围，现在派你去干掉他们。",
            "（嘀咕）不就在眼前吗？至于探子回报吗？",
            "嘀咕什么那？速度出发！",
            "Yes Sir"
        };
        String[] aiReply2 = new String[]{
            "刚刚的表现不错，乘胜追击！把他们赶出摩卡星系！",
            "刚刚好悬啊，还好我命大，哎，命苦啊，还要战斗啊……",
            "谁让你是我们的守护神的，快去快回。",
            "了解。"
        };
        int[][] startPositions = new int[][]{
            {20, 20},
            {40, 50},
            {100, 30},
            {60, 50}
        };
        // The fields declared after the constructor get their start values here; buttons starts
        // null so the first drawHud builds and registers the touch areas.
        this.buttons = null;
        this.padDir = new int[4]; // [0]=up,[1]=down,[2]=left,[3]=right
        this.frameStart = 0L;
        this.frameEnd = 0L;
        // Step timings and their names; render fills 18 of the 20 entries.
        this.timings = new long[20];
        this.timingNames = new String[20];
        this.damageToggle = false;
        this.hitCount = 0;
        this.pendingSkill = 0;
        // Progress and experience come from the persistent settings; exp fixes the level init will
        // use.
        this.gateIndex = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
        this.exp = Integer.parseInt(MainMID.settings.getValues("exp")[0]);
        this.shipType = shipType;
        // Keeps the caller's array, not a copy.
        this.monsterSlots = team;
        // Counters start at zero here and init zeroes them again.
        this.moneyGain = 0;
        this.expGain = 0;
        this.lostCount = 0;
        this.killCount = 0;
        this.keysHeld[3] = 0;
        this.keysHeld[2] = 0;
        this.keysHeld[1] = 0;
        this.keysHeld[0] = 0;
        this.bgName = "bg4.png";
        // With sound on, music track 1 starts when the screen is built; the menus and the exit
        // path switch to track 0.
        if (GameConfig.soundOn == true) {
            GameConfig.musicTrack = 1;
            GameCanvas.soundPlayer.load(GameConfig.musicTrack);
            GameCanvas.soundPlayer.play();
        }

    }
    /**
     * Touch areas as {x, y, width, height}, built once in drawHud and passed to setHitAreas.
     */
    private int[][] buttons;
    /**
     * Set to 1 by handlePadKey while a direction area is pressed; movePlayer reads them, and any
     * touch release during play clears all four.
     */
    private int[] padDir;
    /**
     * Stamps render uses to time each step.
     */
    private long frameStart;
    private long frameEnd;
    private long[] timings;
    private long tmpTime;
    private String[] timingNames;
    private String tmpName;
    /**
     * Flipped on every frame an enemy touches the hero and cleared when none does or when the
     * battle is lost.
     */
    private boolean damageToggle;
    /**
     * Counts enemy contact frames.
     */
    private int hitCount;
    private int pendingSkill;

    /**
     * Builds the enemy rows of wave waveNo from waveData: it writes one type id per enemy into a
     * byte stream, reads them back as an array, shuffles them, and gives each a position, hp,
     * release gap and armour; resetState then sizes enemyBuffs to match. It changes waveData,
     * because middle waves take their enemies out of each type's shared pool.
     */
    private void generateWaves() {
        this.waveDone = false;
        // Nine entries is the smallest layout: four header values and one type group.
        if (waveData != null && waveData.length >= 9) {
            spawnIndex = 0;
            try {
                // The stream serves as a growable list: each writeInt adds four bytes, so the byte
                // count divided by 4 is the enemy count.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(baos);
                // One pass per five-value type group after the four header values.
                for (int i = 0; i < (waveData.length - 4) / 5; i++) {
                    // Waves 1 and 2 use fixed count columns; the checks run in order, so with a
                    // two-wave layout wave 2 still uses its own column, not the last-wave column.
                    if (waveNo == 1) {
                        int count = waveData[5 + i * 5];
                        for (int k = 0; k < count; k++) {
                            out.writeInt(waveData[4 + i * 5]);
                        }
                    } else if (waveNo == 2) {
                        int count = waveData[6 + i * 5];
                        for (int k = 0; k < count; k++) {
                            out.writeInt(waveData[4 + i * 5]);
                        }
                    } else if (waveNo == waveData[0]) {
                        int count = waveData[8 + i * 5];
                        for (int k = 0; k < count; k++) {
                            out.writeInt(waveData[4 + i * 5]);
                        }
                    } else if (waveNo == waveData[0] - 1) {
                        for (int k = 0; k < waveData[7 + i * 5]; k++) {
                            out.writeInt(waveData[4 + i * 5]);
                        }
                    } else {
                        // middle waves take a random share of what is left
                        int remaining = waveData[7 + i * 5];
                        // Share of the pool: pool / waves left, times 7 to 13 tenths. With a pool
                        // of 80, 7 waves and waveNo 3: 80 / 4 = 20, times 7..13 gives 140..260,
                        // divided by 10 gives 14..26 enemies, which are then taken out of the
                        // pool.
                        int count = remaining / (waveData[0] - waveNo) * (randomInt(7) + 7) / 10;
                        waveData[7 + i * 5] -= count;
                        for (int k = 0; k < count; k++) {
                            out.writeInt(waveData[4 + i * 5]);
                        }
                    }
                }

                // Flush before reading the size so every written int is counted.
                out.flush();
                int len = baos.size() / 4;
                out.close();
                if (baos.size() / 4 == len) {
                    // Read the type ids back into an int array of exactly len entries.
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    DataInputStream in = new DataInputStream(bais);
                    int[] data = new int[len];
                    for (int k = 0; k < len; k++) {
                        data[k] = in.readInt();
                    }
                    baos.close();
                    bais.close();
                    in.close();
                    // Shuffle by len random swaps so types come in mixed order; a swap may pick
                    // the same index twice and change nothing.
                    for (int k = 0; k < len; k++) {
                        int rx = randomInt(len);
                        int ry = randomInt(len);
                        int tmp = data[rx];
                        data[rx] = data[ry];
                        data[ry] = tmp;
                    }

                    // x of the previous enemy, so each new enemy lands 45 to 150 pixels to the
                    // right of it, wrapped at 195.
                    int lastX = 0;
                    enemies = new int[len][8];
                    enemyY = new int[len];
                    damageText = new int[len][3];
                    loadImage("t.png").getHeight();
                    for (int k = 0; k < len; k++) {
                        enemies[k][0] = data[k];
                        enemies[k][1] = 0;
                        // Full hp from the type table; type ids start at 30, so type 30 reads
                        // entry 0.
                        enemies[k][2] = GameConfig.enemyMaxHp[enemies[k][0] - 30];
                        // With lastX 120 and randomInt giving 60: (60 + 45 + 120) % 195 = 30, so
                        // the new enemy wraps to the left side.
                        enemies[k][3] = (randomInt(106) + 45 + lastX) % 195;
                        lastX = enemies[k][3];
                        // Start 40 pixels above the play area's top edge.
                        enemies[k][4] = -40;
                        enemyY[k] = enemies[k][4];
                        // Release gap: a random value from 0 to upper - lower, scaled by the
                        // percentage and raised by the lower bound, then scaled by the percentage
                        // once more for each earlier enemy. With bounds 0 and 80, percentage 80
                        // and a draw of 50: 50 * 80 / 100 = 40; the third enemy (k = 2) goes 40 ->
                        // 32 -> 25.
                        enemies[k][5] = randomInt(waveData[2] - waveData[1] + 1) * waveData[3] / 100 + waveData[1];
                        for (int cnt = 0; cnt < k; cnt++) {
                            enemies[k][5] = enemies[k][5] * waveData[3] / 100;
                        }

                        // Two gaps under 45 in a row are not kept: the second is raised by 45, so
                        // 25 after 32 becomes 70.
                        if (k > 0 && enemies[k - 1][5] < 45 && enemies[k][5] < 45) {
                            enemies[k][5] += 45;
                        }

                        enemies[k][6] = 0;
                        enemies[k][7] = 0;
                        // Types 36 to 38 form group (type - 30) / 3 == 2 and get armour from
                        // enemyMaxArmor, indexed from 36.
                        if ((enemies[k][0] - 30) / 3 == 2) {
                            enemies[k][7] = GameConfig.enemyMaxArmor[enemies[k][0] - 36];
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // resetState runs even when the layout was too short or generation stopped on an
        // exception, and it works on whatever enemies then holds.
        resetState();
    }

    // ==================== Input ====================
    public final void keyPressed(int keyCode) {
        // Platform callback: a press goes to handleKey with pressed true.
        handleKey(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        // Platform callback: a release goes to handleKey with pressed false.
        handleKey(keyCode, false);
    }

    /**
     * Handles device keys by screenState. In play, direction presses are stored in keysHeld for
     * movePlayer, keys 1 and 3 step through non-empty slots, FIRE or 5 launches, 9 toggles the
     * special, 8 steps skillFrame and key code -6 opens the pause menu. In the pause and exit
     * menus up and down move the cursor and FIRE acts on the row. Releases act only in states 1
     * and 2, where releasing FIRE opens the exit menu, and in play, where releasing a direction
     * clears it.
     */
    private synchronized void handleKey(int keyCode, boolean pressed) {
        if (pressed) {
            if (screenState == 0) {
                if (canvas.getGameAction(keyCode) == Canvas.UP
                        || canvas.getGameAction(keyCode) == Canvas.LEFT
                        || canvas.getGameAction(keyCode) == Canvas.DOWN
                        || canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    // Each direction keeps its own entry, so two held directions move the hero
                    // diagonally in movePlayer.
                    if (canvas.getGameAction(keyCode) == Canvas.UP) {
                        keysHeld[0] = keyCode;
                        return;
                    } else if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                        keysHeld[1] = keyCode;
                        return;
                    } else if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
                        keysHeld[2] = keyCode;
                        return;
                    } else if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                        keysHeld[3] = keyCode;
                        return;
                    }
                } else if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
                    int i;
                    if (keyCode == Canvas.KEY_NUM1) {
                        for (i = 1; i <= monsterSlots.length; i++) {
                            // Walks backwards from the current slot and wraps: with 6 slots and
                            // slot 1 selected, step 2 gives 1 - 2 + 6 = 5. The first slot with a
                            // positive count becomes selected; if none has one, the selection
                            // stays.
                            if (monsterSlots[(selectedSlot - i >= 0 ? (selectedSlot - i) % monsterSlots.length : (selectedSlot - i + monsterSlots.length) % monsterSlots.length)][1] > 0) {
                                selectedSlot = selectedSlot - i >= 0 ? (selectedSlot - i) % monsterSlots.length : (selectedSlot - i + monsterSlots.length) % monsterSlots.length;
                                return;
                            }
                        }
                        return;
                    }
                    // Key 3 walks forwards the same way, wrapping with the modulo.
                    for (i = 1; i <= monsterSlots.length; i++) {
                        if (monsterSlots[((selectedSlot + i) % monsterSlots.length)][1] > 0) {
                            selectedSlot = (selectedSlot + i) % monsterSlots.length;
                            return;
                        }
                    }
                    return;
                } else if (canvas.getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    // launchMonster applies its own 300 ms limit.
                    launchMonster();
                    return;
                } else if (keyCode == Canvas.KEY_NUM9) {
                    toggleSpecial();
                    return;
                } else if (keyCode == Canvas.KEY_NUM8) {
                    // Steps the stage-6 ring frame by hand; a value above 3 wraps to 0.
                    skillFrame++;
                    if (skillFrame > 3) {
                        skillFrame = 0;
                        return;
                    }
                } else if (keyCode == -6) {
                    menuCursor = 0;
                    screenState = 4;
                    return;
                }
            } else if (screenState != 3 && screenState != 4) {
                if (screenState == 9) {
                    return;
                }
            } else {
                if (canvas.getGameAction(keyCode) == Canvas.UP) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 2;
                    }
                }
                if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    menuCursor++;
                    if (menuCursor > 2) {
                        menuCursor = 0;
                    }
                }
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    // Row 0 toggles sound: off stops the player, on restarts track 1.
                    if (menuCursor == 0) {
                        if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                            GameConfig.soundOn = !GameConfig.soundOn;
                        }
                        if (GameConfig.soundOn == false) {
                            GameCanvas.soundPlayer.stop();
                        }
                        if (GameConfig.soundOn == true) {
                            GameConfig.musicTrack = 1;
                            GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                            GameCanvas.soundPlayer.play();
                            return;
                        }
                    } else if (menuCursor == 1) {
                        // Row 1 leaves to the config view from the exit menu, but resumes play
                        // from the pause menu.
                        if (screenState == 3) {
                            if (GameConfig.soundOn == true) {
                                GameConfig.musicTrack = 0;
                                GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                                GameCanvas.soundPlayer.play();
                            }
                            GameUtil.showConfigView(graphics, canvas);
                            return;
                        }
                        if (screenState == 4) {
                            screenState = 0;
                            return;
                        }
                    } else if (menuCursor == 2) {
                        // Row 2 always leaves to the config view, switching to track 0 when sound
                        // is on.
                        if (GameConfig.soundOn == true) {
                            GameConfig.musicTrack = 0;
                            GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                            GameCanvas.soundPlayer.play();
                        }
                        GameUtil.showConfigView(graphics, canvas);
                        return;
                    }
                }
            }
        } else if (screenState == 1) {
            if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                menuCursor = 0;
                screenState = 3;
                return;
            }
        } else if (screenState == 2) {
            if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                menuCursor = 0;
                screenState = 3;
                return;
            }
        } else if (screenState == 0
                && (canvas.getGameAction(keyCode) == Canvas.UP
                || canvas.getGameAction(keyCode) == Canvas.LEFT
                || canvas.getGameAction(keyCode) == Canvas.DOWN
                || canvas.getGameAction(keyCode) == Canvas.RIGHT)) {
            if (canvas.getGameAction(keyCode) == Canvas.UP) {
                keysHeld[0] = 0;
            } else if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                keysHeld[1] = 0;
            } else if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
                keysHeld[2] = 0;
            } else if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                keysHeld[3] = 0;
            }
            // Releasing any direction resets the facing, even while another is still held.
            lastDir = "N";
        }
    }

    // ==================== Init ====================
    public final void init() {
        // Prepares the battle from the ship type and experience: hero position, size, level stats
        // and radar, then the layout and the first wave. Any exception is swallowed, leaving the
        // fields not yet reached at their earlier values.
        try {
            centerX = 120;
            centerY = 240;
            // The level comes first because getMoveSpeed and getMaxEnergy index their tables with
            // levelIndex.
            levelIndex = getLevelIndex(shipType, exp);
            moveSpeed = getMoveSpeed(shipType);
            if (shipType == 1) {
                heroWidth = 36;
                heroHeight = 85;
            } else if (shipType == 2) {
                heroWidth = 47;
                heroHeight = 113;
            } else {
                heroWidth = 50;
                heroHeight = 81;
            }
            int hpValue = 0;
            if (shipType == 1) {
                hpValue = GameConfig.maxHp1[levelIndex];
            } else if (shipType == 2) {
                hpValue = GameConfig.maxHp2[levelIndex];
            } else if (shipType == 3) {
                hpValue = GameConfig.maxHp3[levelIndex];
            }
            maxHp = hpValue;
            hp = hpValue;
            maxEnergy = getMaxEnergy(shipType);
            energy = maxEnergy;
            int r = 0;
            if (shipType == 1) {
                r = GameConfig.radarSize1[levelIndex];
            } else if (shipType == 2) {
                r = GameConfig.radarSize2[levelIndex];
            } else if (shipType == 3) {
                r = GameConfig.radarSize3[levelIndex];
            }
            // The radar tables hold a diameter; the collision circle uses half of it.
            radius = r / 2;
            if (GameConfig.gateMode) {
                // Gate mode reads the stage's layout; otherwise the built-in layout string is
                // used.
                waveData = GameUtil.parseLayout(GameConfig.gateLayouts[gateIndex / 5][gateIndex % 5]);
            } else {
                waveData = GameUtil.parseLayout("7,0,80,80#30,20,20,80,20:31,30,30,150,200:33,20,20,140,20:34,10,20,140,40:36,20,30,180,20:39,10,20,150,60");
            }
            // One escape counter per wave, so waveNo - 1 stays in range up to the last wave.
            waveEscapes = new int[waveData[0]];
            resultSaved = 0;
            moneyGain = 0;
            expGain = 0;
            lostCount = 0;
            killCount = 0;
            // Builds wave 1 with waveNo still at its initial 1.
            generateWaves();
            // The escape allowance is read last, after the first wave exists.
            escapeLimit = Integer.parseInt(MainMID.settings.getValues("fys")[0]);
        } catch (Exception e) {
        }
    }

    // ==================== Pad ====================
    private synchronized void handlePadKey(int[] keys, boolean pressed) {
        // Handles touch input already turned into area indices. During play, slot areas 8 to 13
        // select a slot when no direction area is in the list; with neither, area 5 launches, 6
        // toggles the special and 14 opens the pause menu. Direction areas 0 to 3 set one padDir
        // flag, the first one found. Menus and releases mirror handleKey, with area 5 as FIRE and
        // areas 0 and 1 as up and down.
        if (pressed) {
            if (screenState == 0) {
                if (!hasKey(keys, 0) && !hasKey(keys, 2) && !hasKey(keys, 1) && !hasKey(keys, 3)) {
                    if (!hasKey(keys, 8) && !hasKey(keys, 9) && !hasKey(keys, 10) && !hasKey(keys, 11)
                            && !hasKey(keys, 12) && !hasKey(keys, 13)) {
                        if (hasKey(keys, 5)) {
                            launchMonster();
                            return;
                        }
                        if (hasKey(keys, 6)) {
                            toggleSpecial();
                            return;
                        }
                        if (hasKey(keys, 14)) {
                            menuCursor = 0;
                            screenState = 4;
                            return;
                        }
                    } else {
                        // Slot areas select directly, even a slot whose count is 0.
                        if (hasKey(keys, 8)) {
                            selectedSlot = 0;
                            return;
                        }
                        if (hasKey(keys, 9)) {
                            selectedSlot = 1;
                            return;
                        }
                        if (hasKey(keys, 10)) {
                            selectedSlot = 2;
                            return;
                        }
                        if (hasKey(keys, 11)) {
                            selectedSlot = 3;
                            return;
                        }
                        if (hasKey(keys, 12)) {
                            selectedSlot = 4;
                            return;
                        }
                        if (hasKey(keys, 13)) {
                            selectedSlot = 5;
                            return;
                        }
                    }
                } else {
                    if (hasKey(keys, 0)) {
                        padDir[0] = 1;
                        return;
                    }
                    if (hasKey(keys, 1)) {
                        padDir[1] = 1;
                        return;
                    }
                    if (hasKey(keys, 2)) {
                        padDir[2] = 1;
                        return;
                    }
                    if (hasKey(keys, 3)) {
                        padDir[3] = 1;
                        return;
                    }
                }
            } else if (screenState != 3 && screenState != 4) {
                if (screenState == 9) {
                    return;
                }
            } else {
                if (hasKey(keys, 0)) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 2;
                    }
                }
                if (hasKey(keys, 1)) {
                    menuCursor++;
                    if (menuCursor > 2) {
                        menuCursor = 0;
                    }
                }
                if (hasKey(keys, 5)) {
                    if (menuCursor == 0) {
                        if (hasKey(keys, 5)) {
                            GameConfig.soundOn = !GameConfig.soundOn;
                        }
                        if (GameConfig.soundOn == false) {
                            GameCanvas.soundPlayer.stop();
                        }
                        if (GameConfig.soundOn == true) {
                            GameConfig.musicTrack = 1;
                            GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                            GameCanvas.soundPlayer.play();
                            return;
                        }
                    } else if (menuCursor == 1) {
                        if (screenState == 3) {
                            if (GameConfig.soundOn == true) {
                                GameConfig.musicTrack = 0;
                                GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                                GameCanvas.soundPlayer.play();
                            }
                            GameUtil.showConfigView(graphics, canvas);
                            return;
                        }
                        if (screenState == 4) {
                            screenState = 0;
                            return;
                        }
                    } else if (menuCursor == 2) {
                        if (GameConfig.soundOn == true) {
                            GameConfig.musicTrack = 0;
                            GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                            GameCanvas.soundPlayer.play();
                        }
                        GameUtil.showConfigView(graphics, canvas);
                        return;
                    }
                }
            }
        } else if (screenState == 1) {
            if (hasKey(keys, 5)) {
                menuCursor = 0;
                screenState = 3;
                return;
            }
        } else if (screenState == 2) {
            if (hasKey(keys, 5)) {
                menuCursor = 0;
                screenState = 3;
                return;
            }
        } else if (screenState == 0) {
            padDir[3] = 0;
            padDir[2] = 0;
            padDir[1] = 0;
            padDir[0] = 0;
            lastDir = "N";
        }
    }

    public final void pointerPressed(int x, int y) {
        // Logs the touch, maps it to area indices with pointerToKeys and handles it as a press.
        System.out.println(new StringBuffer().append("pointerPressed").append(x).append(",").append(y).toString());
        handlePadKey(pointerToKeys(x, y), true);
    }

    public final void pointerReleased(int x, int y) {
        // Logs the touch end, maps it the same way and handles it as a release.
        System.out.println(new StringBuffer().append("pointerReleased").append(x).append(",").append(y).toString());
        handlePadKey(pointerToKeys(x, y), false);
    }


    // ==================== Frame ====================
    public final synchronized void render() {
        // Draws and advances one frame. In state 0 the steps run in a fixed order and each is
        // timed into timings; later steps depend on earlier ones, for example updateWave turns
        // enemies that applyHitDamage brought to 0 hp into exploding ones, and drawEnemies plays
        // that explosion on the next frame. In other states the scene is drawn without the update
        // steps, most movement inside the draw methods is guarded by screenState == 0, and an
        // overlay is added.
        graphics.setClip(0, 40, GameConfig.screenWidth, GameConfig.screenHeight);
        System.out.println(new StringBuffer().append("batch:").append(waveNo).toString());
        if (screenState == 0) {
            // frame profiling start
            frameStart = System.currentTimeMillis();
            clearScreen();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("clearScreen").append(frameEnd - frameStart).toString());
            graphics.setColor(255, 255, 255);
            timings[0] = frameEnd - frameStart;
            timingNames[0] = "clearScreen";
            frameStart = frameEnd;

            drawMap();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawBeiJing").append(frameEnd - frameStart).toString());
            timings[1] = frameEnd - frameStart;
            timingNames[1] = "drawBeiJing";
            frameStart = frameEnd;

            // Moves the hero before meteors are aimed and before any collision test, so all later
            // steps see this frame's position.
            movePlayer();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("playerPressKey()").append(frameEnd - frameStart).toString());
            timings[2] = frameEnd - frameStart;
            timingNames[2] = "playerPressKey";
            frameStart = frameEnd;

            // A big meteor starts once its delay has passed and none is active. When a per-frame
            // step comes out as 0 on either axis, no meteor is created and the timer is not reset,
            // so the attempt repeats next frame with a new random start.
            if ((System.currentTimeMillis() - bigMeteorTime) / 1000L > bigMeteorDelay && bigMeteor == null) {
                // Start just above the play area: the top bar height minus the meteor height; x is
                // random so that the sprite fits in the screen width.
                int startY = loadImage("t.png").getHeight() - loadImage(spriteTable.getStaticImages("D")[0]).getHeight();
                int startX = randomInt(GameConfig.screenWidth - loadImage(spriteTable.getStaticImages("D")[0]).getWidth());
                int distX = Math.abs(centerX - startX);
                int distY = Math.abs(centerY - startY);
                int distanceSq = distX * distX + distY * distY;
                int speed = GameConfig.meteorSpeed[1];
                // steps is about distance / speed: with start (60, 10), hero (120, 240) and speed
                // 5, distX 60 and distY 230 give 3600 + 52900 = 56500, / 25 = 2260, square root
                // 47, so the meteor moves 60 / 47 = 1 and 230 / 47 = 4 pixels per frame.
                int steps = (int) sqrt((long) (distanceSq / (speed * speed)));
                int stepX = distX / steps;
                int stepY = distY / steps;
                if (steps > 0 && stepX > 0 && stepY > 0) {
                    bigMeteor = new int[4];
                    // The direction signs cover a start above the hero and to its right or left;
                    // the vertical step is always downward.
                    if (startX > centerX && startY < centerY) {
                        bigMeteor[0] = startX;
                        bigMeteor[1] = startY;
                        bigMeteor[2] = -stepX;
                        bigMeteor[3] = stepY;
                    }
                    if (startX < centerX && startY < centerY) {
                        bigMeteor[0] = startX;
                        bigMeteor[1] = startY;
                        bigMeteor[2] = stepX;
                        bigMeteor[3] = stepY;
                    }
                }
            }

            // The small meteor follows the same rules with its own sprite, speed and timer.
            if ((System.currentTimeMillis() - smallMeteorTime) / 1000L > smallMeteorDelay && smallMeteor == null) {
                int startY = loadImage("t.png").getHeight() - loadImage(spriteTable.getStaticImages("X")[0]).getHeight();
                int startX = randomInt(GameConfig.screenWidth - loadImage(spriteTable.getStaticImages("X")[0]).getWidth());
                int distX = Math.abs(centerX - startX);
                int distY = Math.abs(centerY - startY);
                int distanceSq = distX * distX + distY * distY;
                int speed = GameConfig.meteorSpeed[0];
                int steps = (int) sqrt((long) (distanceSq / (speed * speed)));
                int stepX = distX / steps;
                int stepY = distY / steps;
                if (steps > 0 && stepX > 0 && stepY > 0) {
                    smallMeteor = new int[4];
                    if (startX > centerX && startY < centerY) {
                        smallMeteor[0] = startX;
                        smallMeteor[1] = startY;
                        smallMeteor[2] = -stepX;
                        smallMeteor[3] = stepY;
                    }
                    if (startX < centerX && startY < centerY) {
                        smallMeteor[0] = startX;
                        smallMeteor[1] = startY;
                        smallMeteor[2] = stepX;
                        smallMeteor[3] = stepY;
                    }
                }
            }
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("createYunshi()").append(frameEnd - frameStart).toString());
            timings[3] = frameEnd - frameStart;
            timingNames[3] = "createYunshi";
            frameStart = frameEnd;

            drawMeteors();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawYunshi()").append(frameEnd - frameStart).toString());
            timings[4] = frameEnd - frameStart;
            timingNames[4] = "drawYunshi";
            frameStart = frameEnd;

            drawEnemies();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawDie()").append(frameEnd - frameStart).toString());
            timings[5] = frameEnd - frameStart;
            timingNames[5] = "drawDie";
            frameStart = frameEnd;

            applyHitDamage();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("guaiHitDie()").append(frameEnd - frameStart).toString());
            timings[6] = frameEnd - frameStart;
            timingNames[6] = "guaiHitDie";
            frameStart = frameEnd;

            updateWave();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("updateDieState()").append(frameEnd - frameStart).toString());
            timings[7] = frameEnd - frameStart;
            timingNames[7] = "updateDieState";
            frameStart = frameEnd;

            drawDrops();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawDownGuai()").append(frameEnd - frameStart).toString());
            timings[8] = frameEnd - frameStart;
            timingNames[8] = "drawDownGuai";
            frameStart = frameEnd;

            updateDrops();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("updateDownGuaiState()").append(frameEnd - frameStart).toString());
            timings[9] = frameEnd - frameStart;
            timingNames[9] = "updateDownGuaiState";
            frameStart = frameEnd;

            drawShots();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawGuai_FX()").append(frameEnd - frameStart).toString());
            timings[10] = frameEnd - frameStart;
            timingNames[10] = "drawGuai_FX";
            frameStart = frameEnd;

            moveEffects();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("gmzzReturn()").append(frameEnd - frameStart).toString());
            timings[11] = frameEnd - frameStart;
            timingNames[11] = "gmzzReturn";
            frameStart = frameEnd;

            drawEffects();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawGmzz()").append(frameEnd - frameStart).toString());
            timings[12] = frameEnd - frameStart;
            timingNames[12] = "drawGmzz";
            frameStart = frameEnd;

            // MicroEmulator's drawRGB throws where a marker leaves the screen
            try {
                drawSkillRing();
            } catch (ArrayIndexOutOfBoundsException e) {
                skipSkillRingStage();
            }
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawLeiDa()").append(frameEnd - frameStart).toString());
            timings[13] = frameEnd - frameStart;
            timingNames[13] = "drawLeiDa";
            frameStart = frameEnd;

            drawHero(lastDir);
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawMuJian()").append(frameEnd - frameStart).toString());
            timings[14] = frameEnd - frameStart;
            timingNames[14] = "drawMuJian";
            frameStart = frameEnd;

            updateSkillHits();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("updateDieHitMujianState()").append(frameEnd - frameStart).toString());
            timings[15] = frameEnd - frameStart;
            timingNames[15] = "updateDieHitMujianState";
            frameStart = frameEnd;

            updateShots();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("updateGuaiState()").append(frameEnd - frameStart).toString());
            timings[16] = frameEnd - frameStart;
            timingNames[16] = "updateGuaiState";
            frameStart = frameEnd;

            drawHud();
            frameEnd = System.currentTimeMillis();
            System.out.println(new StringBuffer().append("drawTop()").append(frameEnd - frameStart).toString());
            timings[17] = frameEnd - frameStart;
            timingNames[17] = "drawTop";
            // Sorts the step timings from slowest to fastest, swapping each name with its time so
            // the pairs stay together.
            for (int i = 0; i < timings.length; i++) {
                for (int j = i + 1; j < timings.length; j++) {
                    if (timings[i] < timings[j]) {
                        tmpTime = timings[i];
                        timings[i] = timings[j];
                        timings[j] = tmpTime;
                        tmpName = timingNames[i];
                        timingNames[i] = timingNames[j];
                        timingNames[j] = tmpName;
                    }
                }
            }

            // Restores the full clip before returning.
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        }

        // Outside play the whole scene is redrawn in the same layer order, so the overlays sit on
        // a still picture.
        if (screenState > 0) {
            clearScreen();
            drawMap();
            drawMeteors();
            drawEnemies();
            drawDrops();
            drawShots();
            drawEffects();
            try {
                drawSkillRing();
            } catch (ArrayIndexOutOfBoundsException e) {
                skipSkillRingStage();
            }
            drawHero(lastDir);
            drawHud();

            // Lost: the contact flag is cleared and the loss overlay drawn.
            if (screenState == 1) {
                damageToggle = false;
                drawBackdrop();
                drawResult(false);
                return;
            }

            if (screenState == 2) {
                drawBackdrop();
                drawResult(true);
                return;
            }
            // Exit state: every frame restarts track 0 when sound is on and hands over to
            // GameUtil.showConfigView.
            if (screenState == 3) {
                if (GameConfig.soundOn == true) {
                    GameConfig.musicTrack = 0;
                    GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                    GameCanvas.soundPlayer.play();
                }
                GameUtil.showConfigView(graphics, canvas);
                return;
            }
            // Pause menu: three rows of button images centred in the panel, with the cursor arrow
            // to the right and a mirrored copy to the left of the selected row.
            if (screenState == 4) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(loadImage("b3.png"), panelPos[0], panelPos[1], 20);

                int panelWidth = loadImage("b3.png").getWidth();
                int panelHeight = loadImage("b3.png").getHeight();
                int btnHeight = loadImage("w_2.png").getHeight() + 10;
                int btnWidth = loadImage("w_2.png").getWidth();
                // Rows are w_2.png height plus 10 apart and centred as a block; with a panel 150
                // high and rows 30 apart, the first row starts 30 below the panel top.
                int btnStartY = panelPos[1] + (panelHeight - btnHeight * 3) / 2;
                int btnStartX = panelPos[0] + (panelWidth - btnWidth) / 2;
                graphics.drawImage(loadImage("yy.png"), btnStartX, btnStartY, 20);
                if (GameConfig.soundOn) {
                    // Anchor 24 is TOP | RIGHT, so the sound state image ends at the row's right
                    // edge; 20 (TOP | LEFT) places by the top-left corner and 3 centres both ways.
                    graphics.drawImage(loadImage("yy_c.png"), btnStartX + btnWidth, btnStartY, 24);
                } else {
                    graphics.drawImage(loadImage("yy_o.png"), btnStartX + btnWidth, btnStartY, 24);
                }
                btnStartY += btnHeight;
                graphics.drawImage(loadImage("w_2.png"), btnStartX, btnStartY, 20);
                graphics.drawImage(loadImage("w_6.png"), btnStartX, btnStartY + btnHeight, 20);
                graphics.drawImage(loadImage("sj_1.png"), btnStartX + btnWidth, panelPos[1] + (panelHeight - btnHeight * 3) / 2 + menuCursor * btnHeight, 20);
                GameUtil.drawMirroredStrip(graphics, loadImage("sj_1.png"), btnStartX - loadImage("sj_1.png").getWidth(),
                        panelPos[1] + (panelHeight - btnHeight * 3) / 2 + menuCursor * btnHeight);
                return;
            }
            // The starting state shows one still frame, then play begins on the next render.
            if (screenState == 9) {
                screenState = 0;
            }
        }
    }

    /**
     * Draws the panel image under the result overlay with the clip reset to the full screen.
     */
    private void drawBackdrop() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("b3.png"), panelPos[0], panelPos[1], 20);
    }

    // ==================== Overlays ====================

    private void drawResult(boolean win) {
        // Draws the win or loss overlay with the battle totals, saves the rewards the first time
        // it runs, then shows the level and money total from the saved values.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int[] textPos = {42, 60};
        if (win) {
            System.out.println("胜利");
            // The banner is centred horizontally and centred one banner height below the panel
            // top.
            graphics.drawImage(loadImage("zd_sl.png"), GameConfig.screenWidth / 2, panelPos[1] + loadImage("zd_sl.png").getHeight(), 3);
        } else {
            graphics.drawImage(loadImage("zd_sb.png"), GameConfig.screenWidth / 2, panelPos[1] + loadImage("zd_sb.png").getHeight(), 3);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0xffffff);
        graphics.setFont(font);
        // Four lines of totals, one font height apart, starting 42,60 inside the panel.
        graphics.drawString(new StringBuffer().append("消灭敌人飞碟:").append(killCount).toString(), panelPos[0] + textPos[0], panelPos[1] + textPos[1], 20);
        textPos[1] += font.getHeight();
        graphics.drawString(new StringBuffer().append("损失怪物:").append(lostCount).toString(), panelPos[0] + textPos[0], panelPos[1] + textPos[1], 20);
        textPos[1] += font.getHeight();
        graphics.drawString(new StringBuffer().append("获得经验:").append(expGain).toString(), panelPos[0] + textPos[0], panelPos[1] + textPos[1], 20);
        textPos[1] += font.getHeight();
        graphics.drawString(new StringBuffer().append("获得金币:").append(moneyGain).toString(), panelPos[0] + textPos[0], panelPos[1] + textPos[1], 20);
        int[] infoPos = {8, 152};

        // render calls this on every frame of states 1 and 2, so resultSaved limits the write to
        // once: the exp and money gains are added to the stored values, a gate-mode win stores the
        // next gate index, and the settings are saved.
        if (resultSaved == 0) {
            int savedExp = Integer.parseInt(MainMID.settings.getValues("exp")[0]);
            int savedMoney = Integer.parseInt(MainMID.settings.getValues("money")[0]);
            MainMID.settings.put("exp", String.valueOf(savedExp + expGain));
            MainMID.settings.put("money", String.valueOf(savedMoney + moneyGain));
            if (win && GameConfig.gateMode) {
                MainMID.settings.put("gk_curr", String.valueOf(gateIndex + 1));
            }
            MainMID.settings.save();
            resultSaved = 1;
            System.currentTimeMillis();
        }
        System.out.println(new StringBuffer().append("==============subState:").append(resultSaved).toString());
        System.out.println(new StringBuffer().append("==============win:").append(win).toString());
        System.out.println(new StringBuffer().append("==============gateMode:").append(GameConfig.gateMode).toString());
        System.out.println(new StringBuffer().append("==============currGate:").append(gateIndex).toString());
        // Reads the values back after saving, so the level line already counts this battle's
        // experience; the shown level is the level index plus 1.
        int savedExp = Integer.parseInt(MainMID.settings.getValues("exp")[0]);
        int savedMoney = Integer.parseInt(MainMID.settings.getValues("money")[0]);
        int level = getLevelIndex(shipType, savedExp) + 1;
        graphics.drawString(new StringBuffer().append("等级: ").append(level).append(" 总金币: ").append(savedMoney).toString(), panelPos[0] + infoPos[0], panelPos[1] + infoPos[1] - 5, 20);
        graphics.drawImage(loadImage("queren.png"), (GameConfig.screenWidth - loadImage("queren.png").getWidth()) / 2, panelPos[1] + infoPos[1] + 20, 20);
    }

    // ==================== State ====================
    private void resetState() {
        // Sizes enemyBuffs to the current wave with both item slots empty, clears shots and drops
        // and reschedules both meteors; effects are kept.
        if (enemies != null) {
            enemyBuffs = new int[enemies.length][8];
            for (int i = 0; i < enemies.length; i++) {
                // -1 marks an empty item slot; every item check tests for it.
                enemyBuffs[i][3] = -1;
                enemyBuffs[i][0] = -1;

                enemyBuffs[i][7] = 0;
                enemyBuffs[i][6] = 0;
                enemyBuffs[i][5] = 0;
                enemyBuffs[i][4] = 0;
                enemyBuffs[i][2] = 0;
                enemyBuffs[i][1] = 0;
            }

            shots.removeAllElements();
            drops.removeAllElements();
            scheduleBigMeteor();
            scheduleSmallMeteor();
        }
    }

    // ==================== Meteors ====================
    private void drawMeteors() {
        // Draws and moves the meteors and applies their hits to the hero. A meteor that hits costs
        // the hero its table damage, ends the battle at 0 hp or below, and is replaced later by a
        // newly scheduled one; a meteor that leaves the screen is also rescheduled.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int boxH = 0;
        int boxW = 0;
        int boxY = 0;
        int boxX = 0;
        // Hero hit box: width and height from the ship's heroBox table, centred on the hero.
        if (shipType == 1) {
            boxW = GameConfig.heroBox1[2];
            boxH = GameConfig.heroBox1[3];
            boxX = centerX - boxW / 2;
            boxY = centerY - boxH / 2;
        } else if (shipType == 2) {
            boxW = GameConfig.heroBox2[2];
            boxH = GameConfig.heroBox2[3];
            boxX = centerX - boxW / 2;
            boxY = centerY - boxH / 2;
        } else if (shipType == 3) {
            boxW = GameConfig.heroBox3[2];
            boxH = GameConfig.heroBox3[3];
            boxX = centerX - boxW / 2;
            boxY = centerY - boxH / 2;
        }
        if (bigMeteor != null) {
            graphics.drawImage(loadImage(spriteTable.getStaticImages("D")[bigMeteorFrame]), bigMeteor[0], bigMeteor[1], 20);
            if (screenState == 0) {
                bigMeteor[0] += bigMeteor[2];
                bigMeteor[1] += bigMeteor[3];
            }
            int posX = bigMeteor[0];
            int posY = bigMeteor[1];
            int width = loadImage(spriteTable.getStaticImages("D")[0]).getWidth();
            int height = loadImage(spriteTable.getStaticImages("D")[0]).getHeight();
            // Only the left, right and bottom edges end a meteor; it starts above the play area
            // and moves down, so the top is not tested.
            if (posX > 0 && posX < GameConfig.screenWidth && posY < GameConfig.screenHeight) {
                if (GameUtil.intersectsRect(posX, posY, width, height, boxX, boxY, boxW, boxH)) {
                    hp -= GameConfig.meteorDamage[1];
                    if (hp <= 0) {
                        screenState = 1;
                    }
                    scheduleBigMeteor();
                    bigMeteor = null;
                }
            } else {
                scheduleBigMeteor();
                bigMeteor = null;
            }
            if (screenState == 0) {
                bigMeteorFrame++;
            }
            // The animation wraps after the last sprite of the "D" list.
            if (bigMeteorFrame > spriteTable.getStaticImages("D").length - 1) {
                bigMeteorFrame = 0;
            }
        }
        if (smallMeteor != null) {
            graphics.drawImage(loadImage(spriteTable.getStaticImages("X")[smallMeteorFrame]), smallMeteor[0], smallMeteor[1], 20);
            if (screenState == 0) {
                smallMeteor[0] += smallMeteor[2];
                smallMeteor[1] += smallMeteor[3];
            }
            int posX = smallMeteor[0];
            int posY = smallMeteor[1];
            int width = loadImage(spriteTable.getStaticImages("X")[0]).getWidth();
            int height = loadImage(spriteTable.getStaticImages("X")[0]).getHeight();
            if (posX > 0 && posX < GameConfig.screenWidth && posY < GameConfig.screenHeight) {
                if (GameUtil.intersectsRect(posX, posY, width, height, boxX, boxY, boxW, boxH)) {
                    hp -= GameConfig.meteorDamage[0];
                    if (hp <= 0) {
                        screenState = 1;
                    }
                    scheduleSmallMeteor();
                    smallMeteor = null;
                }
            } else {
                scheduleSmallMeteor();
                smallMeteor = null;
            }
            if (screenState == 0) {
                smallMeteorFrame++;
            }
            if (smallMeteorFrame > spriteTable.getStaticImages("X").length - 1) {
                smallMeteorFrame = 0;
            }
        }
    }

    // ==================== Effects ====================
    private void drawEffects() {
        // Draws every homing effect with the next frame of its item's "M" sprite list, wrapping to
        // frame 0 once the index reaches the list length.
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                int[] effect = (int[]) effects.elementAt(i);
                String[] sprites = spriteTable.getMonsterImages(effect[0], "M");
                if (effect != null) {
                    Image img;
                    if (effect[3] < sprites.length) {
                        img = loadImage(sprites[effect[3]]);
                        effect[3]++;
                    } else {
                        effect[3] = 0;
                        img = loadImage(sprites[effect[3]]);
                    }
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(img, effect[1], effect[2], 20);
                }
            }

        }
    }

    /**
     * Schedules the next big meteor: a delay from the table's lower bound to its upper bound in
     * whole seconds, inclusive; bounds 5 and 10 give 5 + randomInt(6), so 5 to 10.
     */
    private void scheduleBigMeteor() {
        bigMeteorTime = System.currentTimeMillis();
        bigMeteorDelay = GameConfig.meteorDelayBig[0] + randomInt(GameConfig.meteorDelayBig[1] - GameConfig.meteorDelayBig[0] + 1);
    }

    /**
     * Same as scheduleBigMeteor with the small meteor bounds.
     */
    private void scheduleSmallMeteor() {
        smallMeteorTime = System.currentTimeMillis();
        smallMeteorDelay = GameConfig.meteorDelaySmall[0] + randomInt(GameConfig.meteorDelaySmall[1] - GameConfig.meteorDelaySmall[0] + 1);
    }

    /**
     * Moves each effect about 3 pixels per frame towards the hero and returns it to the first slot
     * whose item id matches once its centre reaches the hero box; if no slot matches, the effect
     * is still removed.
     */
    private void moveEffects() {
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                int[] effect = (int[]) effects.elementAt(i);
                int distX = Math.abs(centerX - effect[1]);
                int distY = Math.abs(centerY - effect[2]);
                int distanceSq = distX * distX + distY * distY;
                // steps is roughly distance / 3: an effect at 200,100 with the hero at 120,240
                // gives 6400 + 19600 = 26000, / 9 = 2888, square root 53, so it moves 80 / 53 = 1
                // and 140 / 53 = 2 pixels.
                int steps = (int) sqrt((long) (distanceSq / 9));
                int boxH = 0;
                int boxW = 0;
                int boxY = 0;
                int boxX = 0;
                if (shipType == 1) {
                    boxW = GameConfig.heroBox1[2];
                    boxH = GameConfig.heroBox1[3];
                    boxX = centerX - boxW / 2;
                    boxY = centerY - boxH / 2;
                } else if (shipType == 2) {
                    boxW = GameConfig.heroBox2[2];
                    boxH = GameConfig.heroBox2[3];
                    boxX = centerX - boxW / 2;
                    boxY = centerY - boxH / 2;
                } else if (shipType == 3) {
                    boxW = GameConfig.heroBox3[2];
                    boxH = GameConfig.heroBox3[3];
                    boxX = centerX - boxW / 2;
                    boxY = centerY - boxH / 2;
                }

                int effectWidth = boxW;
                int effectHeight = boxH;

                // the effect flies towards the hero
                if (steps > 0) {
                    effectWidth = loadImage("g4_g_1.png").getWidth();
                    effectHeight = loadImage("g4_g_1.png").getHeight();
                    int stepX = distX / steps;
                    int stepY = distY / steps;
                    // A zero step on one axis becomes 3, so a short axis still closes in.
                    if (stepX == 0) {
                        stepX = 3;
                    }
                    if (stepY == 0) {
                        stepY = 3;
                    }
                    if (effect[1] > centerX && effect[2] < centerY) {
                        effect[1] -= stepX;
                        effect[2] += stepY;
                    }
                    if (effect[1] > centerX && effect[2] > centerY) {
                        effect[1] -= stepX;
                        effect[2] -= stepY;
                    }
                    if (effect[1] < centerX && effect[2] < centerY) {
                        effect[1] += stepX;
                        effect[2] += stepY;
                    }
                    if (effect[1] < centerX && effect[2] > centerY) {
                        effect[1] += stepX;
                        effect[2] -= stepY;
                    }
                    // Effects exactly in line with the hero move along one axis only; the quadrant
                    // tests above need strict inequalities on both axes.
                    if (effect[1] == centerX) {
                        if (effect[2] < centerY) {
                            effect[2] += stepY;
                        } else if (effect[2] > centerY) {
                            effect[2] -= stepY;
                        }
                    }
                    if (effect[2] == centerY) {
                        if (effect[1] < centerX) {
                            effect[1] += stepX;
                        } else if (effect[1] > centerX) {
                            effect[1] -= stepX;
                        }
                    }
                } else {
                    // Within 3 pixels the effect jumps to the hero box corner; the test below then
                    // uses the box size, so its centre lands inside the box and it is collected.
                    effect[1] = boxX;
                    effect[2] = boxY;
                }
                // A 6 by 6 square at the effect's centre must touch the hero box.
                if (GameUtil.intersectsRect(effect[1] + effectWidth / 2 - 3, effect[2] + effectHeight / 2 - 3, 6, 6, boxX, boxY, boxW, boxH)) {
                    for (int bi = 0; bi < monsterSlots.length; bi++) {
                        if (monsterSlots[bi][0] == effect[0]) {
                            monsterSlots[bi][1]++;
                            break;
                        }
                    }
                    effects.removeElement(effect);
                }
            }

        }
    }

    // ==================== Actions ====================

    private void launchMonster() {
        // Launches one item from the selected slot, at most once per 300 ms, and moves the
        // selection to the next non-empty slot when the selected one is empty.
        if (System.currentTimeMillis() - lastFireTime < 300L) {
            return;
        }
        if (selectedSlot >= 0 && selectedSlot < monsterSlots.length
                && monsterSlots[selectedSlot][1] > 0) {
            int[] s = new int[4];
            s[0] = monsterSlots[selectedSlot][0];
            monsterSlots[selectedSlot][1] -= 1;
            // The shot starts centred on the hero using GameConfig.shotSize.
            s[1] = centerX - GameConfig.shotSize[0] / 2;
            s[2] = centerY - GameConfig.shotSize[1] / 2;
            s[3] = 0;
            shots.addElement(s);
            // The cooldown only restarts when something was launched.
            lastFireTime = System.currentTimeMillis();
        }
        // Once the selected slot is empty, the selection moves forwards to the next slot with a
        // positive count, wrapping; with all slots empty it stays.
        if (selectedSlot >= 0 && selectedSlot < monsterSlots.length
                && monsterSlots[selectedSlot][1] <= 0) {
            if (monsterSlots[selectedSlot][1] <= 0) {
                for (int i = 1; i <= monsterSlots.length; i++) {
                    if (monsterSlots[((selectedSlot + i) % monsterSlots.length)][1] > 0) {
                        selectedSlot = (selectedSlot + i) % monsterSlots.length;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Switching on needs energy above 0; switching on or off both restart the ring animation at
     * stage 1 with its frame counters at 0.
     */
    private void toggleSpecial() {
        if (energy > 0 && !specialOn) {
            specialOn = true;
            skillState = 1;
            skillFrame = 0;
            energyFrame = 0;
        } else if (specialOn) {
            specialOn = false;
            skillState = 1;
            skillFrame = 0;
            energyFrame = 0;
        }
    }

    // ==================== Special ====================
    /** A marker that drawSkillRing could not draw ends its frame; the animation still goes on to its next stage. */
    private void skipSkillRingStage() {
        // Stage 6 has three frames, so skillFrame 2 wraps to 0.
        if (skillState < 6) {
            skillState++;
        } else {
            skillFrame = (skillFrame + 1) % 3;
        }
    }

    /**
     * Draws the special ring, one stage per call while the special is on: stages 1 to 3 place four
     * 20 by 20 pixel markers at 0, 90, 180 and 270 degrees on a growing radius, stage 3 adds the
     * ring image, stages 4 and 5 draw the ring with markers from GameConfig.radarDotOffsets, and
     * stage 6 stays, cycling three marker sets. With the special off nothing is drawn and the
     * stage is kept.
     */
    private void drawSkillRing() {
        int[] dot;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (specialOn) {
            if (skillState == 1) {
                // The marker sits a quarter radius out; subtracting 10 on each axis centres the 20
                // by 20 block, whose pixel array drawRGB reads with scan length 20 and alpha.
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4, 360);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4, 90);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4, 180);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4, 270);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                skillState++;
                return;
            }
            if (skillState == 2) {
                // Half the radius: the division runs before the shift, so radius 75 gives 18 << 1
                // = 36.
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 << 1, 360);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 << 1, 90);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 << 1, 180);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 << 1, 270);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                skillState++;
                return;
            }
            if (skillState == 3) {
                loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()).getWidth();
                loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()).getHeight();
                // Anchor 3 centres the ring image on the hero; three quarters of radius 75 is 75 /
                // 4 * 3 = 54.
                graphics.drawImage(loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()), centerX, centerY, 3);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 * 3, 360);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 * 3, 90);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 * 3, 180);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                dot = GameUtil.offsetByAngle(new int[]{centerX, centerY}, radius / 4 * 3, 270);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                skillState++;
                return;
            }
            if (skillState == 4 || skillState == 5) {
                dot = new int[2];
                int bodyWidth = loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()).getWidth();
                int bodyHeight = loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()).getHeight();
                graphics.drawImage(loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()), centerX - bodyWidth / 2, centerY - bodyHeight / 2, 20);
                // Offset row (diameter / 10 - 15): a 150 diameter uses row 0 and 160 row 1; each
                // entry is an offset from the hero centre.
                dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][0][0] + centerX;
                dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][0][1] + centerY;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][1][0] + centerX;
                dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][1][1] + centerY;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][2][0] + centerX;
                dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][2][1] + centerY;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][3][0] + centerX;
                dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][3][1] + centerY;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                skillState++;
                return;
            }
            // Stage 6 never raises skillState, so the ring stays up until toggleSpecial restarts
            // it or the special switches off.
            if (skillState == 6) {
                dot = new int[2];
                int bodyWidth = loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()).getWidth();
                int bodyHeight = loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()).getHeight();
                graphics.drawImage(loadImage(new StringBuffer().append("ld_").append(radius << 1).append(".png").toString()), centerX - bodyWidth / 2, centerY - bodyHeight / 2, 20);
                if (skillFrame == 0) {
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][0][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][0][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][1][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][1][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][2][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][2][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][3][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][3][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                    skillFrame++;
                    return;
                }
                // Frame 1 pairs offsets 4 to 7 with pixel sets 8 to 11; frame 2 pairs offsets 8 to
                // 11 with sets 4 to 7.
                if (skillFrame == 1) {
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][4][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][4][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[8], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][5][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][5][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[9], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][6][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][6][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[10], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][7][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][7][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[11], 0, 20, dot[0], dot[1], 20, 20, true);
                    skillFrame++;
                    return;
                }
                if (skillFrame == 2) {
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][8][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][8][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[4], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][9][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][9][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[5], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][10][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][10][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[6], 0, 20, dot[0], dot[1], 20, 20, true);
                    dot[0] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][11][0] + centerX;
                    dot[1] = GameConfig.radarDotOffsets[(radius << 1) / 10 - 15][11][1] + centerY;
                    graphics.drawRGB(GameConfig.radarDotPixels[7], 0, 20, dot[0], dot[1], 20, 20, true);
                    skillFrame = 0;
                }
            }
        }
    }

    /**
     * Draws the falling drops and, while playing, moves each 1 pixel down and to its next sprite
     * frame.
     */
    private void drawDrops() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (drops.size() > 0) {
            for (int i = 0; i < drops.size(); i++) {
                int[] drop = (int[]) drops.elementAt(i);
                String[] sprites = spriteTable.getMonsterImages(drop[0], "M");
                Image img = loadImage(sprites[drop[3]]);
                graphics.drawImage(img, drop[1], drop[2], 20);
                if (screenState == 0) {
                    drop[2]++;
                    drop[3]++;
                    if (drop[3] > sprites.length - 1) {
                        drop[3] = 0;
                    }
                }
            }

        }
    }

    // ==================== Objects ====================

    private void drawShots() {
        // Draws launched shots and, while playing, moves each 4 pixels up and to its next frame.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (shots.size() > 0) {
            for (int i = 0; i < shots.size(); i++) {
                int[] info;
                if ((info = (int[]) shots.elementAt(i)) != null) {
                    String[] sprites = spriteTable.getMonsterImages(info[0], "M");
                    Image img = loadImage(sprites[info[3]]);
                    graphics.drawImage(img, info[1], info[2], 20);
                    if (screenState == 0) {
                        info[2] -= 4;
                        info[3]++;
                        if (info[3] > sprites.length - 1) {
                            info[3] = 0;
                        }
                    }
                }
            }

        }
    }

    /**
     * Draws every enemy by state and, while playing, moves it and animates its items. Exploding
     * enemies run the shared explosion and on its last frame become destroyed, pay out energy,
     * kill, experience and money, and release their items. Flying, slowed and stopped enemies get
     * their sprite, an hp bar, an armour bar while armour remains, the floating number and their
     * attached item sprites; waiting, destroyed and escaped enemies draw nothing.
     */
    private void drawEnemies() {
        int topHeight = loadImage("t.png").getHeight();
        for (int i = 0; i < enemies.length; i++) {
            // 敌人下来速度
            if (enemies[i][1] > 0) {
                // The release tracker moves at full speed for every enemy past state 0, regardless
                // of screenState or slowing.
                enemyY[i] += GameConfig.enemySpeed[enemies[i][0] - 30];
            }
            if (enemies[i][1] != 1 && enemies[i][1] != 5 && enemies[i][1] != 6) {
                String[] frames;
                Image deathImg;
                if (enemies[i][1] == 4 && (deathImg = loadImage((frames = spriteTable.explosionImages)[deathFrame])) != null) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // The explosion is drawn centred, offset by half the size of the explosion
                    // frame indexed by the enemy's animation frame.
                    graphics.drawImage(deathImg, enemies[i][3] + loadImage(frames[enemies[i][6]]).getWidth() / 2,
                            enemies[i][4] + topHeight + loadImage(frames[enemies[i][6]]).getHeight() / 2, 3);
                    deathFrame++;
                    if (deathFrame >= frames.length) {
                        deathFrame = 0;
                        enemies[i][1] = 2;
                        // Rewards come from the type tables, and energy is capped at the ship's
                        // maximum.
                        energy += GameConfig.enemyEnergyReward[enemies[i][0] - 30];
                        if (energy > getMaxEnergy(shipType)) {
                            energy = getMaxEnergy(shipType);
                        }
                        killCount++;
                        expGain += GameConfig.enemyExpReward[enemies[i][0] - 30];
                        moneyGain += GameConfig.enemyMoneyReward[enemies[i][0] - 30];
                        // the destroyed enemy releases the items attached to it
                        if (i < enemies.length && i < enemyBuffs.length) {
                            int top = loadImage("t.png").getHeight();
                            // Each carried item is released: ids whose id / 2 is 4 (8 and 9) home
                            // in as effects, others fall as drops; the first slot's item appears
                            // 20 pixels right of the second's.
                            if (enemyBuffs[i][0] >= 0) {
                                if (enemyBuffs[i][0] / 2 == 4) {
                                    effects.addElement(new int[]{enemyBuffs[i][0], enemies[i][3] + 20, enemies[i][4] + top, 0});
                                } else {
                                    drops.addElement(new int[]{enemyBuffs[i][0], enemies[i][3] + 20, enemies[i][4] + top, 0});
                                }
                            }
                            if (enemyBuffs[i][3] >= 0) {
                                if (enemyBuffs[i][3] / 2 == 4) {
                                    effects.addElement(new int[]{enemyBuffs[i][3], enemies[i][3], enemies[i][4] + top, 0});
                                } else {
                                    drops.addElement(new int[]{enemyBuffs[i][3], enemies[i][3], enemies[i][4] + top, 0});
                                }
                            }
                            // The slots are cleared so applyHitDamage and the next-wave check see
                            // no item on the finished enemy.
                            enemyBuffs[i][3] = -1;
                            enemyBuffs[i][0] = -1;
                            enemyBuffs[i][5] = 0;
                            enemyBuffs[i][4] = 0;
                            enemyBuffs[i][2] = 0;
                            enemyBuffs[i][1] = 0;
                        }
                    }
                }
            } else {
                String[] ufoImages = spriteTable.getUfoImages(enemies[i][0]);
                if (enemies[i][6] > ufoImages.length - 1) {
                    enemies[i][6] = 0;
                }
                Image img = loadImage(ufoImages[enemies[i][6]]);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(img, enemies[i][3], enemies[i][4] + topHeight, 20);

                int barWidth = loadImage("d_x.png").getWidth();
                int barHeight = loadImage("d_x.png").getHeight();
                // The hp bar is clipped to the hp share: a 30 pixel bar at 40 of 100 hp shows 12
                // pixels.
                int hpBarWidth = enemies[i][2] * barWidth / GameConfig.enemyMaxHp[enemies[i][0] - 30];
                int barX = enemies[i][3] + (img.getWidth() - barWidth) / 2;
                // The bar sits one bar height below the sprite; the armour bar further down uses
                // three armour-bar heights.
                int barY = enemies[i][4] + topHeight + img.getHeight() + barHeight;
                graphics.setClip(barX, barY, hpBarWidth, barHeight);
                graphics.drawImage(loadImage("d_x.png"), barX, barY, 20);

                if (enemies[i][7] > 0) {
                    int armorWidth = loadImage("d_j.png").getWidth();
                    int armorHeight = loadImage("d_j.png").getHeight();
                    int armorBarWidth = enemies[i][7] * armorWidth / GameConfig.enemyMaxArmor[enemies[i][0] - 36];
                    int armorX = enemies[i][3] + (img.getWidth() - armorWidth) / 2;
                    int armorY = enemies[i][4] + topHeight + img.getHeight() + armorHeight * 3;
                    graphics.setClip(armorX, armorY, armorBarWidth, armorHeight);
                    graphics.drawImage(loadImage("d_j.png"), armorX, armorY, 20);
                }
                if (screenState == 0) {
                    if (enemies[i][1] > 0) {
                        if (enemies[i][1] != 1 && enemies[i][1] != 2) {
                            // Slowed enemies fall at half speed, integer divided (speed 3 gives
                            // 1); stopped ones hold; flying ones use the full type speed.
                            if (enemies[i][1] == 5) {
                                enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30] / 2;
                            } else if (enemies[i][1] == 6 || enemies[i][1] == 4) {
                                enemies[i][4] = enemies[i][4];
                            }
                        } else {
                            enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30];
                        }
                    }

                    // The floating number is cleared while the enemy carries no item.
                    if (enemyBuffs[i][0] < 0 && enemyBuffs[i][3] < 0) {
                        damageText[i][2] = 0;
                        damageText[i][1] = 0;
                        damageText[i][0] = 0;
                    }

                    if (damageText[i][2] > 0 && damageText[i][1] > topHeight) {
                        String damageStr = String.valueOf(damageText[i][2]);
                        int digitWidth = loadImage("sz2.png").getWidth();
                        int digitHeight = loadImage("sz2.png").getHeight();
                        for (int n = 0; n < damageStr.length(); n++) {
                            String ch = damageStr.substring(n, n + 1);
                            // sz2.png holds ten equal digit cells; clipping to one cell and
                            // shifting the strip left by digit times cell width shows that digit.
                            // With cells 8 wide, digit 3 at position 1 clips at x + 8 and draws
                            // the strip at x + 8 - 24.
                            graphics.setClip(damageText[i][0] + n * digitWidth / 10, damageText[i][1], digitWidth / 10, digitHeight);
                            graphics.drawImage(loadImage("sz2.png"),
                                    damageText[i][0] + n * digitWidth / 10 - Integer.parseInt(ch) * digitWidth / 10, damageText[i][1], 20);
                        }
                        damageText[i][1] -= 3;
                    }
                }

                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (enemyBuffs[i][0] >= 0) {
                    String[] buffSprites = spriteTable.getMonsterImages(enemyBuffs[i][0], "G");
                    Image buffImg;
                    // Item animations loop: when the frame reaches the list length, the next call
                    // shows frame 0 again.
                    if (enemyBuffs[i][2] < buffSprites.length) {
                        buffImg = loadImage(buffSprites[enemyBuffs[i][2]]);
                        if (screenState == 0) {
                            enemyBuffs[i][2]++;
                        }

                        // Items 12 and 13 (id / 2 == 6) play once: at the end of their animation
                        // applyEffect deals their damage in one go and empties the slot.
                        if ((enemyBuffs[i][0] / 2) == 6 && enemyBuffs[i][2] >= buffSprites.length) {
                            enemyBuffs[i][2] = buffSprites.length - 1;
                            applyEffect(i, 0);
                        }

                    } else {
                        enemyBuffs[i][2] = 0;
                        buffImg = loadImage(buffSprites[enemyBuffs[i][2]]);
                    }
                    // The first item is drawn at the sprite's top-right corner, the second through
                    // drawMirroredStrip at its top-left.
                    graphics.drawImage(buffImg, enemies[i][3] + img.getWidth() - buffImg.getWidth() / 2 - 7,
                            enemies[i][4] + topHeight - buffImg.getHeight() / 2 + 5, 20);
                }
                if (enemyBuffs[i][3] >= 0) {
                    String[] debuffSprites = spriteTable.getMonsterImages(enemyBuffs[i][3], "G");
                    Image debuffImg;
                    if (enemyBuffs[i][5] < debuffSprites.length) {
                        debuffImg = loadImage(debuffSprites[enemyBuffs[i][5]]);
                        if (screenState == 0) {
                            enemyBuffs[i][5]++;
                        }
                        if ((enemyBuffs[i][3] / 2) == 6 && enemyBuffs[i][5] >= debuffSprites.length) {
                            enemyBuffs[i][5] = debuffSprites.length - 1;
                            applyEffect(i, 1);
                        }
                    } else {
                        enemyBuffs[i][5] = 0;
                        debuffImg = loadImage(debuffSprites[enemyBuffs[i][5]]);
                    }
                    GameUtil.drawMirroredStrip(graphics, debuffImg, enemies[i][3] - debuffImg.getWidth() / 2 + 7,
                            enemies[i][4] + topHeight - debuffImg.getHeight() / 2 + 5);
                }
                if (screenState == 0) {
                    enemies[i][6]++;
                    if (enemies[i][6] > ufoImages.length - 1) {
                        enemies[i][6] = 0;
                    }
                }
            }
        }
    }

    // ==================== Buff ====================
    private void applyEffect(int index, int slot) {
        // Deals the one-shot damage of the item in slot 0 (first) or 1 (second) of an enemy and
        // empties that slot. Armoured enemies lose armour first and only the overflow reaches hp;
        // the other item, unless it is also one-shot, loses the same amount of durability and is
        // removed at 0 or below.
        if (slot == 0) {
            if ((enemies[index][0] - 30) / 3 == 2) {
                if (enemies[index][7] > 0) {
                    enemies[index][7] -= GameConfig.itemDamage[enemyBuffs[index][0]];
                    // Overflow example: armour 5 and damage 8 leave armour -3 and take 3 hp; after
                    // that armour is not positive and the full damage hits hp.
                    if (enemies[index][7] < 0) {
                        enemies[index][2] -= Math.abs(enemies[index][7]);
                    }
                } else {
                    enemies[index][2] -= GameConfig.itemDamage[enemyBuffs[index][0]];
                }
            } else {
                enemies[index][2] -= GameConfig.itemDamage[enemyBuffs[index][0]];
            }
            if (enemyBuffs[index][3] >= 0 && enemyBuffs[index][3] / 2 != 6) {
                enemyBuffs[index][4] -= GameConfig.itemDamage[enemyBuffs[index][0]];
                if (enemyBuffs[index][4] <= 0) {
                    enemyBuffs[index][3] = -1;
                }
            }
            enemyBuffs[index][0] = -1;
            return;
        }
        if (slot == 1) {
            if ((enemies[index][0] - 30) / 3 == 2) {
                if (enemies[index][7] > 0) {
                    enemies[index][7] -= GameConfig.itemDamage[enemyBuffs[index][3]];
                    if (enemies[index][7] < 0) {
                        enemies[index][2] -= Math.abs(enemies[index][7]);
                    }
                } else {
                    enemies[index][2] -= GameConfig.itemDamage[enemyBuffs[index][3]];
                }
            } else {
                enemies[index][2] -= GameConfig.itemDamage[enemyBuffs[index][3]];
            }
            if (enemyBuffs[index][0] >= 0 && enemyBuffs[index][0] / 2 != 6) {
                enemyBuffs[index][1] -= GameConfig.itemDamage[enemyBuffs[index][3]];
                if (enemyBuffs[index][1] <= 0) {
                    enemyBuffs[index][0] = -1;
                }
            }
            enemyBuffs[index][3] = -1;
        }
    }

    /**
     * Applies the special ring, then hero contact. With the special on, each flying, slowed or
     * stopped enemy whose hit box meets the circle of radius around the hero is affected by ship
     * type, and outside it an item-free enemy returns to flying. Then every such enemy touching
     * the hero box costs contact damage this frame, and any contact halves the hero's speed.
     */
    private void updateSkillHits() {
        if (specialOn) {
            int top = loadImage("t.png").getHeight();
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][1] != 2 && enemies[i][1] != 0
                        && enemies[i][1] != 3 && enemies[i][1] != 4) {
                    int emX2 = enemies[i][3] + GameConfig.enemyHitBox[enemies[i][0] - 30][0];
                    int emY2 = enemies[i][4] + top + GameConfig.enemyHitBox[enemies[i][0] - 30][1];
                    int emWidth2 = GameConfig.enemyHitBox[enemies[i][0] - 30][2];
                    int emHeight2 = GameConfig.enemyHitBox[enemies[i][0] - 30][3];
                    // Ship 1 moves an enemy one step per frame from flying to slowed and from
                    // slowed to stopped. applyHitDamage, earlier in the same render, returns
                    // item-free enemies to flying, so in practice ship 1 keeps them slowed and
                    // only stops those an item already slowed; ship 3 stops any enemy inside.
                    if (GameUtil.collidesCircleRect(centerX, centerY, radius, emX2, emY2, emWidth2, emHeight2)) {
                        // hit
                        if (shipType == 1) {
                            if (enemies[i][1] == 1) {
                                enemies[i][1] = 5;
                            } else if (enemies[i][1] == 5) {
                                enemies[i][1] = 6;
                            }
                        } else if (shipType == 3) {
                            enemies[i][1] = 6;
                        } else if (shipType == 2) {
                            if (enemyBuffs[i][0] >= 0) {
                                // Ship 2 adds damage for each attached item: item damage times
                                // radarDamagePercent[level] / 100 per frame, so damage 10 at 50
                                // percent costs 5 hp a frame.
                                enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][0]] * GameConfig.radarDamagePercent[levelIndex] / 100;
                            }
                            if (enemyBuffs[i][3] >= 0) {
                                enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][3]] * GameConfig.radarDamagePercent[levelIndex] / 100;
                            }
                        }

                    } else if (enemyBuffs[i][0] == -1 && enemyBuffs[i][3] == -1 && (enemies[i][1] == 5 || enemies[i][1] == 6)) {
                        enemies[i][1] = 1;
                    }
                }
            }

        }
        int top = loadImage("t.png").getHeight();
        int heroBoxH = 0;
        int heroBoxW = 0;
        int heroBoxY = 0;
        int heroBoxX = 0;
        if (shipType == 1) {
            heroBoxW = GameConfig.heroBox1[2];
            heroBoxH = GameConfig.heroBox1[3];
            heroBoxX = centerX - heroBoxW / 2;
            heroBoxY = centerY - heroBoxH / 2;
        } else if (shipType == 2) {
            heroBoxW = GameConfig.heroBox2[2];
            heroBoxH = GameConfig.heroBox2[3];
            heroBoxX = centerX - heroBoxW / 2;
            heroBoxY = centerY - heroBoxH / 2;
        } else if (shipType == 3) {
            heroBoxW = GameConfig.heroBox3[2];
            heroBoxH = GameConfig.heroBox3[3];
            heroBoxX = centerX - heroBoxW / 2;
            heroBoxY = centerY - heroBoxH / 2;
        }
        int hit = 0;
        for (int i = 0; i < enemies.length; i++) {
            int emX2 = enemies[i][3] + GameConfig.enemyHitBox[enemies[i][0] - 30][0];
            int emY2 = enemies[i][4] + top + GameConfig.enemyHitBox[enemies[i][0] - 30][1];
            int emWidth2 = GameConfig.enemyHitBox[enemies[i][0] - 30][2];
            int emHeight2 = GameConfig.enemyHitBox[enemies[i][0] - 30][3];
            if ((enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6)
                    && GameUtil.intersectsRect(emX2, emY2, emWidth2, emHeight2, heroBoxX, heroBoxY, heroBoxW, heroBoxH)) {
                // Contact damage repeats on every frame of overlap and is not limited to one hit
                // per enemy.
                hp -= GameConfig.enemyContactDamage[enemies[i][0] - 30];
                hitCount++;

                damageToggle = !damageToggle;

                if (hp <= 0) {
                    screenState = 1;
                }

                hit = 1;
            }
        }

        // touching an enemy halves the hero's speed
        if (hit != 0) {
            // Speed is recomputed every frame, so it returns to full as soon as contact ends;
            // speed 6 halves to 3.
            moveSpeed = getMoveSpeed(shipType) / 2;
            return;
        }
        moveSpeed = getMoveSpeed(shipType);
        damageToggle = false;
    }

    // ==================== Object movement ====================
    private void updateDrops() {
        // Collects drops the hero touches into the first slot with the same item id, then removes
        // drops below the screen and counts them as lost. Indices advance only when nothing is
        // removed, because removeElementAt shifts the next element into the current index.
        int i = 0;
        while (i < drops.size()) {
            int[] drop;
            if ((drop = (int[]) drops.elementAt(i)) != null) {
                int dropX = drop[1] + GameConfig.itemHitBox[drop[0]][0];
                int dropY = drop[2] + GameConfig.itemHitBox[drop[0]][1];
                int dropWidth = GameConfig.itemHitBox[drop[0]][2];
                int dropHeight = GameConfig.itemHitBox[drop[0]][3];
                int heroBoxH = 0;
                int heroBoxW = 0;
                int centeredY = 0;
                int centeredX = 0;
                if (shipType == 1) {
                    heroBoxW = GameConfig.heroBox1[2];
                    heroBoxH = GameConfig.heroBox1[3];
                    centeredX = centerX - heroBoxW / 2;
                    centeredY = centerY - heroBoxH / 2;
                } else if (shipType == 2) {
                    heroBoxW = GameConfig.heroBox2[2];
                    heroBoxH = GameConfig.heroBox2[3];
                    centeredX = centerX - heroBoxW / 2;
                    centeredY = centerY - heroBoxH / 2;
                } else if (shipType == 3) {
                    heroBoxW = GameConfig.heroBox3[2];
                    heroBoxH = GameConfig.heroBox3[3];
                    centeredX = centerX - heroBoxW / 2;
                    centeredY = centerY - heroBoxH / 2;
                }
                if (GameUtil.intersectsRect(centeredX, centeredY, heroBoxW, heroBoxH, dropX, dropY, dropWidth, dropHeight)) {
                    for (int bi = 0; bi < monsterSlots.length; bi++) {
                        if (monsterSlots[bi][0] == drop[0]) {
                            monsterSlots[bi][1]++;
                            break;
                        }
                    }
                    drops.removeElementAt(i);
                    continue;
                }
                i++;
            }
        }
        int k = 0;
        while (k < drops.size()) {
            int[] drop;
            if ((drop = (int[]) drops.elementAt(k)) != null) {
                if (drop[2] > GameConfig.screenHeight) {
                    drops.removeElementAt(k);
                    lostCount++;
                    continue;
                }
                k++;
            }
        }
    }

    /**
     * Removes shots above the play area as lost, attaches shots that hit an enemy to its item
     * slots, and ends the battle when the hero has nothing left to use.
     */
    private void updateShots() {
        if (shots.size() > 0) {
            int topHeight = loadImage("t.png").getHeight();
            int i = 0;
            while (i < shots.size()) {
                int[] shot;
                // A shot is gone once its top is more than a shot height above the top bar's lower
                // edge.
                if ((shot = (int[]) shots.elementAt(i))[2] < topHeight - GameConfig.shotSize[1]) {
                    shots.removeElementAt(i);
                    lostCount++;
                    continue;
                }
                i++;
            }
            // collision detection with shots
            for (int e = 0; e < enemies.length; e++) {
                if (enemies[e][1] == 1 || enemies[e][1] == 5
                        || enemies[e][1] == 6) {
                    int emX = enemies[e][3] + GameConfig.enemyHitBox[enemies[e][0] - 30][0];
                    int emY = enemies[e][4] + topHeight + GameConfig.enemyHitBox[enemies[e][0] - 30][1];
                    int emWidth = GameConfig.enemyHitBox[enemies[e][0] - 30][2];
                    int emHeight = GameConfig.enemyHitBox[enemies[e][0] - 30][3];
                    int s = 0;
                    while (s < shots.size()) {
                        int[] bullet;
                        if ((bullet = (int[]) shots.elementAt(s)) != null) {
                            // The shot's hit box comes from itemHitBox and is lowered by 20
                            // pixels.
                            if (GameUtil.intersectsRect(emX, emY, emWidth, emHeight, bullet[1] + GameConfig.itemHitBox[bullet[0]][0],
                                    bullet[2] + 20 + GameConfig.itemHitBox[bullet[0]][1], GameConfig.itemHitBox[bullet[0]][2],
                                    GameConfig.itemHitBox[bullet[0]][3])) {
                                // attach the shot to a free item slot of the enemy
                                int hit = 0;
                                if (s < shots.size() && e < enemies.length) {
                                    int[] shot = (int[]) shots.elementAt(s);
                                    // Enemies with two item slots take the shot into the first
                                    // free one; an item 18 starts with the hero's current hp as
                                    // durability, any other with its table durability. Enemies
                                    // with one slot accept it only when both are empty. When
                                    // nothing is attached, the shot flies on.
                                    if (GameConfig.enemyBuffSlots[enemies[e][0] - 30] == 2) {
                                        if (enemyBuffs[e][0] == -1) {
                                            enemyBuffs[e][0] = shot[0];
                                            if (enemyBuffs[e][0] == 18) {
                                                enemyBuffs[e][1] = enemyBuffs[e][6] = hp;
                                            } else {
                                                enemyBuffs[e][1] = enemyBuffs[e][6] = GameConfig.itemDurability[shot[0]];
                                            }
                                            enemyBuffs[e][2] = 0;
                                            hit = 1;
                                        } else if (enemyBuffs[e][3] == -1) {
                                            enemyBuffs[e][3] = shot[0];
                                            if (enemyBuffs[e][3] == 18) {
                                                enemyBuffs[e][4] = enemyBuffs[e][7] = hp;
                                            } else {
                                                enemyBuffs[e][4] = enemyBuffs[e][7] = GameConfig.itemDurability[shot[0]];
                                            }
                                            enemyBuffs[e][5] = 0;
                                            hit = 1;
                                        }
                                    } else if (GameConfig.enemyBuffSlots[enemies[e][0] - 30] == 1) {
                                        if (enemyBuffs[e][0] < 0 && enemyBuffs[e][3] < 0) {
                                            enemyBuffs[e][0] = shot[0];
                                            enemyBuffs[e][1] = GameConfig.itemDurability[shot[0]];
                                            enemyBuffs[e][2] = 0;
                                            hit = 1;
                                        } else {
                                            hit = 0;
                                        }
                                    }
                                }
                                if (hit != 0) {
                                    shots.removeElementAt(s);
                                    // The removed shot's index now holds the next shot, so s is
                                    // not advanced.
                                    continue;
                                }
                                s++;
                                continue;
                            }
                            s++;
                        }
                    }
                }
            }
        }
        // The battle is lost when no slot has a count, no enemy carries an item and no shot, drop
        // or effect is in flight, since only these can still harm an enemy.
        boolean hasAny = false;
        for (int i = 0; i < monsterSlots.length; i++) {
            if (monsterSlots[i][1] > 0) {
                hasAny = true;
                break;
            }
        }
        for (int i = 0; i < enemyBuffs.length; i++) {
            if (enemyBuffs[i][0] >= 0 || enemyBuffs[i][3] >= 0) {
                hasAny = true;
                break;
            }
        }
        if (shots.size() > 0 || drops.size() > 0 || effects.size() > 0) {
            hasAny = true;
        }
        if (!hasAny) {
            screenState = 1;
        }
    }

    /**
     * Applies the per-frame damage of attached items, repairs and durability wear, passes item 18
     * on when its carrier dies, and sets each enemy's movement state from its items. One-shot
     * items (id / 2 == 6) are skipped here; drawEnemies and applyEffect handle them.
     */
    private void applyHitDamage() {
        for (int i = 0; i < enemyBuffs.length; i++) {
            // Armoured group (types 36 to 38): items 6, 7 and 17 go straight to hp; others wear
            // armour while it is positive, then hp. Items on this group do not lose durability.
            if ((enemies[i][0] - 30) / 3 == 2) {
                if (enemyBuffs[i][0] >= 0 && enemyBuffs[i][0] / 2 != 6) {
                    if (enemyBuffs[i][0] == 6 || enemyBuffs[i][0] == 7 || enemyBuffs[i][0] == 17) {
                        enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][0]];
                    } else if (enemies[i][7] > 0) {
                        enemies[i][7] -= GameConfig.itemDamage[enemyBuffs[i][0]];
                    } else {
                        enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][0]];
                    }
                }
                if (enemyBuffs[i][3] >= 0 && enemyBuffs[i][3] / 2 != 6) {
                    if (enemyBuffs[i][3] == 6 || enemyBuffs[i][3] == 7 || enemyBuffs[i][3] == 17) {
                        enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][3]];
                    } else if (enemies[i][7] > 0) {
                        enemies[i][7] -= GameConfig.itemDamage[enemyBuffs[i][3]];
                    } else {
                        enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][3]];
                    }
                }
            } else if ((enemies[i][0] - 30) / 3 == 1) {
                // Group 1 (types 33 to 35): full damage to hp and, except for items 10, 11 and 17,
                // durability wear from groupOneWear; a worn-out item is lost and counted.
                if (enemyBuffs[i][0] >= 0 && enemyBuffs[i][0] / 2 != 6) {
                    enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][0]];
                    if (enemyBuffs[i][0] != 10 && enemyBuffs[i][0] != 11 && enemyBuffs[i][0] != 17) {
                        enemyBuffs[i][1] -= GameConfig.groupOneWear[enemies[i][0] - 33];
                        if (enemyBuffs[i][1] <= 0) {
                            lostCount++;
                            enemyBuffs[i][0] = -1;
                        }
                    }
                }
                if (enemyBuffs[i][3] >= 0 && enemyBuffs[i][3] / 2 != 6) {
                    enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][3]];
                    if (enemyBuffs[i][3] != 10 && enemyBuffs[i][3] != 11 && enemyBuffs[i][3] != 17) {
                        enemyBuffs[i][4] -= GameConfig.groupOneWear[enemies[i][0] - 33];
                        if (enemyBuffs[i][4] <= 0) {
                            enemyBuffs[i][3] = -1;
                            lostCount++;
                        }
                    }
                }
            } else if ((enemies[i][0] - 30) / 3 == 4) {
                // Group 4 (types 42 to 44): every item wears by groupFourWear, indexed from 42,
                // and is lost and counted at 0 or below.
                if (enemyBuffs[i][0] >= 0 && enemyBuffs[i][0] / 2 != 6) {
                    enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][0]];
                    enemyBuffs[i][1] -= GameConfig.groupFourWear[enemies[i][0] - 42];
                    if (enemyBuffs[i][1] <= 0) {
                        enemyBuffs[i][0] = -1;
                        lostCount++;
                    }
                }
                if (enemyBuffs[i][3] >= 0 && enemyBuffs[i][3] / 2 != 6) {
                    enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][3]];
                    enemyBuffs[i][4] -= GameConfig.groupFourWear[enemies[i][0] - 42];
                    if (enemyBuffs[i][4] <= 0) {
                        enemyBuffs[i][3] = -1;
                        lostCount++;
                    }
                }
            } else {
                // Other groups take hp damage with no wear.
                if (enemyBuffs[i][0] >= 0 && enemyBuffs[i][0] / 2 != 6) {
                    enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][0]];
                }
                if (enemyBuffs[i][3] >= 0 && enemyBuffs[i][3] / 2 != 6) {
                    enemies[i][2] -= GameConfig.itemDamage[enemyBuffs[i][3]];
                }
            }
            // Items 14 and 15 repair the other slot's item by itemRepair each frame, up to that
            // item's table durability; an empty or one-shot partner is not repaired.
            if ((enemyBuffs[i][0] == 14 || enemyBuffs[i][0] == 15)
                    && enemyBuffs[i][3] >= 0 && enemyBuffs[i][3] / 2 != 6) {
                enemyBuffs[i][4] += GameConfig.itemRepair[enemyBuffs[i][0] - 14];
                if (enemyBuffs[i][4] > GameConfig.itemDurability[enemyBuffs[i][3]]) {
                    enemyBuffs[i][4] = GameConfig.itemDurability[enemyBuffs[i][3]];
                }
            }
            if ((enemyBuffs[i][3] == 14 || enemyBuffs[i][3] == 15)
                    && enemyBuffs[i][0] >= 0 && enemyBuffs[i][0] / 2 != 6) {
                enemyBuffs[i][1] += GameConfig.itemRepair[enemyBuffs[i][3] - 14];
                if (enemyBuffs[i][1] > GameConfig.itemDurability[enemyBuffs[i][0]]) {
                    enemyBuffs[i][1] = GameConfig.itemDurability[enemyBuffs[i][0]];
                }
            }
            // Item 18 outlives its carrier: once the carrier's hp is 0 or below, transferBuff
            // attaches it with its remaining durability to the first enemy in flight that has
            // room, and this slot is emptied.
            if (enemyBuffs[i][0] == 18 && enemies[i][2] <= 0) {
                transferBuff(enemyBuffs[i][1]);
                enemyBuffs[i][0] = -1;
            }
            if (enemyBuffs[i][3] == 18 && enemies[i][2] <= 0) {
                transferBuff(enemyBuffs[i][4]);
                enemyBuffs[i][3] = -1;
            }
            // Items 4 and 17 add 1 and item 5 adds 2; any flag stops the enemy (6), any other item
            // slows it (5), and an enemy with no item goes back to flying. With item 5 in one slot
            // and item 3 in the other the flags are 2, so the enemy stops.
            int flags = 0;
            if (enemyBuffs[i][0] == 4 || enemyBuffs[i][0] == 17) {
                flags++;
            }
            if (enemyBuffs[i][0] == 5) {
                flags += 2;
            }
            if (enemyBuffs[i][3] == 4 || enemyBuffs[i][3] == 17) {
                flags++;
            }
            if (enemyBuffs[i][3] == 5) {
                flags += 2;
            }
            if (flags > 0) {
                enemies[i][1] = 6;
            } else if (enemyBuffs[i][0] >= 0 || enemyBuffs[i][3] >= 0) {
                enemies[i][1] = 5;
            }
            if (enemyBuffs[i][0] == -1 && enemyBuffs[i][3] == -1
                    && (enemies[i][1] == 5 || enemies[i][1] == 6)) {
                enemies[i][1] = 1;
            }
        }
    }

    /**
     * Gives an item 18 with the given durability to the first enemy, in array order, that is
     * flying, slowed or stopped and has room: group 5 (types 45 to 47) only when both slots are
     * empty and then in the first, others in the first empty slot. If none has room the item is
     * gone.
     */
    private void transferBuff(int durability) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6) {
                if ((enemies[i][0] - 30) / 3 == 5) {
                    if (enemyBuffs[i][0] == -1 && enemyBuffs[i][3] == -1) {
                        enemyBuffs[i][0] = 18;
                        enemyBuffs[i][1] = durability;
                        enemyBuffs[i][6] = durability;
                        enemyBuffs[i][2] = 0;
                        return;
                    }
                } else {
                    if (enemyBuffs[i][0] == -1) {
                        enemyBuffs[i][0] = 18;
                        enemyBuffs[i][1] = durability;
                        enemyBuffs[i][6] = durability;
                        enemyBuffs[i][2] = 0;
                        return;
                    }
                    if (enemyBuffs[i][3] == -1) {
                        enemyBuffs[i][3] = 18;
                        enemyBuffs[i][4] = durability;
                        enemyBuffs[i][7] = durability;
                        enemyBuffs[i][5] = 0;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Advances the wave: releases the next enemy when spacing allows, marks dead enemies as
     * exploding and enemies past the bottom as escaped, checks the escape limit, and after the
     * last enemy is done starts the next wave or declares the win.
     */
    private void updateWave() {
        // The first enemy is released at once; each later one when the previous enemy's enemyY has
        // reached its gap. enemyY starts at -40, so a gap of 40 means the previous enemy has moved
        // 80 pixels.
        if (spawnIndex == 0 && enemies[spawnIndex][1] == 0) {
            enemies[0][1] = 1;
            spawnIndex++;
        } else if (spawnIndex < enemies.length && spawnIndex - 1 >= 0 && enemies[spawnIndex][1] == 0 && enemyY[spawnIndex - 1] >= enemies[spawnIndex][5]) {
            enemies[spawnIndex][1] = 1;
            spawnIndex++;
            if (spawnIndex >= enemies.length - 1) {
                spawnIndex = enemies.length - 1;
            }
        }
        for (int i2 = 0; i2 < enemies.length; i2++) {
            // Enemies brought to 0 hp or below in flight become exploding; drawEnemies finishes
            // the explosion and pays the rewards.
            if ((enemies[i2][1] == 1 || enemies[i2][1] == 5 || enemies[i2][1] == 6) && enemies[i2][2] <= 0) {
                enemies[i2][1] = 4;
            }
        }

        int topHeight = loadImage("t.png").getHeight();
        int escaped = 0;
        for (int i2 = 0; i2 < enemies.length; i2++) {
            // An enemy below the bottom of the play area that is not destroyed escapes, and its
            // items are discarded without counting as lost.
            if (enemies[i2][4] > GameConfig.screenHeight - topHeight && enemies[i2][1] != 2) {
                enemies[i2][1] = 3;
                enemyBuffs[i2][0] = enemyBuffs[i2][3] = -1;
            }
            if (enemies[i2][1] == 3) {
                escaped++;
            }
        }

        // enemies that got past the hero in this wave
        waveEscapes[waveNo - 1] = escaped;
        int active = 0;
        for (int i = 0; i < waveEscapes.length; i++) {
            active += waveEscapes[i];
        }
        // Escapes from all waves add up: with a limit of 5, 2 escapes in wave 1 and 3 in wave 2
        // leave 0 and the battle is lost.
        if (escapeLimit - active <= 0) {
            screenState = 1;
        }
        // Only the last row decides the end of the wave, whatever state the others are in.
        if ((enemies[enemies.length - 1][1] == 2 || enemies[enemies.length - 1][1] == 3) && !waveDone) {
            waveStart = System.currentTimeMillis();
            waveDone = true;
        }
        // waveStart is not reset while the check below fails, so it is retried on every frame
        // after the 2 seconds.
        if (System.currentTimeMillis() - waveStart > 2000L && waveDone) {
            // the next wave starts once no shots, drops, effects or attached items remain
            int attached = 0;
            for (int i2 = 0; i2 < enemyBuffs.length; i2++) {
                if (enemyBuffs[i2][0] >= 0) {
                    attached++;
                }
                if (enemyBuffs[i2][3] >= 0) {
                    attached++;
                }
            }
            if (shots.size() == 0 && drops.size() == 0 && effects.size() == 0 && attached == 0) {
                waveNo++;
                generateWaves();
            }
            // Winning is tested after the wave number rises past the layout's count; generateWaves
            // has already run for that number.
            if (waveData != null && waveNo > waveData[0]) {
                screenState = 2;
            }
        }
    }

    /**
     * Moves the hero from touch directions and held keys, clamped to the play area. Touch moves
     * one axis per frame, checked left, right, up, down; every held key then adds its own step, so
     * two keys move diagonally and touch and keys together move twice as far.
     */
    private void movePlayer() {
        if (padDir[2] == 1) {
            lastDir = "L";
            centerX -= moveSpeed;
            if (centerX < heroWidth / 2) {
                centerX = heroWidth / 2;
            }
        } else if (padDir[3] == 1) {
            lastDir = "R";
            centerX += moveSpeed;
            if (centerX > GameConfig.screenWidth - heroWidth / 2) {
                centerX = GameConfig.screenWidth - heroWidth / 2;
            }
        } else if (padDir[0] == 1) {
            centerY -= moveSpeed;
            int topHeight = loadImage("t.png").getHeight();
            // The top bound keeps the sprite below the top bar.
            if (centerY < topHeight + heroHeight / 2) {
                centerY = topHeight + heroHeight / 2;
            }
        } else if (padDir[1] == 1) {
            centerY += moveSpeed;
            int topHeight = loadImage("t.png").getHeight();
            if (shipType != 2) {
                // The bottom bound lets part of the ship leave the screen: two thirds of its
                // height from the bottom plus the top bar height, one third for ship 2. Ship 1
                // (height 85): 85 / 3 = 28, times 2 = 56, so centerY stops at screenHeight - 56 +
                // top bar height.
                if (centerY > GameConfig.screenHeight - (heroHeight / 3) * 2 + topHeight) {
                    centerY = GameConfig.screenHeight - (heroHeight / 3) * 2 + topHeight;
                }
            } else if (centerY > GameConfig.screenHeight - heroHeight / 3 + topHeight) {
                centerY = GameConfig.screenHeight - heroHeight / 3 + topHeight;
            }
        }

        System.out.println(new StringBuffer().append(padDir[0]).append(",").append(padDir[1]).append(",").append(padDir[2]).append(",").append(padDir[3]).append(",").append(screenState).toString());
        for (int i = 0; i < keysHeld.length; i++) {
            int key = keysHeld[i];
            if (key != 0) {
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    lastDir = "L";
                    centerX -= moveSpeed;
                    if (centerX < heroWidth / 2) {
                        centerX = heroWidth / 2;
                    }
                } else if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    lastDir = "R";
                    centerX += moveSpeed;
                    if (centerX > GameConfig.screenWidth - heroWidth / 2) {
                        centerX = GameConfig.screenWidth - heroWidth / 2;
                    }
                } else if (canvas.getGameAction(key) == Canvas.UP) {
                    centerY -= moveSpeed;
                    int topHeight = loadImage("t.png").getHeight();
                    if (centerY < topHeight + heroHeight / 2) {
                        centerY = topHeight + heroHeight / 2;
                    }
                } else if (canvas.getGameAction(key) == Canvas.DOWN) {
                    centerY += moveSpeed;
                    int topHeight = loadImage("t.png").getHeight();
                    if (shipType != 2) {
                        if (centerY > GameConfig.screenHeight - (heroHeight / 3) * 2 + topHeight) {
                            centerY = GameConfig.screenHeight + topHeight - (heroHeight / 3) * 2;
                        }
                    } else if (centerY > GameConfig.screenHeight - heroHeight / 3 + topHeight) {
                        centerY = GameConfig.screenHeight + topHeight - heroHeight / 3;
                    }
                }
            }
        }

    }

    /**
     * Draws the hero from the ship's sprite list for the facing, through
     * GameUtil.drawMirroredStrip for "R", and while playing steps its animation and drains energy.
     */
    private void drawHero(String direction) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        loadImage("t.png").getHeight();
        String[] vec = null;
        if (shipType == 1) {
            vec = spriteTable.getPlayerImages(1, direction);
        } else if (shipType == 2) {
            vec = spriteTable.getPlayerImages(2, direction);
        } else if (shipType == 3) {
            vec = spriteTable.getPlayerImages(3, direction);
        }
        if (direction.equals("R")) {
            GameUtil.drawMirroredStrip(graphics, loadImage(vec[spriteFrame]), centerX - heroWidth / 2, centerY - heroHeight / 2);
        } else {
            graphics.drawImage(loadImage(vec[spriteFrame]), centerX - heroWidth / 2, centerY - heroHeight / 2, 20);
        }
        if (screenState == 0) {
            spriteFrame++;
            if (spriteFrame > vec.length - 1) {
                spriteFrame = 0;
            }
            if (specialOn) {
                // The special costs 2 energy per frame and switches off at 0 or below; a maximum
                // of 200 lasts 100 frames.
                energy -= 2;
            }
            if (energy <= 0) {
                specialOn = false;
            }
        }
    }


    /**
     * Draws the HUD: top bar and button images, touch areas on first use, the slots with counts,
     * level stars, hp and energy bars, the gate number in gate mode, the remaining escapes, and
     * the money and experience rows.
     */
    private void drawHud() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("t.png"), 0, 0, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("anjian1.png"), 10, 300, 36);
        graphics.drawImage(loadImage("anjian2.png"), 160, 285, 36);
        graphics.drawImage(loadImage("sj_0.png"), 0, 310, 36);
        // Built once, on the first HUD draw; setHitAreas receives all 17 rectangles.
        if (buttons == null) {
            buttons = new int[17][4];
            buttons[0] = (new int[]{33, 204, 41, 45});
            buttons[1] = (new int[]{40, 287, 41, 31});
            buttons[2] = (new int[]{5, 250, 28, 38});
            buttons[3] = (new int[]{73, 252, 47, 32});
            buttons[4] = (new int[]{78, 247, 14, 19});
            buttons[5] = (new int[]{152, 245, 47, 40});
            buttons[6] = (new int[]{207, 247, 35, 47});
            buttons[7] = (new int[]{192, 290, 55, 50});
            buttons[8] = (new int[]{54, 4, 47, 51});
            buttons[9] = (new int[]{105, 4, 47, 51});
            buttons[10] = (new int[]{156, 4, 47, 51});
            buttons[11] = (new int[]{207, 4, 47, 51});
            buttons[12] = (new int[]{259, 4, 47, 51});
            buttons[13] = (new int[]{310, 4, 47, 51});
            buttons[14] = (new int[]{0, 290, 20, 34});
            buttons[15] = (new int[]{2, 282, 72, 38});
            buttons[16] = (new int[]{190, 305, 52, 18});
            setHitAreas(buttons);
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < monsterSlots.length; i++) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The selected slot gets the d.png highlight centred in its rectangle.
            if (selectedSlot == i) {
                graphics.drawImage(loadImage("d.png"), GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2,
                        GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2, 3);
            }
            Image sprite = null;
            int count = 0;
            if (monsterSlots[i][0] >= 0) {
                sprite = loadImage(SpriteFileTable.getSpriteSheetName(monsterSlots[i][0]));
                count = monsterSlots[i][1];
            }
            if (count < 0) {
                count = 0;
            }
            if (sprite != null) {
                graphics.drawImage(sprite, GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2,
                        GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2, 3);
                // Odd item ids get the gai.png overlay on their sprite.
                if (monsterSlots[i][0] % 2 == 1) {
                    int gx = GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2 - sprite.getWidth() / 2;
                    int gy = GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2 - sprite.getHeight() / 2;
                    graphics.drawImage(loadImage("gai.png"), gx, gy, 20);
                }
                String num = String.valueOf(count);
                if (monsterSlots[i][0] >= 0) {
                    loadImage("sz1.png").getWidth();
                    int numH = loadImage("sz1.png").getHeight();
                    int numW = 0;
                    for (int bj = 0; bj < num.length(); bj++) {
                        String ns = num.substring(bj, bj + 1);
                        // sz1.png digits have their own widths: digitSpans[d] holds the first and
                        // end column of digit d. The count is right-aligned to the slot's
                        // bottom-right corner; for "12" with widths 5 and 8 the total is 13, so
                        // digit 1 is clipped 13 pixels from the right edge and digit 2 at 8.
                        numW += GameConfig.digitSpans[Integer.parseInt(ns)][1] - GameConfig.digitSpans[Integer.parseInt(ns)][0];
                    }
                    for (int bj = 0; bj < num.length(); bj++) {
                        String ns = num.substring(bj, bj + 1);
                        int ex = GameConfig.digitSpans[Integer.parseInt(ns)][1] - GameConfig.digitSpans[Integer.parseInt(ns)][0];
                        graphics.setClip(GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] - numW,
                                GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] - numH, ex, numH);
                        graphics.drawImage(loadImage("sz1.png"),
                                GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] - numW - GameConfig.digitSpans[Integer.parseInt(ns)][0],
                                GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] - numH, 20);
                        numW -= ex;
                    }
                }
            }
        }
        System.out.println(System.currentTimeMillis() - now);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // level stars
        System.currentTimeMillis();
        int stars = levelIndex + 1;
        int imgWidth = loadImage("lv_1.png").getWidth();
        int imgHeight = loadImage("lv_1.png").getHeight();
        for (int i = 0; i < stars; i++) {
            graphics.drawImage(loadImage("lv_1.png"), GameConfig.hudRects[0][0] + i * imgWidth,
                    GameConfig.hudRects[0][1] + (GameConfig.hudRects[0][3] - imgHeight) / 2, 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // Bars are clipped to their share of the image: a 60 pixel hp image at 45 of 90 hp shows
        // 30 pixels.
        int hpBarWidth = hp * loadImage("hp_l.png").getWidth() / maxHp;
        System.currentTimeMillis();
        graphics.setClip(GameConfig.hudRects[1][0], GameConfig.hudRects[1][1], hpBarWidth, GameConfig.hudRects[1][3]);
        graphics.drawImage(loadImage("hp_l.png"), GameConfig.hudRects[1][0],
                GameConfig.hudRects[1][1] + (GameConfig.hudRects[1][3] - loadImage("hp_l.png").getHeight()) / 2, 20);
        int energyBarWidth = energy * loadImage("nl_1.png").getWidth() / maxEnergy;
        System.currentTimeMillis();
        graphics.setClip(GameConfig.hudRects[2][0], GameConfig.hudRects[2][1], energyBarWidth, GameConfig.hudRects[2][3]);
        if (!specialOn) {
            graphics.drawImage(loadImage("nl_1.png"), GameConfig.hudRects[2][0],
                    GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
        } else {
            // While the special is on, the energy bar cycles through three images, one per frame.
            if (energyFrame == 0) {
                graphics.drawImage(loadImage("nl_1.png"), GameConfig.hudRects[2][0],
                        GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
            }
            if (energyFrame == 1) {
                graphics.drawImage(loadImage("nl_2.png"), GameConfig.hudRects[2][0],
                        GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
            }
            if (energyFrame == 2) {
                graphics.drawImage(loadImage("nl_3.png"), GameConfig.hudRects[2][0],
                        GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
            }
            energyFrame++;
            if (energyFrame > 2) {
                energyFrame = 0;
            }
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (GameConfig.gateMode) {
            System.currentTimeMillis();
            graphics.drawImage(loadImage("hg.png"), 120, 310, 20);
            graphics.setClip(104, 305, 16, 16);
            // Here sz1.png is read as 16 pixel cells: the strip is shifted left by digit times 16
            // through the shift, so gateIndex 7 shows 2 at offset 32 and 3 at offset 48.
            graphics.drawImage(loadImage("sz1.png"), 104 - (gateIndex / 5 + 1 << 4), 305, 20);
            graphics.setClip(131, 305, 16, 16);
            graphics.drawImage(loadImage("sz1.png"), 131 - (gateIndex % 5 + 1 << 4), 305, 20);
        }
        int escaped = 0;
        System.currentTimeMillis();
        for (int wave = 0; wave < waveEscapes.length; wave++) {
            escaped += waveEscapes[wave];
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        System.currentTimeMillis();
        // Escapes still allowed, never below 0, right-aligned at the screen's bottom-right corner
        // using digitSpans.
        int left = escapeLimit - escaped <= 0 ? 0 : escapeLimit - escaped;
        int leftW = 0;
        int leftH = loadImage("sz1.png").getHeight();
        String leftStr = String.valueOf(left);
        for (int i = 0; i < leftStr.length(); i++) {
            String ns = leftStr.substring(i, i + 1);
            leftW += GameConfig.digitSpans[Integer.parseInt(ns)][1] - GameConfig.digitSpans[Integer.parseInt(ns)][0];
        }
        for (int i = 0; i < leftStr.length(); i++) {
            String ns = leftStr.substring(i, i + 1);
            int ex = GameConfig.digitSpans[Integer.parseInt(ns)][1] - GameConfig.digitSpans[Integer.parseInt(ns)][0];
            graphics.setClip(GameConfig.screenWidth - leftW, GameConfig.screenHeight - leftH, ex, leftH);
            graphics.drawImage(loadImage("sz1.png"), GameConfig.screenWidth - leftW - GameConfig.digitSpans[Integer.parseInt(ns)][0],
                    GameConfig.screenHeight - leftH, 20);
            leftW -= ex;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(255, 255, 255);
        System.currentTimeMillis();
        // Money and experience sit 5 pixels below the top bar, each icon followed by digits from
        // sz2.png cells, vertically centred on the icon; experience starts 20 pixels after the
        // money digits.
        int rowY = loadImage("t.png").getHeight() + 5;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("jb.png"), 0, rowY, 20);
        int moneyX = 0 + loadImage("jb.png").getWidth();
        String moneyStr = String.valueOf(baseMoney + moneyGain);
        int digitW = loadImage("sz2.png").getWidth();
        int digitH = loadImage("sz2.png").getHeight();
        int moneyOffset = (loadImage("jb.png").getHeight() - loadImage("sz2.png").getHeight()) / 2;
        System.currentTimeMillis();
        for (int bj = 0; bj < moneyStr.length(); bj++) {
            String ns = moneyStr.substring(bj, bj + 1);
            graphics.setClip(moneyX + bj * digitW / 10, rowY + moneyOffset, digitW / 10, digitH);
            graphics.drawImage(loadImage("sz2.png"), moneyX + bj * digitW / 10 - Integer.parseInt(ns) * digitW / 10, rowY + moneyOffset, 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        System.currentTimeMillis();
        int expX = moneyX + moneyStr.length() * digitW / 10;
        expX += 20;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("jy.png"), expX, rowY, 20);
        int expDigitsX = expX + loadImage("jy.png").getWidth();
        String expStr = String.valueOf(baseExp + expGain);
        int expOffset = (loadImage("jy.png").getHeight() - loadImage("sz2.png").getHeight()) / 2;
        System.currentTimeMillis();
        for (int bj = 0; bj < expStr.length(); bj++) {
            String ns = expStr.substring(bj, bj + 1);
            graphics.setClip(expDigitsX + bj * digitW / 10, rowY + expOffset, digitW / 10, digitH);
            graphics.drawImage(loadImage("sz2.png"), expDigitsX + bj * digitW / 10 - Integer.parseInt(ns) * digitW / 10, rowY + expOffset, 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }


    // ==================== Play map drawing ====================
    private void drawMap() {
        // Draws the background image at the top-left with the full clip.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage(bgName), 0, 0, 20);
    }

    /**
     * Fills the screen black before the layers are drawn.
     */
    private void clearScreen() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Movement speed for the ship at levelIndex, or 0 for an unknown ship type; init must set
     * levelIndex first.
     */
    private int getMoveSpeed(int shipType) {
        int result = 0;
        if (shipType == 1) {
            result = GameConfig.moveSpeed1[levelIndex];
        } else if (shipType == 2) {
            result = GameConfig.moveSpeed2[levelIndex];
        } else if (shipType == 3) {
            result = GameConfig.moveSpeed3[levelIndex];
        }
        return result;
    }

    /**
     * Energy maximum for the ship at levelIndex, used in init and as the cap for kill rewards.
     */
    private int getMaxEnergy(int shipType) {
        int result = 0;
        if (shipType == 1) {
            result = GameConfig.maxEnergy1[levelIndex];
        } else if (shipType == 2) {
            result = GameConfig.maxEnergy2[levelIndex];
        } else if (shipType == 3) {
            result = GameConfig.maxEnergy3[levelIndex];
        }
        return result;
    }

    /**
     * Finds the level: the loop stops at the first threshold that exp does not exceed and returns
     * the last index before it. With thresholds {0, 100, 300}, exp 0 and 50 give 0, 150 gives 1,
     * and 1000 gives 2; an unknown ship gives 0.
     */
    private static int getLevelIndex(int shipType, int exp) {
        int idx = 0;
        int[] expChart = null;
        if (shipType == 1) {
            expChart = GameConfig.expLevels1;
        } else if (shipType == 2) {
            expChart = GameConfig.expLevels2;
        } else if (shipType == 3) {
            expChart = GameConfig.expLevels3;
        }
        if (expChart != null) {
            for (int i = 0; i < expChart.length; i++) {
                if (exp <= expChart[i]) {
                    break;
                }
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Returns 0 to limit - 1: the unsigned shift clears the sign bit so the remainder is never
     * negative; limit must be positive or the modulo throws ArithmeticException.
     */
    private int randomInt(int limit) {
        return (random.nextInt() >>> 1) % limit;
    }

    // integer square root
    private static long sqrt(long value) {
        // Integer square root, rounded down, by the bit-pair method: one starts at 4^31, the
        // largest power of four in a long, and each step settles one result bit. 2260 gives 47,
        // since 47 * 47 = 2209 and 48 * 48 = 2304.
        long op = value;
        long res = 0L;
        for (long one = 4611686018427387904L; one > 0L; one >>= 2) {
            if (op >= res + one) {
                op -= res + one;
                res = (res >> 1) + one;
            } else {
                res >>= 1;
            }
        }
        return res;
    }
}
