/*
 * Shows a loading screen while an ImageLoader started by render works in the background, then
 * creates and switches to the screen named by screenName. init loads the images and picks a random
 * tip; each render clears to black and draws images[3] near the top-right corner, a wrapped tip
 * and a clipped progress bar. The state field hands off control: the first render moves it from
 * ready to loading and starts the loader, and once it reads complete the images are released and
 * the next screen is built.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingView extends BaseScreen {

	private Image[] images = null;
	/**
	 * Compared by reference with the literals ready and complete; this class never sets complete
	 * itself, so that value comes in through package access.
	 */
	String state = "ready";
	/**
	 * Percentage from 0 to 100 that sizes the bar; render only reads it.
	 */
	int progress = 0;
	private String screenName = null;
	private boolean loaded = false;
	String[] imageNames =null;
	private Font font = null;
	private int[] position = {10, 10};
	private int barY = 150;
	/**
	 * render resets this to barY whenever images[2] is null, and init always leaves images[2]
	 * null.
	 */
	private int progressY = GameConfig.screenHeight -30;
	private int barOffset = 5;
	private Object[] params = null;

	private String[] tipTexts = 
		{"母舰移动：导航键", "系统菜单：战斗中左键", "发射怪物：数字键5键", 
			"选择怪物：战斗中点击切换", "母舰特技：按数字键9发动技能"};

	private Random random = new Random();
	private int tipIndex = 0;
	private int textOffset = 0;

	public LoadingView(String[] imageNames, String screenName, Object[] params, int loadType, boolean playerStatus) {
		System.currentTimeMillis();
		loaded = false;
		this.screenName = screenName;
		this.imageNames = imageNames;
		font = Font.getDefaultFont();
		this.params = params;
	}

	public final void init() {
		images = new Image[4];
		try {
			images[0] = Image.createImage("/u_jd_1.png");
			images[1] = Image.createImage("/u_jd_2.png");
			images[2] = null;
			images[3] = Image.createImage("/u_l1.png");
			// The remainder lies in -4..4, so abs gives 0..4; nextInt -7 gives -7 % 5 = -2, so
			// index 2.
			this.tipIndex = Math.abs(random.nextInt()%tipTexts.length);
		} catch (Exception e) {   

			System.out.println(e.toString());
		}
	}

	public final void render() {
		if(images != null) {
			int left = 0;
			int top = 0;
			int width = GameConfig.screenWidth;
			int height = GameConfig.screenHeight;
			this.graphics.setClip(left, top, width, height);
			this.graphics.setColor(0x00000000);
			this.graphics.fillRect(left, top, width, height);
			this.graphics.drawImage(images[3],GameConfig.screenWidth - images[3].getWidth() - position[0], position[1],
					Graphics.TOP|Graphics.LEFT);
			if(images[2] != null)
				this.graphics.drawImage(images[2],GameConfig.screenWidth/2, barY  ,
						Graphics.HCENTER |Graphics.VCENTER);
			else
				progressY = barY;

			left = (GameConfig.screenWidth - images[0].getWidth())/2;
			top = GameConfig.screenHeight - 144 - 10;
			int[]rect = new int[4];
			// On a 240-wide screen the 199 by 124 tip box starts at x = (240 - 219) / 2 + 10 = 20.
			rect[0] = (GameConfig.screenWidth - 219)/2 + 10;
			rect[1] = top;
			rect[2] = 199;
			rect[3] = 124;
			String text = tipTexts[this.tipIndex];
			int firstChar = 0;
			int[]clipRect = new int[4];
			clipRect[0] = rect[0];
			clipRect[1] = rect[1];
			clipRect[2] = rect[2];
			clipRect[3] = rect[3];

			//render text
			this.font = Font.getFont(0, 0, Font.SIZE_SMALL);

			char[] c = null;
			c = "御".toCharArray();
			// The width of one CJK character stands for every character; at 12 pixels a line holds
			// 199 / 12 = 16 characters.
			int charWidth = this.font.charsWidth(c, firstChar, c.length);
			int charsPerLine = clipRect[2]/charWidth;

			// Ceiling division: 11 characters at 16 per line give 0 lines, then 1, and the last
			// line takes the remainder.
			int lineCount = text.length()/charsPerLine;
			if(lineCount*charsPerLine < text.length())
				lineCount = lineCount + 1;
			String[] lines = new String[lineCount];
			for(int i=0; i<lines.length; i++){
				if(i == lines.length -1)
					lines[i] = text.substring(i*charsPerLine);
				else
					lines[i] = text.substring(i*charsPerLine, (i+1)*charsPerLine);
			}
			this.graphics.setFont(this.font);
			this.graphics.setColor(0x00FFFFFF);
			this.graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
			for(int i=0; i < lines.length; i++) {
				this.graphics.setFont(this.font);
				this.graphics.drawString(lines[i], clipRect[0], clipRect[1] + i*this.font.getHeight() + textOffset, 
						Graphics.TOP|Graphics.LEFT);			
			} 

			// Clipping shows only the left part of the bar image; a 200-pixel bar at 45 percent
			// reveals 90 pixels.
			int progWidth = images[1].getWidth()*this.progress / 100;
			this.graphics.setClip(left + this.barOffset, this.progressY, progWidth, images[1].getHeight());
			this.graphics.drawImage(images[1], left + this.barOffset, progressY,
					Graphics.TOP|Graphics.LEFT);
		}

		if(this.state == "ready") {
			this.state = "loading";
			new ImageLoader(this).start();
		}
		if(this.state == "complete") {
			// Releasing the images before the next screen is built lets them be freed, and the
			// drawing block is skipped on later frames.
			if(images != null) {
				for(int i=0; i<images.length; i++)
					images[i] = null;
				images = null;
				System.gc();
			}
			try {
				BaseScreen screen = null;
				// The two play screens need params[0] to parse as an int and params[1] to be an
				// int[][]; failures are only printed. An unknown name leaves screen null, so this
				// branch runs again next frame.
				if(this.screenName.equals("MenuView"))
					screen = new MainMenuScreen();
				else if(this.screenName.equals("ConfigView"))
					screen = new MothershipScreen();
				else if(this.screenName.equals("PlayGame"))
					screen = new BattleScreen(Integer.parseInt(this.params[0].toString()), (int[][])this.params[1]);
				else if(this.screenName.equals("DangAnScreen"))
					screen = new SelectScreen();
				else if(this.screenName.equals("JiaoXueView"))
					screen = new TutorialScreen();
				else if(this.screenName.equals("JiaoXuePlay"))
					screen =  new TutorialScene(Integer.parseInt(this.params[0].toString()), (int[][])this.params[1]);
				if(screen != null)
					ScreenSwitcher.switchTo(GameCanvas.instance, screen, this.getOffsetX(), this.getOffsetY(), this.loaded);
			} catch (Exception e) {
				System.out.println("loading Image Error\n\r" + e.toString());
			}
		}
	}

	// ImageLoader filled radar marker buffers from this image; the image stays in the cache
	final void onImageLoaded(String name) {
		// This flag becomes the last argument of ScreenSwitcher.switchTo.
		this.loaded = true;
	}

	public final void keyPressed(int keyCode) {}
	public final void keyReleased(int keyCode) {}

	public final void pointerPressed(int x, int y) {
	}
	public final void pointerReleased(int x, int y) {}
}
