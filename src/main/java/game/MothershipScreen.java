/*
 * Lets the player pick a mothership and its monsters, buy upgrades, and top up gold through an SMS
 * dialog, all on one screen with three modes held in state: root menu, team selection and shop.
 * Key and pointer handlers only change shared fields such as state, shipType, cursor, counts,
 * capacityLeft, listCursor and dialogState. render reads those fields to draw the current mode,
 * then replays held direction keys. Saved values live in MainMID.settings, are read on demand and
 * are saved after each change. buildTeam turns the chosen counts into id/count pairs before
 * GameUtil.showPlayGame starts a battle.
 */
package game;

import com.ophyer.SmsSender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Mothership configuration screen: choose a mothership and the monsters it carries,
 * buy monster and mothership upgrades in the shop, and optionally buy gold by SMS.
 */
public final class MothershipScreen extends BaseScreen {

	/** Maximum number of monster kinds taken into battle. */
	private static final int TEAM_KINDS_MAX = 6;

	/** Root menu rect structure. */
	private int[] menuRect = {22, 15, 98, 160};
	/**
	 * X inset from the right screen edge and y of the u_l1.png button on the root menu; render
	 * subtracts the image width so the button's right side sits 10 px from the edge.
	 */
	private int[] buttonPos = {10, 1};
	/**
	 * Top-left corner of the pz_wz.png text panel on the root menu.
	 */
	private int[] titlePos = {7, 223};
	/**
	 * Box {x, y, width, height} in which render wraps and vertically centres the help text for the
	 * highlighted menu entry.
	 */
	private int[] textRect = {30, 238, 182, 60};
	/**
	 * Help lines indexed by menuIndex 0..3; entry 4 has no text, and render only draws help while
	 * menuIndex is below 4.
	 */
	private String[] infoTexts = {
			"战斗前一定要在这里进行母舰和怪物的选择哦！",
			"我的资料库，看看就知道啦！",
			"想要升级怪物就来这里看看吧！哈哈。。。",
			"要开始战斗罗。。。"
	};

	/** Monster descriptions, indexed by monster id / 2. */
	private String[] monsterDescs = {"\u653b\u5b88\u5747\u8861\u7684\u666e\u901a\u602a\u7269",
			"\u8f83\u5f3a\u7684\u653b\u51fb\u529b\u548c\u8f83\u5f31\u7684\u9632\u5fa1\u529b",
			"\u653b\u51fb\u65f6\u4f7f\u654c\u4eba\u4e0d\u53ef\u79fb\u52a8",
			"\u653b\u51fb\u65f6\u65e0\u89c6\u654c\u4eba\u98de\u789f\u7684\u94e0\u7532",
			"\u6d88\u706d\u654c\u4eba\u98de\u789f\u540e\u4f1a\u81ea\u52a8\u8fd4\u56de\u6bcd\u8230",
			"\u653b\u51fb\u65f6\u80fd\u591f\u62b5\u5fa1\u84dd\u8272\u98de\u789f\u7684\u95ea\u7535\u653b\u51fb",
			"\u81ea\u7206\uff0c\u4e00\u6b21\u6027\u4f24\u5bb3\u5de8\u5927",
			"\u653b\u51fb\u65f6\u53ef\u4ee5\u6cbb\u7597\u540c\u4e00\u98de\u789f\u4e0a\u7684\u6211\u65b9\u602a\u7269",
			"\u6709\u7740\u5f3a\u5927\u7684\u653b\u51fb\u529b\uff0c\u6539\u9020\u540e\u5f88\u6050\u6016",
			"\u8ff7\u4e4b\u6bcd\u8230\u7684\u4e13\u6709\u602a\u7269"};

	/** Shop item descriptions, indexed by shop item. */
	private String[] upgradeDescs = {"\u5347\u7ea7\u540e\u5927\u5e45\u63d0\u5347\u9632\u5fa1\u529b\u4ee5\u53ca\u653b\u51fb\u4f24\u5bb3\u5f3a\u5ea6",
			"\u5347\u7ea7\u540e\u5f25\u8865\u4e86\u9632\u5fa1\u529b\u4e0d\u8db3\u7684\u56e0\u7d20\u540c\u65f6\u4e5f\u589e\u5927\u4e86\u4f24\u5bb3\u7684\u6570\u503c",
			"\u5347\u7ea7\u540e\u672c\u6765\u5f3a\u52b2\u7684\u9632\u5fa1\u80fd\u529b\u53c8\u8fdb\u4e00\u6b65\u7684\u5f97\u5230\u4e86\u63d0\u5347",
			"\u5347\u7ea7\u540e\u52a0\u5f3a\u4e86\u9632\u5fa1\u529b\u548c\u653b\u51fb\u5f3a\u5ea6\u4ee5\u53ca\u7a7f\u7532\u7684\u5f3a\u5ea6",
			"\u5347\u7ea7\u540e\u589e\u52a0\u602a\u7269\u7684\u653b\u51fb\u5f3a\u5ea6\u548c\u9632\u5fa1\u80fd\u529b",
			"\u5347\u7ea7\u540e\u9632\u5fa1\u529b\u662f\u539f\u6765\u9632\u5fa1\u529b\u7684\u4e8c\u500d",
			"\u5347\u7ea7\u540e\u5927\u5927\u589e\u5f3a\u7206\u70b8\u7684\u4f24\u5bb3,\u5a01\u529b\u662f\u539f\u6765\u7684\u4e8c\u500d",
			"\u5347\u7ea7\u540e\u6cbb\u7597\u80fd\u529b\u5927\u5e45\u63d0\u5347.\u6cbb\u7597\u5f3a\u5ea6\u662f\u539f\u6765\u7684\u4e00\u70b9\u4e94\u500d",
			"\u5347\u7ea7\u540e\u5c5e\u6027\u5168\u9762\u63d0\u5347,\u9644\u5e26\u51cf\u901f\u548c\u7a7f\u7532",
			"\u63d0\u5347\u6bcd\u8230\u627f\u8f7d\u602a\u7269\u7684\u5bb9\u79ef,\u4f7f\u98de\u8239\u627f\u8f7d\u5927\u91cf\u7684\u602a\u7269",
			"\u62e5\u6709\u5f3a\u608d\u7684\u4e13\u5c5e\u602a\u7269.\u4e13\u5c5e\u602a\u7269\u62e5\u6709\u8d85\u5f3a\u7684\u672a\u77e5\u80fd\u529b",
			"\u589e\u52a0\u5bf9\u98de\u789f\u7684\u62b5\u6297\u80fd\u529b.\u4f7f\u7075\u52a8\u661f\u627f\u53d7\u98de\u789f\u653b\u51fb\u7684\u80fd\u529b\u7ffb\u500d"};

	/**
	 * Small system font used for every string on this screen; drawMessage and drawText fetch it
	 * again before measuring.
	 */
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Width of one wide CJK glyph; wrapping code divides a box width by it to get characters per
	 * line, treating every character as this wide.
	 */
	private int charWidth = 0;
	/**
	 * Scroll position handed to GameUtil.drawImageOverlay for the team list scrollbar; set to
	 * scrollStart whenever the list window moves.
	 */
	private int listOffset;
	/**
	 * Team list rows beyond the five shown at once: 4 for the 9-slot list, 5 for the 10-slot list
	 * of ship 3, so the cursor can reach hiddenRows + 4.
	 */
	private int hiddenRows;
	/**
	 * Two top-left points for the frame images drawn around the ship picker while teamFocus is 0.
	 */
	private int[] shipFramePos = {20, 15, 126, 16};
	/**
	 * Centre of the mothership picture (anchor 3 is HCENTER | VCENTER).
	 */
	private int[] shipPos = {76, 26};
	/**
	 * Centre of the wz_p6.png label on the team screen.
	 */
	private int[] selPos;

	/** Team selection focus: 0 = mothership choice, 1 = monster list. */
	private int teamFocus;

	/** Selected mothership (1..3). */
	private int shipType;

	/**
	 * Current stage from the gk_curr setting; picks the row of GameConfig.stageMonsters that
	 * loadSlots lists first.
	 */
	private int stage;
	/**
	 * Created on the first SMS confirmation and reused afterwards.
	 */
	private SmsSender smsSender;

	/** Root selected menu index (0..4). */
	private int menuIndex = 0;

	/** UI state: 0 = root menu, 1 = team selection, 2 = shop/upgrades */
	private int state = 0;

	/**
	 * Battle roster filled by buildTeam: up to TEAM_KINDS_MAX rows of {monster id, count}, where
	 * id is kind * 2, plus 1 for an upgraded kind, and -1 marks an empty row.
	 */
	private int[][] team;
	/**
	 * Top-left of the team list scrollbar.
	 */
	private int[] scrollbarPos;
	/**
	 * Image base names indexed by monster kind (slot id / 2); drawTeam appends "_h.png" for the
	 * grey locked look or ".png" for the normal one.
	 */
	private String[] imageNames;
	/**
	 * How many of each monster kind (0..9) are chosen for the next battle; a kind is a slot id
	 * divided by 2.
	 */
	private int[] counts;
	/**
	 * Monster ids shown in the team list, rebuilt by loadSlots; a negative entry is a locked
	 * monster whose id is the absolute value.
	 */
	private int[] slots;
	/**
	 * scrollStart and scrollEnd bound the five visible team rows inclusively, so scrollEnd is
	 * always scrollStart + 4.
	 */
	private int scrollStart;
	private int scrollEnd;
	/**
	 * Index into slots of the highlighted team row.
	 */
	private int cursor;
	/**
	 * Capacity still free on the chosen ship after paying for the monsters in counts; adding a
	 * monster is refused when it would go below zero.
	 */
	private int capacityLeft;
	/**
	 * Experience level computed once in the constructor; indexes the per-ship capacity tables.
	 */
	private int levelIndex;
	/**
	 * Set when a battle is requested with no monster chosen; the "not configured" notice stays
	 * until the next navigation input clears it.
	 */
	private boolean showUnconfigured;
	/**
	 * Index into items of the highlighted shop row, kept within 0..listCount - 1.
	 */
	private int listCursor;
	/**
	 * Whether the mj_m_jh setting is not "0", refreshed by loadSlots; while false, ship 3 cannot
	 * be loaded with monsters.
	 */
	private boolean mysteryShipUnlocked;
	/**
	 * How many leading entries of items are valid.
	 */
	private int listCount;
	/**
	 * Shop item names indexed by item id: ids 0..8 upgrade the monster kind with the same number,
	 * 9 adds 25 capacity, 10 sets mj_m_jh to 1, 11 sets fys to 12.
	 */
	private String[] itemNames;
	/**
	 * Prices as decimal strings, parallel to itemNames and parsed with Integer.parseInt each time
	 * they are compared or charged.
	 */
	private String[] prices;
	/**
	 * Item ids currently on sale in display order, built by loadItems; unused tail entries hold
	 * -1.
	 */
	private int[] items;
	/**
	 * Shop sub-state: -1 item list, 0 SMS confirmation text, 1 waiting for render to apply
	 * smsResult, 4 success notice, 9 failure notice.
	 */
	private int dialogState;
	/**
	 * Outcome of the last SMS send: 0 none pending, 1 sent, 2 failed; render consumes it while
	 * dialogState is 1.
	 */
	private int smsResult;
	/**
	 * Set when the highlighted item costs more than money plus b_money; shows the red notice and
	 * lets the '0' key open the SMS dialog.
	 */
	private boolean insufficientFunds;
	/**
	 * Item id of the last successful purchase, shown in the success notice, or -1.
	 */
	private int selectedItem;
	/**
	 * Time of the last direction press or repeat; render replays held keys once more than 250 ms
	 * have passed since it.
	 */
	private long lastKeyTime;
	/**
	 * Held key codes for UP, DOWN, LEFT and RIGHT in that order, 0 when released; repeatHeldKeys
	 * replays the non-zero ones.
	 */
	private int[] heldKeys;
	/**
	 * Frame counter for drawMessage; the text scrolls on even frames only.
	 */
	private int frame;
	/**
	 * Vertical offset, 0 or negative, of the scrolling text in drawMessage.
	 */
	private int scrollY;
	/**
	 * Last key code that drives the hint under the team list; LEFT or RIGHT on an unlocked row is
	 * not stored, so the monster description from the last UP or DOWN stays visible.
	 */
	private int lastKey;
	private int[] keyFlags;
	/**
	 * Touch areas {x, y, width, height} built by the first draw that finds this null and then
	 * registered with setHitAreas.
	 */
	private int[][] hitBoxes;
	private boolean dialogDone;
	/**
	 * True while the shop shows the highlighted item's description; a purchase attempt sets it
	 * false so the result or shortage notice shows instead.
	 */
	private boolean listMode;

