/*
 * Gathers static helpers for a MIDP game: clipped drawing, copying and flipping ARGB pixel arrays,
 * integer-only geometry and collision tests, parsing of comma and colon layout strings, and
 * launchers that switch to a loading screen. Each launcher builds a list of image file names,
 * wraps it in a LoadingView with a scene tag and optional arguments, and passes it to
 * ScreenSwitcher.show along with GameCanvas.instance. The two play launchers pick the list from
 * saved settings ("gk_curr" and "exp"), from GameConfig tables and from the slot array. They read
 * the level layout through parseLayout, which in turn relies on split.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Declares no fields, so every result depends only on the arguments and on static state read from
 * GameConfig, MainMID.settings and GameCanvas.
 */
public final class GameUtil {

	// 绘制底图，再按 step 计算覆盖图的纵向位置并绘制覆盖图
	public static final void drawImageOverlay(Graphics g, int x, int y,
			int topMargin, int bottomMargin,
			int step,
			int steps, Image backImage, Image overlayImage) {
		// Sizes are read first because both the clip rectangle and the overlay placement are
		// measured from the back image.
		int backWidth = backImage.getWidth();
		int backHeight = backImage.getHeight();

		int overlayWidth = overlayImage.getWidth();
		int overlayHeight = overlayImage.getHeight();

		// Clipping to the back image's own rectangle keeps its draw inside that box; the clip is
		// widened again before the overlay is drawn.
		g.setClip(x, y, backWidth, backHeight);
		g.drawImage(backImage, x, y, Graphics.LEFT | Graphics.TOP);
		
		// The track is the back height minus both margins, cut into steps equal slots by integer
		// division; steps of zero throws ArithmeticException. Example: backHeight 100, topMargin
		// 10, bottomMargin 10 and steps 8 give stepHeight 10.
		int stepHeight = (backHeight - bottomMargin - topMargin) / steps;
		// With stepHeight 10 and topMargin 10, step 3 places the overlay 40 pixels below y.
		int offset = stepHeight * step + topMargin;
		// Only the lower end is clamped, so the overlay's bottom edge never passes the bottom
		// margin: with overlayHeight 20 the limit is 100 - 10 - 20 = 70, and step 8 (offset 90) is
		// pulled back to 70. A negative step is not clamped at the top.
		if (offset > (backHeight - bottomMargin) - overlayHeight) {
			offset = backHeight - bottomMargin - overlayHeight;
		}
		
		// The clip is reset to the whole screen size from GameConfig, so the overlay may extend
		// past the back image, and the caller is left with a full-screen clip.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// The overlay is centred horizontally on the back image; an odd width difference rounds
		// the shift down, so widths 31 and 20 give a shift of 5.
		g.drawImage(overlayImage, x + (backWidth - overlayWidth) / 2, y
				+ offset,
				Graphics.LEFT | Graphics.TOP);
	}

	
	/**
	 * 计算某点根据偏移角度，偏移距离后的新位置
	 * 
	 * @param pos
	 *            坐标
	 * @param R
	 *            距离
	 * @param angle
	 *            角度
	 * @return 新位置
	 */
	public final static int[] offsetByAngle(int[] pos, int R, int angle) {
		// Holds 36 rows of two integers each; the entry at i * 2 feeds the y offset and the entry
		// at i * 2 + 1 feeds the x offset, both scaled by 1000.
		int[] cs = new int[] { -984, 173, -940, 342, -866, 500, -766, 643,
				-643, 766, -500, 866, -342, 940, -173, 984, 0, 1000, 173, 984,
				342, 940, 500, 866, 643, 766, 766, 643, 866, 500, 940, 342,
				984, 173, 1000, 0, 984, -173, 940, -342, 866, -500, 766, -643,
				643, -766, 500, -866, 342, -940, 173, -984, 0, -1000, -173,
				-984, -342, -940, -500, -866, -643, -766, -766, -643, -866,
				-500, -940, -342, -984, -173, -1000, 0 };
		// Angles map to rows in steps of 10 starting at 10: angle 10 gives row 0, 15 also gives
		// row 0 by truncation, and 360 gives row 35. Angles from 0 to 9, negative angles and
		// angles of 370 or more fall outside the table.
		int i = angle / 10 - 1;
		// The result starts at {0, 0} and is filled in only when the row is in range, so an
		// out-of-range angle yields the origin rather than pos.
		int[] newPos = new int[] { 0, 0 };
		if (i >= 0 && i < 36) {
			// Multiplies R by a table entry, adds 500 and divides by 1000 to bring the product
			// back to pixels: R 10 and entry 500 give (5000 + 500) / 1000 = 5. Division truncates
			// toward zero, so a product of -5000 gives -4.
			newPos[0] = pos[0] + (R * cs[i * 2 + 1] + 500) / 1000;
			// Both coordinates are added to pos, which must hold at least two elements.
			newPos[1] = pos[1] + (R * cs[i * 2] + 500) / 1000;
		}
		return newPos;
	}

