/*
 * Plays a three-page intro story in which each page shows an illustration and a block of text that
 * scrolls upward inside a fixed box when it overflows. The constructor breaks the three texts into
 * lines, init loads the pictures and starts the page timer, and render draws the current page and
 * advances it. A page advances when its text has finished and more than the delay has passed since
 * the page began. It also advances at once on FIRE or a tap on the skip area. After the third page
 * the menu view is shown.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends BaseScreen {

    private String introText =
            "在神秘的摩卡星系里，有一个美丽富饶的灵动星，卢卡斯，也就是我，是灵动星上最强的战士。肩负着保卫灵动星的重任。所以我培育了很多超级的怪物，以防突然袭击的到来。";
    private String attackText =
            "突然有一天，成千上万的外星飞碟来到了灵动星上空，对这个美丽的星球展开了攻击，轮到我们上场了！阻止灾难的发生！";
    private String alliesText =
            "加上R博士的帮助，我们如虎添翼，让侵略者常常我们的厉害吧，把他们赶出摩卡星系！我们还有终极神秘武器——迷之母舰！一定能把入侵者沉痛的教训的！";

    private String[] introLines = null;
    private String[] attackLines = null;
    private String[] alliesLines = null;

    private Font font = null;
    private Image[] guideImages = null;

    /**
     * Text box given as x, y, width, height: the width sets characters per line and the height
     * sets how many lines show before scrolling starts.
     */
    private int[] textBounds = {40, 190, 170, 60};
    private int[] imagePos = {120, 90};
    private int scrollOffset = 0;
    private int pageIndex = 0;
    /**
     * Measured from the page's start rather than from when its text finishes, so a long scroll can
     * use up the whole delay.
     */
    private int pageDelayMs = 4000;
    private long pageStartTime = 0L;
    /**
     * Frame counter whose parity makes the text move 2 pixels on every other frame.
     */
    private int scrollTicks = 0;
    /**
     * Built on the first render because it depends on font height; it holds one rectangle as x, y,
     * width, height.
     */
    private int[][] skipButtonRect = null;

    /**
     * Construct the story intro screen.
     */
    public StoryScreen() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        char[] sample = "御".toCharArray();
        // Width of one wide CJK glyph; every character is treated as this wide, so lines are cut
        // by character count rather than measured.
        int charWidth = font.charsWidth(sample, 0, sample.length);
        // For example, 12-pixel glyphs give 170/12 = 14 characters per line. A glyph must be at
        // most 170 pixels wide for the divisions below to be defined.
        int lineChars = textBounds[2] / charWidth;

        // Ceiling division: an 80-character text at 14 per line gives 5, then 5*14 = 70 < 80
        // raises it to 6, and the last line takes the remaining 10.
        int lineCount = introText.length() / lineChars;
        if (lineCount * lineChars < introText.length()) {
            lineCount++;
        }
        introLines = new String[lineCount];
        for (int i = 0; i < introLines.length; i++) {
            if (i == introLines.length - 1) {
                introLines[i] = introText.substring(i * lineChars);
            } else {
                introLines[i] = introText.substring(i * lineChars, (i + 1) * lineChars);
            }
        }

        lineCount = attackText.length() / lineChars;
        if (lineCount * lineChars < attackText.length()) {
            lineCount++;
        }
        attackLines = new String[lineCount];
        for (int i = 0; i < attackLines.length; i++) {
            if (i == attackLines.length - 1) {
                attackLines[i] = attackText.substring(i * lineChars);
            } else {
                attackLines[i] = attackText.substring(i * lineChars, (i + 1) * lineChars);
            }
        }

        lineCount = alliesText.length() / lineChars;
        if (lineCount * lineChars < alliesText.length()) {
            lineCount++;
        }
        alliesLines = new String[lineCount];
        for (int i = 0; i < alliesLines.length; i++) {
            if (i == alliesLines.length - 1) {
                alliesLines[i] = alliesText.substring(i * lineChars);
            } else {
                alliesLines[i] = alliesText.substring(i * lineChars, (i + 1) * lineChars);
            }
        }
    }

    /**
     * Handle key press input.
     */
    public final void keyPressed(int keyCode) {
        if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
            // Mirrors the automatic advance in render: reset the scroll and restart the timer for
            // the next page.
            pageIndex++;
            scrollOffset = 0;
            pageStartTime = System.currentTimeMillis();
            // Past index 2 no page is drawn, and the menu view takes over.
            if (pageIndex > 2) {
                GameUtil.showMenuView(graphics, canvas);
            }
        }
    }

    /**
     * Handle key release input.
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * Load the story illustration images.
     */
    public final void init() {
        try {
            this.guideImages = new Image[3];
            this.guideImages[0] = Image.createImage("/" + "gs_1.png");
            this.guideImages[1] = Image.createImage("/" + "gs_2.png");
            this.guideImages[2] = Image.createImage("/" + "gs_3.png");
            // The first page's delay counts from this moment.
            this.pageStartTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Handle pointer press for the skip button.
     */
    public final void pointerPressed(int x, int y) {
        int[] keys = pointerToKeys(x, y);
        // Hit area 0 is the skip rectangle that render registers on its first frame.
        if (hasKey(keys, 0)) {
            pageIndex++;
            scrollOffset = 0;
            pageStartTime = System.currentTimeMillis();
            if (pageIndex > 2) {
                GameUtil.showMenuView(graphics, canvas);
            }
        }
    }

    /**
     * Handle pointer release.
     */
    public final void pointerReleased(int x, int y) {
    }

    /**
     * Draw the current story page and auto advance when finished.
     */
    public final void render() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (pageIndex == 0) {
            graphics.drawImage(guideImages[0], imagePos[0], imagePos[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        if (pageIndex == 1) {
            graphics.drawImage(guideImages[1], imagePos[0], imagePos[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        if (pageIndex == 2) {
            graphics.drawImage(guideImages[2], imagePos[0], imagePos[1], Graphics.HCENTER | Graphics.VCENTER);
        }

        boolean pageComplete = false;
        switch (pageIndex) {
            case 0:
                pageComplete = drawTextPage(introLines);
                break;
            case 1:
                pageComplete = drawTextPage(attackLines);
                break;
            case 2:
                pageComplete = drawTextPage(alliesLines);
                break;
            default:
                break;
        }

        if (pageComplete) {
            // For example, a page whose scroll took 6 s advances on its first completed frame,
            // while a short page waits until 4 s after it began.
            long elapsed = System.currentTimeMillis() - pageStartTime;
            if (elapsed > pageDelayMs) {
                scrollOffset = 0;
                pageIndex++;
                if (pageIndex > 2) {
                    GameUtil.showMenuView(graphics, canvas);
                }
                pageStartTime = System.currentTimeMillis();
            }
        }

        graphics.setFont(font);
        graphics.setColor(0x00FFFFFF);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (skipButtonRect == null) {
            skipButtonRect = new int[1][4];
            // With a 16-pixel font on a 240-wide screen: x = 120 - 48 = 72, y = height - 32, width
            // (2*16)<<1 = 64, height 32. The label is drawn inside it at x = 104.
            skipButtonRect[0] = new int[]{
                GameConfig.screenWidth / 2 - font.getHeight() - 2 * font.getHeight(),
                GameConfig.screenHeight - 2 * font.getHeight(),
                2 * font.getHeight() << 1,
                2 * font.getHeight()
            };
            setHitAreas(skipButtonRect);
        }
        graphics.drawString("跳过", GameConfig.screenWidth / 2 - font.getHeight(), GameConfig.screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawString("跳过", GameConfig.screenWidth / 2 - font.getHeight(), GameConfig.screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    private boolean drawTextPage(String[] lines) {
        boolean pageComplete = false;
        if (lines != null) {
            // Clipping to the text box hides lines that have scrolled above it or not yet reached
            // it from below.
            graphics.setClip(textBounds[0], textBounds[1], textBounds[2], textBounds[3]);
            graphics.setFont(font);
            graphics.setColor(0x00FFFFFF);
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], textBounds[0], textBounds[1] + i * font.getHeight() + scrollOffset, Graphics.TOP | Graphics.LEFT);
            }
            // Only pages with more lines than fit in the box scroll; with a 12-pixel font, 60/12 =
            // 5 lines fit.
            if (lines.length > textBounds[3] / font.getHeight()) {
                if (scrollTicks % 2 == 0) {
                    scrollOffset -= 2;
                }
                scrollTicks++;
                // Done once the offset passes the text's height: 8 lines at 12 pixels need an
                // offset of 96, which takes 48 steps over about 96 frames.
                if (Math.abs(scrollOffset) / font.getHeight() + 1 > lines.length) {
                    pageComplete = true;
                }
            } else {
                // Text that fits is complete immediately, so only the delay holds the page.
                pageComplete = true;
            }
        }
        return pageComplete;
    }
}