	/**
	 * Sets defaults for ship 1, derives the experience level and free capacity, then builds the
	 * team and shop lists from saved settings; Integer.parseInt throws if exp or gk_curr is not
	 * numeric.
	 */
	public MothershipScreen() {
		this.selPos = new int[]{175, 6};
		this.teamFocus = 0;
		this.shipType = 1;
		this.stage = 0;
		// Each of the TEAM_KINDS_MAX rows holds {monster id, count}.
		this.team = new int[TEAM_KINDS_MAX][2];
		this.scrollbarPos = new int[]{214, 63};
		this.imageNames = new String[]{"g0_s", "g8_s", "g6_s", "g1_s", "g4_s", "g2_s", "g3_s", "g5_s", "g7_s", "g9_s"};
		// One counter per monster kind, 0..9.
		this.counts = new int[10];
		this.slots = null;
		this.scrollStart = 0;
		this.scrollEnd = this.scrollStart + 4;
		this.cursor = 0;
		this.capacityLeft = 0;
		this.levelIndex = 0;
		this.showUnconfigured = false;
		this.listCursor = 0;
		this.mysteryShipUnlocked = false;
		this.listCount = 0;
		this.itemNames = new String[]{
				"改红章鱼", "改三眼章鱼", "改巨魔虫", "改毒眼兽", "改鬼面蜘蛛", "改波波鱼",
				"改炸弹蠕虫", "改绿魔虫", "改灵魂兽", "增加座仓25个", "激活迷之母舰", "抵御数翻倍"
		};
		this.prices = new String[]{"200", "250", "300", "400", "1500", "400", "600", "450", "2000", "2000", "4500", "5000"};
		this.items = new int[12];
		this.dialogState = -1;
		this.smsResult = 0;
		this.insufficientFunds = false;
		this.selectedItem = -1;
		this.lastKeyTime = System.currentTimeMillis();
		this.heldKeys = new int[4];
		this.frame = 0;
		this.scrollY = 0;
		this.lastKey = 0;
		this.keyFlags = new int[4];
		this.hitBoxes = null;
		this.dialogDone = false;
		this.listMode = true;

		// Measured once with the shared font; every later wrap in this class divides by this
		// width.
		this.charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
		this.listOffset = 0;
		// Ship 1 starts selected, and its list has 9 slots: 5 visible plus 4 hidden.
		this.hiddenRows = 4;

		int exp = Integer.parseInt(MainMID.settings.getValues("exp")[0]);
		int level = 0;
		int[] thresholds = null;

		// shipType is always 1 at this point, so the thresholds come from expLevels1.
		if (this.shipType == 1) {
			thresholds = GameConfig.expLevels1;
		} else if (this.shipType == 2) {
			thresholds = GameConfig.expLevels2;
		} else if (this.shipType == 3) {
			thresholds = GameConfig.expLevels3;
		}

		if (thresholds != null) {
			int t = 0;
			// level ends at the last index t reached while exp stays above thresholds[t]; e.g.
			// thresholds {0, 100, 300} and exp 150 give level 1, and exp 0 stops at once with
			// level 0.
			while (t < thresholds.length && exp > thresholds[t]) {
				level = t;
				t++;
			}
		}

		this.levelIndex = level;
		// slots is still null here, so calcCapacityLeft returns only the base capacity without
		// subtracting chosen monsters.
		this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
		this.stage = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
		// loadSlots reads stage, so it must follow the line above; both lists must exist before
		// the first key press or frame touches slots or items.
		loadSlots();
		loadItems();
	}