	/**
	 * 判断圆与矩形碰撞
	 * 
	 * @param cX
	 *            圆的圆心X坐标
	 * @param cY
	 *            圆的圆心Y坐标
	 * @param R
	 *            圆的半径
	 * @param rX
	 *            矩形左边位置
	 * @param rY
	 *            矩形上边位置
	 * @param rW
	 *            矩形宽
	 * @param rH
	 *            矩形高
	 * @return 是否碰撞
	 */
	public final static boolean collidesCircleRect(int cX, int cY, int R,
			int rX, int rY, int rW, int rH) {
		// A negative radius or size counts as no contact; zero sizes are accepted and treat the
		// rectangle as a line or point.
		if (R < 0 || rW < 0 || rH < 0) return false;
		// Half-sizes use integer division, so an odd width of 5 gives a = 2 and the centre rX + a
		// sits half a pixel left of the true centre.
		int a = rW / 2;
		int b = rH / 2;
		// aNew and bNew are the half-sizes grown by R, the farthest the circle centre can be on
		// each axis while still reaching the rectangle.
		int aNew = R + a;
		int bNew = R + b;
		// X and Y are absolute distances from the rectangle centre to the circle centre, so one
		// quadrant covers all four by symmetry.
		int X = abs(rX + a - cX);
		int Y = abs(rY + b - cY);
		// When the centre is outside the rectangle's horizontal span, contact needs X within a +
		// R; a centre level with the rectangle (Y <= b) then touches a side, and otherwise only
		// the corner can be reached.
		if (X > a) {
			if (X <= aNew) {
				if (Y <= b) return true;
				if (Y <= bNew) {
					// x and y are distances from the nearest corner, and the circle reaches it
					// when x * x + y * y <= R * R. Example: rectangle 0,0,10,10 and circle at
					// 12,12 with R 3 give X = Y = 7, x = y = 2, and 8 <= 9, so they collide.
					int x = X - a;
					int y = Y - b;
					if (x * x + y * y <= R * R) return true;
				}
			}
		} else {
			// With the centre inside the horizontal span only the vertical distance matters:
			// contact whenever Y <= b + R, whether the centre is inside the rectangle or above or
			// below it.
			if (Y <= bNew) return true;
		}
		return false;
	}

/**
 * Used by both collision tests; negating Integer.MIN_VALUE overflows back to itself, so that one
 * input stays negative.
 */
private static int abs(int a) {
	return a < 0 ? -a : a;
}

	/**
	 * 判断两矩形是否碰撞
	 * 
	 * @param rX1
	 *            矩形一左边位置
	 * @param rY1
	 *            矩形一上边位置
	 * @param rW1
	 *            矩形一宽
	 * @param rH1
	 *            矩形一高
	 * @param rX2
	 *            矩形二左边位置
	 * @param rY2
	 *            矩形二上边位置
	 * @param rW2
	 *            矩形二宽
	 * @param rH2
	 *            矩形二高
	 * @return 是否碰撞
	 */
	public final static boolean intersectsRect(int rX1, int rY1, int rW1,
			int rH1, int rX2, int rY2, int rW2, int rH2) {
		// Two boxes overlap when, on both axes, the distance between centres is strictly less than
		// the half-sum of the sizes, all in integer halves. Boxes that only share an edge do not
		// count: 0,0,10,10 and 10,0,10,10 have centres 10 apart against a half-sum of 10.
		if (abs(rX1 + rW1 / 2 - (rX2 + rW2 / 2)) < abs(((rW1 + rW2) / 2))
				&& abs(rY1 + rH1 / 2 - (rY2 + rH2 / 2)) < abs(((rH1 + rH2) / 2)))
			return true;
		return false;
	}

	/**
	 * Parses "h0,h1,h2,h3#item:item:..." into one flat array: four header values, then five values
	 * per item. Without a '#' it returns null; a header without exactly four fields leaves the
	 * whole array zero; an item without five fields leaves its five slots zero; any non-numeric
	 * field throws NumberFormatException.
	 */
	public static int[] parseLayout(String str) {
		String headText = null, itemsText = null, items[] = null;
		int[] out = null;
		// Only the first '#' divides the text; a later '#' stays inside the items text and reaches
		// Integer.parseInt.
		if (str.indexOf("#") >= 0) {
			headText = str.substring(0, str.indexOf("#"));
			itemsText = str.substring(str.indexOf("#") + 1);
			if (headText != null && itemsText != null) {
				// split returns at least one element for non-null text, so an empty items part
				// becomes one empty item, which has one field and so stays zero.
				items = split(itemsText, ":");
				if (items != null) {
					// The size is fixed from the item count before any field is parsed; the
					// built-in layout used by the play launchers has six items, giving 4 + 6 * 5 =
					// 34 values.
					out = new int[4 + items.length * 5];// 4 个头部值 + 每项 5 个值
					String[] head = split(headText, ",");
					if (head != null && head.length == 4) {
						out[0] = Integer.parseInt(head[0]);
						out[1] = Integer.parseInt(head[1]);
						out[2] = Integer.parseInt(head[2]);
						out[3] = Integer.parseInt(head[3]);
						for (int i = 0; i < items.length; i++) {
							String[] item = split(items[i], ",");
							if (item != null && item.length == 5) {
								// Item i starts at 4 + i * 5, so item 0 fills indices 4 to 8 and
								// item 1 fills 9 to 13.
								out[4 + i * 5] = Integer.parseInt(item[0]);
								out[4 + i * 5 + 1] = Integer.parseInt(item[1]);
								out[4 + i * 5 + 2] = Integer.parseInt(item[2]);
								out[4 + i * 5 + 3] = Integer.parseInt(item[3]);
								out[4 + i * 5 + 4] = Integer.parseInt(item[4]);
							}
						}
					}
				}
			}
		}
		return out;
	}

