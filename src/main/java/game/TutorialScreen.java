/*
 * Runs a scripted menu tutorial that walks the player through picking a mothership and loading
 * units against a capacity budget. The step field drives it: keyPressed and pointerPressed move it
 * through ten stages, and each stage shows messages[step] in a scrolling text box. Every frame,
 * render redraws the ship, the budget digits, the unit rows, the blinking highlights and the row
 * arrows from the same shared fields. Both input handlers carry identical transitions, so a change
 * to one stage must be made in both. Step 8 hands off to the play tutorial once the first two unit
 * rows both hold a nonzero count.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Keeps all tutorial state in instance fields that render reads and the two input handlers change;
 * canvas, graphics, loadImage, pointerToKeys, hasKey and setHitAreas are inherited.
 */
public final class TutorialScreen extends BaseScreen {

    /**
     * One-based ship index, clamped by LEFT/RIGHT to 1..2; it selects both the ship image and the
     * capacities entry at selectedType - 1.
     */
    private int selectedType = 1;
    /**
     * Center point of the ship image, drawn with anchor 3 (HCENTER | VCENTER).
     */
    private int[] shipPos = {76, 26};
    /**
     * 0 while the intro steps show the hint frames; set to 1 on entering step 8, which hides those
     * frames and turns on the row arrows.
     */
    private int configMode = 0;
    /**
     * Two x,y pairs, one each for the pz_k_4 and pz_k_41 hint images.
     */
    private int[] hintPos = {20, 15, 126, 16};
    private int[] iconPos = {175, 6};
    /**
     * Capacity per ship; for example, selecting ship 2 sets budget to capacities[1] = 24.
     */
    private int[] capacities = {30, 24, 40};
    /**
     * Remaining capacity, starting at 30. Adding a unit subtracts its cost and removing one
     * refunds it; a ship change resets it to the full capacity.
     */
    private int budget = capacities[selectedType - 1];
    // negative codes mark locked units, drawn with the "_h" image
    private int[] slotCodes = {0, 2, -4, -6, -8};
    /**
     * Indexed by |slotCode| / 2, so code -6 picks index 3, and the locked suffix turns it into
     * that name plus "_h.png".
     */
    private String[] unitIconNames = {"g0_s", "g8_s", "g6_s", "g1_s", "g4_s", "g2_s", "g3_s", "g5_s", "g7_s", "g9_s"};
    /**
     * Counts indexed by |slotCode| / 2, so the row codes 0, 2, -4, -6, -8 map to entries 0..4.
     */
    private int[] unitCounts = new int[5];
    /**
     * Rows of {unit code, count} passed to the play tutorial; a code of -1 marks an unused row.
     */
    private int[][] slots = new int[6][2];
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Frames drawn since the current message appeared; scrolling moves only on even ticks.
     */
    private int scrollTick = 0;
    /**
     * Vertical pixel shift of the message text, zero or negative; it returns to 0 on every step
     * change.
     */
    private int scrollOffset = 0;
    /**
     * Time of the last step change. Input within inputDelay of it is ignored, and text scrolling
     * waits for the same delay.
     */
    private long lastInputTime = System.currentTimeMillis();
    /**
     * Current stage, 0..9, which also indexes messages.
     */
    private int step = 0;
    private int inputDelay = 500;
    /**
     * Text box as x, y, width, height.
     */
    private int[] textBox = {22, 228, 198, 60};
    /**
     * Highlighted unit row in step 8, clamped to 0..4.
     */
    private int selectedRow = 0;
    private int arrowOffset = 0;
    private String[] messages = {
        "欢迎来到异星保卫战的菜单教学模式。确认键继续！",
        "在这里我们会教您如果选择和配置我们的战斗单位以及每个单位作用；确认键继续！",
        "我们现在就开始吧！确认键继续！",
        "首先请您使用左右方向键,选择您要出战的母舰",
        "您还没有选择出战的母舰",
        "做的非常好；在画面的右上角显示了母舰的“空间承载量”，他决定了母舰最多承载的怪物数量。",
        "在这里我们可以选择携带的怪物的种类是数量，他们可是我们主要的战斗力",
        "灰色的怪物，是我们暂时不能选择的，不过随着关卡的递进，他们也会逐一被激活",
        "请您使用上下方向键,选择怪物;左右方向键,选择怪物的数量，配置好两个怪物后，我们就可以出击了，祝你成功！",
        "您还没有配置好携带的怪物！"
    };
    /**
     * Frame counter that drives every blink with period 6; it wraps to 0 after 600000.
     */
    private int blinkTick = 0;
    /**
     * Each highlight is x, y, width, height, thickness. This one frames the 46-wide budget box at
     * x 148 where the budget digits are centered.
     */
    private int[] firstHighlight = {148, 22, 46, 22, 2};
    /**
     * Spans y 108..157, which covers unit rows 0 and 1, since row r sits at 106 + 25r.
     */
    private int[] secondHighlight = {36, 108, 146, 49, 2};
    /**
     * Spans y 157..206, covering rows 2 and 3, which are both locked rows.
     */
    private int[] thirdHighlight = {36, 157, 146, 49, 2};
    /**
     * Set by any LEFT/RIGHT at step 3. FIRE there goes to step 5 if it is set, otherwise to the
     * step-4 reminder.
     */
    private boolean selectionChanged = false;
    /**
     * Built once on the first render and registered as touch hit areas.
     */
    private int[][] buttonRects = null;

