/*
 * Runs the main menu as a state machine keyed by `layer`, and keyPressed, pointerPressed and
 * render() all switch on that field. The pages are the six-button menu, scrolling help text, a
 * sound toggle, an about page revealed one character per frame, and a two-message SMS activation
 * flow. The constructor wraps the help text into fixed-width lines once. keyPressed reads game
 * actions and raw key codes, while pointerPressed does the same work from touch-area indices.
 * render() draws the current page and also advances the activation stages: it polls smsResult,
 * which a SendThread started by startSmsThread writes, and adds one to the saved "gk_jh" value per
 * successful message.
 */
package game;

import com.ophyer.SmsSender;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Uses the canvas and graphics fields of BaseScreen; nothing here runs until those are set, since
 * every handler and render() goes through them.
 */
public final class MainMenuScreen extends BaseScreen {
/**
 * 菜单矩形按钮
 */
private int[][] buttonRects;
/**
 * x and y of the help page scroll bar, handed to GameUtil.drawImageOverlay together with
 * helpScroll and maxScroll.
 */
private int[] scrollBarPos;
/**
 * Each '#' ends a paragraph; the constructor splits on it and cuts each paragraph into helpLines
 * of at most lineChars characters.
 */
private String helpText = "按键说明#1.母舰移动：导航键#2.系统菜单：战斗中左键#3.发射怪物：数字键5键#4.选择怪物：战斗中点击切换#5.母舰特技：按数字键9发动技能#　#胜利条件：#飞碟移动到屏幕下方视线外，屏幕右下角数字即减少1，消灭此关的所有飞碟，使屏幕右下角数字大于0，即胜利过关。反之，当此数字为0，即失败。#　#母舰与怪物配置#每关战斗开始前，需要选择战斗的母舰和搭载的怪物。在母舰配置界面中，使用上下键移动标注到母舰和怪物位置，左右键配置母舰和怪物数量。#　#关于母舰特技：#每架母舰有自身独特的技能，按数字9键使用，使用时雷达圈会张开，在雷达圈内特技才有效，但同时会消耗母舰的能量。#1.红色母舰：在雷达圈范围内的敌方飞碟速减半。#2.蓝色母舰：在雷达圈范围内的我方怪物攻击力提升，提升大小视等级而定。#3.迷之母舰：在雷达圈范围内的敌方飞碟停止移动。#";
/**
 * Built once in the constructor and never changed; render() draws a window of visibleLines entries
 * starting at helpScroll.
 */
private String[] helpLines;
/**
 * Small plain system font used for both the help and about pages; showMessage fetches the same
 * font again before measuring.
 */
private Font font;
/**
 * Here '#' forces a line break in the about renderer, which then draws the character after the '#'
 * at the start of the new line.
 */
private String aboutText;
private int maxLineWidth;
/**
 * 显示正文区域（x，y，w，h）
 */
private int[] textArea;
/**
 * Number of whole font-height rows that fit in textArea's height, computed once in the
 * constructor.
 */
private int visibleLines;
/**
 * Stays 0 when every help line fits on one page, which pins helpScroll at 0 in both the up and
 * down handlers.
 */
private int maxScroll;
/**
 * First help line shown; kept within 0..maxScroll by the layer 1 handlers.
 */
private int helpScroll = 0;
/**
 * Used as the step for about-page scrolling and as the row spacing when the about text wraps.
 */
private int lineHeight;
/**
 * 0 is the menu, 1 help, 2 sound, 3 about, 10 activation entered from New Game, 11 activation
 * entered from Continue, and -1 once activation has handed off to another view.
 */
private int layer;
/**
 * Index 0..5 into buttonRects; up and down wrap around at both ends, so 0 minus one becomes 5.
 */
private int selectedItem;
/**
 * Only 0 or 1 (wraps in layer 4); when a new game starts, 0 sets GameConfig.gateMode to true and 1
 * sets it to false.
 */
private int selectedOption;

/**
 * Ten touch rectangles {x, y, w, h}, created on the first render() and registered with
 * setHitAreas; their indices are the keys pointerToKeys reports.
 */
private int[][] hitAreas;

/**
 * 当前显示的正文字符数
 */
private int charCount;
/**
 * 正文文字滚动偏移量
 */
private int scrollPixels;

/**
 * 短信线程写入的发送结果
 * 发送成功: smsResult=1
 * 失败: smsResult=2
 * 重置: smsResult=0
 */
int smsResult=0;
/**
 * Created on the first confirm in the activation flow and reused for later attempts.
 */
SmsSender smsSender;

/**
 * Counts showMessage calls; textScroll only moves on even counts, which halves the crawl speed.
 */
private int frameCount = 0;
/**
 * Vertical offset added to every line in showMessage; it only decreases, so text moves up until
 * the wrap check resets it to 0.
 */
private int textScroll = 0;
/**
 * Activation progress: 0 waits for the player, 1 waits on the first send, 2 starts the second
 * send, 3 waits on it, 4 means success, 9 means failure; render() moves it forward from 1 to 4 or
 * 9.
 */
private int smsStage = 0;

public MainMenuScreen() {
    // One {x, y, w, h} per menu item in selectedItem order; render() centres each button image
    // inside its rectangle.
    buttonRects = new int[][]{
        {85, 138, 65, 13}, {85, 166, 65, 13}, {85, 196, 65, 13},
        {85, 226, 65, 13}, {85, 256, 65, 13}, {85, 286, 65, 13}
    };
    scrollBarPos = new int[]{214, 63};
    
    helpLines = null;
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    aboutText = "游戏名称：异星保卫战#版本：v1.0.0#版权所有：示例游戏工作室#客服电话：000-00000000";
    // Text box {x, y, w, h} shared by the help and about pages; the about page also clips to it.
    textArea = new int[]{16, 64, 192, 180};
    maxScroll = 0;
    visibleLines = 0;
    maxLineWidth = 0;
    selectedItem = 0;
    selectedOption = 0;
    // Cached so that about-page scrolling and wrapping use the same row height as drawString.
    lineHeight = this.font.getHeight();
    // The width of one CJK glyph serves as the character cell; lineChars counts how many fit in
    // 192 px, e.g. a 12 px glyph gives 16 characters per line.
    int charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
    int lineChars = this.textArea[2] / charWidth;
    String[] paragraphs = GameUtil.split(this.helpText, "#");
    Vector lines = new Vector();
    for (int i = 0; i < paragraphs.length; i++) {
        // Cuts each paragraph into lineChars-sized pieces; with 16 per line, a 40-character
        // paragraph gives 16, 16 and 8. An empty paragraph adds no line, and one of exactly 16
        // characters gives a single piece, because the remainder becomes "".
        while (paragraphs[i].length() > 0) {
            if (paragraphs[i].length() < lineChars) {
                lines.addElement(paragraphs[i]);
                paragraphs[i] = "";
                continue;
            }
            lines.addElement(paragraphs[i].substring(0, lineChars));
            paragraphs[i] = paragraphs[i].substring(lineChars);
        }
    }
    // Copies the Vector into a plain array so render() can index it directly.
    this.helpLines = new String[lines.size()];
    for (int i = 0; i < this.helpLines.length; i++) {
        this.helpLines[i] = (String) lines.elementAt(i);
    }
    lines.removeAllElements();
    this.visibleLines = this.textArea[3] / this.font.getHeight();//每屏可显示的行数
    if (this.visibleLines < this.helpLines.length) {
        this.maxScroll = this.helpLines.length - this.visibleLines;
    }
}

/**
 * Key handler for every layer; each branch only reacts to the keys that page uses, and a key with
 * no branch is ignored apart from the debug log.
 */
public final void keyPressed(int code) {
    if (this.layer == 0) {
        //判断键盘、导航键上下和确定键
        if (this.canvas.getGameAction(code) == Canvas.DOWN) {
            ++this.selectedItem;
            if (this.selectedItem > this.buttonRects.length - 1) {
                this.selectedItem = 0;
            }
        }
        if (this.canvas.getGameAction(code) == Canvas.UP) {
            --this.selectedItem;
            if (this.selectedItem < 0) {
                this.selectedItem = this.buttonRects.length - 1;
            }
        }
        // FIRE acts on the highlighted button; buttons 0 and 1 either enter the game or, when the
        // game is not activated, open the activation page.
        if (this.canvas.getGameAction(code) == Canvas.FIRE) {
            if (this.selectedItem == 0) {
                if (code == -6 || this.canvas.getGameAction(code) == Canvas.FIRE) {
                    if (this.selectedOption == 0) {
                        GameConfig.gateMode = true;
                    } else {
                        GameConfig.gateMode = false;
                    }
                    GameConfig.newGame = true;
                    if (true != false) {
                        // A new game overwrites the saved progress keys with starting values and
                        // saves them before the activation check reads gk_jh.
                        MainMID.settings.put("g0_g", "0");
                        MainMID.settings.put("g1_g", "0");
                        MainMID.settings.put("g2_g", "0");
                        MainMID.settings.put("g3_g", "0");
                        MainMID.settings.put("g4_g", "0");
                        MainMID.settings.put("g5_g", "0");
                        MainMID.settings.put("g6_g", "0");
                        MainMID.settings.put("g7_g", "0");
                        MainMID.settings.put("g8_g", "0");
                        MainMID.settings.put("g9_g", "0");
                        MainMID.settings.put("mj_m_jh", "0");
                        MainMID.settings.put("exp", "0");
                        MainMID.settings.put("b_money", "0");
                        MainMID.settings.put("gk_curr", "0");
                        MainMID.settings.put("mj_zc_m", "0");
                        MainMID.settings.put("fys", "6");
                        MainMID.settings.save();
                    }
                    // gk_jh counts successful activation messages; each success adds one, and two
                    // are required, so a count below 2 opens the activation flow instead of the
                    // game.
                    if (Integer.parseInt(MainMID.settings.getValues("gk_jh")[0]) >= 2) {
                        if (Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]) == 0) {
                            GameUtil.showTutorialView(graphics, canvas);
                        } else {
                            GameUtil.showConfigView(graphics, canvas);
                        }
                    } else {
                        // Layer 10 remembers that activation came from New Game, so success
                        // continues into a new game.
                        this.layer = 10;
                    }
                }
            } else if (this.selectedItem == 1) {
                // Continue skips the reset and goes straight to the configuration view if the game
                // is activated; otherwise it uses layer 11.
                if (Integer.parseInt(MainMID.settings.getValues("gk_jh")[0]) >= 2) {
                    GameConfig.newGame = false;
                    GameUtil.showConfigView(graphics, canvas);
                } else {
                    this.layer = 11;
                }
            } else if (this.selectedItem == 2) {
                this.layer = 1;
            } else if (this.selectedItem == 3) {
                this.layer = 2;
            } else if (this.selectedItem == 4) {
                this.layer = 3;
            } else if (this.selectedItem == 5) {
                // Shuts down the engine, the canvas and the sound before asking the midlet to
                // quit.
                GameEngine.dispose();
                this.canvas.shutdown();
                GameCanvas.soundPlayer.stop();
                this.canvas.midlet.quit();
            }
        }
    } else if (this.layer == 1) {
        //判断键盘、导航键上下和确定键
        if (this.canvas.getGameAction(code) == Canvas.DOWN) {
            ++this.helpScroll;
            // The clamp keeps at least one full page visible; e.g. with maxScroll 18, a further
            // down press stays on 18.
            if (this.helpScroll > this.maxScroll) {
                this.helpScroll = this.maxScroll;
            }
        }
        if (this.canvas.getGameAction(code) == Canvas.UP) {
            --this.helpScroll;
            if (this.helpScroll < 0) {
                this.helpScroll = 0;
            }
        }
        // Key code -7 goes back on every sub-page here.
        if (code == -7) {
            this.layer = 0;
        }
    } else if (this.layer == 2) {
        if (code == -7) {
            this.layer = 0;
        }
        if (this.canvas.getGameAction(code) == Canvas.FIRE) {
            // The assignment inside the condition flips soundOn first; when sound is now off the
            // player is stopped, and when it is now on track 0 is loaded and played from the
            // start.
            if (!(GameConfig.soundOn = !GameConfig.soundOn)) {
                GameCanvas.soundPlayer.stop();
            }
            if (GameConfig.soundOn) {
                GameConfig.musicTrack = 0;
                GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                GameCanvas.soundPlayer.play();
            }
        }
    } else if (this.layer == 3) {
        //判断键盘、导航键上下和确定键
        if (this.canvas.getGameAction(code) == Canvas.DOWN) {
            // Scrolls by one row, up to ten rows; with a 14 px line the offset stops at 140.
            this.scrollPixels += this.lineHeight;
            if (this.scrollPixels > 10 * this.lineHeight) {
                this.scrollPixels = 10 * this.lineHeight;
            }
            System.out.println("curr_Move1:" + 0 + "all_Move1:" + 0);
        }
        if (this.canvas.getGameAction(code) == Canvas.UP) {
            this.scrollPixels -= this.lineHeight;
            if (this.scrollPixels < 0) {
                this.scrollPixels = 0;
            }
        }
        if (code == -7) {
            this.layer = 0;
        }
    } else if (this.layer == 4) {
        // Toggles the two-entry option that decides GameConfig.gateMode for the next new game.
        if (this.canvas.getGameAction(code) == Canvas.DOWN) {
            ++this.selectedOption;
            if (this.selectedOption > 1) {
                this.selectedOption = 0;
            }
        }
        if (this.canvas.getGameAction(code) == Canvas.UP) {
            --this.selectedOption;
            if (this.selectedOption < 0) {
                this.selectedOption = 1;
            }
        }
        if (code == -7) {
            this.layer = 0;
        }
    } else if (this.layer == 5) {
        // Key code -6 opens the tutorial and -7 opens the configuration view.
        if (code == -6) {
            GameUtil.showTutorialView(graphics, canvas);
        }
        if (code == -7) {
            GameUtil.showConfigView(graphics, canvas);
        }
    } else if (this.layer == 10 || this.layer == 11) {
        // Only at stage 0 can the player cancel or confirm; cancelling restarts menu music,
        // because the activation page does not play it.
        if (this.smsStage == 0) {
            if (code == -7) {
                if (GameConfig.soundOn) {
                    GameConfig.musicTrack = 0;
                    GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                    GameCanvas.soundPlayer.play();
                }
                this.layer = 0;
            } else if (code == -6) {
                // The stage is set to 1 before the thread starts, so render() begins polling
                // smsResult on the next frame.
                this.smsStage = 1;
                if (this.smsSender == null) {
                    this.smsSender = new SmsSender(this.canvas.midlet);
                }
                this.startSmsThread();
            }
        }
        // After both messages succeed, -6 enters a new game through the tutorial when gk_curr is
        // 0, or through the configuration view otherwise.
        if (this.smsStage == 4 && this.layer == 10 && code == -6) {
        	
            if (Integer.parseInt(MainMID.settings.getValues("gk_curr")[0])==0) {
            	GameUtil.showTutorialView(graphics, canvas);
            }else{
            GameUtil.showConfigView(graphics, canvas);
            }
            // Setting -1 leaves the activation branches, so further key presses do nothing here.
            this.layer = -1;
        }
        // From Continue, any key press after success goes on to the configuration view as a
        // continued game.
        if (this.smsStage == 4 && this.layer == 11) {
            GameConfig.newGame = false;
            GameUtil.showConfigView(graphics, canvas);
        }
        // After a failure any key press resets the flow to stage 0 and returns to the menu.
        if (this.smsStage == 9) {
            this.smsStage = 0;
            this.layer = 0;
        }
    }
    // Logs the resulting layer and selection for every key press.
    System.out.println("layer:" + this.layer + " selectId:" + this.selectedItem + " keycode:" + code);
}

