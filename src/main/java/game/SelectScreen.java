/*
 * Drives a three-page catalogue screen where the player browses mother ships, monsters and enemy
 * craft. Each page moves through three states: choosing a tab, choosing an item and viewing that
 * item's details. keyPressed reads game actions and pointerPressed reads the action indices from
 * pointerToKeys, and both apply the same state machine to page, state and each page's cursor and
 * scroll fields. render reads those fields on every call and draws either the tab-and-grid view or
 * the detail view. Animation counters advance inside render, so each redraw shows the next frame,
 * and text is wrapped by a fixed character count taken from one measured wide character.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen keeps all of its state in the fields below; the input handlers change them and the
 * render methods only read them, apart from the animation counters.
 */
public final class SelectScreen extends BaseScreen {

    /**
     * 当前页 0:母舰 1:怪兽 2:敌机
     */
    private int page = 0;

    /**
     * 当前状态 1:切换页面 2:选择 3:详情
     */
    private int state = 1;
    /**
     * Indexed by selectedShip - 1, so the three entries line up with ship numbers 1 to 3; render
     * wraps the chosen entry into textRect only on page 0 in state 2.
     */
    private String[] shipDescriptions = {
            "火焰精灵母舰，一直在灵动火山上飞行，技能带有减速效果。",
            "深蓝海精灵母舰，深海中蕴藏多年，技能拥有惊人的攻击速度。",
            "迷之母舰，它的特殊能力一直是一个谜。"
    };
    /**
     * Indexed directly by monsterCursor (0 to 9), one entry per grid position, so its length must
     * stay equal to monsterIds and to the cursor limit of 9 used by the input handlers.
     */
    private String[] monsterDescriptions = {
            "灵动星上到处都能看到这些卡多兽的身影", // 0
            "脆弱的小生命，但是你千万不要小看他们", // 1
            "邪恶巨魔虫总是出现在你意想不到的地方", // 2
            "长相凶恶的他们其实非常的温顺", // 3
            "如果你能带上鬼面兽出战，那你太幸运了", // 4
            "卡塔卡塔就像他们名字一样可爱", // 5
            "有时候我真的怀疑他们是我们星球的生物", // 6
            "艾斯是我们灵动星球上最善良的生物", // 7
            "当你看到他的时候，你的生命也将终结", // 8
            "魔卡星系里无人不知的恶魔 " // 9
    };
    /**
     * Eighteen names indexed by ufoCursor 0 to 17. On the enemy grid the name is the only text
     * shown for the highlighted craft, and the detail view reads the GameConfig enemy arrays with
     * the same cursor.
     */
    private String[] ufoNames = {
            "Zf118-强击1型", // 0
            "Zf118-强击2型", // 1
            "Zf118-强击3型", // 2
            "RX-93猎袭号",   // 3
            "RX-93猎翔号",   // 4
            "RX-93猎犬号",   // 5
            "MRX-009浑浊机1型", // 6
            "MRX-009浑浊机2型", // 7
            "MRX-009浑浊机3型", // 8
            "GW-9800-B防御者", // 9
            "GW-9800-C防御者", // 10
            "GW-9800-D防御者", // 11
            "JDG-009X恶魔人", // 12
            "JDG-009X摄魂者", // 13
            "JDG-009X恶鬼王", // 14
            "OZ-15宇宙霸主", // 15
            "OZ-16宇宙霸主", // 16
            "OZ-17宇宙霸主" // 17
    };
    /**
     * 选中母舰的动画帧
     */
    private int shipFrame = 1;
    /**
     * 当前选中的母舰 1~3
     */
    private int selectedShip = 1;
    /**
     * 文本区域 坐标 宽,高
     */
    private int[] textRect = {28, 262, 174, 32};
    /**
     * One small system font serves every drawString on this screen; charWidth and every line step
     * (font.getHeight()) are derived from it.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Pixel width of one wide character, measured once in the constructor. Text wrapping divides
     * the textRect width by this value, so every character counts as that wide, ASCII included.
     */
    private int charWidth = 0;

    /**
     * x, y, width and height of the 3x3 item grid shared by the monster and enemy pages; each cell
     * is a third of 183, which is 61 pixels after integer division.
     */
    private int[] gridRect = {20, 62, 183, 183};
    /**
     * Top-left position passed to GameUtil.drawImageOverlay for the scroll indicator to the right
     * of the grid.
     */
    private int[] scrollBarPos = {214, 63};
    /**
     * Monster grid viewport. The cursor indexes monsterDescriptions and monsterIds, the first and
     * last visible indexes bound the nine cells on screen, and the scroll row is what the scroll
     * indicator receives.
     */
    private int monsterScrollRow;
    /**
     * Largest scroll row for ten monsters: they fill four rows of three, three rows are visible,
     * so one row of scrolling remains.
     */
    private int monsterMaxScrollRow;
    private int monsterFirstVisible;
    private int monsterCursor;
    private int monsterLastVisible;
    /**
     * Enemy grid viewport with the same meaning as the monster fields, over eighteen entries: six
     * rows with three visible, so the scroll row runs from 0 to ufoMaxScrollRow (3).
     */
    private int ufoCursor;
    private int ufoMaxScrollRow;
    private int ufoFirstVisible;
    private int ufoScrollRow;
    private int ufoLastVisible;
    /**
     * Maps a grid position 0 to 9 to the id used by spriteTable and the GameConfig monster arrays.
     * Each id is twice its position, which matches the << 1 used by drawMonsterGrid, so the grid
     * and the detail view pick the same sprite.
     */
    private int[] monsterIds = {0, 2, 4, 6, 8, 10, 12, 14, 16, 18};
    /**
     * Supplies the image file names for each animation frame of monsters and enemy craft; a grid
     * cell uses the first name and the highlighted item cycles through all of them.
     */
    private SpriteFileTable spriteTable;
    /**
     * Frame counters for the highlighted monster and enemy. Rendering steps them and wraps them
     * back to 0 once they pass the last frame. Monster cursor moves also reset monsterFrame, so a
     * new pick starts at its first frame.
     */
    private int monsterFrame;
    private int ufoFrame;
    /**
     * Touch rectangles, built once on the first render outside the detail view and then passed to
     * setHitAreas; null until that render happens.
     */
    private int[][] buttonRects = null;