	/**
	 * Handles a key press.
	 *
	 * @param keyCode LCDUI key code
	 */
	public final void keyPressed(int keyCode) {
		// lastKey records every key except LEFT or RIGHT on an unlocked row, so changing a count
		// keeps the description on screen, while LEFT or RIGHT on a locked row switches the hint
		// to "not activated".
		if ((this.canvas.getGameAction(keyCode) != Canvas.LEFT
				&& this.canvas.getGameAction(keyCode) != Canvas.RIGHT)
				|| this.slots[this.cursor] < 0) {
			this.lastKey = keyCode;
		}

		// Root menu: UP and DOWN wrap around the five entries 0..4.
		if (this.state == 0) {
			if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
				this.showUnconfigured = false;
				this.menuIndex++;
				if (this.menuIndex > 4) {
					this.menuIndex = 0;
				}
			}
			if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
				this.showUnconfigured = false;
				this.menuIndex--;
				if (this.menuIndex < 0) {
					this.menuIndex = 4;
				}
			}
			// FIRE acts on the highlighted entry: 0 team setup, 1 archive, 2 shop, 3 battle, 4
			// back to the menu view.
			if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
				if (this.menuIndex == 0) {
					this.state = 1;
					// Capacity is recomputed on entry so it reflects current counts and any
					// capacity bought in the shop.
					this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
				} else if (this.menuIndex == 1) {
					GameUtil.showArchiveScreen(this.graphics, this.canvas);
				} else if (this.menuIndex == 2) {
					this.state = 2;
					this.selectedItem = -1;
					this.insufficientFunds = false;
				} else if (this.menuIndex == 3) {
					// buildTeam returns false when no monster is chosen; the notice is shown
					// instead of starting a battle.
					if (buildTeam()) {
						GameUtil.showPlayGame(this.graphics, this.canvas, this.shipType, this.team);
					} else {
						this.showUnconfigured = true;
					}
				} else if (this.menuIndex == 4) {
					GameUtil.showMenuView(this.graphics, this.canvas);
				}
			}
		} else if (this.state == 1) {
			// Raw key code -7 leaves team setup for the root menu with the first entry
			// highlighted.
			if (keyCode == -7) {
				this.state = 0;
				this.menuIndex = 0;
				this.cursor = 0;
			}
			// Raw key code -6 starts the battle from team setup with the same check as the root
			// menu.
			if (keyCode == -6) {
				this.showUnconfigured = false;
				if (buildTeam()) {
					GameUtil.showPlayGame(this.graphics, this.canvas, this.shipType, this.team);
				} else {
					this.showUnconfigured = true;
				}
			}

			// Ship picker: LEFT and RIGHT step the ship type, clamped to 1..3 without wrapping.
			if (this.teamFocus == 0) {
				if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
					this.showUnconfigured = false;
					this.shipType--;
					if (this.shipType <= 0) {
						this.shipType = 1;
					}
					// The ship 3 list has one more slot, so hidden rows grow to 5; the list is
					// rebuilt before capacity is recalculated so calcCapacityLeft sees the new
					// slots.
					if (this.shipType == 3) {
						this.listOffset = 0;
						this.hiddenRows = 5;
						loadSlots();
					} else {
						this.listOffset = 0;
						this.hiddenRows = 4;
						loadSlots();
					}
					// Counts are cleared before calcCapacityLeft, so switching ships always yields
					// the full capacity of the new ship with no monsters chosen.
					int idx = 0;
					while (idx < this.counts.length) {
						this.counts[idx] = 0;
						idx++;
					}
					this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
					clearCounts();
				}

				if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
					this.showUnconfigured = false;
					this.shipType++;
					if (this.shipType > 3) {
						this.shipType = 3;
					}
					if (this.shipType == 3) {
						this.listOffset = 0;
						this.hiddenRows = 5;
						loadSlots();
					} else {
						this.listOffset = 0;
						this.hiddenRows = 4;
						loadSlots();
					}
					int idx = 0;
					while (idx < this.counts.length) {
						this.counts[idx] = 0;
						idx++;
					}
					this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
					clearCounts();
				}

				// DOWN moves focus from the ship picker to the monster list.
				if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
					this.showUnconfigured = false;
					this.teamFocus++;
				}
			} else if (this.teamFocus == 1) {
				// The cursor is clamped to the last slot (8, or 9 for ship 3); when it passes
				// scrollEnd the window shifts so the cursor is the bottom row, e.g. cursor 5 with
				// window 0..4 gives window 1..5.
				if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
					this.showUnconfigured = false;
					this.cursor++;
					if (this.cursor > this.hiddenRows + 5 - 1) {
						this.cursor = this.hiddenRows + 5 - 1;
					}
					if (this.cursor > this.scrollEnd) {
						this.scrollStart = this.cursor - 4;
						this.scrollEnd = this.scrollStart + 4;
						this.listOffset = this.scrollStart;
					}
				}

				// UP from the first row returns focus to the ship picker; moving above scrollStart
				// makes the cursor row the new top row.
				if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
					this.showUnconfigured = false;
					this.cursor--;
					if (this.cursor < 0) {
						this.cursor = 0;
						this.teamFocus = 0;
					}
					if (this.cursor < this.scrollStart) {
						this.scrollStart = this.cursor;
						this.scrollEnd = this.scrollStart + 4;
						this.listOffset = this.cursor;
					}
				}

				// LEFT removes one monster of the highlighted kind and refunds its cost; nothing
				// happens on a locked row, at count zero, or on ship 3 while it is locked.
				if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
					this.showUnconfigured = false;
					if (this.slots[this.cursor] >= 0) {
						if (this.counts[this.slots[this.cursor] / 2] > 0) {
							if (!(this.shipType == 3 && !this.mysteryShipUnlocked)) {
								String[] parts = MainMID.settings.getValues(new StringBuffer().append("g")
										.append(this.slots[this.cursor] / 2).append("_g").toString());
								// monsterCost[id] is the base cost; monsterCost[id + 1] is used
								// when the kind's gN_g setting has two values and the first is
								// "1".
								int price = GameConfig.monsterCost[this.slots[this.cursor]];
								if (parts != null && parts.length == 2 && parts[0].equals("1")) {
									price = GameConfig.monsterCost[this.slots[this.cursor] + 1];
								}
								this.counts[this.slots[this.cursor] / 2]--;
								this.capacityLeft += price;
							}
						}
					}
				}

				// RIGHT adds one monster when canSelectMore allows the kind and the cost fits;
				// e.g. with capacityLeft 30 and price 25 one is added, leaving 5, and the next
				// press is refused because 5 - 25 is negative.
				if (this.slots[this.cursor] >= 0
						&& this.canvas.getGameAction(keyCode) == Canvas.RIGHT
						&& !(this.shipType == 3 && !this.mysteryShipUnlocked)) {
					this.showUnconfigured = false;
					if (canSelectMore(this.slots[this.cursor] / 2)) {
						String[] parts = MainMID.settings.getValues(new StringBuffer().append("g")
								.append(this.slots[this.cursor] / 2).append("_g").toString());
						int price = GameConfig.monsterCost[this.slots[this.cursor]];
						if (parts != null && parts.length == 2 && parts[0].equals("1")) {
							price = GameConfig.monsterCost[this.slots[this.cursor] + 1];
						}
						if (this.capacityLeft - price >= 0) {
							this.counts[this.slots[this.cursor] / 2]++;
							this.capacityLeft -= price;
						}
					}
				}
			}
		} else if (this.state == 2) {
			if (this.dialogState == -1) {
				// -7 returns from the shop to the root menu.
				if (keyCode == -7) {
					this.listMode = true;
					this.state = 0;
					this.menuIndex = 0;
				}
				// Moving the cursor clears any purchase result and switches back to showing
				// descriptions.
				if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
					this.listMode = true;
					this.insufficientFunds = false;
					this.selectedItem = -1;
					this.listCursor++;
					if (this.listCursor > this.listCount - 1) {
						this.listCursor = this.listCount - 1;
					}
				}
				if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
					this.listMode = true;
					this.insufficientFunds = false;
					this.selectedItem = -1;
					this.listCursor--;
					if (this.listCursor < 0) {
						this.listCursor = 0;
					}
				}
				// FIRE or -6 tries to buy the highlighted item; the price is checked against money
				// and b_money together, and buyUpgrade decides which balance pays.
				if (this.canvas.getGameAction(keyCode) == Canvas.FIRE || keyCode == -6) {
					this.listMode = false;
					this.insufficientFunds = false;
					int money = Integer.parseInt(MainMID.settings.getValues("money")[0]);
					money += Integer.parseInt(MainMID.settings.getValues("b_money")[0]);
					if (Integer.parseInt(this.prices[this.items[this.listCursor]]) > money) {
						this.insufficientFunds = true;
					} else {
						this.selectedItem = this.items[this.listCursor];
						buyUpgrade(this.items[this.listCursor]);
					}
				}
				// Key code 48 is the '0' key (Canvas.KEY_NUM0); it opens the SMS confirmation only
				// after a shortage was reported.
				if (keyCode == 48 && this.insufficientFunds) {
					this.dialogState = 0;
					this.dialogDone = false;
				}
			} else if (this.dialogState == 0) {
				// SMS confirmation: -7 cancels back to the list, -6 sends; the result goes into
				// smsResult and render applies it while dialogState is 1.
				if (keyCode == -7) {
					this.dialogState = -1;
					this.insufficientFunds = false;
				} else if (keyCode == -6) {
					this.dialogState = 1;
					if (this.smsSender == null) {
						this.smsSender = new SmsSender(this.canvas.midlet);
					}
					if (this.smsSender.send()) {
						this.smsResult = 1;
					} else {
						this.smsResult = 2;
					}
				}
			} else if (this.dialogState == 4) {
				// The success (4) and failure (9) notices close with -6 and return to the list.
				if (keyCode == -6) {
					this.insufficientFunds = false;
					this.dialogState = -1;
				}
			} else if (this.dialogState == 9) {
				if (keyCode == -6) {
					this.dialogState = -1;
					this.insufficientFunds = false;
				}
			}
		}

		// Remember which direction is held and restart the repeat timer, so render replays the key
		// only after it has been held for 250 ms.
		if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
			this.heldKeys[0] = keyCode;
			this.lastKeyTime = System.currentTimeMillis();
		}
		if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
			this.heldKeys[1] = keyCode;
			this.lastKeyTime = System.currentTimeMillis();
		}
		if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
			this.heldKeys[2] = keyCode;
			this.lastKeyTime = System.currentTimeMillis();
		}
		if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
			this.heldKeys[3] = keyCode;
			this.lastKeyTime = System.currentTimeMillis();
		}
	}

	/**
	 * Replays held direction keys for auto-repeat, called by render at most once per 250 ms. In
	 * team setup with the list focused it repeats cursor movement and count changes with the same
	 * clamping and capacity rules as keyPressed; in the shop it repeats cursor movement only; the
	 * root menu and the ship picker get no repeat.
	 */
	private void repeatHeldKeys() {
		int idx = 0;
		while (idx < this.heldKeys.length) {
			int key;
			// A zero entry means that direction is not held.
			if ((key = this.heldKeys[idx]) != 0) {
				if (this.state == 1) {
					int price;
					if (this.teamFocus == 1) {
						if (this.canvas.getGameAction(key) == Canvas.DOWN) {
							this.showUnconfigured = false;
							this.cursor++;
							if (this.cursor > this.hiddenRows + 5 - 1) {
								this.cursor = this.hiddenRows + 5 - 1;
							}
							if (this.cursor > this.scrollEnd) {
								this.scrollStart = this.cursor - 4;
								this.scrollEnd = this.scrollStart + 4;
								this.listOffset = this.scrollStart;
							}
						}
						if (this.canvas.getGameAction(key) == Canvas.UP) {
							this.showUnconfigured = false;
							this.cursor--;
							if (this.cursor < 0) {
								this.cursor = 0;
								this.teamFocus = 0;
							}
							if (this.cursor < this.scrollStart) {
								this.scrollStart = this.cursor;
								this.scrollEnd = this.scrollStart + 4;
								this.listOffset = this.cursor;
							}
						}
						if (this.canvas.getGameAction(key) == Canvas.LEFT) {
							this.showUnconfigured = false;
							if (this.slots[this.cursor] >= 0 && this.counts[this.slots[this.cursor] / 2] > 0) {
								String[] parts = MainMID.settings.getValues(new StringBuffer().append("g")
										.append(this.slots[this.cursor] / 2).append("_g").toString());
								price = GameConfig.monsterCost[this.slots[this.cursor]];
								if (parts != null && parts.length == 2 && parts[0].equals("1")) {
									price = GameConfig.monsterCost[this.slots[this.cursor] + 1];
								}
								this.counts[this.slots[this.cursor] / 2]--;
								this.capacityLeft += price;
							}
						}
						if (this.slots[this.cursor] >= 0
								&& this.canvas.getGameAction(key) == Canvas.RIGHT) {
							this.showUnconfigured = false;
							if (canSelectMore(this.slots[this.cursor] / 2)) {
								String[] parts = MainMID.settings.getValues(new StringBuffer().append("g")
										.append(this.slots[this.cursor] / 2).append("_g").toString());
								price = GameConfig.monsterCost[this.slots[this.cursor]];
								if (parts != null && parts.length == 2 && parts[0].equals("1")) {
									price = GameConfig.monsterCost[this.slots[this.cursor] + 1];
								}
								// Same capacity check as keyPressed: a monster is added only while
								// its cost still fits.
								if (this.capacityLeft - price >= 0) {
									this.counts[this.slots[this.cursor] / 2]++;
									this.capacityLeft -= price;
								}
							}
						}
					}
				} else if (this.state == 2) {
					// A repeated shop move clears the result notice like a real press.
					if (this.canvas.getGameAction(key) == Canvas.DOWN) {
						this.insufficientFunds = false;
						this.selectedItem = -1;
						this.listCursor++;
						if (this.listCursor > this.listCount - 1) {
							this.listCursor = this.listCount - 1;
						}
					}
					if (this.canvas.getGameAction(key) == Canvas.UP) {
						this.insufficientFunds = false;
						this.selectedItem = -1;
						this.listCursor--;
						if (this.listCursor < 0) {
							this.listCursor = 0;
						}
					}
				}
			}
			idx++;
		}
	}

	/**
	 * Clears the held entry for the released direction so repeatHeldKeys stops replaying it.
	 */
	public final void keyReleased(int keyCode) {
		if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
			this.heldKeys[0] = 0;
		}
		if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
			this.heldKeys[1] = 0;
		}
		if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
			this.heldKeys[2] = 0;
		}
		if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
			this.heldKeys[3] = 0;
		}
	}

	public final void init() {
	}

	/**
	 * Touch input mirrors keyPressed: pointerToKeys turns the point into hit-area indexes, and
	 * area 0 acts as UP, 1 DOWN, 2 LEFT, 3 RIGHT, 5 FIRE, 7 the -7 key and 8 the -6 key; in the
	 * SMS dialogs 9 confirms and 10 cancels.
	 */
	public final void pointerPressed(int x, int y) {
		int[] keys = pointerToKeys(x, y);

		if (BaseScreen.hasKey(keys, 2) || BaseScreen.hasKey(keys, 3)) {
			if (this.slots[this.cursor] < 0) {
				pointerToKeys(x, y);
			}
		} else {
			pointerToKeys(x, y);
		}

		// Root menu handling matches the key version: areas 1 and 0 wrap the entry, area 5
		// activates it.
		if (this.state == 0) {
			if (BaseScreen.hasKey(keys, 1)) {
				this.showUnconfigured = false;
				this.menuIndex++;
				if (this.menuIndex > 4) {
					this.menuIndex = 0;
				}
			}
			if (BaseScreen.hasKey(keys, 0)) {
				this.showUnconfigured = false;
				this.menuIndex--;
				if (this.menuIndex < 0) {
					this.menuIndex = 4;
				}
			}
			if (BaseScreen.hasKey(keys, 5)) {
				if (this.menuIndex == 0) {
					this.state = 1;
					this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
				} else if (this.menuIndex == 1) {
					GameUtil.showArchiveScreen(this.graphics, this.canvas);
				} else if (this.menuIndex == 2) {
					this.state = 2;
					this.selectedItem = -1;
					this.insufficientFunds = false;
				} else if (this.menuIndex == 3) {
					if (buildTeam()) {
						GameUtil.showPlayGame(this.graphics, this.canvas, this.shipType, this.team);
					} else {
						this.showUnconfigured = true;
					}
				} else if (this.menuIndex == 4) {
					GameUtil.showMenuView(this.graphics, this.canvas);
				}
			}
		} else if (this.state == 1) {
			// Area 7 leaves team setup and area 8 starts a battle, as keys -7 and -6 do.
			if (BaseScreen.hasKey(keys, 7)) {
				this.state = 0;
				this.menuIndex = 0;
				this.cursor = 0;
			}
			if (BaseScreen.hasKey(keys, 8)) {
				this.showUnconfigured = false;
				if (buildTeam()) {
					GameUtil.showPlayGame(this.graphics, this.canvas, this.shipType, this.team);
				} else {
					this.showUnconfigured = true;
				}
			}

			// Ship picker and list handling match keyPressed step for step, including the capacity
			// checks.
			if (this.teamFocus == 0) {
				if (BaseScreen.hasKey(keys, 2)) {
					this.showUnconfigured = false;
					this.shipType--;
					if (this.shipType <= 0) {
						this.shipType = 1;
					}
					if (this.shipType == 3) {
						this.listOffset = 0;
						this.hiddenRows = 5;
						loadSlots();
					} else {
						this.listOffset = 0;
						this.hiddenRows = 4;
						loadSlots();
					}
					int idx = 0;
					while (idx < this.counts.length) {
						this.counts[idx] = 0;
						idx++;
					}
					this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
					clearCounts();
				}

				if (BaseScreen.hasKey(keys, 3)) {
					this.showUnconfigured = false;
					this.shipType++;
					if (this.shipType > 3) {
						this.shipType = 3;
					}
					if (this.shipType == 3) {
						this.listOffset = 0;
						this.hiddenRows = 5;
						loadSlots();
					} else {
						this.listOffset = 0;
						this.hiddenRows = 4;
						loadSlots();
					}
					int idx = 0;
					while (idx < this.counts.length) {
						this.counts[idx] = 0;
						idx++;
					}
					this.capacityLeft = calcCapacityLeft(this.shipType, levelIndex);
					clearCounts();
				}

				if (BaseScreen.hasKey(keys, 1)) {
					this.showUnconfigured = false;
					this.teamFocus++;
				}
			} else if (this.teamFocus == 1) {
				if (BaseScreen.hasKey(keys, 1)) {
					this.showUnconfigured = false;
					this.cursor++;
					if (this.cursor > this.hiddenRows + 5 - 1) {
						this.cursor = this.hiddenRows + 5 - 1;
					}
					if (this.cursor > this.scrollEnd) {
						this.scrollStart = this.cursor - 4;
						this.scrollEnd = this.scrollStart + 4;
						this.listOffset = this.scrollStart;
					}
				}

				if (BaseScreen.hasKey(keys, 0)) {
					this.showUnconfigured = false;
					this.cursor--;
					if (this.cursor < 0) {
						this.cursor = 0;
						this.teamFocus = 0;
					}
					if (this.cursor < this.scrollStart) {
						this.scrollStart = this.cursor;
						this.scrollEnd = this.scrollStart + 4;
						this.listOffset = this.cursor;
					}
				}

				if (BaseScreen.hasKey(keys, 2)) {
					this.showUnconfigured = false;
					if (this.slots[this.cursor] >= 0) {
						if (this.counts[this.slots[this.cursor] / 2] > 0) {
							if (!(this.shipType == 3 && !this.mysteryShipUnlocked)) {
								String[] parts = MainMID.settings.getValues(new StringBuffer().append("g")
										.append(this.slots[this.cursor] / 2).append("_g").toString());
								int price = GameConfig.monsterCost[this.slots[this.cursor]];
								if (parts != null && parts.length == 2 && parts[0].equals("1")) {
									price = GameConfig.monsterCost[this.slots[this.cursor] + 1];
								}
								this.counts[this.slots[this.cursor] / 2]--;
								this.capacityLeft += price;
							}
						}
					}
				}

				if (this.slots[this.cursor] >= 0
						&& BaseScreen.hasKey(keys, 3)
						&& !(this.shipType == 3 && !this.mysteryShipUnlocked)) {
					this.showUnconfigured = false;
					if (canSelectMore(this.slots[this.cursor] / 2)) {
						String[] parts = MainMID.settings.getValues(new StringBuffer().append("g")
								.append(this.slots[this.cursor] / 2).append("_g").toString());
						int price = GameConfig.monsterCost[this.slots[this.cursor]];
						if (parts != null && parts.length == 2 && parts[0].equals("1")) {
							price = GameConfig.monsterCost[this.slots[this.cursor] + 1];
						}
						if (this.capacityLeft - price >= 0) {
							this.counts[this.slots[this.cursor] / 2]++;
							this.capacityLeft -= price;
						}
					}
				}
			}
		} else if (this.state == 2) {
			if (this.dialogState == -1) {
				if (BaseScreen.hasKey(keys, 7)) {
					this.listMode = true;
					this.state = 0;
					this.menuIndex = 0;
				}
				if (BaseScreen.hasKey(keys, 1)) {
					this.listMode = true;
					this.insufficientFunds = false;
					this.selectedItem = -1;
					this.listCursor++;
					if (this.listCursor > this.listCount - 1) {
						this.listCursor = this.listCount - 1;
					}
				}
				if (BaseScreen.hasKey(keys, 0)) {
					this.listMode = true;
					this.insufficientFunds = false;
					this.selectedItem = -1;
					this.listCursor--;
					if (this.listCursor < 0) {
						this.listCursor = 0;
					}
				}
				// Area 5 or 8 attempts a purchase with the same combined-funds check as the key
				// version.
				if (BaseScreen.hasKey(keys, 5) || BaseScreen.hasKey(keys, 8)) {
					this.listMode = false;
					this.insufficientFunds = false;
					int money = Integer.parseInt(MainMID.settings.getValues("money")[0]);
					money += Integer.parseInt(MainMID.settings.getValues("b_money")[0]);
					if (Integer.parseInt(this.prices[this.items[this.listCursor]]) > money) {
						this.insufficientFunds = true;
					} else {
						this.selectedItem = this.items[this.listCursor];
						buyUpgrade(this.items[this.listCursor]);
					}
				}
				// The shortage flag is set just above, so one tap on area 5 both reports the
				// shortage and opens the SMS confirmation.
				if (BaseScreen.hasKey(keys, 5) && this.insufficientFunds) {
					this.dialogState = 0;
					this.dialogDone = false;
				}
			} else if (this.dialogState == 0) {
				// Area 10 cancels the confirmation; area 9 sends the SMS.
				if (BaseScreen.hasKey(keys, 10)) {
					this.dialogState = -1;
					this.insufficientFunds = false;
				} else if (BaseScreen.hasKey(keys, 9)) {
					this.dialogState = 1;
					if (this.smsSender == null) {
						this.smsSender = new SmsSender(this.canvas.midlet);
					}
					if (this.smsSender.send()) {
						this.smsResult = 1;
					} else {
						this.smsResult = 2;
					}
				}
			} else if (this.dialogState == 4) {
				if (BaseScreen.hasKey(keys, 9)) {
					this.insufficientFunds = false;
					this.dialogState = -1;
				}
			} else if (this.dialogState == 9) {
				if (BaseScreen.hasKey(keys, 9)) {
					this.dialogState = -1;
					this.insufficientFunds = false;
				}
			}
		}

		if (BaseScreen.hasKey(keys, 0)) {
			this.keyFlags[0] = 1;
			this.lastKeyTime = System.currentTimeMillis();
		}
		if (BaseScreen.hasKey(keys, 1)) {
			this.keyFlags[0] = 1;
			this.lastKeyTime = System.currentTimeMillis();
		}
		if (BaseScreen.hasKey(keys, 2)) {
			this.keyFlags[0] = 1;
			this.lastKeyTime = System.currentTimeMillis();
		}
		if (BaseScreen.hasKey(keys, 3)) {
			this.keyFlags[0] = 1;
			this.lastKeyTime = System.currentTimeMillis();
		}
	}

	public final void pointerReleased(int x, int y) {
	}

	/**
	 * Draws the current state on a black background, then runs key repeat once more than 250 ms
	 * have passed since the last press or repeat. In the shop it also moves the SMS dialog on: a
	 * pending result turns dialogState into 4 or 9 here, not in the key handler.
	 */
	public final void render() {
		this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.graphics.setColor(0);
		this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		if (this.state == 0) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// The background image is drawn twice, the second copy directly below the first, to
			// cover the full height.
			this.graphics.drawImage(BaseScreen.loadImage("pz_d.png"), 0, 0, 20);
			this.graphics.drawImage(
					BaseScreen.loadImage("pz_d.png"),
					0,
					BaseScreen.loadImage("pz_d.png").getHeight(),
					20);
			// Each of the five menu rows is a fifth of the menu height: 160 / 5 = 32 px, with row
			// centres at 15 + 32 * row + 16.
			int rowHeight = this.menuRect[3] / 5;

			this.graphics.drawImage(
					BaseScreen.loadImage("u_l1.png"),
					GameConfig.screenWidth - this.buttonPos[0] - BaseScreen.loadImage("u_l1.png").getWidth(),
					this.buttonPos[1],
					20);

			this.graphics.drawImage(
					BaseScreen.loadImage("pz_wz.png"),
					this.titlePos[0],
					this.titlePos[1],
					20);

			int row = 0;
			while (row < 5) {
				// Anchor 3 (HCENTER | VCENTER) centres both the button and its label on the row
				// centre.
				this.graphics.drawImage(
						BaseScreen.loadImage("m_1.png"),
						this.menuRect[0] + this.menuRect[2] / 2,
						this.menuRect[1] + row * rowHeight + rowHeight / 2,
						3);
				// Other rows load "wz_pN1.png" and the highlighted row "wz_pN.png", with N = row +
				// 1.
				if (this.menuIndex != row) {
					this.graphics.drawImage(
							BaseScreen.loadImage(new StringBuffer().append("wz_p").append(row + 1).append("1.png").toString()),
							this.menuRect[0] + this.menuRect[2] / 2,
							this.menuRect[1] + row * rowHeight + rowHeight / 2,
							3);
				} else {
					this.graphics.drawImage(
							BaseScreen.loadImage(new StringBuffer().append("wz_p").append(row + 1).append(".png").toString()),
							this.menuRect[0] + this.menuRect[2] / 2,
							this.menuRect[1] + row * rowHeight + rowHeight / 2,
							3);
				}
				row++;
			}

			this.graphics.setFont(this.font);
			this.graphics.setColor(16777215);
			// Entry 4 has no help text; entry 3 shows the "not configured" notice instead of help
			// after a failed battle start.
			if (this.menuIndex < 4) {
				if (this.menuIndex == 3) {
					// Characters per line come from the box width, e.g. 182 / 12 = 15 when the
					// glyph is 12 px wide.
					int charsPerLine = this.textRect[2] / this.charWidth;
					if (this.showUnconfigured) {
						this.graphics.drawString(
								"尚未对母舰进行配置",
								this.textRect[0] + (this.textRect[2] - this.charWidth * charsPerLine) / 2,
								this.textRect[1] + (this.textRect[3] - this.font.getHeight()) / 2,
								20);
					} else {
						// Ceiling division for the line count: 20 characters at 15 per line gives
						// 1, raised to 2 because 15 < 20, and the last line takes the remainder.
						int lineCount = this.infoTexts[this.menuIndex].length() / charsPerLine;
						if (lineCount * charsPerLine < this.infoTexts[this.menuIndex].length()) {
							lineCount++;
						}
						String[] lines = new String[lineCount];
						int idx = 0;
						while (idx < lines.length) {
							if (idx == lines.length - 1) {
								lines[idx] = this.infoTexts[this.menuIndex].substring(idx * charsPerLine);
							} else {
								lines[idx] = this.infoTexts[this.menuIndex].substring(
										idx * charsPerLine,
										(idx + 1) * charsPerLine);
							}
							idx++;
						}
						idx = 0;
						while (idx < lines.length) {
							// Lines are centred as a block: y = 238 + (60 - lineHeight * lines) /
							// 2 + lineHeight * idx; x centres the widest possible line.
							this.graphics.drawString(
									lines[idx],
									this.textRect[0] + (this.textRect[2] - this.charWidth * charsPerLine) / 2,
									this.textRect[1]
											+ (this.textRect[3] - this.font.getHeight() * lines.length) / 2
											+ this.font.getHeight() * idx,
									20);
							idx++;
						}
					}
				} else {
					int charsPerLine = this.textRect[2] / this.charWidth;
					int lineCount = this.infoTexts[this.menuIndex].length() / charsPerLine;
					if (lineCount * charsPerLine < this.infoTexts[this.menuIndex].length()) {
						lineCount++;
					}
					String[] lines = new String[lineCount];
					int idx = 0;
					while (idx < lines.length) {
						if (idx == lines.length - 1) {
							lines[idx] = this.infoTexts[this.menuIndex].substring(idx * charsPerLine);
						} else {
							lines[idx] = this.infoTexts[this.menuIndex].substring(
									idx * charsPerLine,
									(idx + 1) * charsPerLine);
						}
						idx++;
					}
					idx = 0;
					while (idx < lines.length) {
						this.graphics.drawString(
								lines[idx],
								this.textRect[0] + (this.textRect[2] - this.charWidth * charsPerLine) / 2,
								this.textRect[1]
										+ (this.textRect[3] - this.font.getHeight() * lines.length) / 2
										+ this.font.getHeight() * idx,
								20);
						idx++;
					}
				}
			}

			// Anchor 36 is BOTTOM | LEFT, so these key images sit above the given points.
			this.graphics.drawImage(BaseScreen.loadImage("anjian1.png"), 10, 300, 36);
			this.graphics.drawImage(BaseScreen.loadImage("anjian2.png"), 150, 285, 36);

			// Touch areas for the root menu, registered once on the first root-menu frame.
			if (this.hitBoxes == null) {
				this.hitBoxes = new int[11][4];
				this.hitBoxes[0] = new int[]{26, 212, 44, 40};
				this.hitBoxes[1] = new int[]{37, 290, 40, 43};
				this.hitBoxes[2] = new int[]{2, 255, 26, 34};
				this.hitBoxes[3] = new int[]{65, 260, 35, 23};
				this.hitBoxes[4] = new int[]{78, 247, 14, 19};
				this.hitBoxes[5] = new int[]{157, 257, 40, 39};
				this.hitBoxes[6] = new int[]{206, 260, 38, 39};
				this.hitBoxes[7] = new int[]{192, 290, 55, 50};
				this.hitBoxes[8] = new int[]{4, 280, 62, 34};
				this.hitBoxes[9] = new int[]{2, 282, 72, 38};
				this.hitBoxes[10] = new int[]{190, 305, 52, 18};
				setHitAreas(this.hitBoxes);
			}
		}

		if (this.state == 1) {
			drawTeam();
		}

		if (this.state == 2) {
			if (this.dialogState == -1) {
				drawShop();
			} else {
				this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				this.graphics.setColor(0);
				this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

				switch (this.dialogState) {
					case 0:
						drawMessage("购买金币共需2元，需发送1条付费短信（不含通信费）。如遇产品使用问题，请咨询：4000000000 。信息费2元/条，继续点播开始享受服务，返回则不扣费。");
						break;
					case 1:
						// Applies the SMS outcome once: success adds 5000 to the saved money and
						// shows the success notice, failure shows the failure notice.
						if (this.smsResult == 1) {
							this.dialogState = 4;
							this.smsResult = 0;
							MainMID.settings.put("money", String.valueOf(
									Integer.parseInt(MainMID.settings.getValues("money")[0]) + 5000));
							MainMID.settings.save();
						} else if (this.smsResult == 2) {
							this.dialogState = 9;
						}
						break;
					case 4:
					case 5:
					case 6:
					case 7:
						drawMessage("获取游戏金币成功．．．");
						this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						// an_3.png sits in the bottom-left corner as the confirm key for the
						// success notice.
						this.graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
						break;
					case 9:
					case 10:
					case 11:
					case 12:
						drawMessage("获取游戏金币失败．．．");
						break;
				}
			}
		}

		// Repeat is paced by frames: a held key repeats at most every 250 ms, and only when render
		// runs.
		long now = System.currentTimeMillis();
		if (now - this.lastKeyTime > 250L) {
			this.lastKeyTime = System.currentTimeMillis();
			repeatHeldKeys();
		}
	}

	/**
	 * Rebuilds the shop list from saved settings and moves the cursor to the top. Monster upgrades
	 * come first, one for each stage monster whose gN_g value is 0; then item 9 always; item 10
	 * while mj_m_jh is 0; item 11 while fys is 6. items holds 12 ids, room for nine monster
	 * upgrades plus the three other items.
	 */
	private void loadItems() {
		this.listCursor = 0;
		int idx = 0;
		while (idx < this.items.length) {
			this.items[idx] = -1;
			idx++;
		}

		int currentStage = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
		// Each stageMonsters entry is a comma-separated list of monster ids.
		String[] parts = GameUtil.split(GameConfig.stageMonsters[currentStage], ",");
		int count = 0;
		idx = 0;
		while (idx < parts.length) {
			// The kind is the stage id divided by 2, e.g. id 7 gives kind 3 and the setting
			// "g3_g"; Integer.parseInt throws if that value is not numeric.
			if (Integer.parseInt(MainMID.settings.getValues(
					new StringBuffer().append("g").append(Integer.parseInt(parts[idx]) / 2).append("_g").toString())[0]) == 0) {
				this.items[count] = Integer.parseInt(parts[idx]) / 2;
				count++;
			}
			idx++;
		}

		// Item 9 can be bought again and again, so it is always listed.
		this.items[count] = 9;
		count++;

		if (Integer.parseInt(MainMID.settings.getValues("mj_m_jh")[0]) == 0) {
			this.items[count] = 10;
			count++;
		}

		if (Integer.parseInt(MainMID.settings.getValues("fys")[0]) == 6) {
			this.items[count] = 11;
			count++;
		}

		// listCount marks where the -1 padding starts.
		this.listCount = count;
	}

	/**
	 * Builds the team list: the current stage's monster ids first, then the entries of
	 * GameConfig.monsterIds from index parts.length on, negated as locked. For ship 3 the slot
	 * right after the stage monsters holds id 18 and the rest move down by one, and while ship 3
	 * is locked every entry is negated. E.g. a 3-monster stage on ship 1 gives slots[0..2] from
	 * the stage and slots[3..8] = -monsterIds[3..8].
	 */
	private void loadSlots() {
		this.slots = null;
		String[] parts = GameUtil.split(GameConfig.stageMonsters[this.stage], ",");
		int idx;

		if (this.shipType == 3) {
			// Ten slots for ship 3: the extra one holds id 18.
			this.slots = new int[10];
			// Read on each rebuild, so buying item 10 takes effect the next time the list is
			// built.
			this.mysteryShipUnlocked = !MainMID.settings.getValues("mj_m_jh")[0].equals("0");

			idx = 0;
			while (idx < parts.length) {
				if (this.mysteryShipUnlocked) {
					this.slots[idx] = Integer.parseInt(parts[idx]);
				} else {
					this.slots[idx] = -Integer.parseInt(parts[idx]);
				}
				idx++;
			}

			if (this.mysteryShipUnlocked) {
				this.slots[parts.length] = 18;
			} else {
				this.slots[parts.length] = -18;
			}

			idx = parts.length;
			while (idx < GameConfig.monsterIds.length) {
				this.slots[idx + 1] = -GameConfig.monsterIds[idx];
				idx++;
			}
		} else {
			// Nine slots for ships 1 and 2, so monsterIds must not have more than 9 entries.
			this.slots = new int[9];
			idx = 0;
			while (idx < parts.length) {
				this.slots[idx] = Integer.parseInt(parts[idx]);
				idx++;
			}

			idx = parts.length;
			while (idx < GameConfig.monsterIds.length) {
				this.slots[idx] = -GameConfig.monsterIds[idx];
				idx++;
			}
		}
	}

	/**
	 * Zeroes every kind count.
	 */
	private void clearCounts() {
		int idx = 0;
		while (idx < this.counts.length) {
			this.counts[idx] = 0;
			idx++;
		}
	}

	/**
	 * Converts counts into the team rows passed to showPlayGame and returns true when at least one
	 * monster is chosen. Rows are reset to {-1, 0}, then filled in kind order with id kind * 2, or
	 * kind * 2 + 1 when the kind's gN_g setting starts with "1"; e.g. counts[2] = 3 with g2_g
	 * upgraded gives {5, 3}. Filling stops once all TEAM_KINDS_MAX rows are used.
	 */
	private boolean buildTeam() {
		boolean found = false;
		int count = 0;
		int idx = 0;
		while (idx < this.team.length) {
			this.team[idx][0] = -1;
			this.team[idx][1] = 0;
			idx++;
		}

		idx = 0;
		while (idx < this.counts.length) {
			if (this.counts[idx] > 0) {
				this.team[count][0] = idx << 1;
				if (MainMID.settings.getValues(
						new StringBuffer().append("g").append(idx).append("_g").toString())[0].equals("1")) {
					this.team[count][0] = (idx << 1) + 1;
				}
				this.team[count][1] = this.counts[idx];
				count++;
				found = true;
				if (count > this.team.length - 1) {
					return found;
				}
			}
			idx++;
		}
		return found;
	}

	/**
	 * Allows adding to a kind when fewer than TEAM_KINDS_MAX other kinds already have a count,
	 * checking the first 9 kinds, or 10 on ship 3. The kind itself is not counted, so with five
	 * other kinds chosen a sixth kind, or more of a chosen one, is allowed, while six other kinds
	 * give false.
	 */
	private boolean canSelectMore(int kind) {
		boolean ok = false;
		int selected = 0;
		int limit = this.shipType == 3 ? 10 : 9;

		int idx = 0;
		while (idx < limit) {
			if (this.counts[idx] > 0 && kind != idx) {
				selected++;
			}
			idx++;
		}

		if (selected < TEAM_KINDS_MAX) {
			ok = true;
		}
		return ok;
	}

	/**
	 * Free capacity is the saved mj_zc_m value plus the ship's capacity at the given level, minus
	 * the cost of every chosen monster. E.g. mj_zc_m 100 and level capacity 50 give 150, and two
	 * monsters of a kind costing 20 each leave 110. Costs are only subtracted once both counts and
	 * slots exist.
	 */
	private int calcCapacityLeft(int shipType, int level) {
		int capacity = Integer.parseInt(MainMID.settings.getValues("mj_zc_m")[0]);

		if (shipType == 1) {
			capacity += GameConfig.levelCapacity1[level];
		} else if (shipType == 2) {
			capacity += GameConfig.levelCapacity2[level];
		} else if (shipType == 3) {
			capacity += GameConfig.levelCapacity3[level];
		}

		if (this.counts != null && this.slots != null) {
			int idx = 0;
			while (idx < this.slots.length) {
				// Locked slots are stored negated, so the id is taken with Math.abs before
				// dividing.
				int kind = Math.abs(this.slots[idx]) / 2;
				if (this.counts[kind] > 0) {
					if (MainMID.settings.getValues(
							new StringBuffer().append("g").append(kind).append("_g").toString())[0].equals("1")) {
						capacity -= GameConfig.monsterCost[Math.abs(this.slots[idx]) + 1] * this.counts[kind];
					} else {
						capacity -= GameConfig.monsterCost[Math.abs(this.slots[idx])] * this.counts[kind];
					}
				}
				idx++;
			}
		}

		return capacity;
	}

	/**
	 * Draws team setup: the ship picture and focus frame, the free capacity in variable-width
	 * digits, the scrollbar, five list rows with icon, count and total cost, the cursor arrows,
	 * and one hint line below the list chosen from lastKey, showUnconfigured and the ship 3 lock.
	 */
	private void drawTeam() {
		this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.graphics.drawImage(BaseScreen.loadImage("b1.png"), 0, GameConfig.screenHeight, 36);
		this.graphics.drawImage(BaseScreen.loadImage("bt_2.png"), 0, 0, 20);
		// Anchor 40 is BOTTOM | RIGHT, placing an_1.png in the bottom-right corner.
		this.graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, 40);
		this.graphics.drawImage(BaseScreen.loadImage("wz_p4.png"), 0, GameConfig.screenHeight, 36);

		if (this.shipType == 1) {
			this.graphics.drawImage(BaseScreen.loadImage("mj_cr.png"), this.shipPos[0], this.shipPos[1], 3);
		}
		if (this.shipType == 2) {
			this.graphics.drawImage(BaseScreen.loadImage("mj_cl.png"), this.shipPos[0], this.shipPos[1], 3);
		}
		if (this.shipType == 3) {
			this.graphics.drawImage(BaseScreen.loadImage("mj_cm.png"), this.shipPos[0], this.shipPos[1], 3);
		}

		if (this.teamFocus == 0) {
			this.graphics.drawImage(BaseScreen.loadImage("pz_k_4.png"), this.shipFramePos[0], this.shipFramePos[1], 20);
			this.graphics.drawImage(BaseScreen.loadImage("pz_k_41.png"), this.shipFramePos[2], this.shipFramePos[3], 20);
		}

		this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.graphics.drawImage(BaseScreen.loadImage("wz_p6.png"), this.selPos[0], this.selPos[1], 3);
		this.graphics.drawImage(BaseScreen.loadImage("wz_p7.png"), 108, 70, 3);
		this.graphics.drawImage(BaseScreen.loadImage("b2.png"), 20, 82, 20);
		this.graphics.drawImage(BaseScreen.loadImage("anjian1.png"), 10, 300, 36);
		this.graphics.drawImage(BaseScreen.loadImage("anjian2.png"), 150, 285, 36);

		if (this.hitBoxes == null) {
			this.hitBoxes = new int[9][4];
			this.hitBoxes[0] = new int[]{26, 212, 44, 40};
			this.hitBoxes[1] = new int[]{37, 290, 40, 43};
			this.hitBoxes[2] = new int[]{2, 255, 26, 34};
			this.hitBoxes[3] = new int[]{65, 260, 35, 23};
			this.hitBoxes[4] = new int[]{78, 247, 14, 19};
			this.hitBoxes[5] = new int[]{157, 257, 40, 39};
			this.hitBoxes[6] = new int[]{206, 260, 38, 39};
			this.hitBoxes[7] = new int[]{192, 290, 55, 50};
			this.hitBoxes[8] = new int[]{4, 280, 62, 34};
			setHitAreas(this.hitBoxes);
		}

		// sz1.png is a strip of ten digit cells; digitSpans[d] holds the start and end x of digit
		// d's glyph within it.
		int width = BaseScreen.loadImage("sz1.png").getWidth();
		int height = BaseScreen.loadImage("sz1.png").getHeight();
		String capacityText = String.valueOf(this.capacityLeft);

		// The drawn width is the sum of the digits' span widths, used to centre the number in the
		// 46 px box at x 148.
		int totalWidth = 0;
		int i = 0;
		while (i < capacityText.length()) {
			String digit = capacityText.substring(i, i + 1);
			totalWidth += GameConfig.digitSpans[Integer.parseInt(digit)][1]
					- GameConfig.digitSpans[Integer.parseInt(digit)][0];
			i++;
		}

		// remaining shrinks by each digit's width, so totalWidth - remaining is the x offset of
		// the current digit; the clip opens a one-cell window there and the strip is shifted left
		// by the span start so only that glyph falls inside.
		int remaining = totalWidth;
		int pos = 0;
		while (pos < capacityText.length()) {
			String digit = capacityText.substring(pos, pos + 1);
			this.graphics.setClip(
					148 + (46 - totalWidth) / 2 + (totalWidth - remaining),
					24 + (20 - height) / 2,
					width / 10,
					height);
			this.graphics.drawImage(
					BaseScreen.loadImage("sz1.png"),
					148 + (46 - totalWidth) / 2
							+ (totalWidth - remaining)
							- GameConfig.digitSpans[Integer.parseInt(digit)][0],
					24 + (20 - height) / 2,
					20);
			remaining -= GameConfig.digitSpans[Integer.parseInt(digit)][1]
					- GameConfig.digitSpans[Integer.parseInt(digit)][0];
			pos++;
		}

		GameUtil.drawImageOverlay(
				this.graphics,
				this.scrollbarPos[0],
				this.scrollbarPos[1],
				39,
				17,
				this.listOffset,
				this.hiddenRows,
				BaseScreen.loadImage("gd_1.png"),
				BaseScreen.loadImage("gd_2.png"));

		// Rebuilt every frame so locked and unlocked rows follow the current settings.
		loadSlots();

		int row = 0;
		while (row < 5) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			String suffix = ".png";
			// Locked rows, and every row of a locked ship 3, use the grey image.
			if (this.slots[this.scrollStart + row] < 0
					|| (this.shipType == 3 && !this.mysteryShipUnlocked)) {
				suffix = "_h.png";
			}

			this.graphics.drawImage(
					BaseScreen.loadImage(
							new StringBuffer()
									.append(this.imageNames[Math.abs(this.slots[this.scrollStart + row] / 2)])
									.append(suffix)
									.toString()),
					36,
					106 + row * 25,
					20);

			String[] flags = MainMID.settings.getValues(
					new StringBuffer()
							.append("g")
							.append(Math.abs(this.slots[this.scrollStart + row] / 2))
							.append("_g")
							.toString());

			// Unit cost of the row, switched to the upgraded cost when the kind's setting starts
			// with "1"; the gai.png badge is then drawn right after the icon.
			int unitPrice = GameConfig.monsterCost[Math.abs(this.slots[this.scrollStart + row])];
			if (flags != null && flags.length == 2 && flags[0].equals("1")) {
				this.graphics.drawImage(
						BaseScreen.loadImage("gai.png"),
						36 + BaseScreen.loadImage(
								this.imageNames[Math.abs(this.slots[this.scrollStart + row] / 2)] + ".png").getWidth(),
						106 + row * 25,
						20);
				unitPrice = GameConfig.monsterCost[Math.abs(this.slots[this.scrollStart + row]) + 1];
			}

			// Counts use sz2.png, ten equal cells of numWidth / 10 px, centred in a 22 px column
			// at x 98; with 8 px cells, "12" starts at 98 + (22 - 16) / 2 = 101, and each digit is
			// drawn with the strip shifted left by digit * 8 inside an 8 px clip.
			String countText = String.valueOf(this.counts[Math.abs(this.slots[this.scrollStart + row] / 2)]);
			int numWidth = BaseScreen.loadImage("sz2.png").getWidth();
			int numHeight = BaseScreen.loadImage("sz2.png").getHeight();

			int digitIndex = 0;
			while (digitIndex < countText.length()) {
				String digit = countText.substring(digitIndex, digitIndex + 1);
				this.graphics.setClip(
						98 + (22 - numWidth / 10 * countText.length()) / 2 + digitIndex * numWidth / 10,
						106 + row * 25 + (25 - numHeight) / 2,
						numWidth / 10,
						numHeight);
				this.graphics.drawImage(
						BaseScreen.loadImage("sz2.png"),
						98 + (22 - numWidth / 10 * countText.length()) / 2
								+ digitIndex * numWidth / 10
								- Integer.parseInt(digit) * numWidth / 10,
						106 + row * 25 + (25 - numHeight) / 2,
						20);
				digitIndex++;
			}

			// The row total is count times unit cost, drawn the same way centred in a 32 px column
			// at x 158.
			String totalText = String.valueOf(
					this.counts[Math.abs(this.slots[this.scrollStart + row] / 2)] * unitPrice);
			digitIndex = 0;
			while (digitIndex < totalText.length()) {
				String digit = totalText.substring(digitIndex, digitIndex + 1);
				this.graphics.setClip(
						158 + (32 - numWidth / 10 * totalText.length()) / 2 + digitIndex * numWidth / 10,
						106 + row * 25 + (25 - numHeight) / 2,
						numWidth / 10,
						numHeight);
				this.graphics.drawImage(
						BaseScreen.loadImage("sz2.png"),
						158 + (32 - numWidth / 10 * totalText.length()) / 2
								+ digitIndex * numWidth / 10
								- Integer.parseInt(digit) * numWidth / 10,
						106 + row * 25 + (25 - numHeight) / 2,
						20);
				digitIndex++;
			}

			// Only while the list has focus, the cursor row gets one arrow through
			// GameUtil.drawMirroredStrip at x 25 and one plain copy near the right edge of b2.png.
			if (this.state == 1 && this.teamFocus == 1 && row == this.cursor - this.scrollStart) {
				GameUtil.drawMirroredStrip(
						this.graphics,
						BaseScreen.loadImage("sj_1.png"),
						25,
						106 + row * 25 + (25 - BaseScreen.loadImage("sj_1.png").getHeight()) / 2);
				this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				this.graphics.drawImage(
						BaseScreen.loadImage("sj_1.png"),
						20 + BaseScreen.loadImage("b2.png").getWidth()
								- 6
								- BaseScreen.loadImage("sj_1.png").getWidth(),
						106 + row * 25 + (25 - BaseScreen.loadImage("sj_1.png").getHeight()) / 2,
						20);
			}

			if (this.scrollStart + row == this.cursor) {
				int[] descRect = {33, 260, 169, 39};
				this.graphics.setColor(16777215);
				this.graphics.setFont(this.font);

				// After UP or DOWN the cursor row's description is wrapped into the box; after
				// LEFT or RIGHT on a locked row the "not activated" notice shows; after any other
				// key, or before any key, nothing is drawn.
				if (this.lastKey != 0) {
					if (this.canvas.getGameAction(this.lastKey) != Canvas.DOWN
							&& this.canvas.getGameAction(this.lastKey) != Canvas.UP) {
						if ((this.canvas.getGameAction(this.lastKey) == Canvas.LEFT
								|| this.canvas.getGameAction(this.lastKey) == Canvas.RIGHT)
								&& this.slots[this.scrollStart + row] < 0) {
							this.graphics.setFont(this.font);
							this.graphics.drawString(
									"尚未激活怪物",
									descRect[0],
									descRect[1]
											+ (descRect[3] - this.font.getHeight()) / 2,
									20);
						}
					} else {
						// Same ceiling-division wrapping as render, with lines drawn top-aligned
						// from y 260.
						int charsPerLine = descRect[2] / this.charWidth;
						int lineCount = this.monsterDescs[Math.abs(this.slots[this.scrollStart + row]) / 2].length() / charsPerLine;
						if (lineCount * charsPerLine < this.monsterDescs[Math.abs(this.slots[this.scrollStart + row]) / 2].length()) {
							lineCount++;
						}

						String[] descLines = new String[lineCount];
						int line = 0;
						while (line < descLines.length) {
							if (line == descLines.length - 1) {
								descLines[line] = this.monsterDescs[Math.abs(this.slots[this.scrollStart + row]) / 2]
										.substring(line * charsPerLine);
							} else {
								descLines[line] = this.monsterDescs[Math.abs(this.slots[this.scrollStart + row]) / 2]
										.substring(line * charsPerLine,
												(line + 1) * charsPerLine);
							}
							System.out.println(
									new StringBuffer()
											.append(lineCount)
											.append("++++++")
											.append(descLines[line])
											.toString());
							line++;
						}

						line = 0;
						while (line < descLines.length) {
							this.graphics.setFont(this.font);
							this.graphics.drawString(
									descLines[line],
									descRect[0] + (descRect[2] - this.charWidth * charsPerLine) / 2,
									descRect[1] + this.font.getHeight() * line,
									20);
							System.out.println(
									new StringBuffer()
											.append(descLines[line])
											.append("      ")
											.append(descRect[0]
													+ (descRect[2] - this.charWidth * charsPerLine) / 2)
											.append(",")
											.append(descRect[1]
													+ (descRect[3] - this.font.getHeight() * descLines.length) / 2
													+ this.font.getHeight() * line)
											.toString());
							line++;
						}
					}
				}
			}

			row++;
		}

		// The "not configured" notice uses the same box as the description.
		if (this.showUnconfigured) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			int[] rect;
			int perLine = (rect = new int[]{33, 260, 169, 39})[2] / this.charWidth;
			this.graphics.setFont(this.font);
			this.graphics.setColor(16777215);
			this.graphics.drawString(
					"尚未对母舰进行配置",
					rect[0] + (rect[2] - this.charWidth * perLine) / 2,
					rect[1] + (rect[3] - this.font.getHeight()) / 2,
					20);
		}

		// While ship 3 is locked and the ship picker has focus, the hint asks the player to unlock
		// it first.
		if (this.shipType == 3 && !this.mysteryShipUnlocked && !this.showUnconfigured && this.teamFocus == 0) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			int[] rect;
			int perLine = (rect = new int[]{33, 260, 169, 39})[2] / this.charWidth;
			this.graphics.setFont(this.font);
			this.graphics.setColor(16777215);
			this.graphics.drawString(
					"先在超级研究所激活母舰",
					rect[0] + (rect[2] - this.charWidth * perLine) / 2,
					rect[1] + (rect[3] - this.font.getHeight()) / 2,
					20);
		}
	}

	/**
	 * Draws the shop: the combined balance at the top, a highlight bar behind the cursor row, item
	 * names with right-aligned prices, and below them the highlighted item's description, the
	 * shortage notice or the purchase result.
	 */
	private void drawShop() {
		this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.graphics.drawImage(BaseScreen.loadImage("pz_d.png"), 0, 0, 20);
		this.graphics.drawImage(
				BaseScreen.loadImage("pz_d.png"),
				0,
				BaseScreen.loadImage("pz_d.png").getHeight(),
				20);

		int[] moneyPos = {70, 7};
		this.graphics.drawImage(BaseScreen.loadImage("wz_p12.png"), moneyPos[0], moneyPos[1], 20);

		// The balance shown is money plus b_money, the same total the purchase check uses.
		int money = Integer.parseInt(MainMID.settings.getValues("money")[0]);
		money += Integer.parseInt(MainMID.settings.getValues("b_money")[0]);

		int width = BaseScreen.loadImage("sz1.png").getWidth();
		int height = BaseScreen.loadImage("sz1.png").getHeight();
		String moneyText = String.valueOf(money);

		// Fixed-width digits: digit i goes in the i-th cell after the label, clipped to one cell
		// with the strip shifted left by digit * cell width.
		int i = 0;
		while (i < moneyText.length()) {
			String digit = moneyText.substring(i, i + 1);
			this.graphics.setClip(
					moneyPos[0]
							+ BaseScreen.loadImage("wz_p12.png").getWidth()
							+ i * width / 10,
					moneyPos[1]
							+ (BaseScreen.loadImage("wz_p12.png").getHeight() - height) / 2,
					width / 10,
					height);
			this.graphics.drawImage(
					BaseScreen.loadImage("sz1.png"),
					moneyPos[0]
							+ BaseScreen.loadImage("wz_p12.png").getWidth()
							+ i * width / 10
							- Integer.parseInt(digit) * width / 10,
					moneyPos[1]
							+ (BaseScreen.loadImage("wz_p12.png").getHeight() - height) / 2,
					20);
			i++;
		}

		this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int[] panelPos = {10, 35};
		this.graphics.drawImage(BaseScreen.loadImage("b3.png"), panelPos[0], panelPos[1], 20);
		this.graphics.drawImage(BaseScreen.loadImage("anjian1.png"), 10, 300, 36);
		this.graphics.drawImage(BaseScreen.loadImage("anjian2.png"), 150, 285, 36);

		if (this.hitBoxes == null) {
			this.hitBoxes = new int[8][4];
			this.hitBoxes[0] = new int[]{0, 0, 300, 320};
			this.hitBoxes[1] = new int[]{0, 0, 340, 320};
			this.hitBoxes[2] = new int[]{5, 188, 36, 35};
			this.hitBoxes[3] = new int[]{82, 183, 33, 38};
			this.hitBoxes[4] = new int[]{51, 182, 25, 22};
			this.hitBoxes[5] = new int[]{160, 188, 32, 50};
			this.hitBoxes[6] = new int[]{205, 185, 42, 53};
			this.hitBoxes[7] = new int[]{198, 301, 49, 30};
			setHitAreas(this.hitBoxes);
		}

		int rowHeight = BaseScreen.loadImage("bjt.png").getHeight();
		int[] listRect = {22, 9, 176, 162};
		// Rows that fit in the 162 px list area; firstRow keeps the cursor on the last visible row
		// once it passes them, e.g. 27 px rows give 6, and cursor 7 gives firstRow 2 with the bar
		// on row 5.
		int visibleRows = listRect[3] / rowHeight;
		int firstRow = this.listCursor - visibleRows + 1;
		if (firstRow < 0) {
			firstRow = 0;
		}

		this.graphics.drawImage(
				BaseScreen.loadImage("bjt.png"),
				panelPos[0] + (BaseScreen.loadImage("b3.png").getWidth() - BaseScreen.loadImage("bjt.png").getWidth()) / 2,
				panelPos[1] + listRect[1] + (this.listCursor - firstRow) * rowHeight,
				20);

		this.graphics.setFont(this.font);
		this.graphics.setColor(16777215);
		// With fewer items than rows, only the existing items are drawn.
		if (this.listCount < visibleRows) {
			visibleRows = this.listCount;
		}

		int[] titleAt = {10, 228};
		this.graphics.drawImage(BaseScreen.loadImage("pz_wz.png"), titleAt[0], titleAt[1], 20);

		int row = 0;
		while (row < visibleRows) {
			this.graphics.setFont(this.font);
			this.graphics.drawString(
					this.itemNames[this.items[firstRow + row]],
					panelPos[0] + listRect[0],
					panelPos[1] + listRect[1] + (rowHeight - this.font.getHeight()) / 2 + row * rowHeight,
					20);
			// Anchor 24 (TOP | RIGHT) right-aligns the price at the list's right edge.
			this.graphics.drawString(
					new StringBuffer().append(this.prices[this.items[firstRow + row]]).append("金币").toString(),
					panelPos[0] + listRect[0] + listRect[2],
					panelPos[1] + listRect[1] + (rowHeight - this.font.getHeight()) / 2 + row * rowHeight,
					24);
			this.graphics.setColor(16777215);
			row++;
		}

		// Descriptions are indexed by item id, so upgradeDescs must stay parallel to itemNames.
		if (this.listMode) {
			if (this.items[this.listCursor] == 0) {
				drawText(this.upgradeDescs[0]);
			} else if (this.items[this.listCursor] == 1) {
				drawText(this.upgradeDescs[1]);
			} else if (this.items[this.listCursor] == 2) {
				drawText(this.upgradeDescs[2]);
			} else if (this.items[this.listCursor] == 3) {
				drawText(this.upgradeDescs[3]);
			} else if (this.items[this.listCursor] == 4) {
				drawText(this.upgradeDescs[4]);
			} else if (this.items[this.listCursor] == 5) {
				drawText(this.upgradeDescs[5]);
			} else if (this.items[this.listCursor] == 6) {
				drawText(this.upgradeDescs[6]);
			} else if (this.items[this.listCursor] == 7) {
				drawText(this.upgradeDescs[7]);
			} else if (this.items[this.listCursor] == 8) {
				drawText(this.upgradeDescs[8]);
			} else if (this.items[this.listCursor] == 9) {
				drawText(this.upgradeDescs[9]);
			} else if (this.items[this.listCursor] == 10) {
				drawText(this.upgradeDescs[10]);
			} else if (this.items[this.listCursor] == 11) {
				drawText(this.upgradeDescs[11]);
			}
		} else if (this.insufficientFunds) {
			// Shortage notice in red (0xFF0000), wrapped and centred in a box offset from the
			// title panel position.
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			int[] boxRect;
			int perLine = (boxRect = new int[]{24, 15, 176, 64})[2] / this.charWidth;
			this.graphics.setFont(this.font);
			this.graphics.setColor(16777215);

			String msg = "疯狂博士：你的金币不够了，按0键购买5000金币";
			int lineCount = msg.length() / perLine;
			if (lineCount * perLine < msg.length()) {
				lineCount++;
			}

			String[] lines = new String[lineCount];
			int line = 0;
			while (line < lines.length) {
				if (line == lines.length - 1) {
					lines[line] = msg.substring(line * perLine);
				} else {
					lines[line] = msg.substring(line * perLine, (line + 1) * perLine);
				}
				line++;
			}

			line = 0;
			while (line < lines.length) {
				this.graphics.setColor(16711680);
				this.graphics.drawString(
						lines[line],
						titleAt[0] + boxRect[0] + (boxRect[2] - this.charWidth * perLine) / 2,
						titleAt[1]
								+ boxRect[1]
								+ (boxRect[3] - this.font.getHeight() * lines.length) / 2
								+ this.font.getHeight() * line,
						20);
				line++;
			}
		} else if (this.selectedItem != -1) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			int[] boxRect;
			int perLine = (boxRect = new int[]{24, 15, 176, 64})[2] / this.charWidth;
			this.graphics.setFont(this.font);
			this.graphics.setColor(16777215);

			String msg = new StringBuffer().append(this.itemNames[this.selectedItem]).append("成功").toString();
			int lineCount = msg.length() / perLine;
			if (lineCount * perLine < msg.length()) {
				lineCount++;
			}

			String[] lines = new String[lineCount];
			int line = 0;
			while (line < lines.length) {
				if (line == lines.length - 1) {
					lines[line] = msg.substring(line * perLine);
				} else {
					lines[line] = msg.substring(line * perLine, (line + 1) * perLine);
				}
				line++;
			}

			line = 0;
			while (line < lines.length) {
				this.graphics.drawString(
						lines[line],
						titleAt[0] + boxRect[0] + (boxRect[2] - this.charWidth * perLine) / 2,
						titleAt[1]
								+ boxRect[1]
								+ (boxRect[3] - this.font.getHeight() * lines.length) / 2
								+ this.font.getHeight() * line,
						20);
				line++;
			}
		}

		this.graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
		this.graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, 40);
		this.graphics.drawImage(BaseScreen.loadImage("anjian1.png"), 10, 300, 36);
		this.graphics.drawImage(BaseScreen.loadImage("anjian2.png"), 150, 285, 36);

		if (this.hitBoxes == null) {
			this.hitBoxes = new int[8][4];
			this.hitBoxes[0] = new int[]{0, 0, 300, 320};
			this.hitBoxes[1] = new int[]{0, 0, 340, 320};
			this.hitBoxes[2] = new int[]{5, 188, 36, 35};
			this.hitBoxes[3] = new int[]{82, 183, 33, 38};
			this.hitBoxes[4] = new int[]{51, 182, 25, 22};
			this.hitBoxes[5] = new int[]{160, 188, 32, 50};
			this.hitBoxes[6] = new int[]{205, 185, 42, 53};
			this.hitBoxes[7] = new int[]{198, 301, 49, 30};
			setHitAreas(this.hitBoxes);
		}
	}

	/**
	 * Clears the screen and draws text wrapped to the screen width minus 10, scrolling it up 2 px
	 * every second frame inside a clip rectangle; the key images are added only for the
	 * confirmation dialog.
	 */
	private void drawMessage(String text) {
		this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.graphics.setColor(0);
		this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		int[] rect;
		(rect = new int[4])[0] = 10;
		rect[1] = 10;
		rect[2] = GameConfig.screenWidth - 10;
		rect[3] = GameConfig.screenHeight - 20;

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int charsWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
		int charsPerLine = rect[2] / charsWidth;
		int lineCount = text.length() / charsPerLine;
		if (lineCount * charsPerLine < text.length()) {
			lineCount++;
		}

		String[] lines = new String[lineCount];
		int i = 0;
		while (i < lines.length) {
			if (i == lines.length - 1) {
				lines[i] = text.substring(i * charsPerLine);
			} else {
				lines[i] = text.substring(i * charsPerLine, (i + 1) * charsPerLine);
			}
			i++;
		}

		this.graphics.setFont(this.font);
		this.graphics.setColor(16777215);
		this.graphics.setClip(rect[0], rect[1], rect[2], rect[3]);

		i = 0;
		while (i < lines.length) {
			this.graphics.drawString(
					lines[i],
					rect[0],
					rect[1] + i * this.font.getHeight() + this.scrollY,
					20);
			i++;
		}

		if (this.frame % 2 == 0) {
			this.scrollY -= 2;
		}

		this.frame++;
		// Scrolling restarts once the lines scrolled past exceed the lines that do not fit. With
		// 12 px lines and a 300 px box, 25 lines fit, so 10 lines give 10 - 25 = -15, the test is
		// always true, and short text stays still.
		if (Math.abs(this.scrollY) / this.font.getHeight() + 1
				> lines.length - rect[3] / this.font.getHeight()) {
			this.scrollY = 0;
		}

		// Only the SMS confirmation (state 0) offers both the confirm and back keys.
		if (this.dialogState == 0) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			this.graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
			this.graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, 40);
		}
	}

	/**
	 * Draws text wrapped to a box 10 px inside a pz_wz.png-sized area at the bottom-right of the
	 * screen, lines top-aligned in white; used for shop item descriptions.
	 */
	private void drawText(String text) {
		int[] rect;
		(rect = new int[4])[0] = GameConfig.screenWidth - BaseScreen.loadImage("pz_wz.png").getWidth() + 10;
		rect[1] = GameConfig.screenHeight - BaseScreen.loadImage("pz_wz.png").getHeight() + 10;
		int width = BaseScreen.loadImage("pz_wz.png").getWidth();
		int height = BaseScreen.loadImage("pz_wz.png").getHeight();
		rect[2] = width - 20;
		rect[3] = height - 10;

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int charsWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
		int charsPerLine = rect[2] / charsWidth;
		int lineCount = text.length() / charsPerLine;
		if (lineCount * charsPerLine < text.length()) {
			lineCount++;
		}

		String[] lines = new String[lineCount];
		int i = 0;
		while (i < lines.length) {
			if (i == lines.length - 1) {
				lines[i] = text.substring(i * charsPerLine);
			} else {
				lines[i] = text.substring(i * charsPerLine, (i + 1) * charsPerLine);
			}
			i++;
		}

		this.graphics.setFont(this.font);
		this.graphics.setColor(16777215);

		i = 0;
		while (i < lines.length) {
			this.graphics.drawString(
					lines[i],
					rect[0],
					rect[1] + i * this.font.getHeight(),
					20);
			i++;
		}
	}

	/**
	 * Charges the item price, bonus gold first, and applies the item's effect, saving after each
	 * change; then it rebuilds the shop list, which moves the cursor to the top. The caller checks
	 * the combined balance first. E.g. b_money 100, money 1000 and cost 250 leave b_money 0 and
	 * money 1000 + 100 - 250 = 850.
	 */
	private void buyUpgrade(int itemIndex) {
		int bonusMoney = Integer.parseInt(MainMID.settings.getValues("b_money")[0]);
		int cost = Integer.parseInt(this.prices[itemIndex]);

		if (bonusMoney - cost < 0) {
			int money = Integer.parseInt(MainMID.settings.getValues("money")[0]);
			MainMID.settings.put("b_money", "0");
			MainMID.settings.put("money", String.valueOf(money + bonusMoney - cost));
			MainMID.settings.save();
		} else {
			MainMID.settings.put("b_money", String.valueOf(bonusMoney - cost));
			MainMID.settings.save();
		}

		// Ids 0..8 mark the monster kind with the same number as upgraded, which drops it from the
		// shop and switches its team id and cost to the upgraded ones.
		if (itemIndex < 9) {
			MainMID.settings.put(
					new StringBuffer().append("g").append(itemIndex).append("_g").toString(),
					"1");
			MainMID.settings.save();
		} else if (itemIndex == 9) {
			// Adds 25 to the stored capacity bonus that calcCapacityLeft adds for every ship.
			int slotCount = Integer.parseInt(MainMID.settings.getValues("mj_zc_m")[0]);
			MainMID.settings.put("mj_zc_m", String.valueOf(slotCount + 25));
			MainMID.settings.save();
		} else if (itemIndex == 10) {
			// Unlocks ship 3; loadSlots picks this up on its next rebuild.
			MainMID.settings.put("mj_m_jh", "1");
			MainMID.settings.save();
		} else if (itemIndex == 11) {
			// Raising fys from 6 removes item 11 from the shop, since loadItems lists it only at
			// 6.
			MainMID.settings.put("fys", "12");
			MainMID.settings.save();
		}

		// Rebuild so one-off items just bought leave the list.
		loadItems();
	}
}