public final void keyReleased(int code) {
}

public final void init() {
}

/**
 * Touch version of keyPressed: area 0 acts as up, 1 as down, 5 as fire, 7 as back, and on the
 * activation page 8 confirms and 9 cancels.
 */
public final void pointerPressed(int x, int y) {
    // pointerToKeys returns the indices of all registered hit areas under the point, so a touch
    // can match more than one.
    int[] keys = this.pointerToKeys(x, y);
     if (this.layer == 0) {
        // Same wrap-around selection as the DOWN and UP keys.
        if (BaseScreen.hasKey(keys, 1)) {
            ++this.selectedItem;
            if (this.selectedItem > this.buttonRects.length - 1) {
                this.selectedItem = 0;
            }
        }
        if (BaseScreen.hasKey(keys, 0)) {
            --this.selectedItem;
            if (this.selectedItem < 0) {
                this.selectedItem = this.buttonRects.length - 1;
            }
        }
        if (BaseScreen.hasKey(keys, 5)) {
            if (this.selectedItem == 0) {
                if (BaseScreen.hasKey(keys, 5)) {
                    if (this.selectedOption == 0) {
                        GameConfig.gateMode = true;
                    } else {
                        GameConfig.gateMode = false;
                    }
                    GameConfig.newGame = true;
                    if (true != false) {
                        // Same progress reset as the keyboard New Game path, saved before gk_jh is
                        // checked.
                        MainMID.settings.put("g0_g", "0");
                        MainMID.settings.put("g1_g", "0");
                        MainMID.settings.put("g2_g", "0");
                        MainMID.settings.put("g3_g", "0");
                        MainMID.settings.put("g4_g", "0");
                        MainMID.settings.put("g5_g", "0");
                        MainMID.settings.put("g6_g", "0");
                        MainMID.settings.put("g7_g", "0");
                        MainMID.settings.put("g8_g", "0");
                        MainMID.settings.put("g9_g", "0");
                        MainMID.settings.put("mj_m_jh", "0");
                        MainMID.settings.put("exp", "0");
                        MainMID.settings.put("b_money", "0");
                        MainMID.settings.put("gk_curr", "0");
                        MainMID.settings.put("mj_zc_m", "0");
                        MainMID.settings.put("fys", "6");
                        MainMID.settings.save();
                    }
                    if (Integer.parseInt(MainMID.settings.getValues("gk_jh")[0]) >= 2) {
                        if (Integer.parseInt(MainMID.settings.getValues("gk_curr")[0]) == 0) {
                            GameUtil.showTutorialView(graphics, canvas);
                        } else {
                            GameUtil.showConfigView(graphics, canvas);
                        }
                    } else {
                        this.layer = 10;
                    }
                }
            } else if (this.selectedItem == 1) {
                if (Integer.parseInt(MainMID.settings.getValues("gk_jh")[0]) >= 2) {
                    GameConfig.newGame = false;
                    GameUtil.showConfigView(graphics, canvas);
                } else {
                    this.layer = 11;
                }
            } else if (this.selectedItem == 2) {
                this.layer = 1;
            } else if (this.selectedItem == 3) {
                this.layer = 2;
            } else if (this.selectedItem == 4) {
                this.layer = 3;
            } else if (this.selectedItem == 5) {
                GameEngine.dispose();
                this.canvas.shutdown();
                GameCanvas.soundPlayer.stop();
                this.canvas.midlet.quit();
            }
        }
    } else if (this.layer == 1) {
        //判断键盘、导航键上下和确定键
        if (BaseScreen.hasKey(keys, 1)) {
            ++this.helpScroll;
            if (this.helpScroll > this.maxScroll) {
                this.helpScroll = this.maxScroll;
            }
        }
        if (BaseScreen.hasKey(keys, 0)) {
            --this.helpScroll;
            if (this.helpScroll < 0) {
                this.helpScroll = 0;
            }
        }
        // Area 7 returns to the menu from help, matching key code -7.
        if (BaseScreen.hasKey(keys, 7)) {
            this.layer = 0;
        }
    } else if (this.layer == 2) {
        if (BaseScreen.hasKey(keys, 7)) {
            this.layer = 0;
        }
        if (BaseScreen.hasKey(keys, 5)) {
            if (!(GameConfig.soundOn = !GameConfig.soundOn)) {
                GameCanvas.soundPlayer.stop();
            }
            if (GameConfig.soundOn) {
                GameConfig.musicTrack = 0;
                GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                GameCanvas.soundPlayer.play();
            }
        }
    } else if (this.layer == 3) {
        // The about page has no touch scrolling; touch can only leave it.
        if (BaseScreen.hasKey(keys, 7)) {
            this.layer = 0;
        }
    } else if (this.layer == 4) {
        if (BaseScreen.hasKey(keys, 1)) {
            ++this.selectedOption;
            if (this.selectedOption > 1) {
                this.selectedOption = 0;
            }
        }
        if (BaseScreen.hasKey(keys, 0)) {
            --this.selectedOption;
            if (this.selectedOption < 0) {
                this.selectedOption = 1;
            }
        }
        if (BaseScreen.hasKey(keys, 7)) {
            this.layer = 0;
        }
    } else if (this.layer == 5) {
        // Only the back area is handled here; there is no touch counterpart of the -6 tutorial
        // key.
        if (BaseScreen.hasKey(keys, 7)) {
            GameUtil.showConfigView(graphics, canvas);
        }
    } else if (this.layer == 10 || this.layer == 11) {
        if (this.smsStage == 0) {
            // Area 9 cancels and restarts menu music; area 8 confirms and starts the first send.
            if (BaseScreen.hasKey(keys, 9)) {
                if (GameConfig.soundOn) {
                    GameConfig.musicTrack = 0;
                    GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                    GameCanvas.soundPlayer.play();
                }
                this.layer = 0;
            } else if (BaseScreen.hasKey(keys, 8)) {
                this.smsStage = 1;
                if (this.smsSender == null) {
                    this.smsSender = new SmsSender(this.canvas.midlet);
                }
                this.startSmsThread();
            }
        }
        // After success, area 8 enters the new game, choosing the tutorial or the configuration
        // view from gk_curr as in the key handler.
        if (this.smsStage == 4 && this.layer == 10 && BaseScreen.hasKey(keys, 8)) {
            if (Integer.parseInt(MainMID.settings.getValues("gk_curr")[0])==0) {
            	GameUtil.showTutorialView(graphics, canvas);
            }else{
            GameUtil.showConfigView(graphics, canvas);
            }
            this.layer = -1;
        }
        // As in the key handler, any touch after success from Continue opens the configuration
        // view.
        if (this.smsStage == 4 && this.layer == 11) {
            GameConfig.newGame = false;
            GameUtil.showConfigView(graphics, canvas);
        }
        if (this.smsStage == 9) {
            this.smsStage = 0;
            this.layer = 0;
        }
    }
}