	/**
	 * Splits text at each occurrence of delimiter and keeps empty fields: "a,,b" gives {"a", "",
	 * "b"}, a trailing delimiter adds a trailing empty string, and "" gives {""}. At least one
	 * element is always added, so the result is not null for non-null text; null text throws
	 * NullPointerException.
	 */
	public static String[] split(String text, String delimiter) {
		boolean more = true;
		String[] parts = null;
		Vector vector = new Vector();
		String rest = text;
		while (more) {
			if (rest.indexOf(delimiter) >= 0) {
				vector.addElement(rest.substring(0, rest.indexOf(delimiter)));
				// The remainder resumes one character past the match, so the delimiter is expected
				// to be a single character, as every caller here passes.
				rest = rest.substring(rest.indexOf(delimiter) + 1);
			} else {
				vector.addElement(rest);
				more = false;
			}
		}
		if (vector.size() > 0) {
			parts = new String[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				parts[i] = (String) vector.elementAt(i);
			}
		}
		vector.removeAllElements();
		return parts;
	}

	// 将 RGB 数组上下翻转
	public static int[] flipVertical(int[] rgb, int width, int height) {
		int[] newRGB = new int[width * height];
		// Only rgb.length values are copied into an array of width * height, so rgb must not be
		// longer than that; the caller's array is left unchanged.
		System.arraycopy(rgb, 0, newRGB, 0, rgb.length);
		int pixel = 0;
		// Row y swaps with row height - 1 - y over the top half only; with height 5, rows 0 and 4
		// and rows 1 and 3 swap while row 2 stays.
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x++) {
				pixel = newRGB[x + y * width];
				newRGB[x + y * width] = newRGB[x + (height - y - 1) * width];
				newRGB[x + (height - y - 1) * width] = pixel;
			}
		}
		return newRGB;
	}

	// 将 RGB 数组左右翻转
	public static int[] flipHorizontal(int[] rgb, int width, int height) {
		int[] newRGB = new int[width * height];
		// Same copy rule as the vertical flip: rgb must not be longer than width * height, and the
		// input array is not written.
		System.arraycopy(rgb, 0, newRGB, 0, rgb.length);
		int pixel = 0;
		// Column x swaps with column width - 1 - x over the left half; with width 4, columns 0 and
		// 3 and columns 1 and 2 swap, and an odd middle column keeps its place.
		for (int x = 0; x < width / 2; x++) {
			for (int y = 0; y < height; y++) {
				pixel = newRGB[x + y * width];
				newRGB[x + y * width] = newRGB[(width - x - 1) + y * width];
				newRGB[(width - x - 1) + y * width] = pixel;
			}
		}
		return newRGB;
	}

	/**
	 * 逐列绘制水平镜像的图片。
	 * 
	 * @param g
	 * @param image
	 *            你想要镜像的图片。
	 * @param x
	 *            绘制位置X。
	 * @param y
	 *            绘制位置Y。
	 */
	public static void drawMirroredStrip(Graphics g, Image image, int x,
			int y) {

		// A null image draws nothing and leaves the clip untouched.
		if (image == null) {
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();

		// Draws the whole image once per column, w calls in all, each behind a one-pixel-wide
		// clip.
		for (int i = 0; i < w; i++) {
			g.setClip(x + i, y, 1, h);
			// The image is placed at x - w + 1 + 2i, so the image column shown at screen x + i is
			// w - 1 - i; with w 4, screen column x shows image column 3 and x + 3 shows column 0.
			// The clip is left on the last column when the loop ends.
			g
					.drawImage(image, x - w + 1 + i * 2, y,
							Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	
	public static void showConfigView(Graphics g, GameCanvas gameCanvas){
		// The comments beside the names track positions in the array; inserting or removing a name
		// shifts every later position.
		String[] configSourceFiles = new String[] { "wz_p1.png",// 0
				"wz_p11.png",//1
				"wz_p2.png",// 2
				"wz_p21.png",//3
				"wz_p3.png",// 4
				"wz_p31.png",//5
				"wz_p4.png",// 6
				"wz_p41.png",//7
				"wz_p5.png",//8
				"wz_p51.png",//9
				"pz_d.png",//10
				"pz_k_4.png",//11
				"sj_1.png",        
				"u_l1.png",        
				"sz1.png",
				"sz2.png",
				"pz_wz.png",//16
				"wz_p6.png",
				"b1.png",
				"bt_2.png",
				"gd_1.png",
				"gd_2.png",
				"b2.png",//22
				"m_1.png",
				"an_1.png",
				"mj_cl.png",
				"mj_cr.png",
				"mj_cm.png",
				"wz_p7.png",
				"g0_s.png",
				"g1_s.png",
				"g2_s.png",
				"g3_s.png",
				"g4_s.png",
				"g5_s.png",
				"g6_s.png",
				"g7_s.png",
				"g8_s.png",
				"g9_s.png",
				"gai.png",
				"wz_p12.png",
				"b3.png",
				"bjt.png",
				"an_3.png",
				"g0_s_h.png",
				"g1_s_h.png",
				"g2_s_h.png",
				"g3_s_h.png",
				"g4_s_h.png",
				"g5_s_h.png",
				"g6_s_h.png",
				"g7_s_h.png",
				"g8_s_h.png",
				"g9_s_h.png",
				"pz_k_41.png",
				"anjian1.png",
				"anjian2.png"};
		// A MothershipScreen is constructed before the loading view and the reference is not kept.
		new MothershipScreen();
		// The file list goes with the "ConfigView" tag, null arguments, 0 and false;
		// ScreenSwitcher.show receives GameCanvas.instance as well as the gameCanvas argument.
		LoadingView sceneView = new LoadingView(configSourceFiles, "ConfigView",
				null, 0 , false);
		ScreenSwitcher.show(GameCanvas.instance, sceneView, g, gameCanvas, true);
	}
	
	
	public static void showMenuView(Graphics g, GameCanvas gameCanvas){
		// Holds 28 names; the index comments mark positions, so order matters when editing.
		String[] menuSourceFiles = new String[] { "w_31.png",// 0
				"w_3.png",//1
				"gd_2.png",// 2
				"gd_1.png",//3
				"w_5.png",// 4
				"bt_1.png",//5
				"w_41.png",// 6
				"w_4.png",//7
				"b1.png",//8
				"w_1.png",        
				"fm.png",//10
				"w_2.png",//11
				"ws_1.png",        
				"ws_2.png",        
				"ws_3.png",
				"ws_4.png",
				"ws_5.png",//16
				"an_1.png",
				"an_2.png",
				"sy_1.png",
				"sy_2.png",
				"w_7.png",//21
				"ws_7.png",
				"wz11_1.png",
				"an_3.png",
				"tg.png",
				"anjian1.png",
				"anjian2.png"};
		
		// Same call shape as the configuration screen, with the "MenuView" tag and no extra object
		// created first.
		LoadingView sceneView = new LoadingView(menuSourceFiles, "MenuView",
				null, 0 ,false);
		ScreenSwitcher.show(GameCanvas.instance, sceneView, g, gameCanvas,true);
	}
	/* type 取 1、2、3，决定加载哪一组资源
	 */
	public static void showPlayGame(Graphics g, GameCanvas gameCanvas, int type, int slots[][]) {

		// Collects names in the order they are added; Vector keeps duplicates, so a name added by
		// more than one rule appears more than once in the final array, as anjian1.png and
		// anjian2.png do.
		Vector vector = new Vector();

		// 当前关卡数
		int level = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
		
		// Only the first column of each slot row is read here; the whole slots array is passed on
		// to the loading view as it is.
		int[] monsterTypes = new int[slots.length];
		for(int i=0; i<monsterTypes.length; i++){
			monsterTypes[i] = slots[i][0];
		}
		level = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
		System.out.println("当前关卡：" + level);
		//关卡布局数据
		int[] layout = null;
		//先计算当前处于第几项目；再计算这个项目中当前第几关。
		// 组装资源列表
		int layoutIndex = level / 5; //大关代码
		int levelIndex = level % 5;  //小关代码
		// When gateMode is off, every level uses the same built-in six-item layout.
		if(GameConfig.gateMode){ //若使用自定义关卡布局
			layout = parseLayout(GameConfig.gateLayouts[layoutIndex][levelIndex]);
		}else{
			//否则使用默认布局:
			layout =  
			parseLayout("7,0,80,80#30,20,20,80,20:31,30,30,150,200:33,20,20,140,20:34,10,20,140,40:36,20,30,180,20:39,10,20,150,60");
		}
		// Item m's first value sits at 4 + m * 5; the built-in layout yields the six types 30, 31,
		// 33, 34, 36 and 39.
		int[] ufoTypes = new int[( layout.length - 4 ) / 5];
		for(int m=0; m<ufoTypes.length; m++){
			ufoTypes[m] = layout[m * 5 + 4];//每项第一个值为飞碟类型
		}
		
		int currentExpLevel = 0;
		int[] expLevel = null;
		if (type == 1) {
			expLevel = GameConfig.expLevels1;
		} else if (type == 2) {
			expLevel = GameConfig.expLevels2;
		} else if (type == 3) {
			expLevel = GameConfig.expLevels3;
		}
		// currentExpLevel becomes the last index whose threshold is strictly below the stored
		// "exp" value, stopping at the first threshold that is not: thresholds {0, 100, 300} with
		// exp 150 give 1. It stays 0 when exp does not exceed the first threshold or the type is
		// outside 1 to 3.
		if (expLevel != null) {
			for (int i = 0; i < expLevel.length; i++) {
				if (Integer
						.parseInt(MainMID.settings
								.getValues("exp")[0]) > expLevel[i]) {
					currentExpLevel = i;
				} else {
					break;
				}
			}
		}
		// The radar table for the same type is indexed by that level, so it needs an entry for
		// every index the thresholds can produce; a type outside 1 to 3 leaves 0.
		int radarSize = 0;
		if (type == 1) {
			radarSize = GameConfig.radarSize1[currentExpLevel];
		} else if (type == 2) {
			radarSize = GameConfig.radarSize2[currentExpLevel];
		} else if (type == 3) {
			radarSize = GameConfig.radarSize3[currentExpLevel];
		}

		
		// These names are added for every type.
		vector.addElement("hg.png");
		vector.addElement("ysd_1.png");
		vector.addElement("ysd_2.png");
		vector.addElement("ysx_1.png");
		vector.addElement("ysx_2.png");
		vector.addElement("ysx_3.png");
		vector.addElement("ysx_4.png");
		vector.addElement("t.png");
		vector.addElement("d.png");
		vector.addElement("lv_1.png");
		vector.addElement("hp_l.png");
		vector.addElement("d_j.png");
		vector.addElement("d_x.png");
		vector.addElement("nl_1.png");
		vector.addElement("nl_2.png");
		vector.addElement("nl_3.png");
		vector.addElement("an_1.png");
		vector.addElement("an_3.png");
		vector.addElement("gai.png");
		vector.addElement("w_6.png");
	    vector.addElement("queren.png");

		vector.addElement("bzz1.png");  //bzz1-6
		vector.addElement("bzz2.png");
		vector.addElement("bzz3.png");
		vector.addElement("bzz4.png");
		vector.addElement("bzz5.png");
		vector.addElement("bzz6.png");
		
		
		vector.addElement("shengli.png");
		vector.addElement("anjian1.png");
		vector.addElement("anjian2.png");
		vector.addElement("bg4.png");

		// Six type-specific images; any other type adds none.
		if (type == 1) {
			vector.addElement("r1.png");
			vector.addElement("r2.png");
			vector.addElement("r3.png");
			vector.addElement("rg1.png");
			vector.addElement("rg2.png");
			vector.addElement("rg3.png");
		} else if (type == 2) {
			vector.addElement("l1.png");
			vector.addElement("l2.png");
			vector.addElement("l3.png");
			vector.addElement("lg1.png");
			vector.addElement("lg2.png");
			vector.addElement("lg3.png");
		} else if (type == 3) {
			vector.addElement("m1.png");
			vector.addElement("m2.png");
			vector.addElement("m3.png");
			vector.addElement("mg1.png");
			vector.addElement("mg2.png");
			vector.addElement("mg3.png");
		}
		
		// Each non-negative slot adds the group chosen by its value halved, so values 2k and 2k +
		// 1 share a group: 7 gives 3 and the g1 names. Negative values are skipped, halves outside
		// 0 to 9 add nothing, and two slots in one group add that group twice.
		for(int j = 0; j < monsterTypes.length;j++){
			if (monsterTypes[j] >=0) {
				if (monsterTypes[j]/2 == 0 ){
					vector.addElement("g0_s.png");
					vector.addElement("g0_g_1.png");
					vector.addElement("g0_g_3.png");  
					vector.addElement("g0_m_1.png");  
					
				} else if (monsterTypes[j]/2 == 3) {
					vector.addElement("g1_s.png");
					vector.addElement("g1_g_1.png");
					vector.addElement("g1_g_3.png");  
					vector.addElement("g1_m_1.png");  
					
				} else if (monsterTypes[j]/2 == 5) {
					vector.addElement("g2_s.png");
					vector.addElement("g2_m_g_1.png");
					vector.addElement("g2_m_g_3.png");
					
				} else if (monsterTypes[j]/2 == 6) {
					vector.addElement("g3_s.png");
					vector.addElement("g3_g_1.png");
					vector.addElement("g3_g_4.png");
					vector.addElement("g3_g_6.png");
					vector.addElement("g3_g_7.png");  
					vector.addElement("g3_m_1.png");  
					
				} else if (monsterTypes[j]/2 == 4) {
					vector.addElement("g4_s.png");
					vector.addElement("g4_g_1.png");
					vector.addElement("g4_g_3.png");
					vector.addElement("g4_g_5.png");
					vector.addElement("g4_m_1.png");  		
					
				} else if (monsterTypes[j]/2 == 7) {
					vector.addElement("g5_s.png");
					vector.addElement("g5_g_1.png");
					vector.addElement("g5_g_3.png");  
					vector.addElement("g5_m_1.png");  	
					
				} else if (monsterTypes[j]/2 == 2) {
					vector.addElement("g6_s.png");
					vector.addElement("g6_g_1.png");
					vector.addElement("g6_g_4.png");
					vector.addElement("g6_m_1.png");  	
					
				} else if (monsterTypes[j]/2 == 8) {
					vector.addElement("g7_s.png");
					vector.addElement("g7_m_2.png");
					vector.addElement("g7_m_3.png");
					vector.addElement("g7_m_g_2.png");
					vector.addElement("g7_m_g_3.png");	
					
				} else if (monsterTypes[j]/2 == 1) {
					vector.addElement("g8_s.png");
					vector.addElement("g8_g_2.png");
					vector.addElement("g8_g_3.png");  
					vector.addElement("g8_m_1.png");  	
					
				} else if (monsterTypes[j]/2 == 9) {
					vector.addElement("g9_s.png");
					vector.addElement("g9_m_1.png");  	
					vector.addElement("g9_m_g_2.png");
					vector.addElement("g9_m_g_3.png");
					
				}
				
			}
		}
		// Each UFO type minus 30 picks a group by / 3 and a variant by % 3: 34 gives group 1,
		// variant 1, the three fd0 names ending in _b. Types 28 and 29 fall in group 0 with a
		// negative remainder and add nothing, as does any type below 28 or above 47.
		for(int j = 0; j < ufoTypes.length;j++){ //飞碟类型，不同飞碟加载的图片不同
			if ( (ufoTypes[j]-30)/3 == 0 ) { //地图1
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd1.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd1_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd1_c.png");
				}	
			} else if ( (ufoTypes[j]-30)/3 == 1 ) { //地图0
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd0_1.png");
					vector.addElement("fd0_2.png");
					vector.addElement("fd0_3.png");  
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd0_1_b.png");
					vector.addElement("fd0_2_b.png");
					vector.addElement("fd0_3_b.png");  
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd0_1_c.png");
					vector.addElement("fd0_2_c.png");
					vector.addElement("fd0_3_c.png");  
				}	
				
			} else if ( (ufoTypes[j]-30)/3 == 2 ) { //地图4
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd4.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd4_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd4_c.png");
				}	
				
			} else if ( (ufoTypes[j]-30)/3 == 3 ) { //地图5
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd5.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd5_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd5_c.png");
				}			
				
			} else if ( (ufoTypes[j]-30)/3 == 4 ) { //地图3
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd3.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd3_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd3_c.png");
				}	
				
			} else if ( (ufoTypes[j]-30)/3 == 5 ) { //地图2
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd2.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd2_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd2_c.png");
				}	
				
			}
		}
		
		// Only the six exact values from 150 to 200 in steps of 10 add a radar image; any other
		// size, including 0, adds none.
		vector.addElement("sz1.png");
		vector.addElement("sz2.png");
		if(radarSize == 150){
			vector.addElement("ld_150.png");
		}
		else if(radarSize == 160){
			vector.addElement("ld_160.png");
		}
		else if(radarSize == 170){
			vector.addElement("ld_170.png");
		}
		else if(radarSize == 180){
			vector.addElement("ld_180.png");
		}
		else if(radarSize == 190){
			vector.addElement("ld_190.png");
		}
		else if(radarSize == 200){
			vector.addElement("ld_200.png");
		}
		
		vector.addElement("sj_0.png");
		vector.addElement("sj_30.png");
		vector.addElement("sj_60.png");
		vector.addElement("sj_90.png");
		vector.addElement("sj_120.png");
		vector.addElement("sj_150.png");
		vector.addElement("sj_180.png");
		vector.addElement("sj_210.png");
		vector.addElement("sj_240.png");
		vector.addElement("sj_270.png");
		vector.addElement("sj_300.png");
		vector.addElement("sj_330.png");
		vector.addElement("b3.png");
		vector.addElement("zd_sl.png");
		vector.addElement("zd_sb.png");
		vector.addElement("yy.png");
		vector.addElement("yy_c.png");
		vector.addElement("yy_o.png");
		vector.addElement("w_2.png");
		vector.addElement("sj_1.png");
		vector.addElement("jb.png");
		vector.addElement("jy.png");
		vector.addElement("anjian1.png");
		vector.addElement("anjian2.png");

		// The vector is copied into a plain array in insertion order, which becomes the loading
		// view's file list.
		String[] files = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			files[i] = (String) vector.elementAt(i);
		}

		// The extra arguments are the type boxed as an Integer and the original slots array; type
		// is also passed on its own.
		LoadingView sceneView = new LoadingView(files, "PlayGame", new Object[] {
				new Integer(type), slots  }, type, false);
		ScreenSwitcher.show(GameCanvas.instance, sceneView, g, gameCanvas,
				true);
	}
	
	public static void showTutorialView(Graphics g, GameCanvas gameCanvas){
		// Holds 24 names; the index comments mark positions.
		String[] tutorialSourceFiles = new String[] { "b1.png",// 0
				"bt_2.png",// 1
				"an_3.png",// 2
				"wz_p4.png",// 3
				"mj_cr.png",// 4
				"mj_cl.png",// 5
				"mj_cm.png",// 6
				"pz_k_4.png",//7
				"wz_p6.png", //8
				"wz_p7.png", //9
				"b2.png",
				"sz1.png",
				"sz2.png",// 12
				"g0_s.png",//13
				"g8_s.png",
				"g6_s_h.png",
				"g1_s_h.png",
				"g4_s_h.png",//17
				"b4.png",//18
				"sj_1.png",
				"an_1.png",
				"pz_k_41.png",//21
				"anjian1.png",
				"anjian2.png"};
		
		// Same call shape as the menu screen, with the "JiaoXueView" tag.
		LoadingView sceneView = new LoadingView(tutorialSourceFiles, "JiaoXueView",
				null, 0, false);
		ScreenSwitcher.show(GameCanvas.instance, sceneView, g, gameCanvas,true);
	}
	
	public static void showTutorialPlay(Graphics g, GameCanvas gameCanvas, int type, int slots[][]) {

		// Follows the same steps as showPlayGame with a shorter fixed list, a single UFO type and
		// the "JiaoXuePlay" tag.
		Vector vector = new Vector();

		// 当前关卡数
		int level = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
		
		int[] monsterTypes = new int[slots.length];
		for(int i=0; i<monsterTypes.length; i++){
			monsterTypes[i] = slots[i][0];
		}
		level = Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]);
		System.out.println("当前关卡：" + level);
		//关卡布局数据
		int[] layout = null;
		//先计算当前处于第几项目；再计算这个项目中当前第几关。
		// 组装资源列表
		int layoutIndex = level / 5; //大关代码
		int levelIndex = level % 5;  //小关代码
		if(GameConfig.gateMode){ //若使用自定义关卡布局
			layout = parseLayout(GameConfig.gateLayouts[layoutIndex][levelIndex]);
		}else{
			//否则使用默认布局:
			layout =  
			parseLayout("7,0,80,80#30,20,20,80,20:31,30,30,150,200:33,20,20,140,20:34,10,20,140,40:36,20,30,180,20:39,10,20,150,60");
		}
		// Only the first layout item's type is taken; parseLayout always yields at least one item
		// when it returns an array, so index 4 exists.
		int[] ufoTypes = new int[1];
		for(int m=0; m<ufoTypes.length; m++){
			ufoTypes[m] = layout[m * 5 + 4];//每项第一个值为飞碟类型
		}
		
		
		int currentExpLevel = 0;
		int[] expLevel = null;
		if (type == 1) {
			expLevel = GameConfig.expLevels1;
		} else if (type == 2) {
			expLevel = GameConfig.expLevels2;
		} else if (type == 3) {
			expLevel = GameConfig.expLevels3;
		}
		if (expLevel != null) {
			for (int i = 0; i < expLevel.length; i++) {
				if (Integer
						.parseInt(MainMID.settings
								.getValues("exp")[0]) > expLevel[i]) {
					currentExpLevel = i;
				} else {
					break;
				}
			}
		}
		int radarSize = 0;
		if (type == 1) {
			radarSize = GameConfig.radarSize1[currentExpLevel];
		} else if (type == 2) {
			radarSize = GameConfig.radarSize2[currentExpLevel];
		} else if (type == 3) {
			radarSize = GameConfig.radarSize3[currentExpLevel];
		}
		
		
		// Unlike the play list this one has no hg, ysd or ysx names, and further down it adds
		// b4.png where the play list adds b3.png.
		vector.addElement("t.png");
		vector.addElement("d.png");
		vector.addElement("lv_1.png");
		vector.addElement("hp_l.png");
		vector.addElement("d_j.png");
		vector.addElement("d_x.png");
		vector.addElement("nl_1.png");
		vector.addElement("nl_2.png");
		vector.addElement("nl_3.png");

		vector.addElement("bzz1.png");  //bzz1-6
		vector.addElement("bzz2.png");
		vector.addElement("bzz3.png");
		vector.addElement("bzz4.png");
		vector.addElement("bzz5.png");
		vector.addElement("bzz6.png");
		
		vector.addElement("an_3.png");
		vector.addElement("anjian1.png");
		vector.addElement("anjian2.png");
		vector.addElement("bg4.png");

		if (type == 1) {
			vector.addElement("r1.png");
			vector.addElement("r2.png");
			vector.addElement("r3.png");
			vector.addElement("rg1.png");
			vector.addElement("rg2.png");
			vector.addElement("rg3.png");
		} else if (type == 2) {
			vector.addElement("l1.png");
			vector.addElement("l2.png");
			vector.addElement("l3.png");
			vector.addElement("lg1.png");
			vector.addElement("lg2.png");
			vector.addElement("lg3.png");
		} else if (type == 3) {
			vector.addElement("m1.png");
			vector.addElement("m2.png");
			vector.addElement("m3.png");
			vector.addElement("mg1.png");
			vector.addElement("mg2.png");
			vector.addElement("mg3.png");
		}
		
		for(int j = 0; j < monsterTypes.length;j++){
			if (monsterTypes[j] >=0) {
				if (monsterTypes[j]/2 == 0 ){
					vector.addElement("g0_s.png");
					vector.addElement("g0_g_1.png");
					vector.addElement("g0_g_3.png");  
					vector.addElement("g0_m_1.png");  
					
				} else if (monsterTypes[j]/2 == 3) {
					vector.addElement("g1_s.png");
					vector.addElement("g1_g_1.png");
					vector.addElement("g1_g_3.png");  
					vector.addElement("g1_m_1.png");  
					
				} else if (monsterTypes[j]/2 == 5) {
					vector.addElement("g2_s.png");
					vector.addElement("g2_m_g_1.png");
					vector.addElement("g2_m_g_3.png");
					
				} else if (monsterTypes[j]/2 == 6) {
					vector.addElement("g3_s.png");
					vector.addElement("g3_g_1.png");
					vector.addElement("g3_g_4.png");
					vector.addElement("g3_g_6.png");
					vector.addElement("g3_g_7.png");  
					vector.addElement("g3_m_1.png");  
					
				} else if (monsterTypes[j]/2 == 4) {
					vector.addElement("g4_s.png");
					vector.addElement("g4_g_1.png");
					vector.addElement("g4_g_3.png");
					vector.addElement("g4_g_5.png");
					vector.addElement("g4_m_1.png");  		
					
				} else if (monsterTypes[j]/2 == 7) {
					vector.addElement("g5_s.png");
					vector.addElement("g5_g_1.png");
					vector.addElement("g5_g_3.png");  
					vector.addElement("g5_m_1.png");  	
					
				} else if (monsterTypes[j]/2 == 2) {
					vector.addElement("g6_s.png");
					vector.addElement("g6_g_1.png");
					vector.addElement("g6_g_4.png");
					vector.addElement("g6_m_1.png");  	
					
				} else if (monsterTypes[j]/2 == 8) {
					vector.addElement("g7_s.png");
					vector.addElement("g7_m_2.png");
					vector.addElement("g7_m_3.png");
					vector.addElement("g7_m_g_2.png");
					vector.addElement("g7_m_g_3.png");	
					
				} else if (monsterTypes[j]/2 == 1) {
					vector.addElement("g8_s.png");
					vector.addElement("g8_g_2.png");
					vector.addElement("g8_g_3.png");  
					vector.addElement("g8_m_1.png");  	
					
				} else if (monsterTypes[j]/2 == 9) {
					vector.addElement("g9_s.png");
					vector.addElement("g9_m_1.png");  	
					vector.addElement("g9_m_g_2.png");
					vector.addElement("g9_m_g_3.png");
					
				}
				
			}
		}
		for(int j = 0; j < ufoTypes.length;j++){ //飞碟类型，不同飞碟加载的图片不同
			if ( (ufoTypes[j]-30)/3 == 0 ) { //地图1
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd1.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd1_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd1_c.png");
				}	
			} else if ( (ufoTypes[j]-30)/3 == 1 ) { //地图0
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd0_1.png");
					vector.addElement("fd0_2.png");
					vector.addElement("fd0_3.png");  
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd0_1_b.png");
					vector.addElement("fd0_2_b.png");
					vector.addElement("fd0_3_b.png");  
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd0_1_c.png");
					vector.addElement("fd0_2_c.png");
					vector.addElement("fd0_3_c.png");  
				}	
				
			} else if ( (ufoTypes[j]-30)/3 == 2 ) { //地图4
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd4.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd4_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd4_c.png");
				}	
				
			} else if ( (ufoTypes[j]-30)/3 == 3 ) { //地图5
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd5.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd5_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd5_c.png");
				}			
				
			} else if ( (ufoTypes[j]-30)/3 == 4 ) { //地图3
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd3.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd3_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd3_c.png");
				}	
				
			} else if ( (ufoTypes[j]-30)/3 == 5 ) { //地图2
				if ( (ufoTypes[j]-30)%3 == 0 ){
					vector.addElement("fd2.png");
				} else if ( (ufoTypes[j]-30)%3 == 1){
					vector.addElement("fd2_b.png");
				}else if ( (ufoTypes[j]-30)%3 == 2){
					vector.addElement("fd2_c.png");
				}	
				
			}
		}
		
		vector.addElement("sz1.png");
		vector.addElement("sz2.png");
		// Same radar rule as the play launcher; the 150 case also prints a console line.
		if(radarSize == 150){
			vector.addElement("ld_150.png");
			System.out.println("雷达");
		}
		else if(radarSize == 160){
			vector.addElement("ld_160.png");
		}
		else if(radarSize == 170){
			vector.addElement("ld_170.png");
		}
		else if(radarSize == 180){
			vector.addElement("ld_180.png");
		}
		else if(radarSize == 190){
			vector.addElement("ld_190.png");
		}
		else if(radarSize == 200){
			vector.addElement("ld_200.png");
		}
		
		vector.addElement("sj_0.png");
		vector.addElement("sj_30.png");
		vector.addElement("sj_60.png");
		vector.addElement("sj_90.png");
		vector.addElement("sj_120.png");
		vector.addElement("sj_150.png");
		vector.addElement("sj_180.png");
		vector.addElement("sj_210.png");
		vector.addElement("sj_240.png");
		vector.addElement("sj_270.png");
		vector.addElement("sj_300.png");
		vector.addElement("sj_330.png");
		vector.addElement("b4.png");
		vector.addElement("sj_1.png");
		vector.addElement("jb.png");
		vector.addElement("jy.png");
		vector.addElement("anjian1.png");
		vector.addElement("anjian2.png");

		String[] files = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			files[i] = (String) vector.elementAt(i);
		}

		// The argument array has the same shape as in showPlayGame: the boxed type followed by the
		// slots array.
		LoadingView sceneView = new LoadingView(files, "JiaoXuePlay", new Object[] {
				new Integer(type), slots  }, type, false);
		ScreenSwitcher.show(GameCanvas.instance, sceneView, g, gameCanvas,
				true);
	}
  //显示档案列表Screen
	public static void showArchiveScreen(Graphics g, GameCanvas gameCanvas){
		// Holds 74 names, with the index comments running up to 73.
		String[] archiveSourceFiles = new String[] { "bt_3.png",// 0
				"b1.png",// 1
				"wz_p8.png",// 2
				"wz_p9.png",// 3
				"wz_p10.png",// 4
				"an_1.png",// 5
				"k2.png",// 6
				"gd_1.png",//7
				"gd_2.png",//8
				"da_kd1.png",
				"da_kd3.png",//10
				"pz_k_5.png",//11
				"r1.png",
				"r2.png",
				"r3.png",
				"l1.png",
				"l2.png",
				"l3.png",
				"m1.png",
				"m2.png",
				"m3.png",
				"g0_g_1.png",//21
				"g0_g_3.png",
				"g1_g_1.png",
				"g1_g_3.png",
				"g2_m_g_1.png",
				"g2_m_g_3.png",
				"g3_g_1.png",
				"g3_g_4.png",
				"g3_g_6.png",//29
				"g3_g_7.png",
				"g4_g_1.png",
				"g4_g_3.png",
				"g4_g_5.png",
				"g5_g_1.png",
				"g5_g_3.png",
				"g6_g_1.png",
				"g6_g_4.png",
				"g7_m_g_2.png",//38
				"g7_m_g_3.png",
				"g8_g_2.png",
				"g8_g_3.png",
				"g9_m_g_2.png",
				"g9_m_g_3.png",
				"fd1.png",
				"fd1_b.png",
				"fd1_c.png",//46
				"fd0_1.png",
				"fd0_1_b.png",
				"fd0_1_c.png",
				"fd0_2_b.png",
				"fd0_2_c.png",
				"fd0_2.png",
				"fd0_3.png",
				"fd0_3_b.png",
				"fd0_3_c.png",//55
				"fd4.png",
				"fd4_b.png",
				"fd4_c.png", 
				"fd5.png",
				"fd5_b.png",
				"fd5_c.png", 
				"fd3.png",
				"fd3_b.png",
				"fd3_c.png", 
				"fd2.png",   //65
				"fd2_b.png",
				"fd2_c.png",  
				"bt_1.png",  
				"mj_cr.png",  //69
				"mj_cl.png",  //70
				"mj_cm.png",  //71
				"anjian1.png", //72
				"anjian2.png" };  //73
		
		// A SelectScreen is constructed before the loading view and the reference is not kept.
		new SelectScreen();
		LoadingView sceneView = new LoadingView(archiveSourceFiles, "DangAnScreen",
				null, 0, false);
		ScreenSwitcher.show(GameCanvas.instance, sceneView, g, gameCanvas,true);
	}
}