    /**
     * Runs the stage machine for hardware keys; pointerPressed repeats the same transitions for
     * touch actions.
     */
    @Override
    public final void keyPressed(int keyCode) {
        // Drops any key within 500 ms of the last step change, so one held or repeated FIRE cannot
        // skip several messages.
        if (System.currentTimeMillis() - lastInputTime < inputDelay) {
            return;
        }
        switch (step) {
            // Steps 0-2 and 5-6 advance on FIRE only. Each transition clears scroll state so the
            // next message starts at the top, and restamps lastInputTime to restart the debounce.
            case 0:
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 1:
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 2:
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 3:
                // FIRE at step 3 branches: an untouched ship choice goes to step 4, the "not
                // selected" message, and a changed one goes on to step 5.
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    if (!selectionChanged) {
                        scrollTick = 0;
                        scrollOffset = 0;
                        step = 4;
                        lastInputTime = System.currentTimeMillis();
                        return;
                    }
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 5;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                // Changing ship clears every count and refills budget from the new capacity, so
                // the load can never exceed the current ship. These presses leave lastInputTime
                // alone and are not throttled.
                if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    selectionChanged = true;
                    --selectedType;
                    if (selectedType <= 0) {
                        selectedType = 1;
                    }
                    for (int i = 0; i < unitCounts.length; ++i) {
                        unitCounts[i] = 0;
                    }
                    budget = capacities[selectedType - 1];
                    return;
                }
                if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    selectionChanged = true;
                    ++selectedType;
                    if (selectedType > 2) {
                        selectedType = 2;
                    }
                    for (int i = 0; i < unitCounts.length; ++i) {
                        unitCounts[i] = 0;
                    }
                    budget = capacities[selectedType - 1];
                    return;
                }
                break;
            case 4:
                // Step 4 only returns to the ship choice at step 3.
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 3;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 5:
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 6:
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 7:
                // Leaving step 7 switches configMode to 1, which hides the hint frames and shows
                // the row arrows in render.
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 8;
                    configMode = 1;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 8:
                // Step 8 tests each action on its own rather than with else-if; selectedRow is
                // updated first, so LEFT and RIGHT act on the row current after the move.
                if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    ++selectedRow;
                    if (selectedRow > 4) {
                        selectedRow = 4;
                    }
                }
                if (canvas.getGameAction(keyCode) == Canvas.UP) {
                    --selectedRow;
                    if (selectedRow < 0) {
                        selectedRow = 0;
                    }
                }
                // Locked rows (negative codes) are skipped, and the count > 0 check keeps counts
                // from going negative. monsterCost is indexed by the code itself, while counts use
                // code / 2.
                if (canvas.getGameAction(keyCode) == Canvas.LEFT && this.slotCodes[selectedRow] >= 0 && this.unitCounts[(this.slotCodes[selectedRow]) / 2] > 0) {
                    int cost = GameConfig.monsterCost[slotCodes[selectedRow]];
                    --unitCounts[(slotCodes[selectedRow]) / 2];
                    budget += cost;
                }

                if (this.slotCodes[selectedRow] >= 0 && canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    int cost = GameConfig.monsterCost[slotCodes[selectedRow]];
                    // A unit is added only if the budget stays at or above zero; for example, with
                    // budget 5 and a cost of 6 the press is ignored.
                    if (budget - (cost) >= 0) {
                        ++unitCounts[(slotCodes[selectedRow]) / 2];
                        budget -= cost;
                    }
                }

                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    // Launch requires at least one unit in each of rows 0 and 1, the two unlocked
                    // types.
                    if (unitCounts[0] > 0 && unitCounts[1] > 0) {
                        this.resetSlots();
                        this.selectedType = 1;
                        // The play tutorial receives a fresh table: row 0 holds code 0 with count
                        // 10, row 1 holds code 2 with count 10, and rows 2-5 are empty (-1, 0).
                        // selectedType is set to 1 just before this.
                        this.slots = new int[6][2];
                        for (int i = 0; i < slots.length; ++i) {
                            if (i < 2) {
                                if (i == 0) {
                                    slots[i][0] = 0;
                                } else {
                                    slots[i][0] = 2;
                                }
                                slots[i][1] = 10;
                            } else {
                                slots[i][0] = -1;
                                slots[i][1] = 0;
                            }
                        }
                        GameUtil.showTutorialPlay(graphics, canvas, selectedType, slots);
                        return;
                    }
                    // Without both units, step 9 shows the reminder, and its FIRE returns to step
                    // 8.
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 9;
                    lastInputTime = System.currentTimeMillis();
                }
                return;
            case 9:
                if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 8;
                    lastInputTime = System.currentTimeMillis();
                }
                return;
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
    }

    @Override
    public final void init() {
    }

    /**
     * Mirrors keyPressed for touch. Action codes 0, 1, 2, 3 and 5 sit where keyPressed tests UP,
     * DOWN, LEFT, RIGHT and FIRE.
     */
    @Override
    public final void pointerPressed(int x, int y) {
        if (System.currentTimeMillis() - lastInputTime < inputDelay) {
            return;
        }
        // Converts the touch point into the list of actions whose hit areas contain it; hasKey
        // then tests membership in that list.
        int[] actions = pointerToKeys(x, y);
        switch (step) {
            case 0:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 1:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 2:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 3:
                if (hasKey(actions, 5)) {
                    if (!selectionChanged) {
                        scrollTick = 0;
                        scrollOffset = 0;
                        step = 4;
                        lastInputTime = System.currentTimeMillis();
                        return;
                    }
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 5;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                if (hasKey(actions, 2)) {
                    selectionChanged = true;
                    --selectedType;
                    if (selectedType <= 0) {
                        selectedType = 1;
                    }
                    for (int i = 0; i < unitCounts.length; ++i) {
                        unitCounts[i] = 0;
                    }
                    budget = capacities[selectedType - 1];
                    return;
                }
                if (hasKey(actions, 3)) {
                    selectionChanged = true;
                    ++selectedType;
                    if (selectedType > 2) {
                        selectedType = 2;
                    }
                    for (int i = 0; i < unitCounts.length; ++i) {
                        unitCounts[i] = 0;
                    }
                    budget = capacities[selectedType - 1];
                    return;
                }
                break;
            case 4:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 3;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 5:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 6:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    ++step;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 7:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 8;
                    configMode = 1;
                    lastInputTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 8:
                // Code 1 moves down and code 0 moves up, with the same 0..4 clamp as the key path.
                if (hasKey(actions, 1)) {
                    ++selectedRow;
                    if (selectedRow > 4) {
                        selectedRow = 4;
                    }
                }
                if (hasKey(actions, 0)) {
                    --selectedRow;
                    if (selectedRow < 0) {
                        selectedRow = 0;
                    }
                }
                // Same rule as the key path: the row must be unlocked and non-empty before its
                // cost is refunded.
                if (hasKey(actions, 2) && this.slotCodes[selectedRow] >= 0 && this.unitCounts[(this.slotCodes[selectedRow]) / 2] > 0) {
                    int cost = GameConfig.monsterCost[slotCodes[selectedRow]];
                    --unitCounts[(slotCodes[selectedRow]) / 2];
                    budget += cost;
                }

                if (this.slotCodes[selectedRow] >= 0 && hasKey(actions, 3)) {
                    int cost = GameConfig.monsterCost[slotCodes[selectedRow]];
                    if (budget - (cost) >= 0) {
                        ++unitCounts[(slotCodes[selectedRow]) / 2];
                        budget -= cost;
                    }
                }

                // Same launch condition and fixed slot table as the FIRE branch in keyPressed.
                if (hasKey(actions, 5)) {
                    if (unitCounts[0] > 0 && unitCounts[1] > 0) {
                        this.resetSlots();
                        this.selectedType = 1;
                        this.slots = new int[6][2];
                        for (int i = 0; i < slots.length; ++i) {
                            if (i < 2) {
                                if (i == 0) {
                                    slots[i][0] = 0;
                                } else {
                                    slots[i][0] = 2;
                                }
                                slots[i][1] = 10;
                            } else {
                                slots[i][0] = -1;
                                slots[i][1] = 0;
                            }
                        }
                        GameUtil.showTutorialPlay(graphics, canvas, selectedType, slots);
                        return;
                    }
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 9;
                    lastInputTime = System.currentTimeMillis();
                }
                return;
            case 9:
                if (hasKey(actions, 5)) {
                    scrollTick = 0;
                    scrollOffset = 0;
                    step = 8;
                    lastInputTime = System.currentTimeMillis();
                }
                return;
        }
    }

    @Override
    public final void pointerReleased(int x, int y) {
    }

    /**
     * Draws one frame in layers: background, ship, hint frames, budget digits, unit rows with
     * arrows, step highlights, then the message banner and the button images. Calls to this method
     * also drive the blink and scroll counters.
     */
    @Override
    public final void render() {
        int unitCost;
        int textX;

        // Digit drawing below narrows the clip, so it is widened again before each full-screen
        // image.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 36 is BOTTOM | LEFT, which pins the background's bottom edge to the screen
        // bottom.
        graphics.drawImage(loadImage("b1.png"), 0, GameConfig.screenHeight, 36);
        graphics.drawImage(loadImage("bt_2.png"), 0, 0, 20);
        if (this.selectedType == 1) {
            graphics.drawImage(loadImage("mj_cr.png"), this.shipPos[0], shipPos[1], 3);
        }
        if (this.selectedType == 2) {
            graphics.drawImage(loadImage("mj_cl.png"), this.shipPos[0], shipPos[1], 3);
        }
        if (this.selectedType == 3) {
            graphics.drawImage(loadImage("mj_cm.png"), this.shipPos[0], shipPos[1], 3);
        }
        // The hint frames stay on through the intro steps. At step 3 they blink, shown 2 of every
        // 6 frames.
        if (this.configMode == 0 && (this.step != 3 || this.blinkTick % 6 < 2)) {
            graphics.drawImage(loadImage("pz_k_4.png"), this.hintPos[0], this.hintPos[1], 20);
            graphics.drawImage(loadImage("pz_k_41.png"), this.hintPos[2], this.hintPos[3], 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("wz_p6.png"), this.iconPos[0], this.iconPos[1], 3);
        graphics.drawImage(loadImage("wz_p7.png"), 108, 70, 3);
        graphics.drawImage(loadImage("b2.png"), 20, 82, 20);
        // sz1.png is a strip of digit glyphs; digitSpans[d] gives the start and end x of glyph d
        // in it.
        int digitWidth = loadImage("sz1.png").getWidth();
        int digitHeight = loadImage("sz1.png").getHeight();
        String budgetStr = String.valueOf(this.budget);
        int totalWidth = 0;
        // Sums the glyph widths so the number can be centered in the 46-pixel box at x 148.
        for (int i = 0; i < budgetStr.length(); ++i) {
            String digit = budgetStr.substring(i, i + 1);
            totalWidth += GameConfig.digitSpans[Integer.parseInt(digit)][1] - GameConfig.digitSpans[Integer.parseInt(digit)][0];
        }
        textX = totalWidth;
        // textX counts down the width still to draw, so totalWidth - textX is the pen offset. For
        // example, glyphs 9 and 10 wide give totalWidth 19: the first starts at 148 + 13 = 161 and
        // the second at 170. Each glyph is shown through a clip and the strip is shifted left by
        // its start.
        for (int i = 0; i < budgetStr.length(); ++i) {
            String digit = budgetStr.substring(i, i + 1);
            graphics.setClip(148 + (46 - totalWidth) / 2 + (totalWidth - textX), 24 + (20 - digitHeight) / 2, digitWidth / 10, digitHeight);
            graphics.drawImage(loadImage("sz1.png"), 148 + (46 - totalWidth) / 2 + (totalWidth - textX) - GameConfig.digitSpans[Integer.parseInt(digit)][0], 24 + (20 - digitHeight) / 2, 20);
            textX -= GameConfig.digitSpans[Integer.parseInt(digit)][1] - GameConfig.digitSpans[Integer.parseInt(digit)][0];
        }
        // Row r occupies y 106 + 25r, each 25 pixels high, for the five slotCodes entries.
        for (int row = 0; row < 5; ++row) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            String suffix = ".png";
            // Negative codes are locked units, drawn with the "_h" variant of the icon.
            if (this.slotCodes[row] < 0) {
                suffix = "_h.png";
            }
            graphics.drawImage(loadImage(new StringBuffer().append(this.unitIconNames[Math.abs(this.slotCodes[row]) / 2]).append(suffix).toString()), 36, 106 + row * 25, 20);
            // sz2.png holds ten equal glyphs, so each is charWidth / 10 wide and digit d begins at
            // d times that width.
            String countStr = String.valueOf(this.unitCounts[Math.abs(slotCodes[row]) / 2]);
            int charWidth = loadImage("sz2.png").getWidth();
            int charHeight = loadImage("sz2.png").getHeight();
            int i = 0;
            while (i < countStr.length()) {
                String ch = countStr.substring(i, i + 1);
                // Centers the count in a 22-wide column at x 98. For example, with glyphs 8 wide
                // the count "12" starts at 98 + 3 = 101, and the '2' is clipped at 109 with the
                // strip drawn at 109 - 16 = 93.
                graphics.setClip(98 + (22 - charWidth / 10 * countStr.length()) / 2 + i * charWidth / 10, 106 + row * 25 + (25 - charHeight) / 2, charWidth / 10, charHeight);
                graphics.drawImage(loadImage("sz2.png"), 98 + (22 - charWidth / 10 * countStr.length()) / 2 + i * charWidth / 10 - Integer.parseInt(ch) * charWidth / 10, 106 + row * 25 + (25 - charHeight) / 2, 20);
                ++i;
            }
            // Shows count times unit cost, centered in a 32-wide column at x 158, using the same
            // glyph-clipping method.
            unitCost = GameConfig.monsterCost[Math.abs(slotCodes[row])];
            String costStr = String.valueOf(this.unitCounts[Math.abs(this.slotCodes[row] / 2)] * unitCost);
            for (i = 0; i < costStr.length(); ++i) {
                String ch = costStr.substring(i, i + 1);
                graphics.setClip(158 + (32 - charWidth / 10 * costStr.length()) / 2 + i * charWidth / 10, 106 + row * 25 + (25 - charHeight) / 2, charWidth / 10, charHeight);
                graphics.drawImage(loadImage("sz2.png"), 158 + (32 - charWidth / 10 * costStr.length()) / 2 + i * charWidth / 10 - Integer.parseInt(ch) * charWidth / 10, 106 + row * 25 + (25 - charHeight) / 2, 20);
            }
            // Two arrows frame the selected row. They swing 5 pixels every 3 frames, the left one
            // mirrored and moving right while the right one moves left.
            if (this.configMode == 1 && row == this.selectedRow) {
                if (this.blinkTick % 6 < 3) {
                    this.arrowOffset = 0;
                } else {
                    this.arrowOffset = 5;
                }
                GameUtil.drawMirroredStrip(graphics, loadImage("sj_1.png"), 25 + this.arrowOffset, 106 + row * 25 + (25 - loadImage("sj_1.png").getHeight()) / 2);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(loadImage("sj_1.png"), 20 + loadImage("b2.png").getWidth() - 6 - loadImage("sj_1.png").getWidth() - this.arrowOffset, 106 + row * 25 + (25 - loadImage("sj_1.png").getHeight()) / 2, 20);
            }
        }
        // Steps 5, 6 and 7 blink a green frame around the budget box, rows 0-1 and rows 2-3
        // respectively.
        if (this.step == 5) {
            if (this.blinkTick % 6 < 2) {
                this.drawHighlight(this.firstHighlight[0], this.firstHighlight[1], this.firstHighlight[2], this.firstHighlight[3], this.firstHighlight[4]);
            }
        } else if (this.step == 6) {
            if (this.blinkTick % 6 < 2) {
                this.drawHighlight(this.secondHighlight[0], this.secondHighlight[1], this.secondHighlight[2], this.secondHighlight[3], this.secondHighlight[4]);
            }
        } else if (this.step == 7) {
            if (this.blinkTick % 6 < 2) {
                this.drawHighlight(this.thirdHighlight[0], this.thirdHighlight[1], this.thirdHighlight[2], this.thirdHighlight[3], this.thirdHighlight[4]);
            }
        }
        // The banner is centered horizontally, with its bottom 10 pixels above the screen bottom.
        int bannerW = loadImage("b4.png").getWidth();
        int bannerH = loadImage("b4.png").getHeight();
        int bannerY = GameConfig.screenHeight - bannerH - 10;
        textX = (GameConfig.screenWidth - bannerW) / 2;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("b4.png"), textX, bannerY, 20);
        // The message shown always matches the current step, so messages must keep one entry per
        // step value.
        this.drawWrappedText(this.messages[this.step], this.textBox, true);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("anjian1.png"), 10, 300, 36);
        graphics.drawImage(loadImage("anjian2.png"), 140, 285, 36);
        // The hit rectangles are fixed, so they are built and registered only on the first frame.
        if (this.buttonRects == null) {
            this.buttonRects = new int[8][4];
            this.buttonRects[0] = new int[]{28, 216, 32, 31};
            this.buttonRects[1] = new int[]{33, 285, 28, 33};
            this.buttonRects[2] = new int[]{3, 249, 24, 37};
            this.buttonRects[3] = new int[]{72, 255, 29, 34};
            this.buttonRects[4] = new int[]{85, 246, 14, 27};
            this.buttonRects[5] = new int[]{133, 246, 47, 50};
            this.buttonRects[6] = new int[]{193, 249, 40, 50};
            this.buttonRects[7] = new int[]{192, 290, 55, 50};
            this.setHitAreas(this.buttonRects);
        }
        // The wrap keeps the counter bounded; 600000 is a multiple of 6, so the blink phase stays
        // continuous.
        ++this.blinkTick;
        if (this.blinkTick > 600000) {
            this.blinkTick = 0;
        }
    }

    /**
     * setColor takes 0xRRGGBB, so 65280 is pure green. Each pass grows the rectangle by i on every
     * side, so thickness 2 draws two nested outlines one pixel apart.
     */
    private void drawHighlight(int x, int y, int width, int height, int thickness) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(65280);
        for (int i = 0; i < thickness; ++i) {
            graphics.drawRect(x - i, y - i, width + (i << 1), height + (i << 1));
        }
    }

    /**
     * Copies the first two row codes and their counts into slots rows 0 and 1 and marks the
     * remaining rows empty with -1 and 0.
     */
    private void resetSlots() {
        for (int i = 0; i < slots.length; ++i) {
            if (i < 2) {
                slots[i][0] = slotCodes[i];
                slots[i][1] = unitCounts[slotCodes[i] / 2];
            } else {
                slots[i][0] = -1;
                slots[i][1] = 0;
            }
        }
    }

    /**
     * Wraps by a fixed character count taken from the width of one CJK glyph, which fits the
     * fixed-width Chinese messages. When the text is taller than the box, it scrolls one pixel
     * every other frame.
     */
    private void drawWrappedText(String text, int[] region, boolean scrollEnabled) {
        int charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        // For example, a 198-wide box and 12-pixel glyphs give 16 characters per line.
        int charsPerLine = region[2] / charWidth;
        // Rounds the line count up, so a 40-character message at 16 per line gives 2 full lines
        // plus a 3rd line of 8. Empty text gives zero lines, and nothing is drawn.
        int totalLines = (text.length()) / charsPerLine;
        if (totalLines * charsPerLine < text.length()) {
            ++totalLines;
        }
        String[] lines = new String[totalLines];
        for (int i = 0; i < lines.length; ++i) {
            if (i == lines.length - 1) {
                lines[i] = text.substring(i * charsPerLine);
            } else {
                lines[i] = text.substring(i * charsPerLine, (i + 1) * charsPerLine);
            }
        }
        graphics.setFont(this.font);
        graphics.setColor(16777215);
        graphics.setClip(region[0], region[1], region[2], region[3]);
        for (int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], region[0], region[1] + i * this.font.getHeight() + this.scrollOffset, 20);
        }
        // Scrolling starts only after the debounce delay and only when the lines exceed what the
        // box height shows, which is region[3] / font height.
        if (System.currentTimeMillis() - lastInputTime > inputDelay && lines.length > region[3] / this.font.getHeight() && scrollTick % 2 == 0) {
            --scrollOffset;
        }
        ++scrollTick;
        // Once the offset has moved past the last line, scrolling restarts from the top.
        if (Math.abs(this.scrollOffset) / this.font.getHeight() + 1 > lines.length) {
            scrollOffset = 0;
            scrollTick = 0;
        }
    }
}