public final void pointerReleased(int x, int y) {
}

/**
 * Repaints the whole screen every frame; it also moves the activation stages forward and advances
 * the about-page character count.
 */
public final void render() {
	    // Reset the clip and clear to black first, because later pages narrow the clip.
	    this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	    this.graphics.setColor(0x000000);
	    this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);		
		 if (this.layer == 0) {
	            this.graphics.drawImage(BaseScreen.loadImage("fm.png"), 0, 0, 20);
	        } else {
	            // Anchor 36 is BOTTOM|LEFT and 20 is TOP|LEFT, so b1.png sits on the bottom edge
	            // and bt_1.png on the top edge.
	            this.graphics.drawImage(BaseScreen.loadImage("b1.png"), 0, GameConfig.screenHeight, 36);
	            this.graphics.drawImage(BaseScreen.loadImage("bt_1.png"), 0, 0, 20);
	        }
        this.graphics.drawImage(BaseScreen.loadImage("anjian1.png"), 10, 300, 36);
        this.graphics.drawImage(BaseScreen.loadImage("anjian2.png"), 160, 285, 36);
         // The hit areas are built and registered once, on the first frame; after that touch input
         // maps to these ten rectangles.
         if(this.hitAreas==null){
              this.hitAreas=new int[10][4];
        hitAreas[0] = new int[] {25,220,45,31};
        hitAreas[1] = new int[] {28,292,36,30};
        hitAreas[2] = new int[] {3,254,23,41};
        hitAreas[3] = new int[] {61,256,34,32};
        hitAreas[4] = new int[] {39,253,26,25};
        hitAreas[5] = new int[] {156,253,45,39};
        hitAreas[6] = new int[] {213,250,32,45};
        hitAreas[7] = new int[] {188,286,53,34};
        hitAreas[8] = new int[] {0,295,44,26};
        hitAreas[9] = new int[] {193,295,44,26};
        this.setHitAreas(this.hitAreas);
         }
      
        if (this.layer == 0) {
            if (this.selectedItem != 0) {
                // Centres the image in its button rectangle; for {85, 138, 65, 13} and a 60 px
                // wide image, x = 85 + (65 - 60) / 2 = 87. The highlighted item uses the w_ image
                // and the others the ws_ image.
                this.graphics.drawImage(BaseScreen.loadImage("ws_1.png"), this.buttonRects[0][0] + (this.buttonRects[0][2] - BaseScreen.loadImage("ws_1.png").getWidth()) / 2, this.buttonRects[0][1] + (this.buttonRects[0][3] - BaseScreen.loadImage("ws_1.png").getHeight()) / 2, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("w_1.png"), this.buttonRects[0][0] + (this.buttonRects[0][2] - BaseScreen.loadImage("w_1.png").getWidth()) / 2, this.buttonRects[0][1] + (this.buttonRects[0][3] - BaseScreen.loadImage("w_1.png").getHeight()) / 2, 20);
            }
 
            if (this.selectedItem != 1) {
                this.graphics.drawImage(BaseScreen.loadImage("ws_2.png"), this.buttonRects[1][0] + (this.buttonRects[1][2] - BaseScreen.loadImage("ws_2.png").getWidth()) / 2, this.buttonRects[1][1] + (this.buttonRects[1][3] - BaseScreen.loadImage("ws_2.png").getHeight()) / 2, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("w_2.png"), this.buttonRects[1][0] + (this.buttonRects[1][2] - BaseScreen.loadImage("w_2.png").getWidth()) / 2, this.buttonRects[1][1] + (this.buttonRects[1][3] - BaseScreen.loadImage("w_2.png").getHeight()) / 2, 20);
            }
            if (this.selectedItem != 2) {
                this.graphics.drawImage(BaseScreen.loadImage("ws_3.png"), this.buttonRects[2][0] + (this.buttonRects[2][2] - BaseScreen.loadImage("ws_3.png").getWidth()) / 2, this.buttonRects[2][1] + (this.buttonRects[2][3] - BaseScreen.loadImage("ws_3.png").getHeight()) / 2, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("w_3.png"), this.buttonRects[2][0] + (this.buttonRects[2][2] - BaseScreen.loadImage("w_3.png").getWidth()) / 2, this.buttonRects[2][1] + (this.buttonRects[2][3] - BaseScreen.loadImage("w_3.png").getHeight()) / 2, 20);
            }
            if (this.selectedItem != 3) {
                this.graphics.drawImage(BaseScreen.loadImage("ws_4.png"), this.buttonRects[3][0] + (this.buttonRects[3][2] - BaseScreen.loadImage("ws_4.png").getWidth()) / 2, this.buttonRects[3][1] + (this.buttonRects[3][3] - BaseScreen.loadImage("ws_4.png").getHeight()) / 2, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("w_4.png"), this.buttonRects[3][0] + (this.buttonRects[3][2] - BaseScreen.loadImage("w_4.png").getWidth()) / 2, this.buttonRects[3][1] + (this.buttonRects[3][3] - BaseScreen.loadImage("w_4.png").getHeight()) / 2, 20);
            }
            if (this.selectedItem != 4) {
                this.graphics.drawImage(BaseScreen.loadImage("ws_7.png"), this.buttonRects[4][0] + (this.buttonRects[4][2] - BaseScreen.loadImage("ws_7.png").getWidth()) / 2, this.buttonRects[4][1] + (this.buttonRects[4][3] - BaseScreen.loadImage("ws_7.png").getHeight()) / 2, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("w_7.png"), this.buttonRects[4][0] + (this.buttonRects[4][2] - BaseScreen.loadImage("w_7.png").getWidth()) / 2, this.buttonRects[4][1] + (this.buttonRects[4][3] - BaseScreen.loadImage("w_7.png").getHeight()) / 2, 20);
            }
            if (this.selectedItem != 5) {
                this.graphics.drawImage(BaseScreen.loadImage("ws_5.png"), this.buttonRects[5][0] + (this.buttonRects[5][2] - BaseScreen.loadImage("ws_5.png").getWidth()) / 2, this.buttonRects[5][1] + (this.buttonRects[5][3] - BaseScreen.loadImage("ws_5.png").getHeight()) / 2, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("w_5.png"), this.buttonRects[5][0] + (this.buttonRects[5][2] - BaseScreen.loadImage("w_5.png").getWidth()) / 2, this.buttonRects[5][1] + (this.buttonRects[5][3] - BaseScreen.loadImage("w_5.png").getHeight()) / 2, 20);
            }
        }
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.layer == 1) {
            this.graphics.setColor(0xFFFFFF);
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.setFont(this.font);
            // Anchor 3 is HCENTER|VCENTER, so the page title is centred on (120, 26).
            this.graphics.drawImage(BaseScreen.loadImage("w_31.png"), 120, 26, 3);
            this.graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth - BaseScreen.loadImage("an_1.png").getWidth(), GameConfig.screenHeight - BaseScreen.loadImage("an_1.png").getHeight(), 20);
            // Draws at most visibleLines lines starting at helpScroll, each one font height below
            // the last, from the top of textArea.
            for (int i = this.helpScroll; i < this.helpLines.length && i - this.helpScroll <= this.visibleLines - 1; ++i) {
                this.graphics.drawString(this.helpLines[i], this.textArea[0], this.textArea[1] + (i - this.helpScroll) * this.font.getHeight(), 20);
            }
            // The scroll bar is given the current position and the maximum so it can place its
            // thumb.
            GameUtil.drawImageOverlay(this.graphics, scrollBarPos[0], scrollBarPos[1], 0, 0, this.helpScroll, this.maxScroll, BaseScreen.loadImage("gd_1.png"), BaseScreen.loadImage("gd_2.png"));
        }
        if (this.layer == 2) {
            this.graphics.setColor(0xFFFFFF);
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(BaseScreen.loadImage("w_41.png"), 120, 26, 3);
            this.graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth - BaseScreen.loadImage("an_1.png").getWidth(), GameConfig.screenHeight - BaseScreen.loadImage("an_1.png").getHeight(), 20);
            this.graphics.drawImage(BaseScreen.loadImage("an_2.png"), 45, 139, 20);
            if (!GameConfig.soundOn) {
                // The state icon sits 10 px right of the an_2.png label and 8 px lower; sy_2 is
                // shown when sound is off and sy_1 when it is on.
                this.graphics.drawImage(BaseScreen.loadImage("sy_2.png"), 45 + 10 + BaseScreen.loadImage("an_2.png").getWidth(), 139 + 8, 20);
            } else {
                this.graphics.drawImage(BaseScreen.loadImage("sy_1.png"), 45 + 10 + BaseScreen.loadImage("an_2.png").getWidth(), 139 + 8, 20);
            }
        }
        if (this.layer == 3) {
            this.graphics.setColor(0xFFFFFF);
            this.graphics.setFont(this.font);
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(BaseScreen.loadImage("wz11_1.png"), 120, 26, 3);
            this.graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth - BaseScreen.loadImage("an_1.png").getWidth(), GameConfig.screenHeight - BaseScreen.loadImage("an_1.png").getHeight(), 20);
            this.graphics.setFont(this.font);
            // Clipping to textArea hides characters pushed above or below the box by scrollPixels.
            this.graphics.setClip(this.textArea[0], this.textArea[1], this.textArea[2], this.textArea[3]);
            int x = this.textArea[0];
            int y = this.textArea[1];
            // Draws only the first charCount characters; charCount grows by one per frame, so the
            // text appears character by character.
            for (int i = 0; i < this.charCount; ++i) {
                char ch = aboutText.charAt(i);
                // A '#' starts a new row. A new row also starts once x has moved past textArea[2].
                if (ch == '#') {
                    x = this.textArea[0];
                    y += this.lineHeight;
                } else if (x > this.textArea[2]) {
                    x = this.textArea[0];
                    y += this.lineHeight;
                }
                // For '#', the next character is drawn in its place and i skips over it, so the
                // marker itself is never drawn.
                if (ch == '#') {
                    this.graphics.drawChar(aboutText.charAt(i + 1), x, y - this.scrollPixels, 20);
                    ++i;
                } else {
                    this.graphics.drawChar(ch, x, y - this.scrollPixels, 20);
                }
                // After a '#' the pen advances by the width of the character just drawn, which is
                // the one i now points at.
                if (ch == '#') {
                    x += this.font.charWidth(aboutText.charAt(i));
                    continue;
                }
                x += this.font.charWidth(ch);
            }
            System.out.println("countHang" + 0);
        }
        // The activation page draws through showMessage, and the stage switch also drives the send
        // sequence, so stages move forward once per frame while this page is shown.
        if (this.layer == 10 || this.layer == 11) {
            switch (this.smsStage) {
                case 0:
                    this.showMessage("灵动星上最强的战士带着一群小怪兽的保卫之战，我知道你就是英雄，是否想继续你的英雄传奇？点击确定激活游戏，只需信息费共计4元，需发送2条短信，信息费每条2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。");
                    break;
                case 1:
                    this.showMessage("已经发送第1条短信，还需发送1条扣费短信。请点击确认发送第2条。");

                    // Stage 1 polls the first send: success records one more gk_jh, saves it and
                    // moves to stage 2; failure goes to stage 9; while the result is 0 it keeps
                    // waiting.
                    if(smsResult == 1){
            			smsStage = 2;
            			smsResult = 0;
                        MainMID.settings.put("gk_jh", String.valueOf(Integer.parseInt(MainMID.settings.getValues("gk_jh")[0]) + 1));
                        MainMID.settings.save();
            		}else if(smsResult == 2){
            			smsStage = 9;
            		}
                    break;
                // Stage 2 lasts one frame: it moves to stage 3 and starts the second send.
                case 2:
                	smsStage = 3;
            		this.startSmsThread();
                    break;
                // Second result: success adds the second gk_jh count, which brings a count of 0 up
                // to the required 2, and marks stage 4; failure goes to stage 9.
                case 3:
            		if(smsResult == 1){
            			smsResult = 0;
            			smsStage = 4;
            			MainMID.settings.put("gk_jh", String.valueOf(Integer.parseInt(MainMID.settings.getValues("gk_jh")[0]) + 1));
            	        MainMID.settings.save();
            		}else if(smsResult == 2){
            			smsStage = 9;
            		}
                    break;
                // Stages 5 to 7 and 10 to 12 only share these messages; nothing shown here sets
                // them.
                case 4:
                case 5:
                case 6:
                case 7:
                    this.showMessage("激活游戏成功．．．");
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    this.showMessage("激活游戏失败．．．");
                    break;
            }
        }
        // charCount grows on every frame on every layer and stops at the about text length, so it
        // may already be complete when the about page opens.
        if (++this.charCount > this.aboutText.length()) {
            this.charCount = this.aboutText.length();
        }
    
	
    }

    /**
     * 全屏滚动显示一段说明文字（如短信扣费说明）。
     * @param text 要显示的文字
     */
    private void showMessage(String text) {
        // Clears the full screen itself, so whatever render() drew earlier on this frame is
        // covered.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int x = 10;
    	int y = 10;
    	// The text box starts at (10, 10), extends to the right edge, and leaves 10 px at the
    	// bottom.
    	int w = GameConfig.screenWidth - x;
    	int h = (GameConfig.screenHeight - 2*y);
        int[] rect = new int[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        char[] sample = "御".toCharArray();
        int charWidth = font.charsWidth(sample, 0, sample.length);
        // Characters per line come from the CJK glyph width; a 230 px box with 12 px glyphs gives
        // 19.
        int lineChars = rect[2] / charWidth;

        String[] lines = null;
        //字符串长度除以一行文本长度
        int lineCount = text.length() / lineChars;
        //如果未除尽，则包含后面不足一行的字符串
        if (lineCount * lineChars < text.length()) {
            // Rounds up for a partial last line; 100 characters at 18 per line give 5 * 18 = 90 <
            // 100, so 6 lines, and the last holds 10 characters.
            lineCount += 1;
        }

        //初始化字符串数组
        lines = new String[lineCount];
        // Every line except the last is exactly lineChars long; the last takes everything that
        // remains.
        for (int idx = 0; idx < lines.length; idx++) {
            //最后一行取剩余的全部字符，其他行按行宽截取
            if (idx == lines.length - 1) {
                lines[idx] = text.substring(idx * lineChars);
            } else {
                lines[idx] = text.substring(idx * lineChars, (idx + 1) * lineChars);
            }
        }
        graphics.setFont(this.font);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        for (int idx = 0; idx < lines.length; idx++) {
            // Each line is offset by textScroll, which is zero or negative, so the block crawls
            // upward inside the clip.
            graphics.drawString(lines[idx], rect[0], rect[1] + idx * this.font.getHeight() + this.textScroll, 20);
        }
        // Moving 2 px every other call gives an average of 1 px per frame.
        if (this.frameCount % 2 == 0) {
            this.textScroll -= 2;
        }
		this.frameCount++;
		// Resets once the scrolled rows exceed the rows that do not fit. With a 14 px font and a
		// 300 px box (21 rows), 40 lines reset when |textScroll| / 14 + 1 > 19, i.e. at 252 px.
		// Text that fits gives a negative limit, so it resets every call and never moves.
		if (Math.abs(this.textScroll)/font.getHeight()+1 > (lines.length - rect[3]/font.getHeight())) {
			this.textScroll = 0;
		}
        // At stage 0 both the confirm (BOTTOM|LEFT) and back (BOTTOM|RIGHT, anchor 40) images are
        // shown. Stages 3, 4 and 9 show only the left one, and stage 1 shows neither.
        if (this.smsStage == 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
            graphics.drawImage(BaseScreen.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, 40);
        }
        if (this.smsStage == 3) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
        }
        if (this.smsStage == 4) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
        }
        if (this.smsStage == 9) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseScreen.loadImage("an_3.png"), 0, GameConfig.screenHeight, 36);
        }

    }
    /**
     * 开辟线程发送短信。
     */
    private void startSmsThread() {
    	// Each call starts a fresh SendThread bound to this screen. It is called once when the
    	// player confirms at stage 0 and again from render() at stage 2, one thread per message.
    	SendThread t = new SendThread(this);
    	t.start();
    }
}
