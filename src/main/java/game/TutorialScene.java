/*
 * Runs the battle tutorial as a scripted state machine. The index `scene` (0 to 18) picks the
 * dialog text and decides which inputs are live, while `state` switches between the ship's entry
 * animation (2), a dialog that blocks play (1) and free play (0). The key and touch handlers only
 * record held directions, fire, switch slots, toggle the field or advance `scene`. render() does
 * all per-frame work: it moves the ship, steps enemies, drops and bullets, applies damage and
 * detects the kills, escapes and pickups that push the script forward, then draws the HUD,
 * highlight boxes and dialog. init() must call resetBattle() before the first render, and input
 * and render share one lock.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 游戏教程场景，引导玩家了解战斗操作。
 * <p>
 * 通过对话框分步骤引导玩家学习母舰移动、选择和发射怪物、回收怪物以及强化磁场。
 */
public final class TutorialScene extends BaseScreen {

    /**
     * 磁场大小（像素半径）
     */
    private int attackRange = 75;
    /**
     * 母舰中心坐标
     */
    private int posX;
    private int posY;
    /**
     * 母舰图片宽高
     */
    private int shipImageWidth;
    private int shipImageHeight;
    /**
     * 武器栏，依次为怪物编号和数量
     */
    private int[][] slots = new int[6][2];
    /**
     * 当前选中的武器栏
     */
    private int selectedSlot = 0;
    /**
     * Energy and hull points, both set to 1000 by resetBattle(). Energy falls by 2 on each play
     * frame while the field is on and gains each kill's reward up to a cap of 2000. Energy above
     * maxEnergy still shows only a full bar, because the bar image is no wider.
     */
    private int energy = 0;
    private int hp = 0;
    private int maxEnergy = 0;
    private int maxHp = 0;
    private int hitCount = 0;
    /**
     * 母舰移动步长
     */
    private int moveStep = 0;
    /**
     * 母舰类型
     */
    private int shipType = 1;
    /**
     * 母舰朝向："N"、"L"、"R"
     */
    private String direction = "N";
    /**
     * The width of one CJK character in this font sets how many characters drawDialog fits on a
     * line, so a font change reflows every tutorial text.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * 每艘敌舰已移动的距离
     */
    private int[] enemyTravel;
    /**
     * 敌舰数据：类型、状态、血量、x、y、出发距离、动画帧、附加值
     */
    private int[][] enemies;
    /**
     * 附着在敌舰上的怪物
     */
    private int[][] attachments;
    /**
     * 已发射的怪物
     */
    private Vector bullets = new Vector();
    /**
     * 掉落的可回收怪物
     */
    private Vector drops = new Vector();
    /**
     * 下一艘出发的敌舰
     */
    private int spawnIndex = 0;
    /**
     * 磁场展开阶段
     */
    private int circleStage = 1;
    /**
     * Once the field reaches stage 6, this cycles 0, 1, 2 and picks which four of the twelve ring
     * markers are drawn on each frame.
     */
    private int ringPhase = 0;
    /**
     * While true, render draws the field markers, updateFieldDamage slows or damages enemies in
     * range, energy drains by 2 per play frame and the HUD energy bar flashes. Energy reaching
     * zero turns it off.
     */
    private boolean shieldActive = false;
    /**
     * 能量槽闪烁帧
     */
    private int shieldFrame = 0;
    /**
     * 母舰动画帧
     */
    private int frameIndex = 0;
    /**
     * Maps monster, enemy, player and explosion ids to lists of image names; every animated sprite
     * indexes into those lists with its own frame counter.
     */
    private SpriteFileTable sprites = new SpriteFileTable();
    /**
     * 敌舰爆炸动画帧
     */
    private int explosionFrame = 0;
    /**
     * 逃出画面的敌舰数
     */
    private int escapeCount = 0;
    /**
     * 剩余敌舰计数的基数
     */
    private int escapeLimit = 0;
    /**
     * 0 操作中，1 显示对话，2 母舰入场
     */
    private int state = 2;
    /**
     * 母舰入场动画的纵坐标
     */
    private int entryY = GameConfig.screenHeight;
    /**
     * 丢失的怪物数
     */
    private int lostCount;
    /**
     * fireBullet compares against this and refuses shots less than 300 ms after the last one that
     * actually fired.
     */
    private long lastShotTime = System.currentTimeMillis();
    /**
     * 按下的方向键键值
     */
    private int[] keysHeld = new int[4];
    /**
     * 触屏方向键是否按下
     */
    private int[] touchKeysHeld = new int[4];
    /**
     * 背景图片
     */
    private String bgName = null;
    /**
     * 伤害值的位置
     */
    private int[][] damageText = null;
    /**
     * Counts frames of a fully opened dialog; the text scrolls only on even counts, so it moves
     * one pixel every second frame.
     */
    private int textTick;
    /**
     * 对话文字的滚动偏移
     */
    private int textScroll;
    /**
     * Dialog input is ignored until stateDelay (500 ms) has passed since stateTime. Page changes
     * reset stateTime, and drawDialog keeps resetting it while the box is not fully open, so the
     * delay counts from when the text becomes visible.
     */
    private long stateTime;
    private int stateDelay;
    /**
     * 教程阶段
     */
    private int scene;
    /**
     * 对话框展开的高度
     */
    private int dialogHeight;
    /**
     * Direction of the dialog animation: true opens the box, false closes it. Once closed,
     * drawDialog sets state to 0, so clearing this flag is how a dialog hands control back to
     * play.
     */
    private boolean slideIn;
    /**
     * Frame counter for the blinking highlight boxes; it wraps to 0 past 600000 so the modulo
     * never meets an overflowing int.
     */
    private int tick;
    /**
     * Set when the scene 4 hint dialog opens, so FIRE only closes that dialog while it is up.
     * drawDialog clears it on every frame in which the box is fully closed.
     */
    private int moveHintShown;
    /**
     * Same guard for the scene 7 hint; the scene 7 FIRE branch clears it when closing.
     */
    private int switchHintShown;
    /**
     * Zero until the scene 11 dialog is dismissed. While zero and any drop exists, render keeps
     * forcing the dialog state; once set, collecting or losing a drop moves to scene 12.
     */
    private int pickupStarted;
    /**
     * Set when the scene 12 dialog is dismissed; enemies in scene 12 only advance while it is 1,
     * so the wave waits for the player.
     */
    private int launchFlag;
    /**
     * 对话中需要高亮显示的数字键
     */
    private String[] highlightDigits;
    /**
     * 触屏区域
     */
    private int[][] touchAreas;
    /**
     * One entry per scene index: nineteen texts for scenes 0 to 18. drawDialog reads
     * tutorialTexts[scene], so adding a scene needs a text at the same index.
     */
    private String[] tutorialTexts;
    /**
     * Copy of the starting ship type and loadout, kept so the scene 18 restart can restore the
     * counts that firing and pickups changed in slots.
     */
    private int initialShipType;
    private int[][] initialSlots;
    /**
     * damageToggle flips on each frame the ship overlaps an enemy and hitTimes counts those
     * frames; updateFieldDamage resets damageToggle to false on frames without contact.
     */
    private boolean damageToggle;
    private int hitTimes;
    private int spareCounter;