    /**
     * Measures the wide character and places both grids at their top row, with the cursor on the
     * first item and the tab row active.
     */
    public SelectScreen() {
        // A single CJK ideograph is measured because the descriptions are mostly such characters;
        // wrapping then assumes every character takes this width.
        char[] wideChar = "御".toCharArray();
        charWidth = font.charsWidth(wideChar, 0, wideChar.length);
        this.monsterScrollRow = 0;
        this.monsterMaxScrollRow = 1;
        this.monsterFirstVisible = 0;
        this.monsterCursor = 0;
        // The last visible index is the first plus 8, which covers the nine cells of the 3x3 grid;
        // the input handlers keep that same gap every time they scroll.
        this.monsterLastVisible = 8;

        this.ufoCursor = 0;
        // With 18 enemies in rows of three there are six rows, and three rows are visible, hence a
        // maximum scroll row of 3.
        this.ufoMaxScrollRow = 3;
        this.ufoFirstVisible = 0;
        this.ufoScrollRow = 0;
        this.ufoLastVisible = 8;
        spriteTable = new SpriteFileTable();
        monsterFrame = 0;
        ufoFrame = 0;

    }

    /**
     * Applies one key press in a fixed order. Key code -7 opens the config view outside the detail
     * state. The game action then moves within the current page and state. Last, FIRE enters the
     * detail state and -7 leaves it. Because the state checks at the end run after the page logic,
     * they see any state change made above.
     */
    public final void keyPressed(int key) {
        // This check comes before the page logic, so it runs on any page in states 1 and 2; in
        // state 3 the same key is handled by the last block instead, to leave the detail view.
        if (this.state < 3 && key == -7) {
            GameUtil.showConfigView(graphics, canvas);
        }
        // 母舰选择
        if (this.page == 0) {
            // 一级选择
            if (this.state == 1) {
                // 左
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    // Tab changes clamp at the ends instead of wrapping: LEFT on page 0 and RIGHT
                    // on page 2 leave the page unchanged. Setting state to 1 keeps the tab row
                    // active.
                    page--;
                    if (page < 0) {
                        page = 0;
                    }
                    state = 1;
                }
                // 右
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    page++;
                    if (page > 2) {
                        page = 2;
                    }
                    state = 1;
                }
                // 跳转到选择状态
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    // DOWN moves from the tab row into the item list of the current page; the
                    // cursor and scroll position kept from the last visit are reused, not reset.
                    state = 2;
                }
            } else if (this.state == 2) {
                // 左
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    // Ship choice is clamped to 1..3 with no wrap, matching shipDescriptions and
                    // the three ship positions in render.
                    this.selectedShip--;
                    if (this.selectedShip <= 0) {
                        this.selectedShip = 1;
                    }
                }
                // 右
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    this.selectedShip++;
                    if (this.selectedShip > 3) {
                        this.selectedShip = 3;
                    }
                }
                // UP returns to the tab row; the chosen ship stays stored, so coming back with
                // DOWN shows the same ship.
                if (canvas.getGameAction(key) == Canvas.UP) {
                    state = 1;
                }
            }
        } else if (this.page == 1) {
            if (this.state == 1) {
                // 左
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    page--;
                    if (page < 0) {
                        page = 0;
                    }
                    state = 1;
                }
                // 右
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    page++;
                    if (page > 2) {
                        page = 2;
                    }
                    state = 1;
                }
                // 跳转到选择状态
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    state = 2;

                }
            } else if (this.state == 2) {
                // 左
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    // Moving left past the first visible cell scrolls back to the top.
                    // monsterFirstVisible only ever holds 0 or 3, so any cursor below 3 gives 0
                    // here and the scroll row becomes 0.
                    monsterCursor--;
                    if (monsterCursor < 0) {
                        monsterCursor = 0;
                    }

                    if (monsterCursor < monsterFirstVisible) {
                        monsterFirstVisible = monsterCursor / 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterCursor / 3;
                    }
                    // Clearing the frame makes the newly highlighted monster's animation start
                    // from its first frame in both the grid and the detail view.
                    monsterFrame = 0;
                }
                // 右
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    // Once the cursor passes monsterLastVisible, the view jumps to its only lower
                    // position: first visible 3, last 11, scroll row 1. For example, moving from
                    // cursor 8 to 9 exceeds 8, so positions 3 to 9 become visible.
                    monsterCursor++;
                    if (monsterCursor > 9) {
                        monsterCursor = 9;
                    }
                    if (monsterCursor > monsterLastVisible) {
                        monsterFirstVisible = 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterFirstVisible / 3;
                    }
                    monsterFrame = 0;
                }
                // 上
                if (canvas.getGameAction(key) == Canvas.UP) {
                    // UP moves up one row. From the top row the cursor clamps to 0 and control
                    // returns to the tab row above the grid, so a later DOWN re-enters the grid at
                    // position 0.
                    monsterCursor -= 3;
                    if (monsterCursor < 0) {
                        monsterCursor = 0;
                        state = 1;
                    }
                    if (monsterCursor < monsterFirstVisible) {
                        monsterFirstVisible = monsterCursor / 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterCursor / 3;
                    }
                    monsterFrame = 0;
                }
                // 下
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    // DOWN moves one row but clamps to the last monster, so from 7 or 8 the cursor
                    // lands on 9 instead of the move being refused.
                    monsterCursor += 3;
                    if (monsterCursor > 9) {
                        monsterCursor = 9;
                    }
                    if (monsterCursor > monsterLastVisible) {
                        monsterFirstVisible = 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterFirstVisible / 3;
                    }
                    monsterFrame = 0;
                }
            }
        } else if (this.page == 2) {
            if (this.state == 1) {
                // 左
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    page--;
                    if (page < 0) {
                        page = 0;
                    }
                    state = 1;
                }
                // 右
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    page++;
                    if (page > 2) {
                        page = 2;
                    }
                    state = 1;
                }
                // 跳转到选择状态
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    state = 2;
                }
            } else if (this.state == 2) {
                // 左
                if (canvas.getGameAction(key) == Canvas.LEFT) {
                    // The enemy grid scrolls so the cursor's row becomes the top row. For example,
                    // with the first visible index at 3, LEFT from 3 gives 2, then 2 / 3 * 3 = 0,
                    // so positions 0 to 8 show and the scroll row is 0.
                    ufoCursor--;
                    if (ufoCursor < 0) {
                        ufoCursor = 0;
                    }
                    if (ufoCursor < ufoFirstVisible) {
                        ufoFirstVisible = ufoCursor / 3 * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
                // 右
                if (canvas.getGameAction(key) == Canvas.RIGHT) {
                    // When the cursor passes the bottom of the view, its row becomes the third
                    // visible row. For example, cursor 9 gives (3 - 2) * 3 = 3, so positions 3 to
                    // 11 show and the scroll row is 1; cursor 17 gives first visible 9 and scroll
                    // row 3.
                    ufoCursor++;
                    if (ufoCursor > 17) {
                        ufoCursor = 17;
                    }
                    if (ufoCursor > ufoLastVisible) {
                        ufoFirstVisible = (ufoCursor / 3 - 2) * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
                // 上
                if (canvas.getGameAction(key) == Canvas.UP) {
                    // As on the monster grid, UP from the top row clamps to 0 and returns to the
                    // tab row.
                    ufoCursor -= 3;
                    if (ufoCursor < 0) {
                        ufoCursor = 0;
                        state = 1;
                    }
                    if (ufoCursor < ufoFirstVisible) {
                        ufoFirstVisible = ufoCursor / 3 * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
                // 下
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    // Unlike the monster grid, a DOWN that would pass 17 is undone, so from the
                    // bottom row the cursor stays in its column.
                    ufoCursor += 3;
                    if (ufoCursor > 17) {
                        ufoCursor -= 3;
                    }
                    if (ufoCursor > ufoLastVisible) {
                        ufoFirstVisible = (ufoCursor / 3 - 2) * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
            }
        }
        // FIRE enters the detail view only from the item grid. FIRE on the tab row changes
        // nothing, because state is still 1 when this runs.
        if (this.state == 2) {
            if (canvas.getGameAction(key) == Canvas.FIRE) {
                state = 3;
            }
        }
        // Leaving the detail view returns to the grid with the cursor and scroll kept. In state 3
        // every page branch above is skipped, because each one handles only states 1 and 2.
        if (this.state == 3) {
            if (key == -7) {
                state = 2;
            }
        }
    }

    /**
     * Releases are ignored; every change happens on press.
     */
    public final void keyReleased(int key) {
    }

    /**
     * Nothing to prepare here; the constructor sets every field.
     */
    public final void init() {
    }

    /**
     * Touch version of keyPressed. pointerToKeys turns the point into action indices, and each
     * branch mirrors the key branch: 0 for UP, 1 for DOWN, 2 for LEFT, 3 for RIGHT, 5 for FIRE and
     * 7 in place of key -7.
     */
    public final void pointerPressed(int x, int y) {
        int[] actions = this.pointerToKeys(x, y);
        // The returned array may hold several actions. They are tested in the same order as in
        // keyPressed, so a later test sees a state already changed by an earlier one; for example,
        // actions 1 and 5 together take the tab row straight to the detail view.
        if (this.state < 3 && hasKey(actions, 7)) {
            GameUtil.showConfigView(graphics, canvas);
        }
        // 母舰选择
        if (this.page == 0) {
            // 一级选择
            if (this.state == 1) {
                // 左
                if (hasKey(actions, 2)) {
                    page--;
                    if (page < 0) {
                        page = 0;
                    }
                    state = 1;
                }
                // 右
                if (hasKey(actions, 3)) {
                    page++;
                    if (page > 2) {
                        page = 2;
                    }
                    state = 1;
                }
                // 跳转到选择状态
                if (hasKey(actions, 1)) {
                    // Action 1 plays the role of DOWN and enters the item grid of the current
                    // page.
                    state = 2;
                }
            } else if (this.state == 2) {
                // 左
                if (hasKey(actions, 2)) {
                    this.selectedShip--;
                    if (this.selectedShip <= 0) {
                        this.selectedShip = 1;
                    }
                }
                // 右
                if (hasKey(actions, 3)) {
                    this.selectedShip++;
                    if (this.selectedShip > 3) {
                        this.selectedShip = 3;
                    }
                }
                // Action 0 plays the role of UP and returns from ship choice to the tab row.
                if (hasKey(actions, 0)) {
                    state = 1;
                }
            }
        } else if (this.page == 1) {
            if (this.state == 1) {
                // 左
                if (hasKey(actions, 2)) {
                    page--;
                    if (page < 0) {
                        page = 0;
                    }
                    state = 1;
                }
                // 右
                if (hasKey(actions, 3)) {
                    page++;
                    if (page > 2) {
                        page = 2;
                    }
                    state = 1;
                }
                // 跳转到选择状态
                if (hasKey(actions, 1)) {
                    state = 2;

                }
            } else if (this.state == 2) {
                // 左
                if (hasKey(actions, 2)) {
                    // Same scrolling rule as the LEFT key on the monster grid: the first visible
                    // index stays 0 or 3.
                    monsterCursor--;
                    if (monsterCursor < 0) {
                        monsterCursor = 0;
                    }

                    if (monsterCursor < monsterFirstVisible) {
                        monsterFirstVisible = monsterCursor / 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterCursor / 3;
                    }
                    monsterFrame = 0;
                }
                // 右
                if (hasKey(actions, 3)) {
                    monsterCursor++;
                    if (monsterCursor > 9) {
                        monsterCursor = 9;
                    }
                    if (monsterCursor > monsterLastVisible) {
                        monsterFirstVisible = 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterFirstVisible / 3;
                    }
                    monsterFrame = 0;
                }
                // 上
                if (hasKey(actions, 0)) {
                    // Action 0 on the top row clamps the cursor to 0 and returns to the tab row,
                    // as the UP key does.
                    monsterCursor -= 3;
                    if (monsterCursor < 0) {
                        monsterCursor = 0;
                        state = 1;
                    }
                    if (monsterCursor < monsterFirstVisible) {
                        monsterFirstVisible = monsterCursor / 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterCursor / 3;
                    }
                    monsterFrame = 0;
                }
                // 下
                if (hasKey(actions, 1)) {
                    monsterCursor += 3;
                    if (monsterCursor > 9) {
                        monsterCursor = 9;
                    }
                    if (monsterCursor > monsterLastVisible) {
                        monsterFirstVisible = 3;
                        monsterLastVisible = monsterFirstVisible + 8;
                        monsterScrollRow = monsterFirstVisible / 3;
                    }
                    monsterFrame = 0;
                }
            }
        } else if (this.page == 2) {
            if (this.state == 1) {
                // 左
                if (hasKey(actions, 2)) {
                    page--;
                    if (page < 0) {
                        page = 0;
                    }
                    state = 1;
                }
                // 右
                if (hasKey(actions, 3)) {
                    page++;
                    if (page > 2) {
                        page = 2;
                    }
                    state = 1;
                }
                // 跳转到选择状态
                if (hasKey(actions, 1)) {
                    state = 2;
                }
            } else if (this.state == 2) {
                // 左
                if (hasKey(actions, 2)) {
                    // Same scrolling rules as the enemy key branches: the first visible index is
                    // always a multiple of three between 0 and 9.
                    ufoCursor--;
                    if (ufoCursor < 0) {
                        ufoCursor = 0;
                    }
                    if (ufoCursor < ufoFirstVisible) {
                        ufoFirstVisible = ufoCursor / 3 * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
                // 右
                if (hasKey(actions, 3)) {
                    ufoCursor++;
                    if (ufoCursor > 17) {
                        ufoCursor = 17;
                    }
                    if (ufoCursor > ufoLastVisible) {
                        ufoFirstVisible = (ufoCursor / 3 - 2) * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
                // 上
                if (hasKey(actions, 0)) {
                    ufoCursor -= 3;
                    if (ufoCursor < 0) {
                        ufoCursor = 0;
                        state = 1;
                    }
                    if (ufoCursor < ufoFirstVisible) {
                        ufoFirstVisible = ufoCursor / 3 * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
                // 下
                if (hasKey(actions, 1)) {
                    // A downward move past 17 is undone, as with the DOWN key.
                    ufoCursor += 3;
                    if (ufoCursor > 17) {
                        ufoCursor -= 3;
                    }
                    if (ufoCursor > ufoLastVisible) {
                        ufoFirstVisible = (ufoCursor / 3 - 2) * 3;
                        ufoLastVisible = ufoFirstVisible + 8;
                        ufoScrollRow = ufoFirstVisible / 3;
                    }
                }
            }
        }
        // Action 5 opens the detail view only from the grid state.
        if (this.state == 2) {
            if (hasKey(actions, 5)) {
                state = 3;
            }
        }
        // Action 7 in the detail view goes back to the grid; the config test at the top is skipped
        // then because state is 3.
        if (this.state == 3) {
            if (hasKey(actions, 7)) {
                state = 2;
            }
        }
    }

    /**
     * Releases are ignored, as in keyReleased.
     */
    public final void pointerReleased(int x, int y) {
    }

    /**
     * Draws one frame from page and state. States 1 and 2 share the catalogue view: footer art,
     * button hints, the three tab titles, a highlight on the active tab in state 1, then the
     * current page's ships or grid. State 3 draws the detail view of the selected item. Images are
     * requested through loadImage on each call, and the animation counters are advanced as they
     * are drawn.
     */
    public final void render() {
        if (this.state < 3) {
            // The clip is reset to the full screen so that clip limits left by earlier drawing do
            // not cut off the backgrounds.
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // 说明背景
            Image image3 = loadImage("b1.png");
            // The bottom-left anchor at the screen height keeps the panel on the bottom edge for
            // any screen size; an_1.png is anchored to the bottom-right corner the same way.
            graphics.drawImage(image3, 0, GameConfig.screenHeight, Graphics.BOTTOM
                    | Graphics.LEFT);
            Image image4 = loadImage("an_1.png");
            graphics.drawImage(image4, GameConfig.screenWidth, GameConfig.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
            // 按键图片
            Image image5 = loadImage("anjian1.png");
            graphics.drawImage(image5, 20, 315, Graphics.BOTTOM | Graphics.LEFT);
            Image image6 = loadImage("anjian2.png");
            graphics.drawImage(image6, 140, 305, Graphics.BOTTOM | Graphics.LEFT);
            // 可触摸区域
            if (buttonRects == null) {
                buttonRects = new int[8][4];
                buttonRects[0] = new int[]{50, 231, 38, 44};
                buttonRects[1] = new int[]{50, 312, 32, 20};
                buttonRects[2] = new int[]{9, 276, 35, 27};
                buttonRects[3] = new int[]{88, 283, 32, 20};
                buttonRects[4] = new int[]{53, 240, 20, 27};
                buttonRects[5] = new int[]{153, 283, 25, 23};
                buttonRects[6] = new int[]{192, 282, 30, 20};
                buttonRects[7] = new int[]{190, 305, 52, 18};
                this.setHitAreas(buttonRects);
            }
            // 顶部背景
            graphics.drawImage(loadImage("bt_3.png"), 0, 0, Graphics.TOP
                    | Graphics.LEFT);
            // 文字
            graphics.drawImage(loadImage("wz_p8.png"), 48, 25, Graphics.HCENTER
                    | Graphics.VCENTER);
            graphics.drawImage(loadImage("wz_p9.png"), 113, 25, Graphics.HCENTER
                    | Graphics.VCENTER);
            graphics.drawImage(loadImage("wz_p10.png"), 180, 25,
                    Graphics.HCENTER | Graphics.VCENTER);
            // 当前选择
            if (state == 1) {
                if (page == 0) {
                    Image image = loadImage("pz_k_5.png");
                    graphics.drawImage(image, 48, 25, Graphics.HCENTER
                            | Graphics.VCENTER);
                } else if (page == 1) {
                    Image image = loadImage("pz_k_5.png");
                    graphics.drawImage(image, 113, 25, Graphics.HCENTER
                            | Graphics.VCENTER);
                } else if (page == 2) {
                    Image image = loadImage("pz_k_5.png");
                    graphics.drawImage(image, 180, 25, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
            }
            // 母舰选择
            if (page == 0) {
                // x, y pairs for the three ships and for the k2.png selection frame; entries 2k
                // and 2k + 1 belong to ship k + 1.
                int[] shipPos = new int[]{26, 100, 94, 100, 170, 100};
                int[] framePos = new int[]{17, 63, 90, 63, 168, 63};
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Only the selected ship in state 2 cycles through frames r1 to r3 (likewise l and
                // m for the others) and gets the frame. Otherwise every ship shows its first
                // frame.
                if (selectedShip == 1 && state == 2) {
                    Image image = loadImage(new StringBuffer().append("r").append(shipFrame)
                            .append(".png").toString());
                    graphics.drawImage(image, shipPos[0], shipPos[1], Graphics.TOP
                            | Graphics.LEFT);
                    Image image1 = loadImage("k2.png");
                    graphics.drawImage(image1, framePos[0], framePos[1], Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    Image image = loadImage("r1.png");
                    graphics.drawImage(image, shipPos[0], shipPos[1],
                            Graphics.TOP | Graphics.LEFT);
                }
                if (selectedShip == 2 && state == 2) {
                    Image image = loadImage(new StringBuffer().append("l").append(shipFrame)
                            .append(".png").toString());
                    graphics.drawImage(image, shipPos[2], shipPos[3], Graphics.TOP
                            | Graphics.LEFT);
                    Image image1 = loadImage("k2.png");
                    graphics.drawImage(image1, framePos[2], framePos[3], Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    Image image = loadImage("l1.png");
                    graphics.drawImage(image, shipPos[2], shipPos[3],
                            Graphics.TOP | Graphics.LEFT);
                }
                if (selectedShip == 3 && state == 2) {
                    Image image = loadImage(new StringBuffer().append("m").append(shipFrame)
                            .append(".png").toString());
                    graphics.drawImage(image, shipPos[4], shipPos[5], Graphics.TOP
                            | Graphics.LEFT);
                    Image image1 = loadImage("k2.png");
                    graphics.drawImage(image1, framePos[4], framePos[5], Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    Image image = loadImage("m1.png");
                    graphics.drawImage(image, shipPos[4], shipPos[5],
                            Graphics.TOP | Graphics.LEFT);
                }
                // 下一帧动画
                shipFrame++;
                if (shipFrame > 3) {
                    shipFrame = 1;
                }
                // The description appears only while a ship is being chosen, not on the tab row.
                if (page == 0 && state == 2) {
                    graphics.setColor(0xffffff);
                    graphics.setFont(font);
                    // Wrapping by count: charsPerLine is the box width divided by one wide
                    // character's width, and the line count is the text length divided by that,
                    // rounded up. For example, with charWidth 12 this gives 174 / 12 = 14 per
                    // line, and a 30-character text needs 30 / 14 = 2 full lines plus 1 for the
                    // rest, 3 lines.
                    int charsPerLine = textRect[2] / charWidth;
                    int totalLines = shipDescriptions[selectedShip - 1].length() / charsPerLine;
                    if ((totalLines * charsPerLine) < shipDescriptions[selectedShip - 1].length()) {
                        totalLines += 1;
                    }
                    String[] lines = new String[totalLines];
                    // Every line except the last holds exactly charsPerLine characters; the last
                    // takes the rest, so no character is dropped.
                    for (int i = 0; i < lines.length; i++) {
                        if (i == lines.length - 1) {
                            lines[i] = shipDescriptions[selectedShip - 1].substring(i * charsPerLine);
                        } else {
                            lines[i] = shipDescriptions[selectedShip - 1].substring(i * charsPerLine,
                                    (i + 1) * charsPerLine);
                        }
                    }
                    for (int i = 0; i < lines.length; i++) {
                        // x centres a block charsPerLine wide characters across the 174-pixel box.
                        // y centres all lines within the 32-pixel height and steps by one font
                        // height. For example, 3 lines at height 13 give (32 - 39) / 2 = -3, so
                        // the text starts 3 pixels above the box top.
                        graphics.drawString(lines[i], textRect[0]
                                        + (textRect[2] - (charWidth * charsPerLine)) / 2,
                                textRect[1]
                                        + (textRect[3] - (font.getHeight() * lines.length)) / 2
                                        + font.getHeight() * i, Graphics.LEFT
                                        | Graphics.TOP);
                    }
                }
            }
            // 怪兽
            if (this.page == 1) {
                // 格子和怪兽
                drawMonsterGrid();
            }
            // 敌机
            if (page == 2) {
                // The enemy grid and its name text are drawn by drawUfoGrid, which reads the ufo
                // viewport fields.
                drawUfoGrid();
            }
        } else if (this.state == 3) {
            // Detail view: white text on a new top banner, with the page title centred at 120, 26
            // in place of the three tabs.
            graphics.setColor(0xffffff);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            // 顶部背景
            Image img4 = loadImage("bt_1.png");
            graphics.drawImage(img4, 0, 0, Graphics.TOP | Graphics.LEFT);
            // 说明背景
            Image img6 = loadImage("b1.png");
            graphics.drawImage(img6, 0, GameConfig.screenHeight, Graphics.BOTTOM
                    | Graphics.LEFT);
            // 标题文字
            int[] title = new int[]{120, 26};
            if (page == 0) {
                Image img8 = loadImage("wz_p8.png");
                graphics.drawImage(img8, title[0], title[1],
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (page == 1) {
                Image img10 = loadImage("wz_p9.png");
                graphics.drawImage(img10, title[0], title[1],
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (page == 2) {
                Image img11 = loadImage("wz_p10.png");
                graphics.drawImage(img11, title[0], title[1],
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            // 按键图片
            Image img13 = loadImage("an_1.png");
            graphics.drawImage(img13, GameConfig.screenWidth, GameConfig.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
            // 母舰选择
            if (page == 0) {
                // Ship art is drawn at 76, 80. The stats go in two columns starting at y 144, and
                // each column moves down one font height per line.
                int[] shipPos = new int[]{76, 80};
                int[] leftColumn = new int[]{40, 144};
                int[] rightColumn = new int[]{140, 144};
                if (selectedShip == 1) {
                    Image img1 = loadImage("mj_cr.png");
                    graphics.drawImage(img1, shipPos[0], shipPos[1], Graphics.TOP
                            | Graphics.LEFT);
                } else if (selectedShip == 2) {
                    Image img3 = loadImage("mj_cl.png");
                    graphics.drawImage(img3, shipPos[0], shipPos[1], Graphics.TOP
                            | Graphics.LEFT);
                } else if (selectedShip == 3) {
                    Image img5 = loadImage("mj_cm.png");
                    graphics.drawImage(img5, shipPos[0], shipPos[1], Graphics.TOP
                            | Graphics.LEFT);
                }
                graphics.setFont(font);
                int exp = 0;
                String[] record = null;
                // Experience is the first stored value under "exp"; if there is no record it stays
                // 0, and levelIndex maps 0 to level 0.
                if ((record = MainMID.settings.getValues("exp")) != null) {
                    exp = Integer.parseInt(record[0]);
                }
                // The level indexes every per-ship stat array below. levelIndex can return up to
                // the last index of the ship's threshold table, so each stat array needs at least
                // that many entries.
                int level = levelIndex(selectedShip, exp);
                int hp = 0;
                if (selectedShip == 1) {
                    hp = GameConfig.maxHp1[level];
                } else if (selectedShip == 2) {
                    hp = GameConfig.maxHp2[level];
                } else if (selectedShip == 3) {
                    hp = GameConfig.maxHp3[level];
                }
                int power = 0;
                if (selectedShip == 1) {
                    power = GameConfig.maxEnergy1[level];
                } else if (selectedShip == 2) {
                    power = GameConfig.maxEnergy2[level];
                } else if (selectedShip == 3) {
                    power = GameConfig.maxEnergy3[level];
                }
                int scan = 0;
                if (selectedShip == 1) {
                    scan = GameConfig.radarSize1[level];
                } else if (selectedShip == 2) {
                    scan = GameConfig.radarSize2[level];
                } else if (selectedShip == 3) {
                    scan = GameConfig.radarSize3[level];
                }
                int speed = 0;
                if (selectedShip == 1) {
                    speed = GameConfig.moveSpeed1[level];
                } else if (selectedShip == 2) {
                    speed = GameConfig.moveSpeed2[level];
                } else if (selectedShip == 3) {
                    speed = GameConfig.moveSpeed3[level];
                }
                int capacity = 0;
                if (selectedShip == 1) {
                    capacity = GameConfig.levelCapacity1[level];
                } else if (selectedShip == 2) {
                    capacity = GameConfig.levelCapacity2[level];
                } else if (selectedShip == 3) {
                    capacity = GameConfig.levelCapacity3[level];
                }

                // When a stored "mj_zc_m" value exists, it is added to the capacity for the level
                // before display.
                if ((record = MainMID.settings.getValues("mj_zc_m")) != null) {
                    capacity += Integer.parseInt(record[0]);
                }
                // The level is shown one-based, so index 0 reads as 1.
                graphics.drawString(new StringBuffer().append("等级:").append(level + 1)
                        .toString(), leftColumn[0], leftColumn[1], Graphics.TOP | Graphics.LEFT);
                leftColumn[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("经验:").append(exp).toString(),
                        leftColumn[0], leftColumn[1], Graphics.TOP | Graphics.LEFT);
                leftColumn[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("血量:").append(hp).toString(),
                        leftColumn[0], leftColumn[1], Graphics.TOP | Graphics.LEFT);
                leftColumn[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("能量:").append(power).toString(),
                        leftColumn[0], leftColumn[1], Graphics.TOP | Graphics.LEFT);
                // The right column has its own y, so it starts level with the first left line at
                // 144.
                graphics.drawString(new StringBuffer().append("雷达:").append(scan).toString(),
                        rightColumn[0], rightColumn[1], Graphics.TOP | Graphics.LEFT);
                rightColumn[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("速度:").append(speed).toString(),
                        rightColumn[0], rightColumn[1], Graphics.TOP | Graphics.LEFT);
                rightColumn[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("容积:").append(capacity)
                        .toString(), rightColumn[0], rightColumn[1], Graphics.TOP | Graphics.LEFT);
                rightColumn[1] += font.getHeight();
                // Each ship has one fixed skill label that does not depend on its level.
                if (selectedShip == 1) {
                    graphics.drawString("技能:锁定", rightColumn[0], rightColumn[1], Graphics.TOP
                            | Graphics.LEFT);
                } else if (selectedShip == 2) {
                    graphics.drawString("技能:热血", rightColumn[0], rightColumn[1], Graphics.TOP
                            | Graphics.LEFT);
                } else if (selectedShip == 3) {
                    graphics.drawString("技能:冻结", rightColumn[0], rightColumn[1], Graphics.TOP
                            | Graphics.LEFT);
                }
            } else if (page == 1) {
                // 怪兽详情
                int[] imagePos = new int[]{120, 105};
                // monsterIds turns the cursor into an id, so cursor 4 uses id 8; the same id
                // indexes itemDamage, itemDurability and monsterCost below.
                int[] textPos = new int[]{56, 140};
                String[] frames = spriteTable.getMonsterImages(monsterIds[monsterCursor], "G");
                // monsterFrame is shared with the grid, where another monster may have advanced
                // it, so it is checked against this monster's frame count before use.
                if (monsterFrame > frames.length - 1) {
                    monsterFrame = 0;
                }
                Image image = loadImage(frames[monsterFrame]);
                graphics.drawImage(image, imagePos[0], imagePos[1], Graphics.HCENTER
                        | Graphics.VCENTER);
                monsterFrame += 1;

                graphics.setFont(font);
                graphics.drawString(new StringBuffer().append("攻击力:")
                                .append(GameConfig.itemDamage[monsterIds[monsterCursor]]).toString(), textPos[0], textPos[1],
                        Graphics.TOP | Graphics.LEFT);
                textPos[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("血量:")
                                .append(GameConfig.itemDurability[monsterIds[monsterCursor]]).toString(), textPos[0],
                        textPos[1], Graphics.TOP | Graphics.LEFT);
                textPos[1] += font.getHeight();
                // The skill follows the id: ids 4 and 5 are tested first, then id / 2 picks a
                // pair, so ids 6 and 7 share one label and ids 18 and 19 share the last one. Ids
                // that match nothing keep the default text.
                String skill = "无";
                if (monsterIds[monsterCursor] == 4) {
                    skill = "飞碟减半速";
                } else if (monsterIds[monsterCursor] == 5) {
                    skill = "飞碟静止";
                } else if (monsterIds[monsterCursor] / 2 == 3) {
                    skill = "穿甲";
                } else if (monsterIds[monsterCursor] / 2 == 4) {
                    skill = "自动返航";
                } else if (monsterIds[monsterCursor] / 2 == 5) {
                    skill = "电击绝缘";
                } else if (monsterIds[monsterCursor] / 2 == 6) {
                    skill = "爆炸";
                } else if (monsterIds[monsterCursor] / 2 == 7) {
                    skill = "疗伤";
                } else if (monsterIds[monsterCursor] / 2 == 8) {
                    skill = "绝缘/穿甲/减速";
                } else if (monsterIds[monsterCursor] / 2 == 9) {
                    skill = "暴走";
                }
                graphics.drawString(new StringBuffer().append("特殊技能:")
                        .append(skill).toString(), textPos[0], textPos[1], Graphics.TOP
                        | Graphics.LEFT);
                textPos[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("容积:")
                                .append(GameConfig.monsterCost[monsterIds[monsterCursor]]).toString(), textPos[0],
                        textPos[1], Graphics.TOP | Graphics.LEFT);
            } else if (page == 2) {
                int[] imagePos = new int[]{120, 105};
                int[] textPos = new int[]{56, 140};
                // The sprite lookup gets the cursor plus 30, while the GameConfig enemy arrays
                // take the raw cursor 0 to 17.
                String[] frames = spriteTable.getUfoImages(30 + ufoCursor);
                // ufoFrame is shared with the enemy grid, so it is wrapped against this craft's
                // frame count before use.
                if (ufoFrame > frames.length - 1) {
                    ufoFrame = 0;
                }
                Image image = loadImage(frames[ufoFrame]);
                graphics.drawImage(image, imagePos[0], imagePos[1], Graphics.HCENTER
                        | Graphics.VCENTER);
                ufoFrame += 1;

                graphics.setFont(font);
                graphics.drawString(new StringBuffer().append("血量:")
                                .append(GameConfig.enemyMaxHp[ufoCursor]).toString(), textPos[0], textPos[1],
                        Graphics.TOP | Graphics.LEFT);
                textPos[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("对母舰伤害:")
                        .append(GameConfig.enemyContactDamage[ufoCursor])
                        .toString(), textPos[0], textPos[1], Graphics.TOP
                        | Graphics.LEFT);
                textPos[1] += font.getHeight();
                String skill = "无";
                // Skill by groups of three: cursors 3 to 5, 6 to 8 and 9 to 11 each get one label,
                // and cursors 0 to 2 and 12 to 17 keep the default.
                if (ufoCursor / 3 == 1) {
                    skill = "电击";
                } else if (ufoCursor / 3 == 2) {
                    skill = "装甲";
                } else if (ufoCursor / 3 == 3) {
                    skill = "穿甲";
                }
                graphics.drawString(new StringBuffer().append("特殊技能:")
                        .append(skill).toString(), textPos[0], textPos[1], Graphics.TOP
                        | Graphics.LEFT);
                textPos[1] += font.getHeight();
                graphics.drawString(new StringBuffer().append("最大附着数:")
                                .append(GameConfig.enemyBuffSlots[ufoCursor]).toString(), textPos[0], textPos[1],
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * 根据经验值返回等级
     */
    private static int levelIndex(int type, int exp) {
        // Walks the thresholds in order and keeps the last index whose threshold exp strictly
        // exceeds, stopping at the first it does not, so exp equal to a threshold stays below it.
        // For example, with thresholds {0, 100, 300} and exp 150: 150 > 0 gives 0, 150 > 100 gives
        // 1, 150 <= 300 stops, result 1. A type outside 1 to 3 returns 0.
        int i = 0;
        int[] thresholds = null;
        if (type == 1) {
            thresholds = GameConfig.expLevels1;
        } else if (type == 2) {
            thresholds = GameConfig.expLevels2;
        } else if (type == 3) {
            thresholds = GameConfig.expLevels3;
        }
        if (thresholds != null) {
            for (int j = 0; j < thresholds.length; j++) {
                if (exp > thresholds[j]) {
                    i = j;
                } else {
                    break;
                }
            }
        }
        return i;
    }

    /**
     * 怪兽列表的格子
     */
    private void drawMonsterGrid() {
        // 画格子
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // i is the grid row and j the column. The cell's position is monsterFirstVisible + i * 3 +
        // j, and positions 10 and above leave an empty cell; with the first visible index at 3
        // that empties the last two cells.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Cell centre: x = 20 + 183 * j / 3 + 30 and y = 62 + 183 * i / 3 + 30 with
                // integer division, giving columns at 50, 111 and 172 and rows at 92, 153 and 214.
                int[] cellCenter = new int[]{gridRect[0] + (gridRect[2] * j) / 3
                        + (gridRect[2] / 3) / 2,
                        gridRect[1] + (gridRect[3] * i) / 3
                                + (gridRect[3] / 3) / 2};
                // The empty cell background is drawn first so the sprite and highlight frame layer
                // on top of it.
                Image image1 = loadImage("da_kd1.png");
                graphics.drawImage(image1, cellCenter[0], cellCenter[1], Graphics.VCENTER
                        | Graphics.HCENTER);
                if (state == 2) {
                    if (monsterFirstVisible + i * 3 + j < 10) {
                        // The highlighted cell animates through monsterFrame and gets the da_kd3
                        // frame on top. The counter advances here as well as in the detail view,
                        // so both share one counter.
                        if (monsterCursor - monsterFirstVisible == i * 3 + j) {
                            String[] frames = spriteTable.getMonsterImages(
                                    (monsterFirstVisible + i * 3 + j) << 1, "G");
                            if (monsterFrame > frames.length - 1) {
                                monsterFrame = 0;
                            }
                            Image image = loadImage(frames[monsterFrame]);
                            graphics.drawImage(image, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                    | Graphics.HCENTER);
                            monsterFrame++;

                            Image image3 = loadImage("da_kd3.png");
                            graphics.drawImage(image3, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                    | Graphics.HCENTER);
                        } else {
                            Image img = loadImage(spriteTable.getMonsterImages(
                                    (monsterFirstVisible + i * 3 + j) << 1, "G")[0]);
                            graphics.drawImage(img, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                    | Graphics.HCENTER);
                        }
                    }
                } else {
                    // Outside state 2 every visible monster shows its first frame and no cell is
                    // highlighted.
                    if (monsterFirstVisible + i * 3 + j < 10) {
                        Image img = loadImage(spriteTable.getMonsterImages((monsterFirstVisible
                                + i * 3 + j) << 1, "G")[0]);
                        graphics.drawImage(img, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                | Graphics.HCENTER);
                    }
                }
            }
        }
        // The scroll indicator receives the current and maximum scroll rows, 0 or 1 for this list.
        GameUtil.drawImageOverlay(graphics, scrollBarPos[0], scrollBarPos[1], 0, 0, monsterScrollRow,
                monsterMaxScrollRow, loadImage("gd_1.png"), loadImage("gd_2.png"));
        // render calls this method only on page 1, so this test depends on state alone; the
        // description appears only while choosing.
        if (page == 1 && state == 2) {
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            // Same count-based wrapping and centring as the ship description, applied to the
            // highlighted monster's entry.
            int charsPerLine = textRect[2] / charWidth;
            int totalLines = monsterDescriptions[monsterCursor].length() / charsPerLine;
            if ((totalLines * charsPerLine) < monsterDescriptions[monsterCursor].length()) {
                totalLines += 1;
            }
            String[] lines = new String[totalLines];
            for (int i = 0; i < lines.length; i++) {
                if (i == lines.length - 1) {
                    lines[i] = monsterDescriptions[monsterCursor].substring(i * charsPerLine);
                } else {
                    lines[i] = monsterDescriptions[monsterCursor].substring(i * charsPerLine, (i + 1) * charsPerLine);
                }
            }
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], textRect[0]
                                + (textRect[2] - (charWidth * charsPerLine)) / 2,
                        textRect[1]
                                + (textRect[3] - (font.getHeight() * lines.length)) / 2
                                + font.getHeight() * i, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Enemy version of drawMonsterGrid over eighteen entries. It uses ufoFirstVisible, ufoCursor
     * and ufoFrame and labels the pick with its name instead of a description.
     */
    private void drawUfoGrid() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // m is the grid row and j the column; the entry is ufoFirstVisible + m * 3 + j, as in the
        // monster grid.
        for (int m = 0; m < 3; m++) {
            for (int j = 0; j < 3; j++) {
                int[] cellCenter = new int[]{gridRect[0] + (gridRect[2] * j) / 3
                        + (gridRect[2] / 3) / 2,
                        gridRect[1] + (gridRect[3] * m) / 3
                                + (gridRect[3] / 3) / 2};
                Image image1 = loadImage("da_kd1.png");
                graphics.drawImage(image1, cellCenter[0], cellCenter[1], Graphics.VCENTER
                        | Graphics.HCENTER);
                if (state == 2) {
                    // The first visible index is at most 9, so the deepest view covers positions 9
                    // to 17 exactly and this test then leaves no cell empty.
                    if (ufoFirstVisible + m * 3 + j < 18) {
                        if (ufoCursor - ufoFirstVisible == m * 3 + j) {
                            // The sprite lookup adds the same 30 offset as the enemy detail view,
                            // so the grid and the detail art match.
                            String[] frames = spriteTable.getUfoImages(30 + ufoFirstVisible + m * 3 + j);

                            if (ufoFrame > frames.length - 1) {
                                ufoFrame = 0;
                            }
                            Image image = loadImage(frames[ufoFrame]);
                            graphics.drawImage(image, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                    | Graphics.HCENTER);
                            // ufoFrame advances here and in the detail view, so it is wrapped
                            // again wherever it is read.
                            ufoFrame++;

                            Image image3 = loadImage("da_kd3.png");
                            graphics.drawImage(image3, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                    | Graphics.HCENTER);
                        } else {
                            Image img = loadImage(spriteTable.getUfoImages(30 + ufoFirstVisible + m * 3 + j)[0]);
                            graphics.drawImage(img, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                    | Graphics.HCENTER);
                        }
                    }
                } else {
                    if (ufoFirstVisible + m * 3 + j < 18) {
                        Image img = loadImage(spriteTable.getUfoImages(30 + ufoFirstVisible + m * 3 + j)[0]);
                        graphics.drawImage(img, cellCenter[0], cellCenter[1], Graphics.VCENTER
                                | Graphics.HCENTER);
                    }
                }
            }
        }
        GameUtil.drawImageOverlay(graphics, scrollBarPos[0], scrollBarPos[1], 0, 0, ufoScrollRow,
                ufoMaxScrollRow, loadImage("gd_1.png"), loadImage("gd_2.png"));
        // Unlike the monster grid this does not test page, relying on render calling it only when
        // page is 2.
        if (state == 2) {
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            // Names mix narrow Latin characters with wide ones but are wrapped as if every
            // character were wide, so a line can end before the box is full; the count and
            // centring follow the ship description rule.
            int charsPerLine = textRect[2] / charWidth;
            int totalLines = ufoNames[ufoCursor].length() / charsPerLine;
            if ((totalLines * charsPerLine) < ufoNames[ufoCursor].length()) {
                totalLines += 1;
            }
            String[] lines = new String[totalLines];
            for (int j = 0; j < lines.length; j++) {
                if (j == lines.length - 1) {
                    lines[j] = ufoNames[ufoCursor].substring(j * charsPerLine);
                } else {
                    lines[j] = ufoNames[ufoCursor].substring(j * charsPerLine,
                            (j + 1) * charsPerLine);
                }
            }
            for (int j = 0; j < lines.length; j++) {
                graphics.drawString(lines[j], textRect[0]
                                + (textRect[2] - (charWidth * charsPerLine)) / 2,
                        textRect[1]
                                + (textRect[3] - (font.getHeight() * lines.length)) / 2
                                + font.getHeight() * j, Graphics.LEFT | Graphics.TOP);
            }
        }
    }


}