    /**
     * Keeps the caller's loadout array itself as slots, so shots and pickups change the caller's
     * counts, and stores a separate copy in initialSlots for restarts. The scene starts in state
     * 2, the entry animation, with scene 0 as the first text.
     */
    public TutorialScene(int ship, int[][] loadout) {
        Integer.parseInt(MainMID.settings.getValues("exp")[0]);
        Integer.parseInt(MainMID.settings.getValues("money")[0]);
        textTick = 0;
        textScroll = 0;
        stateTime = System.currentTimeMillis();
        stateDelay = 500;
        scene = 0;
        dialogHeight = 0;
        slideIn = true;
        tick = 0;
        moveHintShown = 0;
        switchHintShown = 0;
        pickupStarted = 0;
        launchFlag = 0;
        // Single characters compared one by one against the dialog text; any match is drawn in
        // red, so these digits stand out wherever they appear, not only in key hints.
        highlightDigits = new String[]{"2", "4", "6", "8", "1", "3", "5", "9"};
        touchAreas = null;
        // Texts indexed by scene number 0 to 18; their order must match the scene transitions in
        // the handlers and in render.
        tutorialTexts = new String[]{"\u6b22\u8fce\u6765\u5230\u5f02\u661f\u4fdd\u536b\u6218\u7684\u6218\u6597\u6559\u5b66\uff0c\u6211\u662fR\u535a\u58eb\uff01\u54b3\u54b3~~",
                "\u80fd\u6765\u5230\u8fd9\u91cc\uff0c\u8bf4\u660e\u60a8\u5df2\u7ecf\u5bf9\u8fd9\u6b3e\u6e38\u620f\u6709\u4e86\u4e00\u4e2a\u57fa\u672c\u7684\u4e86\u89e3\uff0c\u63a5\u4e0b\u6765\u6211\u5c06\u5e26\u9886\u60a8\u9010\u6b65\u7684\u4e86\u89e3\u6218\u6597\u4e2d\u7684\u64cd\u4f5c\u662f\u5982\u4f55\u5b9e\u73b0\u7684\uff0c\u662f\u4e0d\u662f\u5df2\u7ecf\u5fc3\u75d2\u75d2\u4e86\uff0c\u54c8\u54c8\u54c8\uff01",
                "\u535a\u58eb\u6211\u5c31\u4e0d\u7ee7\u7eed\u5e9f\u8bdd\u4e86\uff0c\u8ba9\u6211\u4eec\u5148\u5b66\u4e00\u4e9b\u57fa\u672c\u7684\u64cd\u4f5c\uff01",
                "\u9996\u5148\u6211\u4eec\u5b66\u4e00\u4e0b\u5982\u4f55\u63a7\u5236\u6211\u4eec\u7684\u6bcd\u8230\uff0c\u60a8\u9700\u8981\u901a\u8fc7\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u63a7\u5236\u6bcd\u8230\u7684\u79fb\u52a8\u3002",
                "\u6211\u597d\u50cf\u6ca1\u6709\u8bf4\u9519\u5427\uff0c\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u63a7\u5236\u6bcd\u8230\u7684\u79fb\u52a8\u3002",
                "\u975e\u5e38\u597d\uff0c\u975e\u5e38\u597d\uff01\u770b\u6765\u60a8\u5929\u751f\u5c31\u662f\u4e00\u4e2a\u98de\u884c\u5458\u3002\u54b3\u54b3~~~",
                "\u63a5\u4e0b\u6765\uff0c\u6211\u4eec\u901a\u8fc7\u70b9\u51fb\u9009\u62e9\u6211\u4eec\u9700\u8981\u4f7f\u7528\u7684\u602a\u7269\u3002",
                "\u4eb2\u7231\u7684\uff0c\u70b9\u51fb\u5207\u6362\u602a\u7269\u3002",
                "\u5c0f\u63d0\u793a\uff1a\u5373\u4f7f\u6211\u4eec\u4e0d\u9009\u62e9\u602a\u7269\uff0c\u4ed6\u4eec\u4e5f\u4f1a\u6309\u7167\u987a\u5e8f\u53bb\u653b\u51fb\u654c\u4eba\uff0c\u4e0d\u8fc7\u8fd9\u6837\u53ef\u4e0d\u662f\u6700\u4f73\u7684\u65b9\u5f0f\uff0c\u56e0\u4e3a\u8fd9\u4e9b\u5bb6\u4f19\u662f\u6709\u6570\u91cf\u9650\u5236\u7684\uff0c\u5f53\u6211\u4eec\u5931\u53bb\u4e86\u6211\u4eec\u6240\u6709\u7684\u602a\u7269\u65f6\uff0c\u8fd9\u573a\u6218\u6597\u4e5f\u5c06\u5931\u8d25\u3002",
                "\u4e0a\u65b9\u662f\u6211\u65b9\u6bcd\u8230\u7684\u751f\u547d\u503c\u663e\u793a\uff0c\u4e00\u5b9a\u8981\u968f\u65f6\u6ce8\u610f\uff0c\u5f53\u6bcd\u8230\u751f\u547d\u4e3a\u96f6\u65f6\uff0c\u6211\u4eec\u7684\u6218\u6597\u4e5f\u5c06\u5931\u8d25\u3002",
                "\u8fdc\u5904\u53d1\u73b0\u654c\u4eba\u7684\u98de\u8239\uff0c\u8ba9\u4ed6\u4eec\u89c1\u8bc6\u89c1\u8bc6\u4f60\u7684\u5389\u5bb3\u3002\u6570\u5b57\u952e5\u53d1\u5c04\u602a\u7269\u653b\u51fb\u654c\u4eba\uff0c\u540c\u65f6\u53ea\u80fd\u6709\u4e24\u53ea\u602a\u7269\u653b\u51fb\u4e00\u4e2a\u654c\u8239\u3002",
                "\u8bf7\u64cd\u4f5c\u6bcd\u8230\u6536\u56de\u6211\u4eec\u7684\u602a\u7269\uff0c\u5426\u5219\u4ed6\u4eec\u79fb\u51fa\u4e86\u753b\u9762\uff0c\u6211\u4eec\u5c31\u6c38\u8fdc\u5931\u53bb\u4ed6\u4e86\u3002\u63a7\u5236\u65b9\u5411\u952e\uff0c\u628a\u6bcd\u8230\u79fb\u52a8\u5230\u602a\u7269\u7684\u4f4d\u7f6e\u3002",
                "\u4e0d\u597d\uff0c\u96f7\u8fbe\u4e0a\u53d1\u73b0\u6709\u5927\u91cf\u7684\u654c\u4eba\u98de\u8239\u5411\u6211\u4eec\u98de\u6765\uff0c\u4f60\u5148\u9876\u4e00\u4f1a\u513f\uff0c\u6211\u60f3\u60f3\u5e94\u8be5\u600e\u4e48\u505a\u3002\u3002\u3002",
                "\u60f3\u8d77\u6765\u4e86\uff0c\u6211\u4eec\u7684\u6bcd\u8230\u6709\u4e00\u4e2a\u79d8\u5bc6\u7684\u6b66\u5668\u2014\u2014\u5f3a\u5316\u78c1\u573a",
                "\u6240\u6709\u8fdb\u5165\u6211\u4eec\u5e72\u6270\u533a\u57df\u7684\u654c\u8230\u79fb\u52a8\u901f\u5ea6\u90fd\u4f1a\u53d8\u7684\u5f88\u7f13\u6162\uff0c\u4f46\u662f\u4e0d\u540c\u7684\u6bcd\u8230\u5f3a\u5316\u78c1\u573a\u7684\u4f5c\u7528\u662f\u4e0d\u4e00\u6837\uff0c\u8fd9\u4e2a\u5c31\u8981\u9760\u4f60\u81ea\u5df1\u53bb\u7814\u7a76\u4e86",
                "\u4f46\u662f\u6ce8\u610f\u7684\u662f\uff0c\u5f3a\u5316\u78c1\u573a\u4e5f\u662f\u6709\u4f7f\u7528\u65f6\u95f4\u7684\uff0c\u5f53\u4e0a\u65b9\u80fd\u91cf\u69fd\u53d8\u7a7a\u65f6\uff0c\u5f3a\u5316\u78c1\u573a\u5c31\u4f1a\u5931\u53bb\u4f5c\u7528\u3002",
                "\u63a5\u4e0b\u6765\u5c31\u662f\u5bf9\u4f60\u6700\u540e\u7684\u8003\u9a8c\u4e86\uff0c\u6d88\u706d\u524d\u65b9\u6240\u6709\u7684\u654c\u4eba\uff0c\u6570\u5b57\u952e9\u542f\u52a8\u5f3a\u5316\u78c1\u573a\u3002",
                "\u6218\u6597\u6559\u7a0b\u57fa\u672c\u5df2\u7ecf\u7ed3\u675f\uff0c\u4f60\u4e5f\u5df2\u7ecf\u901a\u8fc7\u6218\u6597\u7684\u8003\u9a8c\uff0c\u5343\u4e07\u4e0d\u8981\u4ee5\u4e3a\u4f60\u5df2\u7ecf\u662f\u884c\u5bb6\u91cc\u624b\u4e86\uff0c\u5f02\u661f\u91cc\u8fd8\u6709\u5f88\u591a\u5f88\u591a\u7684\u79d8\u5bc6\u7b49\u5f85\u7740\u4f60\u53bb\u89e3\u51b3\uff01\u795d\u4f60\u597d\u8fd0\u3002\u786e\u5b9a\u952e\u8fdb\u5165\u4e3b\u83dc\u5355\u3002",
                "\u6218\u6597\u6559\u7a0b\u5931\u8d25\uff0c\u786e\u5b9a\u952e\u91cd\u65b0\u5f00\u59cb\u3002"};
        initialShipType = 1;
        initialSlots = null;
        damageToggle = false;
        hitTimes = 0;
        spareCounter = 0;
        initialShipType = ship;
        initialSlots = new int[6][2];
        // loadout may hold at most six rows, or writing initialSlots throws; unused rows stay {0,
        // 0}.
        for (int i = 0; i < loadout.length; i++) {
            initialSlots[i][0] = loadout[i][0];
            initialSlots[i][1] = loadout[i][1];
        }
        shipType = ship;
        // Shared reference, not a copy: the restart branch writes initialSlots back into this same
        // array.
        slots = loadout;
        lostCount = 0;
        keysHeld[3] = 0;
        keysHeld[2] = 0;
        keysHeld[1] = 0;
        keysHeld[0] = 0;
        bgName = "bg4.png";
        // The ship's home position. The entry animation rises to it, and most scene transitions
        // put the ship back here before showing the next dialog.
        posX = 120;
        posY = 240;
    }

    /**
     * Rebuilds the fight: full HP and energy, field range 75, and one enemy of type 30 (two when
     * scene is 12) waiting above the play area, with no attachments, bullets or drops. Called by
     * init(), by the scene 12 dialog and by the scene 18 restart, which runs it while scene is
     * still 18 and so gets one enemy.
     */
    private void resetBattle() {
        hitCount = 0;
        shipImageWidth = 47;
        shipImageHeight = 113;
        maxHp = 1000;
        hp = 1000;
        maxEnergy = 1000;
        energy = 1000;
        attackRange = 75;
        spawnIndex = 0;
        escapeLimit = 10;
        int count = 1;
        // Only scene 12 gets two enemies. Scenes 13 to 16 never rebuild, so the final test in
        // scene 16 fights these two and ends when both are destroyed or escaped.
        if (scene == 12) {
            count = 2;
        }
        enemies = new int[count][8];
        enemyTravel = new int[count];
        damageText = new int[count][3];
        for (int i = 0; i < count; i++) {
            // Type 30 is the first row of every per-type table, because each lookup subtracts 30
            // from the type.
            enemies[i][0] = 30;
            enemies[i][1] = 0;
            enemies[i][2] = GameConfig.enemyMaxHp[enemies[i][0] - 30];
            if (count == 1) {
                // Centres the 40-pixel-wide slot; for a 240-pixel screen one enemy sits at x =
                // 100, and two sit at 80 and 120.
                enemies[0][3] = (GameConfig.screenWidth - 40) / 2;
            } else if (i == 0) {
                enemies[0][3] = (GameConfig.screenWidth - 40) / 2 - 20;
            } else {
                enemies[1][3] = (GameConfig.screenWidth - 40) / 2 + 20;
            }
            // Starts 50 pixels above the area under the top bar. enemyTravel starts at the same
            // value, so a following enemy launches once the one ahead has travelled back to 0.
            enemies[i][4] = -50;
            enemyTravel[i] = enemies[i][4];
            // Launch distance 0: with two enemies, the second status changes to 1 once
            // enemyTravel[0] reaches 0, which is 50 pixels of travel by the first (ten frames at
            // speed 5).
            enemies[i][5] = 0;
            enemies[i][6] = 0;
            enemies[i][7] = 0;
        }
        if (enemies != null) {
            // Attachment layout per enemy: [0] and [3] hold the monster ids in the two slots (-1
            // means empty), [1] and [4] their durability, [2] and [5] their animation frames, [6]
            // and [7] copies of the starting durability.
            attachments = new int[enemies.length][8];
            for (int i = 0; i < enemies.length; i++) {
                attachments[i][3] = -1;
                attachments[i][0] = -1;
                attachments[i][7] = 0;
                attachments[i][6] = 0;
                attachments[i][5] = 0;
                attachments[i][4] = 0;
                attachments[i][2] = 0;
                attachments[i][1] = 0;
            }
            // Clears flying monsters and drops so nothing from a failed or earlier round can be
            // collected or hit in the new one.
            bullets.removeAllElements();
            drops.removeAllElements();
        }
    }

    /**
     * Press and release both go through the synchronized handleKey, so key input never changes
     * state in the middle of a render.
     */
    public final void keyPressed(int key) {
        handleKey(key, true);
    }

    public final void keyReleased(int key) {
        handleKey(key, false);
    }

    /**
     * 处理按键
     */
    private synchronized void handleKey(int key, boolean pressed) {
        // In play, a press of a non-direction key switches slots, fires or toggles the field
        // depending on the scene. A direction press is only stored in keysHeld, by game action, in
        // scenes 4, 10, 11 and 16; render does the moving.
        if (state == 0) {
            if (pressed) {
                if (canvas.getGameAction(key) != Canvas.UP && canvas.getGameAction(key) != Canvas.LEFT
                        && canvas.getGameAction(key) != Canvas.DOWN && canvas.getGameAction(key) != Canvas.RIGHT) {
                    // 1、3 键切换武器栏
                    if ((scene == 7 || scene == 10 || scene == 16) && (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3)) {
                        if (key == Canvas.KEY_NUM1) {
                            // Key 1 walks backwards and wraps by adding the slot count. From slot
                            // 0, offset 1 gives -1 + 6 = 5. Only a slot with a count above zero is
                            // chosen, the current slot is tested last, and if none has ammo the
                            // selection stays.
                            int offset = 1;
                            while (true) {
                                if (offset > slots.length) {
                                    break;
                                }
                                if (slots[selectedSlot - offset >= 0 ? (selectedSlot - offset) % slots.length
                                        : (selectedSlot - offset + slots.length) % slots.length][1] > 0) {
                                    selectedSlot = selectedSlot - offset >= 0 ? (selectedSlot - offset) % slots.length
                                            : (selectedSlot - offset + slots.length) % slots.length;
                                    break;
                                }
                                offset++;
                            }
                        } else {
                            // Key 3 walks forward with the same rules; from slot 5, offset 1 gives
                            // (5 + 1) % 6 = 0.
                            for (int offset = 1; offset <= slots.length; offset++) {
                                if (slots[(selectedSlot + offset) % slots.length][1] > 0) {
                                    selectedSlot = (selectedSlot + offset) % slots.length;
                                    break;
                                }
                            }
                        }
                    }
                    // Key 5 or the FIRE action launches a monster, only in scenes 10 and 16.
                    if ((scene == 10 || scene == 16) && (canvas.getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5)) {
                        fireBullet();
                    }
                    // Key 9 toggles the field only in the final test scene, then returns so
                    // nothing else reacts to the press.
                    if (scene == 16 && key == Canvas.KEY_NUM9) {
                        toggleMagneticField();
                        return;
                    }
                } else if (scene == 4 || scene == 10 || scene == 11 || scene == 16) {
                    if (canvas.getGameAction(key) == Canvas.UP) {
                        keysHeld[0] = key;
                        return;
                    }
                    if (canvas.getGameAction(key) == Canvas.DOWN) {
                        keysHeld[1] = key;
                        return;
                    }
                    if (canvas.getGameAction(key) == Canvas.LEFT) {
                        keysHeld[2] = key;
                        return;
                    }
                    if (canvas.getGameAction(key) == Canvas.RIGHT) {
                        keysHeld[3] = key;
                        return;
                    }
                }
            } else {
                // Releases advance the two interactive lessons, then clear the released direction.
                switch (scene) {
                    case 4:
                        // Scene 4 reacts to a release only while some direction is held; a plain
                        // key tap without steering does nothing.
                        if (keysHeld[0] == 0 && keysHeld[1] == 0 && keysHeld[2] == 0 && keysHeld[3] == 0) {
                            break;
                        }
                        // Releasing a non-direction key while steering reopens the dialog on the
                        // scene 4 text once. moveHintShown blocks a second reopen until the box
                        // closes again.
                        if (canvas.getGameAction(key) != Canvas.UP && canvas.getGameAction(key) != Canvas.LEFT
                                && canvas.getGameAction(key) != Canvas.DOWN && canvas.getGameAction(key) != Canvas.RIGHT) {
                            if (moveHintShown == 0) {
                                state = 1;
                                slideIn = true;
                                stateTime = System.currentTimeMillis();
                                moveHintShown = 1;
                                keysHeld[3] = 0;
                                keysHeld[2] = 0;
                                keysHeld[1] = 0;
                                keysHeld[0] = 0;
                                direction = "N";
                            }
                            break;
                        }
                        // Releasing a direction key completes the movement lesson: scene 5, ship
                        // back home, held keys cleared, and the next text starts opening.
                        if (moveHintShown == 0) {
                            scene = 5;
                            stateTime = System.currentTimeMillis();
                            state = 1;
                            posX = 120;
                            posY = 240;
                            slideIn = true;
                            keysHeld[3] = 0;
                            keysHeld[2] = 0;
                            keysHeld[1] = 0;
                            keysHeld[0] = 0;
                            direction = "N";
                        }
                        break;
                    case 7:
                        // In scene 7, releasing any key other than 1 or 3 shows the scene 7 hint,
                        // and releasing 1 or 3 completes the lesson with scene 8. Direction keys
                        // count as other keys here.
                        if (key != Canvas.KEY_NUM3 && key != Canvas.KEY_NUM1) {
                            if (switchHintShown == 0) {
                                state = 1;
                                slideIn = true;
                                stateTime = System.currentTimeMillis();
                                switchHintShown = 1;
                            }
                            break;
                        }
                        if (switchHintShown == 0) {
                            scene = 8;
                            stateTime = System.currentTimeMillis();
                            state = 1;
                            posX = 120;
                            posY = 240;
                            slideIn = true;
                        }
                        break;
                    default:
                        break;
                }
                // Any release resets the ship to face forward; the return after the matching
                // action clears only that one held slot.
                direction = "N";
                if (canvas.getGameAction(key) == Canvas.UP) {
                    keysHeld[0] = 0;
                    return;
                }
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    keysHeld[1] = 0;
                    return;
                }
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    keysHeld[2] = 0;
                    return;
                }
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    keysHeld[3] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            keysHeld[3] = 0;
            keysHeld[2] = 0;
            keysHeld[1] = 0;
            keysHeld[0] = 0;
            direction = "N";
            // Presses within 500 ms of the last page change are ignored, so each page stays up at
            // least that long and one held or repeated key cannot flip through several pages.
            if (System.currentTimeMillis() - stateTime > stateDelay) {
                // A new page starts unscrolled and with a fresh scroll tick.
                textScroll = 0;
                textTick = 0;
                // FIRE on the text-only scenes (0 to 2, 5, 8, 9 and 13 to 15) moves to the next
                // text. Scenes 3 and 6 advance and start closing the box. Scenes 4, 7, 10, 11, 12
                // and 16 close the box without changing the scene. Scene 17 leaves for the menu
                // and scene 18 restarts.
                switch (scene) {
                    case 0:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 1;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 1:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 2;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 2:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 3;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 3:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            // The scene becomes 4 while the box is closing, so the scene 4 text is
                            // drawn only if the hint dialog reopens; drawDialog prints text only
                            // at full height.
                            scene = 4;
                            stateTime = System.currentTimeMillis();
                            slideIn = false;
                            return;
                        }
                        break;
                    case 4:
                        // Scene 4 closes only the hint dialog; the moveHintShown check keeps FIRE
                        // from acting while no hint is open.
                        if (canvas.getGameAction(key) == Canvas.FIRE && moveHintShown == 1) {
                            stateTime = System.currentTimeMillis();
                            slideIn = false;
                            return;
                        }
                        break;
                    case 5:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 6;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 6:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 7;
                            stateTime = System.currentTimeMillis();
                            slideIn = false;
                            return;
                        }
                        break;
                    case 7:
                        if (canvas.getGameAction(key) == Canvas.FIRE && switchHintShown == 1) {
                            stateTime = System.currentTimeMillis();
                            switchHintShown = 0;
                            slideIn = false;
                            return;
                        }
                        break;
                    case 8:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 9;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 9:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 10;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 10:
                        // Closing this dialog starts the first enemy advancing, because render
                        // moves enemies in scene 10 only while state is 0.
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            slideIn = false;
                            return;
                        }
                        break;
                    case 11:
                        // Marks the pickup lesson as started, which stops render forcing the
                        // dialog back open and lets a pickup or lost drop reach scene 12.
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            slideIn = false;
                            pickupStarted = 1;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 12:
                        // Builds the two-enemy wave (scene is 12 here) and lets it advance; render
                        // moves to scene 13 once the last enemy is almost on screen.
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            launchFlag = 1;
                            resetBattle();
                            slideIn = false;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 13:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 14;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 14:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 15;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 15:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            scene = 16;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 16:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            slideIn = false;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 17:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            // Hands control to GameUtil.showMenuView with this scene's graphics
                            // and canvas.
                            GameUtil.showMenuView(graphics, canvas);
                            return;
                        }
                        break;
                    case 18:
                        if (canvas.getGameAction(key) == Canvas.FIRE) {
                            // Restart after failure: restores ship type and slot counts from the
                            // copy, rebuilds one enemy, clears the lesson flags and goes back to
                            // scene 0. state stays 1, so the first text shows in the still open
                            // box.
                            shipType = initialShipType;
                            for (int i = 0; i < initialSlots.length; i++) {
                                slots[i][0] = initialSlots[i][0];
                                slots[i][1] = initialSlots[i][1];
                            }
                            resetBattle();
                            pickupStarted = 0;
                            launchFlag = 0;
                            switchHintShown = 0;
                            shieldActive = false;
                            posX = 120;
                            posY = 240;
                            scene = 0;
                            stateTime = System.currentTimeMillis();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 处理触屏虚拟按键
     */
    private synchronized void handleTouch(int[] keys, boolean pressed) {
        if (state == 0) {
            // A release in play runs the scene 4 and 7 checks by where the finger lifted, then
            // clears all four held touch directions, since a release cannot tell which one ended.
            if (!pressed) {
                switch (scene) {
                    case 4:
                        if (touchKeysHeld[0] == 0 && touchKeysHeld[1] == 0 && touchKeysHeld[2] == 0
                                && touchKeysHeld[3] == 0) {
                            break;
                        }
                        // Lifting outside the arrow areas while steering counts like releasing a
                        // non-direction key: the scene 4 hint reopens once.
                        if (!hasKey(keys, 0) && !hasKey(keys, 2) && !hasKey(keys, 1) && !hasKey(keys, 3)) {
                            if (moveHintShown == 0) {
                                state = 1;
                                slideIn = true;
                                stateTime = System.currentTimeMillis();
                                moveHintShown = 1;
                                touchKeysHeld[3] = 0;
                                touchKeysHeld[2] = 0;
                                touchKeysHeld[1] = 0;
                                touchKeysHeld[0] = 0;
                                direction = "N";
                            }
                            break;
                        }
                        if (moveHintShown == 0) {
                            scene = 5;
                            stateTime = System.currentTimeMillis();
                            state = 1;
                            posX = 120;
                            posY = 240;
                            slideIn = true;
                            touchKeysHeld[3] = 0;
                            touchKeysHeld[2] = 0;
                            touchKeysHeld[1] = 0;
                            touchKeysHeld[0] = 0;
                            direction = "N";
                        }
                        break;
                    case 7:
                        // Lifting over any slot area completes scene 7; lifting anywhere else
                        // shows the hint.
                        if (!hasKey(keys, 8) && !hasKey(keys, 9) && !hasKey(keys, 10) && !hasKey(keys, 11)
                                && !hasKey(keys, 12) && !hasKey(keys, 13)) {
                            if (switchHintShown == 0) {
                                state = 1;
                                slideIn = true;
                                stateTime = System.currentTimeMillis();
                                switchHintShown = 1;
                            }
                            break;
                        }
                        if (switchHintShown == 0) {
                            scene = 8;
                            stateTime = System.currentTimeMillis();
                            state = 1;
                            posX = 120;
                            posY = 240;
                            slideIn = true;
                        }
                        break;
                    default:
                        break;
                }
                direction = "N";
                touchKeysHeld[3] = 0;
                touchKeysHeld[2] = 0;
                touchKeysHeld[1] = 0;
                touchKeysHeld[0] = 0;
                return;
            }
            // A press outside the arrow areas can select a slot, fire or toggle the field; a press
            // on an arrow only records the direction.
            if (!hasKey(keys, 0) && !hasKey(keys, 2) && !hasKey(keys, 1) && !hasKey(keys, 3)) {
                if ((scene == 7 || scene == 10 || scene == 16)
                        && (hasKey(keys, 8) || hasKey(keys, 9) || hasKey(keys, 10) || hasKey(keys, 11)
                        || hasKey(keys, 12) || hasKey(keys, 13))) {
                    // A touch selects its slot directly, even an empty one, unlike keys 1 and 3,
                    // which skip slots without ammo. fireBullet then finds no ammo and moves on to
                    // the next stocked slot.
                    if (hasKey(keys, 8)) {
                        selectedSlot = 0;
                    } else if (hasKey(keys, 9)) {
                        selectedSlot = 1;
                    } else if (hasKey(keys, 10)) {
                        selectedSlot = 2;
                    } else if (hasKey(keys, 11)) {
                        selectedSlot = 3;
                    } else if (hasKey(keys, 12)) {
                        selectedSlot = 4;
                    } else if (hasKey(keys, 13)) {
                        selectedSlot = 5;
                    }
                }
                // Area 5 fires in scenes 10 and 16, and area 6 toggles the field only in scene 16.
                if ((scene == 10 || scene == 16) && hasKey(keys, 5)) {
                    fireBullet();
                }
                if (scene == 16 && hasKey(keys, 6)) {
                    toggleMagneticField();
                    return;
                }
            } else if (scene == 4 || scene == 10 || scene == 11 || scene == 16) {
                if (hasKey(keys, 0)) {
                    touchKeysHeld[0] = 1;
                    return;
                }
                if (hasKey(keys, 1)) {
                    touchKeysHeld[1] = 1;
                    return;
                }
                if (hasKey(keys, 2)) {
                    touchKeysHeld[2] = 1;
                    return;
                }
                if (hasKey(keys, 3)) {
                    touchKeysHeld[3] = 1;
                    return;
                }
            }
        } else if (state == 1) {
            touchKeysHeld[3] = 0;
            touchKeysHeld[2] = 0;
            touchKeysHeld[1] = 0;
            touchKeysHeld[0] = 0;
            direction = "N";
            if (System.currentTimeMillis() - stateTime > stateDelay) {
                textScroll = 0;
                textTick = 0;
                // Same scene table as handleKey, with area 5 in place of FIRE; a change to the
                // script must be made in both.
                switch (scene) {
                    case 0:
                        if (hasKey(keys, 5)) {
                            scene = 1;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 1:
                        if (hasKey(keys, 5)) {
                            scene = 2;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 2:
                        if (hasKey(keys, 5)) {
                            scene = 3;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 3:
                        if (hasKey(keys, 5)) {
                            scene = 4;
                            stateTime = System.currentTimeMillis();
                            slideIn = false;
                            return;
                        }
                        break;
                    case 4:
                        if (hasKey(keys, 5) && moveHintShown == 1) {
                            stateTime = System.currentTimeMillis();
                            slideIn = false;
                            return;
                        }
                        break;
                    case 5:
                        if (hasKey(keys, 5)) {
                            scene = 6;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 6:
                        if (hasKey(keys, 5)) {
                            scene = 7;
                            stateTime = System.currentTimeMillis();
                            slideIn = false;
                            return;
                        }
                        break;
                    case 7:
                        if (hasKey(keys, 5) && switchHintShown == 1) {
                            stateTime = System.currentTimeMillis();
                            switchHintShown = 0;
                            slideIn = false;
                            return;
                        }
                        break;
                    case 8:
                        if (hasKey(keys, 5)) {
                            scene = 9;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 9:
                        if (hasKey(keys, 5)) {
                            scene = 10;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 10:
                        if (hasKey(keys, 5)) {
                            slideIn = false;
                            return;
                        }
                        break;
                    case 11:
                        if (hasKey(keys, 5)) {
                            slideIn = false;
                            pickupStarted = 1;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 12:
                        if (hasKey(keys, 5)) {
                            launchFlag = 1;
                            resetBattle();
                            slideIn = false;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 13:
                        if (hasKey(keys, 5)) {
                            scene = 14;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 14:
                        if (hasKey(keys, 5)) {
                            scene = 15;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 15:
                        if (hasKey(keys, 5)) {
                            scene = 16;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 16:
                        if (hasKey(keys, 5)) {
                            slideIn = false;
                            stateTime = System.currentTimeMillis();
                            return;
                        }
                        break;
                    case 17:
                        if (hasKey(keys, 5)) {
                            GameUtil.showMenuView(graphics, canvas);
                            return;
                        }
                        break;
                    case 18:
                        if (hasKey(keys, 5)) {
                            shipType = initialShipType;
                            for (int i = 0; i < initialSlots.length; i++) {
                                slots[i][0] = initialSlots[i][0];
                                slots[i][1] = initialSlots[i][1];
                            }
                            resetBattle();
                            pickupStarted = 0;
                            launchFlag = 0;
                            switchHintShown = 0;
                            shieldActive = false;
                            posX = 120;
                            posY = 240;
                            scene = 0;
                            stateTime = System.currentTimeMillis();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the enemies, attachments and damage-text arrays; render reads them from the first
     * frame on, so init must run first.
     */
    public final void init() {
        resetBattle();
    }

    public final void pointerPressed(int x, int y) {
        // 触屏按下
        System.out.println("按下触屏");
        pointerToKeys(x, y);
        // Maps the touched point to touch areas and passes them on as a press.
        handleTouch(pointerToKeys(x, y), true);
    }

    public final void pointerReleased(int x, int y) {
        // 触屏释放
        System.out.println("释放触屏");
        handleTouch(pointerToKeys(x, y), false);
    }

    /**
     * Each frame draws and, while state is 0, advances the simulation, in this order: background,
     * ship movement, drops, enemies, attachment damage, launches, deaths, escapes, pickups, lost
     * drops, bullets, field markers, ship, field and contact damage, bullet hits, HUD, highlights,
     * dialog. The dialog comes last so it covers everything.
     */
    public final synchronized void render() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 20 is TOP|LEFT in MIDP, used for most images here; 3 is HCENTER|VCENTER.
        graphics.drawImage(loadImage(bgName), 0, 0, 20);

        // 触屏方向键移动母舰
        if (touchKeysHeld[2] == 1) {
            direction = "L";
            posX -= moveStep;
            // Keeps the ship's centre at least half an image width from each side edge: with width
            // 47, posX stays between 23 and screenWidth - 23.
            if (posX < shipImageWidth / 2) {
                posX = shipImageWidth / 2;
            }
        } else if (touchKeysHeld[3] == 1) {
            direction = "R";
            posX += moveStep;
            if (posX > GameConfig.screenWidth - shipImageWidth / 2) {
                posX = GameConfig.screenWidth - shipImageWidth / 2;
            }
        } else if (touchKeysHeld[0] == 1) {
            posY -= moveStep;
            // The top bar's height limits upward movement: the ship's top half never goes above
            // the bar.
            int top = loadImage("t.png").getHeight();
            if (posY < top + shipImageHeight / 2) {
                posY = top + shipImageHeight / 2;
            }
        } else if (touchKeysHeld[1] == 1) {
            posY += moveStep;
            int top = loadImage("t.png").getHeight();
            // Bottom limit: ship types other than 2 may sink until two thirds of the image is
            // hidden, type 2 only one third. With height 113, a 320-pixel screen and a 40-pixel
            // bar, that is 320 - 74 + 40 = 286, or 320 - 37 + 40 = 323 for type 2.
            if (shipType != 2) {
                if (posY > GameConfig.screenHeight - (shipImageHeight / 3 << 1) + top) {
                    posY = GameConfig.screenHeight - (shipImageHeight / 3 << 1) + top;
                }
            } else if (posY > GameConfig.screenHeight - shipImageHeight / 3 + top) {
                posY = GameConfig.screenHeight - shipImageHeight / 3 + top;
            }
        }

        // 方向键移动母舰
        for (int i = 0; i < keysHeld.length && state == 0; i++) {
            int key;
            if ((key = keysHeld[i]) != 0) {
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    direction = "L";
                    posX -= moveStep;
                    if (posX < shipImageWidth / 2) {
                        posX = shipImageWidth / 2;
                    }
                } else if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    direction = "R";
                    posX += moveStep;
                    if (posX > GameConfig.screenWidth - shipImageWidth / 2) {
                        posX = GameConfig.screenWidth - shipImageWidth / 2;
                    }
                } else if (canvas.getGameAction(key) == Canvas.UP) {
                    posY -= moveStep;
                    int top = loadImage("t.png").getHeight();
                    if (posY < top + shipImageHeight / 2) {
                        posY = top + shipImageHeight / 2;
                    }
                } else if (canvas.getGameAction(key) == Canvas.DOWN) {
                    posY += moveStep;
                    int top = loadImage("t.png").getHeight();
                    if (shipType != 2) {
                        if (posY > GameConfig.screenHeight - (shipImageHeight / 3 << 1) + top) {
                            posY = GameConfig.screenHeight - (shipImageHeight / 3 << 1) + top;
                        }
                    } else if (posY > GameConfig.screenHeight - shipImageHeight / 3 + top) {
                        posY = GameConfig.screenHeight - shipImageHeight / 3 + top;
                    }
                }
            }
        }

        // 掉落的怪物
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Drop layout: monster id, x, y, animation frame. Drops fall 1 pixel and animate only
        // during play, so they freeze under a dialog.
        if (drops.size() > 0) {
            for (int i = 0; i < drops.size(); i++) {
                int[] drop = (int[]) drops.elementAt(i);
                String[] images = sprites.getMonsterImages(drop[0], "M");
                Image image = loadImage(images[drop[3]]);
                graphics.drawImage(image, drop[1], drop[2], 20);
                if (state == 0) {
                    drop[2]++;
                    drop[3]++;
                    if (drop[3] > images.length - 1) {
                        drop[3] = 0;
                    }
                }
            }
            // In scene 11, before its dialog is dismissed, any drop forces the dialog state every
            // frame. This is how the pickup lesson opens after a kill or escape creates the first
            // drop.
            if (scene == 11 && pickupStarted == 0) {
                state = 1;
            }
        }

        // 敌舰
        int titleHeight = loadImage("t.png").getHeight();
        for (int i = 0; i < enemies.length; i++) {
            // Statuses 1, 5 and 6 are live enemies and take the drawing branch below; of the rest,
            // only status 4 draws an explosion, while statuses 0, 2 and 3 are not drawn.
            if (enemies[i][1] != 1 && enemies[i][1] != 5 && enemies[i][1] != 6) {
                String[] images;
                Image image;
                // One explosionFrame is shared by all enemies, and it advances on every frame,
                // dialog or not.
                if (enemies[i][1] == 4 && (image = loadImage((images = sprites.explosionImages)[explosionFrame])) != null) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(image, enemies[i][3] + loadImage(images[enemies[i][6]]).getWidth() / 2,
                            enemies[i][4] + titleHeight + loadImage(images[enemies[i][6]]).getHeight() / 2, 3);
                    explosionFrame++;
                    // When the explosion ends, the enemy is marked destroyed (2) and its energy
                    // reward is added; the 2000 cap lets energy exceed the 1000 maximum.
                    if (explosionFrame >= images.length) {
                        explosionFrame = 0;
                        enemies[i][1] = 2;
                        energy += GameConfig.enemyEnergyReward[enemies[i][0] - 30];
                        if (energy > 2000) {
                            energy = 2000;
                        }
                        // The first kill in scene 10 moves to the pickup lesson, with the ship
                        // back home and the dialog opening.
                        if (scene == 10) {
                            scene = 11;
                            posX = 120;
                            posY = 240;
                            slideIn = true;
                        }
                        // The final test ends after two enemies are destroyed or escaped, in any
                        // mix; for example one kill and one escape still reach scene 17.
                        if (scene == 16) {
                            int finished = 0;
                            for (int k = 0; k < enemies.length; k++) {
                                if (enemies[k][1] == 2 || enemies[k][1] == 3) {
                                    finished++;
                                }
                            }
                            if (finished >= 2) {
                                scene = 17;
                                state = 1;
                                posX = 120;
                                posY = 240;
                                slideIn = true;
                            }
                        }
                        // 被击毁的敌舰掉落身上的怪物
                        if (i < enemies.length && i < attachments.length) {
                            int dropTop = loadImage("t.png").getHeight();
                            if (attachments[i][0] >= 0) {
                                drops.addElement(new int[]{attachments[i][0], enemies[i][3] + 20, enemies[i][4] + dropTop, 0});
                            }
                            if (attachments[i][3] >= 0) {
                                drops.addElement(new int[]{attachments[i][3], enemies[i][3], enemies[i][4] + dropTop, 0});
                            }
                            attachments[i][3] = -1;
                            attachments[i][0] = -1;
                            attachments[i][5] = 0;
                            attachments[i][4] = 0;
                            attachments[i][2] = 0;
                            attachments[i][1] = 0;
                        }
                    }
                }
            } else {
                // The frame index is wrapped before use, because a different enemy type can have
                // fewer frames than the stored index.
                String[] images = sprites.getUfoImages(enemies[i][0]);
                if (enemies[i][6] > images.length - 1) {
                    enemies[i][6] = 0;
                }
                Image image = loadImage(images[enemies[i][6]]);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(image, enemies[i][3], enemies[i][4] + titleHeight, 20);
                int barWidth = loadImage("d_x.png").getWidth();
                int barHeight = loadImage("d_x.png").getHeight();
                // The HP bar is clipped to a width in proportion to the remaining HP. With a
                // 50-pixel image and half HP left, 25 pixels show; zero or negative HP gives a
                // clip with no width.
                int hpWidth = enemies[i][2] * barWidth / GameConfig.enemyMaxHp[enemies[i][0] - 30];
                int barX = enemies[i][3] + (image.getWidth() - barWidth) / 2;
                int barY = enemies[i][4] + titleHeight + image.getHeight() + barHeight;
                graphics.setClip(barX, barY, hpWidth, barHeight);
                graphics.drawImage(loadImage("d_x.png"), barX, barY, 20);
                // A second bar, scaled by a per-type maximum, is drawn three bar heights below the
                // enemy whenever slot 7 is positive; resetBattle sets slot 7 to 0.
                if (enemies[i][7] > 0) {
                    int subWidth = loadImage("d_j.png").getWidth();
                    int subHeight = loadImage("d_j.png").getHeight();
                    int subValueWidth = enemies[i][7] * subWidth / GameConfig.enemyMaxArmor[enemies[i][0] - 36];
                    int subX = enemies[i][3] + (image.getWidth() - subWidth) / 2;
                    int subY = enemies[i][4] + titleHeight + image.getHeight() + subHeight * 3;
                    graphics.setClip(subX, subY, subValueWidth, subHeight);
                    graphics.drawImage(loadImage("d_j.png"), subX, subY, 20);
                }
                if (state == 0) {
                    if (enemies[i][1] > 0) {
                        // Status 1 advances at full speed in scenes 10 and 16, and in scene 12
                        // after launch. Status 5 moves at half speed only in scene 3. Statuses 6
                        // and 4 stay in place.
                        if (enemies[i][1] != 1 && enemies[i][1] != 2) {
                            if (enemies[i][1] == 5) {
                                if (scene == 3) {
                                    enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30] / 2;
                                }
                            } else if (enemies[i][1] == 6 || enemies[i][1] == 4) {
                                // 被定住的敌舰不移动
                                enemies[i][4] = enemies[i][4];
                            }
                        } else {
                            if (scene == 10 || scene == 16) {
                                enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30];
                            }
                            if (scene == 12 && launchFlag == 1) {
                                enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30];
                                // The scene 12 wave stops for the next dialog once the last enemy
                                // rises above -10, which is 40 pixels after its -50 start.
                                if (enemies[enemies.length - 1][4] > -10) {
                                    scene = 13;
                                    state = 1;
                                    slideIn = true;
                                }
                            }
                        }
                        // Travel grows by the type's speed on every play frame for any launched
                        // enemy, even a held one, so launch spacing depends on time, not on
                        // distance moved.
                        enemyTravel[i] += GameConfig.enemySpeed[enemies[i][0] - 30];
                    }
                    // A damage number is cleared once nothing is attached to the enemy.
                    if (attachments[i][0] < 0 && attachments[i][3] < 0) {
                        damageText[i][2] = 0;
                        damageText[i][1] = 0;
                        damageText[i][0] = 0;
                    }
                    if (damageText[i][2] > 0 && damageText[i][1] > titleHeight) {
                        // sz2.png holds ten equal digit glyphs side by side. Each digit is clipped
                        // to one tenth of the width and the image is shifted left by digit times
                        // that width: with a 100-pixel sheet, a 7 shows the slice 70 to 80.
                        String digits = String.valueOf(damageText[i][2]);
                        int digitsWidth = loadImage("sz2.png").getWidth();
                        int digitsHeight = loadImage("sz2.png").getHeight();
                        for (int n = 0; n < digits.length(); n++) {
                            String digit = digits.substring(n, n + 1);
                            graphics.setClip(damageText[i][0] + n * digitsWidth / 10, damageText[i][1], digitsWidth / 10, digitsHeight);
                            graphics.drawImage(loadImage("sz2.png"),
                                    damageText[i][0] + n * digitsWidth / 10 - Integer.parseInt(digit) * digitsWidth / 10,
                                    damageText[i][1], 20);
                        }
                        // The number floats up 3 pixels per play frame and stops being drawn once
                        // it reaches the top bar.
                        damageText[i][1] -= 3;
                    }
                }
                // The monster in the first attachment slot is drawn at the enemy's right edge; the
                // second is passed to GameUtil.drawMirroredStrip at the left edge.
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (attachments[i][0] >= 0) {
                    String[] attachImages = sprites.getMonsterImages(attachments[i][0], "G");
                    Image attachImage;
                    // Attachment frames advance only in play. Ids 12 and 13 (id / 2 == 6) hold on
                    // their last frame instead of looping; other ids wrap to 0 on the next frame.
                    if (attachments[i][2] < attachImages.length) {
                        attachImage = loadImage(attachImages[attachments[i][2]]);
                        if (state == 0) {
                            attachments[i][2]++;
                        }
                        if (attachments[i][0] / 2 == 6 && attachments[i][2] >= attachImages.length) {
                            attachments[i][2] = attachImages.length - 1;
                        }
                    } else {
                        attachments[i][2] = 0;
                        attachImage = loadImage(attachImages[attachments[i][2]]);
                    }
                    graphics.drawImage(attachImage, enemies[i][3] + image.getWidth() - attachImage.getWidth() / 2 - 7,
                            enemies[i][4] + titleHeight - attachImage.getHeight() / 2 + 5, 20);
                }
                if (attachments[i][3] >= 0) {
                    String[] attachImages = sprites.getMonsterImages(attachments[i][3], "G");
                    Image attachImage;
                    if (attachments[i][5] < attachImages.length) {
                        attachImage = loadImage(attachImages[attachments[i][5]]);
                        if (state == 0) {
                            attachments[i][5]++;
                        }
                        if (attachments[i][3] / 2 == 6 && attachments[i][5] >= attachImages.length) {
                            attachments[i][5] = attachImages.length - 1;
                        }
                    } else {
                        attachments[i][5] = 0;
                        attachImage = loadImage(attachImages[attachments[i][5]]);
                    }
                    GameUtil.drawMirroredStrip(graphics, attachImage, enemies[i][3] - attachImage.getWidth() / 2 + 7,
                            enemies[i][4] + titleHeight - attachImage.getHeight() / 2 + 5);
                }
                if (state == 0) {
                    // The enemy's own animation advances only in play and wraps at its frame
                    // count.
                    enemies[i][6]++;
                    if (enemies[i][6] > images.length - 1) {
                        enemies[i][6] = 0;
                    }
                }
            }
        }

        // 附着的怪物伤害敌舰
        for (int i = 0; i < attachments.length; i++) {
            if (attachments[i][0] >= 0 && scene != 18) {
                enemies[i][2] -= GameConfig.itemDamage[attachments[i][0]];
                enemies[i][1] = 5;
            }
            if (attachments[i][3] >= 0 && scene != 18) {
                enemies[i][2] -= GameConfig.itemDamage[attachments[i][3]];
                enemies[i][1] = 5;
            }
            // An enemy with both slots empty is released from status 5 or 6 back to advancing.
            if (attachments[i][0] == -1 && attachments[i][3] == -1 && (enemies[i][1] == 5 || enemies[i][1] == 6)) {
                enemies[i][1] = 1;
            }
        }

        // 敌舰依次出发
        if (spawnIndex == 0 && enemies[spawnIndex][1] == 0) {
            enemies[0][1] = 1;
            spawnIndex++;
        } else if (spawnIndex < enemies.length && spawnIndex - 1 >= 0 && enemies[spawnIndex][1] == 0
                && enemyTravel[spawnIndex - 1] >= enemies[spawnIndex][5]) {
            enemies[spawnIndex][1] = 1;
            spawnIndex++;
            // Caps the index at the last enemy so the array bound is never passed; a launched
            // enemy is no longer 0, so nothing launches twice.
            if (spawnIndex >= enemies.length - 1) {
                spawnIndex = enemies.length - 1;
            }
        }
        // Any live enemy at zero or less HP starts exploding.
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6) && enemies[i][2] <= 0) {
                enemies[i][1] = 4;
            }
        }

        // 逃出画面的敌舰
        int headerHeight = loadImage("t.png").getHeight();
        int escaped = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][4] > GameConfig.screenHeight - headerHeight && enemies[i][1] != 2) {
                enemies[i][1] = 3;
                // An escape in scene 10 also moves to the pickup lesson and adds a drop of monster
                // id 0 at a quarter of the screen height, so that lesson always has something to
                // collect.
                if (scene == 10) {
                    scene = 11;
                    drops.addElement(new int[]{0, GameConfig.screenWidth / 2 - 20, GameConfig.screenHeight / 4, 0});
                    posX = 120;
                    posY = 240;
                    slideIn = true;
                }
                if (scene == 16) {
                    int finished = 0;
                    for (int k = 0; k < enemies.length; k++) {
                        if (enemies[k][1] == 2 || enemies[k][1] == 3) {
                            finished++;
                        }
                    }
                    if (finished >= 2) {
                        scene = 17;
                        state = 1;
                        posX = 120;
                        posY = 240;
                        slideIn = true;
                    }
                }
            }
            if (enemies[i][1] == 3) {
                escaped++;
            }
        }
        // Recounted each frame; the HUD shows escapeLimit minus this.
        escapeCount = escaped;

        // 母舰回收掉落的怪物
        int index = 0;
        while (index < drops.size()) {
            int[] drop;
            if ((drop = (int[]) drops.elementAt(index)) != null) {
                int dropX = drop[1] + GameConfig.itemHitBox[drop[0]][0];
                int dropY = drop[2] + GameConfig.itemHitBox[drop[0]][1];
                int dropW = GameConfig.itemHitBox[drop[0]][2];
                int dropH = GameConfig.itemHitBox[drop[0]][3];
                int shipH = 0;
                int shipW = 0;
                int shipY = 0;
                int shipX = 0;
                if (shipType == 1) {
                    shipW = GameConfig.heroBox1[2];
                    shipH = GameConfig.heroBox1[3];
                    shipX = posX - shipW / 2;
                    shipY = posY - shipH / 2;
                } else if (shipType == 2) {
                    shipW = GameConfig.heroBox2[2];
                    shipH = GameConfig.heroBox2[3];
                    shipX = posX - shipW / 2;
                    shipY = posY - shipH / 2;
                } else if (shipType == 3) {
                    shipW = GameConfig.heroBox3[2];
                    shipH = GameConfig.heroBox3[3];
                    shipX = posX - shipW / 2;
                    shipY = posY - shipH / 2;
                }
                // On overlap, the count goes to the first slot holding the same id. If no slot
                // holds it, the drop vanishes uncounted. The index is not advanced because removal
                // shifts the next drop into place.
                if (GameUtil.intersectsRect(shipX, shipY, shipW, shipH, dropX, dropY, dropW, dropH)) {
                    for (int k = 0; k < slots.length; k++) {
                        if (slots[k][0] == drop[0]) {
                            slots[k][1]++;
                            break;
                        }
                    }
                    drops.removeElementAt(index);
                    // Collecting a drop after the scene 11 dialog finishes the pickup lesson and
                    // opens scene 12.
                    if (scene == 11 && pickupStarted == 1) {
                        scene = 12;
                        posX = 120;
                        posY = 240;
                        slideIn = true;
                        state = 1;
                    }
                    continue;
                }
                index++;
            }
        }

        // 移出画面的怪物丢失
        int outIndex = 0;
        while (outIndex < drops.size()) {
            int[] drop;
            if ((drop = (int[]) drops.elementAt(outIndex)) == null) {
                continue;
            }
            if (drop[2] <= GameConfig.screenHeight) {
                outIndex++;
                continue;
            }
            drops.removeElementAt(outIndex);
            lostCount++;
            if (scene != 11 || pickupStarted != 1) {
                continue;
            }
            scene = 12;
            posX = 120;
            posY = 240;
            slideIn = true;
            state = 1;
            break;
        }

        // 已发射的怪物
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (bullets.size() > 0) {
            for (int i = 0; i < bullets.size(); i++) {
                int[] bullet;
                if ((bullet = (int[]) bullets.elementAt(i)) != null) {
                    String[] images = sprites.getMonsterImages(bullet[0], "M");
                    Image image = loadImage(images[bullet[3]]);
                    graphics.drawImage(image, bullet[1], bullet[2], 20);
                    if (state == 0) {
                        bullet[2] -= 4;
                        bullet[3]++;
                        if (bullet[3] > images.length - 1) {
                            bullet[3] = 0;
                        }
                    }
                }
            }
        }

        // 强化磁场
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // MicroEmulator 的 drawRGB 不裁剪：越出画面的标记会抛出异常，本帧其余部分（能量、磁场、子弹、对话框）便不再执行
        try {
        // The field opens in stages. Stages 1 to 3 draw four 20-by-20 ARGB markers (drawRGB with
        // alpha, 20-pixel scan length) at 90-degree steps at a quarter, a half and three quarters
        // of the range. Stage 3 adds the ring image, stages 4 and 5 draw the ring with table
        // markers, and stage 6 repeats.
        if (shieldActive) {
            if (circleStage == 1) {
                // With range 75, the three radii are 18, 36 and 54 pixels; subtracting 10 centres
                // each 20-pixel marker on its point.
                int[] dot = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4, 360);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                int[] dot1 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4, 90);
                dot1[0] -= 10;
                dot1[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot1[0], dot1[1], 20, 20, true);
                int[] dot2 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4, 180);
                dot2[0] -= 10;
                dot2[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot2[0], dot2[1], 20, 20, true);
                int[] dot3 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4, 270);
                dot3[0] -= 10;
                dot3[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot3[0], dot3[1], 20, 20, true);
                circleStage++;
            } else if (circleStage == 2) {
                int[] dot = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 << 1, 360);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                int[] dot1 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 << 1, 90);
                dot1[0] -= 10;
                dot1[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot1[0], dot1[1], 20, 20, true);
                int[] dot2 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 << 1, 180);
                dot2[0] -= 10;
                dot2[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot2[0], dot2[1], 20, 20, true);
                int[] dot3 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 << 1, 270);
                dot3[0] -= 10;
                dot3[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot3[0], dot3[1], 20, 20, true);
                circleStage++;
            } else if (circleStage == 3) {
                // The ring image is named by diameter, so range 75 loads "ld_150.png"; another
                // range needs its own image.
                int radarWidth = loadImage("ld_" + (attackRange << 1) + ".png").getWidth();
                int radarHeight = loadImage("ld_" + (attackRange << 1) + ".png").getHeight();
                graphics.drawImage(loadImage("ld_" + (attackRange << 1) + ".png"), posX - radarWidth / 2, posY - radarHeight / 2, 20);
                int[] dot = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 * 3, 360);
                dot[0] -= 10;
                dot[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                int[] dot1 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 * 3, 90);
                dot1[0] -= 10;
                dot1[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot1[0], dot1[1], 20, 20, true);
                int[] dot2 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 * 3, 180);
                dot2[0] -= 10;
                dot2[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot2[0], dot2[1], 20, 20, true);
                int[] dot3 = GameUtil.offsetByAngle(new int[]{posX, posY}, attackRange / 4 * 3, 270);
                dot3[0] -= 10;
                dot3[1] -= 10;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot3[0], dot3[1], 20, 20, true);
                circleStage++;
            } else if (circleStage != 4 && circleStage != 5) {
                if (circleStage == 6) {
                    int[] dot = new int[2];
                    int radarWidth = loadImage("ld_" + (attackRange << 1) + ".png").getWidth();
                    int radarHeight = loadImage("ld_" + (attackRange << 1) + ".png").getHeight();
                    graphics.drawImage(loadImage("ld_" + (attackRange << 1) + ".png"), posX - radarWidth / 2, posY - radarHeight / 2, 20);
                    // Phase 0 draws markers 0 to 3 at offsets 0 to 3, phase 1 markers 8 to 11 at
                    // offsets 4 to 7, and phase 2 markers 4 to 7 at offsets 8 to 11 before
                    // returning to phase 0.
                    if (ringPhase == 0) {
                        // The offset table row is the diameter / 10 - 15, so diameter 150 uses row
                        // 0 and each extra 10 pixels of diameter moves one row.
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][0][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][0][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][1][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][1][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][2][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][2][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][3][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][3][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                        ringPhase++;
                    } else if (ringPhase == 1) {
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][4][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][4][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[8], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][5][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][5][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[9], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][6][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][6][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[10], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][7][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][7][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[11], 0, 20, dot[0], dot[1], 20, 20, true);
                        ringPhase++;
                    } else if (ringPhase == 2) {
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][8][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][8][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[4], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][9][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][9][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[5], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][10][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][10][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[6], 0, 20, dot[0], dot[1], 20, 20, true);
                        dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][11][0] + posX;
                        dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][11][1] + posY;
                        graphics.drawRGB(GameConfig.radarDotPixels[7], 0, 20, dot[0], dot[1], 20, 20, true);
                        ringPhase = 0;
                    }
                }
            } else {
                // Stages 4 and 5 draw the ring with the first four table markers and then step on,
                // so stage 6 starts two frames after the ring first appears.
                int[] dot = new int[2];
                int radarWidth = loadImage("ld_" + (attackRange << 1) + ".png").getWidth();
                int radarHeight = loadImage("ld_" + (attackRange << 1) + ".png").getHeight();
                graphics.drawImage(loadImage("ld_" + (attackRange << 1) + ".png"), posX - radarWidth / 2, posY - radarHeight / 2, 20);
                dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][0][0] + posX;
                dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][0][1] + posY;
                graphics.drawRGB(GameConfig.radarDotPixels[0], 0, 20, dot[0], dot[1], 20, 20, true);
                dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][1][0] + posX;
                dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][1][1] + posY;
                graphics.drawRGB(GameConfig.radarDotPixels[1], 0, 20, dot[0], dot[1], 20, 20, true);
                dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][2][0] + posX;
                dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][2][1] + posY;
                graphics.drawRGB(GameConfig.radarDotPixels[2], 0, 20, dot[0], dot[1], 20, 20, true);
                dot[0] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][3][0] + posX;
                dot[1] = GameConfig.radarDotOffsets[(attackRange << 1) / 10 - 15][3][1] + posY;
                graphics.drawRGB(GameConfig.radarDotPixels[3], 0, 20, dot[0], dot[1], 20, 20, true);
                circleStage++;
            }
        }
        } catch (ArrayIndexOutOfBoundsException e) {
            // 其后的标记本帧不再画出，动画仍进入下一阶段
            if (circleStage < 6) {
                circleStage++;
            } else {
                // Modulo 3 keeps ringPhase within the three marker groups.
                ringPhase = (ringPhase + 1) % 3;
            }
        }

        // 母舰
        if (state == 2) {
            String dir = direction;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            loadImage("t.png").getHeight();
            String[] images = null;
            if (shipType == 1) {
                images = sprites.getPlayerImages(1, dir);
            } else if (shipType == 2) {
                images = sprites.getPlayerImages(2, dir);
            } else if (shipType == 3) {
                images = sprites.getPlayerImages(3, dir);
            }
            if (state == 2) {
                // 母舰入场
                graphics.drawImage(loadImage(images[frameIndex]), posX - shipImageWidth / 2, entryY - shipImageHeight / 2, 20);
                // 4 pixels per frame: from 320 to 240, for example, takes 20 frames.
                entryY -= 4;
                if (entryY < posY) {
                    entryY = posY;
                    state = 1;
                    frameIndex = 0;
                }
                frameIndex++;
                if (frameIndex > images.length - 1) {
                    frameIndex = 0;
                }
            }
        } else {
            String dir = direction;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            loadImage("t.png").getHeight();
            String[] images = null;
            if (shipType == 1) {
                images = sprites.getPlayerImages(1, dir);
            } else if (shipType == 2) {
                images = sprites.getPlayerImages(2, dir);
            } else if (shipType == 3) {
                images = sprites.getPlayerImages(3, dir);
            }
            // When facing right, the same frames go through GameUtil.drawMirroredStrip; facing
            // forward or left they are drawn directly.
            if (dir.equals("R")) {
                GameUtil.drawMirroredStrip(graphics, loadImage(images[frameIndex]), posX - shipImageWidth / 2, posY - shipImageHeight / 2);
            } else {
                graphics.drawImage(loadImage(images[frameIndex]), posX - shipImageWidth / 2, posY - shipImageHeight / 2, 20);
            }
            // Animation and field drain happen only in play. From full energy (1000), the field
            // lasts 500 play frames, and it switches off once energy is 0 or below.
            if (state == 0) {
                frameIndex++;
                if (frameIndex > images.length - 1) {
                    frameIndex = 0;
                }
                if (shieldActive) {
                    energy -= 2;
                }
                if (energy <= 0) {
                    shieldActive = false;
                }
            }
        }

        // Damage is applied after everything is drawn, so hits from this frame show on the next
        // one; the HUD is drawn over the field and ship.
        updateFieldDamage();
        updateBullets();
        drawHud();

        // 闪烁提示框
        int[] slotRect = {34, 2, 70, 36, 2};
        int[] hpRect = {115, 37, 60, 8, 2};
        int[] pickupRect = null;
        int[] energyRect = {178, 37, 60, 8, 2};
        // pickupRect is the drop's own array, so the highlight follows the falling drop through
        // its x and y.
        if (drops.size() > 0 && scene == 11 && pickupStarted == 0) {
            pickupRect = (int[]) drops.elementAt(0);
        }
        switch (scene) {
            case 6:
                // Boxes show for 3 frames out of every 6, which makes them blink.
                if (tick % 6 < 3) {
                    drawHighlight(slotRect[0], slotRect[1], slotRect[2], slotRect[3], slotRect[4]);
                }
                break;
            case 9:
                if (tick % 6 < 3) {
                    drawHighlight(hpRect[0], hpRect[1], hpRect[2], hpRect[3], hpRect[4]);
                }
                break;
            case 11:
                if (pickupRect != null) {
                    if (tick % 6 < 3) {
                        drawHighlight(pickupRect[1] - 20, pickupRect[2], 60, 40, 2);
                    }
                    break;
                }
                if (tick % 6 < 3) {
                    drawHighlight(slotRect[0], slotRect[1], slotRect[2], slotRect[3], slotRect[4]);
                }
                break;
            case 15:
                if (tick % 6 < 3) {
                    drawHighlight(energyRect[0], energyRect[1], energyRect[2], energyRect[3], energyRect[4]);
                }
                break;
            default:
                break;
        }
        tick++;
        // Wrapping tick keeps the blink modulo away from int overflow.
        if (tick > 600000) {
            tick = 0;
        }
        // The dialog is drawn in play too, so a closing box finishes shrinking and an opening one
        // grows before state changes; drawDialog is what sets state back to 0.
        if (state < 2) {
            drawDialog(slideIn);
        }
    }

    /**
     * 画提示框
     */
    private void drawHighlight(int x, int y, int width, int height, int thickness) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(65280);
        for (int n = 0; n < thickness; n++) {
            graphics.drawRect(x - n, y - n, width + (n << 1), height + (n << 1));
        }
    }

    /**
     * 发射子弹。
     */
    private void fireBullet() {

        // 发射子弹的时间间隔，单位为毫秒
        final int shotInterval = 300;

        // Shots closer than 300 ms are dropped without touching ammo or the timer.
        if (System.currentTimeMillis() - lastShotTime < shotInterval) {
            return;
        }

        // One monster from the selected slot becomes a bullet centred on the ship, using shotSize;
        // the timer resets only when a shot leaves.
        if (selectedSlot >= 0 && selectedSlot < slots.length &&
                slots[selectedSlot][1] > 0) {

            int[] bullet = new int[4];
            bullet[0] = slots[selectedSlot][0];
            slots[selectedSlot][1]--;
            int bulletX = posX - (GameConfig.shotSize[0] / 2);
            int bulletY = posY - (GameConfig.shotSize[1] / 2);
            bullet[1] = bulletX;
            bullet[2] = bulletY;
            bullet[3] = 0;
            bullets.addElement(bullet);
            lastShotTime = System.currentTimeMillis();

        }
        // Continues only when the selected slot is in range and now holds zero or fewer, so after
        // emptying a slot the selection moves on.
        if (selectedSlot < 0 || selectedSlot >= slots.length || slots[selectedSlot][1] > 0 || !(
                slots[selectedSlot][1] <= 0)) {
            return;
        }

        // 当前栏位用完时，查找下一个有子弹的栏位
        for (int i = 1; i <= slots.length; i++) {
            // Searches forward like key 3 for the next slot with ammo; if none has any, the
            // selection stays on the empty slot.
            if (slots[(selectedSlot + i) % slots.length][1] > 0) {
                selectedSlot = (selectedSlot + i) % slots.length;
                break;
            }
        }
    }

    /**
     * 开关强化磁场。
     */
    private void toggleMagneticField() {
        // Turning on needs positive energy; both turning on and off restart the expansion at stage
        // 1, ring phase 0 and the first energy-bar frame.
        if (energy > 0 && !shieldActive) {
            shieldActive = true;
            circleStage = 1;
            ringPhase = 0;
            shieldFrame = 0;
            return;
        }
        if (shieldActive) {
            shieldActive = false;
            circleStage = 1;
            ringPhase = 0;
            shieldFrame = 0;
        }
    }

    /**
     * 磁场作用以及敌舰撞击母舰
     */
    private void updateFieldDamage() {
        // For each enemy that is advancing or held (statuses 1, 5, 6) and whose hit box meets the
        // circle of radius attackRange around the ship, the effect depends on ship type; an enemy
        // outside the circle with nothing attached is released.
        if (shieldActive) {
            int titleHeight = loadImage("t.png").getHeight();
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][1] != 2 && enemies[i][1] != 0 && enemies[i][1] != 3 && enemies[i][1] != 4) {
                    int enemyX = enemies[i][3] + GameConfig.enemyHitBox[enemies[i][0] - 30][0];
                    int enemyY = enemies[i][4] + titleHeight + GameConfig.enemyHitBox[enemies[i][0] - 30][1];
                    int enemyW = GameConfig.enemyHitBox[enemies[i][0] - 30][2];
                    int enemyH = GameConfig.enemyHitBox[enemies[i][0] - 30][3];
                    if (GameUtil.collidesCircleRect(posX, posY, attackRange, enemyX, enemyY, enemyW, enemyH)) {
                        // Ship type 1 slows an enemy over two frames (1 to 5, then 5 to 6); type 3
                        // holds it at 6 at once.
                        if (shipType == 1) {
                            if (enemies[i][1] == 1) {
                                enemies[i][1] = 5;
                            } else if (enemies[i][1] == 5) {
                                enemies[i][1] = 6;
                            }
                        } else if (shipType == 3) {
                            enemies[i][1] = 6;
                        } else if (shipType == 2) {
                            // Ship type 2 does not hold enemies but adds damage from each attached
                            // monster: with itemDamage 10 and a percentage of 50, that is 5 extra
                            // HP lost per frame.
                            if (attachments[i][0] >= 0 && scene != 18) {
                                enemies[i][2] -= GameConfig.itemDamage[attachments[i][0]] * GameConfig.radarDamagePercent[0] / 100;
                            }
                            if (attachments[i][3] >= 0 && scene != 18) {
                                enemies[i][2] -= GameConfig.itemDamage[attachments[i][3]] * GameConfig.radarDamagePercent[0] / 100;
                            }
                        }
                    } else if (attachments[i][0] == -1 && attachments[i][3] == -1
                            && (enemies[i][1] == 5 || enemies[i][1] == 6)) {
                        enemies[i][1] = 1;
                    }
                }
            }
        }
        // Contact damage uses the same type-sized ship box as pickups.
        int titleHeight = loadImage("t.png").getHeight();
        int shipH = 0;
        int shipW = 0;
        int shipY = 0;
        int shipX = 0;
        if (shipType == 1) {
            shipW = GameConfig.heroBox1[2];
            shipH = GameConfig.heroBox1[3];
            shipX = posX - shipW / 2;
            shipY = posY - shipH / 2;
        } else if (shipType == 2) {
            shipW = GameConfig.heroBox2[2];
            shipH = GameConfig.heroBox2[3];
            shipX = posX - shipW / 2;
            shipY = posY - shipH / 2;
        } else if (shipType == 3) {
            shipW = GameConfig.heroBox3[2];
            shipH = GameConfig.heroBox3[3];
            shipX = posX - shipW / 2;
            shipY = posY - shipH / 2;
        }
        boolean hurt = false;
        for (int i = 0; i < enemies.length; i++) {
            int enemyX = enemies[i][3] + GameConfig.enemyHitBox[enemies[i][0] - 30][0];
            int enemyY = enemies[i][4] + titleHeight + GameConfig.enemyHitBox[enemies[i][0] - 30][1];
            int enemyW = GameConfig.enemyHitBox[enemies[i][0] - 30][2];
            int enemyH = GameConfig.enemyHitBox[enemies[i][0] - 30][3];
            // Every frame of overlap subtracts the type's contact damage again, so staying on an
            // enemy drains HP fast.
            if ((enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6)
                    && GameUtil.intersectsRect(enemyX, enemyY, enemyW, enemyH, shipX, shipY, shipW, shipH)) {
                hp -= GameConfig.enemyContactDamage[enemies[i][0] - 30];
                hitTimes++;
                damageToggle = !damageToggle;
                // HP at zero or below opens the failure text (scene 18), whose confirm restarts
                // the tutorial.
                if (hp <= 0) {
                    slideIn = true;
                    state = 1;
                    scene = 18;
                }
                hurt = true;
            }
        }
        // 被撞击时母舰减速
        if (hurt) {
            // The ship moves at 2 pixels per frame while touching an enemy and 4 otherwise;
            // moveStep is 0 until this first runs.
            moveStep = 2;
            return;
        }
        moveStep = 4;
        damageToggle = false;
    }

    /**
     * 已发射的怪物移出画面或附着到敌舰
     */
    private void updateBullets() {
        // Bullets that pass above the top bar are removed and counted in lostCount; the index only
        // advances when nothing is removed.
        if (bullets.size() > 0) {
            int titleHeight = loadImage("t.png").getHeight();
            int index = 0;
            while (index < bullets.size()) {
                int[] bullet;
                if ((bullet = (int[]) bullets.elementAt(index))[2] < titleHeight - GameConfig.shotSize[1]) {
                    bullets.removeElementAt(index);
                    lostCount++;
                    continue;
                }
                index++;
            }
            for (int i = 0; i < enemies.length; i++) {
                // Only live enemies catch bullets; each enemy is tested against every bullet
                // before the next enemy.
                if (enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6) {
                    int enemyX = enemies[i][3] + GameConfig.enemyHitBox[enemies[i][0] - 30][0];
                    int enemyY = enemies[i][4] + titleHeight + GameConfig.enemyHitBox[enemies[i][0] - 30][1];
                    int enemyW = GameConfig.enemyHitBox[enemies[i][0] - 30][2];
                    int enemyH = GameConfig.enemyHitBox[enemies[i][0] - 30][3];
                    int n = 0;
                    while (n < bullets.size()) {
                        int[] bullet;
                        if ((bullet = (int[]) bullets.elementAt(n)) != null) {
                            // The bullet's hit box is moved down 20 pixels before the test.
                            if (GameUtil.intersectsRect(enemyX, enemyY, enemyW, enemyH,
                                    bullet[1] + GameConfig.itemHitBox[bullet[0]][0],
                                    bullet[2] + 20 + GameConfig.itemHitBox[bullet[0]][1],
                                    GameConfig.itemHitBox[bullet[0]][2], GameConfig.itemHitBox[bullet[0]][3])) {
                                boolean attached = false;
                                if (n < bullets.size() && i < enemies.length) {
                                    // Enemy types with two attachment slots fill the first free
                                    // one. Durability comes from itemDurability, except id 18,
                                    // which takes the ship's current HP. Both slots full leaves
                                    // the bullet flying.
                                    if (GameConfig.enemyBuffSlots[enemies[i][0] - 30] == 2) {
                                        if (attachments[i][0] == -1) {
                                            attachments[i][0] = bullet[0];
                                            if (attachments[i][0] == 18) {
                                                attachments[i][1] = attachments[i][6] = hp;
                                            } else {
                                                attachments[i][1] = attachments[i][6] = GameConfig.itemDurability[bullet[0]];
                                            }
                                            attachments[i][2] = 0;
                                            attached = true;
                                        } else if (attachments[i][3] == -1) {
                                            attachments[i][3] = bullet[0];
                                            if (attachments[i][3] == 18) {
                                                attachments[i][4] = attachments[i][7] = hp;
                                            } else {
                                                attachments[i][4] = attachments[i][7] = GameConfig.itemDurability[bullet[0]];
                                            }
                                            attachments[i][5] = 0;
                                            attached = true;
                                        }
                                    } else if (GameConfig.enemyBuffSlots[enemies[i][0] - 30] == 1) {
                                        // Enemy types with one slot take a monster only when both
                                        // slot fields are empty.
                                        if (attachments[i][0] < 0 && attachments[i][3] < 0) {
                                            attachments[i][0] = bullet[0];
                                            attachments[i][1] = GameConfig.itemDurability[bullet[0]];
                                            attachments[i][2] = 0;
                                            attached = true;
                                        } else {
                                            attached = false;
                                        }
                                    }
                                }
                                // An attached bullet leaves the list without advancing n; one that
                                // hit but found no free slot flies on and can reach the next
                                // enemy.
                                if (attached) {
                                    bullets.removeElementAt(n);
                                    continue;
                                }
                                n++;
                                continue;
                            }
                            n++;
                        }
                    }
                }
            }
        }
        if (bullets.size() <= 0) {
            drops.size();
        }
    }

    /**
     * 画顶栏、武器栏、生命值、能量槽和剩余敌舰数
     */
    private void drawHud() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The top bar image, whose height is the offset used for all enemy and drop positions.
        graphics.drawImage(loadImage("t.png"), 0, 0, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 36 is BOTTOM|LEFT, so these pad images are placed by their lower-left corners.
        graphics.drawImage(loadImage("anjian1.png"), 10, 300, 36);
        graphics.drawImage(loadImage("anjian2.png"), 160, 285, 36);
        // Touch areas as x, y, width, height, built once and passed to setHitAreas on every frame;
        // their indexes are the ones handleTouch tests.
        if (touchAreas == null) {
            touchAreas = new int[15][4];
            touchAreas[0] = new int[]{25, 209, 42, 39};
            touchAreas[1] = new int[]{26, 285, 38, 39};
            touchAreas[2] = new int[]{2, 257, 26, 39};
            touchAreas[3] = new int[]{62, 258, 47, 28};
            touchAreas[4] = new int[]{53, 149, 12, 24};
            touchAreas[5] = new int[]{158, 239, 39, 58};
            touchAreas[6] = new int[]{209, 241, 26, 59};
            touchAreas[7] = new int[]{310, 459, 49, 30};
            touchAreas[8] = new int[]{37, 4, 35, 39};
            touchAreas[9] = new int[]{73, 5, 28, 37};
            touchAreas[10] = new int[]{110, 6, 30, 36};
            touchAreas[11] = new int[]{140, 4, 31, 33};
            touchAreas[12] = new int[]{179, 11, 27, 33};
            touchAreas[13] = new int[]{210, 12, 25, 311};
            touchAreas[14] = new int[]{15, 301, 330, 144};
        }
        setHitAreas(touchAreas);
        for (int i = 0; i < slots.length; i++) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The selected slot gets d.png centred behind its icon.
            if (selectedSlot == i) {
                graphics.drawImage(loadImage("d.png"), GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2,
                        GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2, 3);
            }
            Image icon = null;
            int count = 0;
            if (slots[i][0] >= 0) {
                icon = loadImage(SpriteFileTable.getSpriteSheetName(slots[i][0]));
                count = slots[i][1];
            }
            // A negative count is shown as 0.
            if (count < 0) {
                count = 0;
            }
            if (icon != null) {
                graphics.drawImage(icon, GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2,
                        GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2, 3);
                // Monsters with odd ids get gai.png laid over the icon's top-left corner.
                if (slots[i][0] % 2 == 1) {
                    int iconX = GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2 - icon.getWidth() / 2;
                    int iconY = GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2 - icon.getHeight() / 2;
                    graphics.drawImage(loadImage("gai.png"), iconX, iconY, 20);
                }
                String digits = String.valueOf(count);
                if (slots[i][0] >= 0) {
                    loadImage("sz1.png").getWidth();
                    int digitHeight = loadImage("sz1.png").getHeight();
                    // The count is right-aligned at the slot's bottom-right corner. digitSpans
                    // gives each glyph's start and end in sz1.png, so widths vary: digits 6 and 7
                    // pixels wide give a total of 13, the first drawn 13 pixels from the right
                    // edge and the second 7.
                    int totalWidth = 0;
                    for (int n = 0; n < digits.length(); n++) {
                        String digit = digits.substring(n, n + 1);
                        totalWidth += GameConfig.digitSpans[Integer.parseInt(digit)][1] - GameConfig.digitSpans[Integer.parseInt(digit)][0];
                    }
                    for (int n = 0; n < digits.length(); n++) {
                        String digit = digits.substring(n, n + 1);
                        int digitWidth = GameConfig.digitSpans[Integer.parseInt(digit)][1] - GameConfig.digitSpans[Integer.parseInt(digit)][0];
                        graphics.setClip(GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] - totalWidth,
                                GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] - digitHeight, digitWidth, digitHeight);
                        graphics.drawImage(loadImage("sz1.png"),
                                GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] - totalWidth - GameConfig.digitSpans[Integer.parseInt(digit)][0],
                                GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] - digitHeight, 20);
                        totalWidth -= digitWidth;
                    }
                }
            }
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int levelWidth = loadImage("lv_1.png").getWidth();
        int levelHeight = loadImage("lv_1.png").getHeight();
        // Runs exactly once and draws the level icon in the first HUD rectangle, centred
        // vertically.
        for (int i = 0; i <= 0; i++) {
            graphics.drawImage(loadImage("lv_1.png"), GameConfig.hudRects[0][0] + levelWidth * 0,
                    GameConfig.hudRects[0][1] + (GameConfig.hudRects[0][3] - levelHeight) / 2, 20);
        }
        // The HP bar clips hp_l.png in proportion: 500 of 1000 HP on a 60-pixel image shows 30
        // pixels.
        int hpWidth = hp * loadImage("hp_l.png").getWidth() / maxHp;
        graphics.setClip(GameConfig.hudRects[1][0], GameConfig.hudRects[1][1], hpWidth, GameConfig.hudRects[1][3]);
        graphics.drawImage(loadImage("hp_l.png"), GameConfig.hudRects[1][0],
                GameConfig.hudRects[1][1] + (GameConfig.hudRects[1][3] - loadImage("hp_l.png").getHeight()) / 2, 20);
        // Energy uses the same scaling against maxEnergy; while the field is on, the image cycles
        // nl_1, nl_2, nl_3 one per frame to flash.
        int energyWidth = energy * loadImage("nl_1.png").getWidth() / maxEnergy;
        graphics.setClip(GameConfig.hudRects[2][0], GameConfig.hudRects[2][1], energyWidth, GameConfig.hudRects[2][3]);
        if (!shieldActive) {
            graphics.drawImage(loadImage("nl_1.png"), GameConfig.hudRects[2][0],
                    GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
        } else {
            // 磁场开启时能量槽闪烁
            if (shieldFrame == 0) {
                graphics.drawImage(loadImage("nl_1.png"), GameConfig.hudRects[2][0],
                        GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
            }
            if (shieldFrame == 1) {
                graphics.drawImage(loadImage("nl_2.png"), GameConfig.hudRects[2][0],
                        GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
            }
            if (shieldFrame == 2) {
                graphics.drawImage(loadImage("nl_3.png"), GameConfig.hudRects[2][0],
                        GameConfig.hudRects[2][1] + (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
            }
            shieldFrame++;
            if (shieldFrame > 2) {
                shieldFrame = 0;
            }
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Remaining enemies shown bottom right, never below 0: a limit of 10 with one escape draws
        // 9.
        int remaining = escapeLimit - escapeCount <= 0 ? 0 : escapeLimit - escapeCount;
        int totalWidth = 0;
        int digitHeight = loadImage("sz1.png").getHeight();
        String digits = String.valueOf(remaining);
        for (int n = 0; n < digits.length(); n++) {
            String digit = digits.substring(n, n + 1);
            totalWidth += GameConfig.digitSpans[Integer.parseInt(digit)][1] - GameConfig.digitSpans[Integer.parseInt(digit)][0];
        }
        for (int n = 0; n < digits.length(); n++) {
            String digit = digits.substring(n, n + 1);
            int digitWidth = GameConfig.digitSpans[Integer.parseInt(digit)][1] - GameConfig.digitSpans[Integer.parseInt(digit)][0];
            // Same right-aligned glyph clipping as the slot counts, against the screen's
            // bottom-right corner.
            graphics.setClip(GameConfig.screenWidth - totalWidth, GameConfig.screenHeight - digitHeight, digitWidth, digitHeight);
            graphics.drawImage(loadImage("sz1.png"), GameConfig.screenWidth - totalWidth - GameConfig.digitSpans[Integer.parseInt(digit)][0],
                    GameConfig.screenHeight - digitHeight, 20);
            totalWidth -= digitWidth;
        }
    }

    /**
     * 画教程对话框，展开后逐行显示当前阶段的文字
     */
    private void drawDialog(boolean show) {
        // The box b4.png is centred horizontally with its middle 20 pixels above the point where
        // it would touch the bottom edge.
        int boxWidth = loadImage("b4.png").getWidth();
        int boxHeight = loadImage("b4.png").getHeight();
        int centerY = GameConfig.screenHeight - boxHeight + boxHeight / 2 - 20;
        int boxX = (GameConfig.screenWidth - boxWidth) / 2;
        // dialogHeight is the opened half-height, changing 6 pixels per frame. For a 100-pixel
        // box, opening takes 10 frames (0, 6, ..., 54, clamped to 50), and closing takes 10 frames
        // down to -4 and then the reset to 0, which returns to play.
        if (show) {
            if (dialogHeight < boxHeight / 2) {
                dialogHeight += 6;
            } else {
                dialogHeight = boxHeight / 2;
            }
        } else if (dialogHeight > 0) {
            dialogHeight -= 6;
        } else {
            dialogHeight = 0;
            state = 0;
            moveHintShown = 0;
        }
        // The top half shows the box's upper part rising from the centre line.
        graphics.setClip(boxX, centerY - dialogHeight, boxWidth, dialogHeight);
        graphics.drawImage(loadImage("b4.png"), boxX, centerY - dialogHeight, 20);
        // The lower clip shows the image's bottom part: drawn at centerY - (boxHeight -
        // dialogHeight), its bottom edge lands at centerY + dialogHeight.
        graphics.setClip(boxX, centerY, boxWidth, dialogHeight);
        graphics.drawImage(loadImage("b4.png"), boxX, centerY - (boxHeight - dialogHeight), 20);
        // Text appears only when the box is fully open; while partly open, stateTime is kept
        // current so the input delay starts from full opening.
        if (dialogHeight == boxHeight / 2) {
            int fullWidth = loadImage("b4.png").getWidth();
            int fullHeight = loadImage("b4.png").getHeight();
            // Text area is inset about 10 pixels from the box edges, with width and height 20
            // pixels smaller than the box.
            int textY = GameConfig.screenHeight - boxHeight - 10;
            int textX = (GameConfig.screenWidth - boxWidth) / 2 + 10;
            int[] textRect = new int[4];
            textRect[0] = textX;
            textRect[1] = textY;
            textRect[2] = fullWidth - 20;
            textRect[3] = fullHeight - 20;
            // The text comes from the current scene, so it changes the moment scene changes, even
            // while the box is open.
            String text = tutorialTexts[scene];
            // 在字库中一个汉字的宽度
            int charWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
            // Every character advances one CJK width, digits and Latin letters too, so lines break
            // at a fixed count. A 200-pixel area with 12-pixel characters holds 16 per line, and a
            // 40-character text needs 3 lines.
            int charsPerLine = textRect[2] / charWidth;
            int lineCount;
            // Rounds up: 40 / 16 = 2 lines hold 32 characters, fewer than 40, so a third line
            // takes the rest. An empty text gives no lines.
            if ((lineCount = text.length() / charsPerLine) * charsPerLine < text.length()) {
                lineCount++;
            }
            String[] lines = new String[lineCount];
            for (int n = 0; n < lines.length; n++) {
                if (n == lines.length - 1) {
                    lines[n] = text.substring(n * charsPerLine);
                } else {
                    lines[n] = text.substring(n * charsPerLine, (n + 1) * charsPerLine);
                }
            }
            graphics.setFont(font);
            graphics.setClip(textRect[0], textRect[1], textRect[2], textRect[3]);
            for (int n = 0; n < lines.length; n++) {
                if (lines[n] != null && lines[n] != "") {
                    String line = lines[n];
                    // Each character is paired with a flag, "1" when it is one of highlightDigits
                    // (drawn red, 0xFF0000) and "0" otherwise (white, 0xFFFFFF).
                    String[][] chars = new String[line.length()][2];
                    for (int m = 0; m < line.length(); m++) {
                        String ch = line.substring(m, m + 1);
                        boolean highlighted = false;
                        for (int d = 0; d < highlightDigits.length; d++) {
                            if (highlightDigits[d].equals(ch)) {
                                highlighted = true;
                                break;
                            }
                        }
                        if (highlighted) {
                            chars[m][0] = "1";
                            chars[m][1] = ch;
                        } else {
                            chars[m][0] = "0";
                            chars[m][1] = ch;
                        }
                    }
                    for (int m = 0; m < chars.length; m++) {
                        if (chars[m][0].equals("0")) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(16711680);
                        }
                        // Lines are placed one font height apart and shifted up by textScroll; the
                        // clip hides whatever leaves the text area.
                        graphics.drawString(chars[m][1], textRect[0] + m * charWidth,
                                textRect[1] + n * font.getHeight() + textScroll, 20);
                    }
                }
            }
            // 文字超出对话框时向上滚动
            if (System.currentTimeMillis() - stateTime > stateDelay && lines.length > textRect[3] / font.getHeight()
                    && textTick % 2 == 0) {
                textScroll--;
            }
            textTick++;
            // Once every line has scrolled past, the scroll resets and the delay restarts, so long
            // texts loop: with 14-pixel lines and 5 lines, this happens at 70 pixels.
            if (Math.abs(textScroll) / font.getHeight() + 1 > lines.length) {
                textScroll = 0;
                stateTime = System.currentTimeMillis();
            }
        } else if (dialogHeight != boxHeight / 2) {
            stateTime = System.currentTimeMillis();
        }
        // Restores the full-screen clip so later drawing is not cut off by the text area.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
