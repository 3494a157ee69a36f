/*
 * Runs the story intro as one Screen whose behaviour is chosen by canvas.state. States 3 and 5
 * reveal a title bar by a percentage, 4 scrolls wrapped text under an image, 6 pans a wide picture
 * while subtitles fade in and out, and 7 plays an animation with a fading caption. For each state,
 * init must run before update or paint, because it loads the images and lines those methods use.
 * Progress comes from writing GameScreen2.pendingState: state 6 requests 7, 7 requests 4, and a
 * key press in 4 requests 2.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScene implements Screen {
	/**
	 * Returns one shared instance, built on the first call. Any construction also overwrites the
	 * static canvas that all instances use.
	 */
	public static IntroScene getInstance(GameScreen2 g) {
		if (instance == null) {
			instance = new IntroScene(g);
		}
		return instance;
	}

	public IntroScene(GameScreen2 canvas) {
		this.canvas = canvas;
		lines = new Vector();
	}

	public void init() {
		switch (canvas.state) {
		case 3: // '\003'
			titleImage = GraphicsUtil.loadImage("/menu/JDtiao.png");
			creditsText = "\u6B22\u8FCE\u6765\u5230\u6218\u9B42\u7684\u4E16\u754C.";
			lines = GraphicsUtil.wrapText(creditsText, canvas.getWidth() - 20, GameScreen2.font);
			break;

		case 4: // '\004'
			frame = 0;
			animTick = 0;
			animation = null;
			introImage = GraphicsUtil.loadImage("/menu/qingy.png");
			introText = "\u5e8f\u76ee&\u5728\u4e16\u754c\u7684\u4e0a\u7a7a\u6f02\u6d6e\u7740\u4e00\u5757\u5927\u9646\u5e93\u5361\u5fb7\u3002"
					+ "\u5f88\u65e9\u4ee5\u524d\uff0c\u5927\u9646\u4e0a\u751f\u6d3b\u7740\u4e00\u652f\u5f3a\u5927\u7684\u79cd\u65cf\u5b89\u5409\u62c9.\u8840\u65cf\u3002"
					+ "\u4ed6\u4eec\u51ed\u501f\u5e73\u5747\u4e94\u767e\u5e74\u7684\u5bff\u547d\u548c\u4e00\u53cc\u53ef\u4ee5\u98de\u7fd4\u7684\u8840\u7ea2\u7fc5\u8180\u4e00\u76f4\u7edf\u6cbb\u7740\u5e93\u5361\u5fb7\u5927\u9646\u3002"
					+ "\u7531\u4e8e\u5e93\u5361\u5fb7\u5927\u9646\u8d44\u6e90\u532e\u4e4f\uff0c\u4e3a\u6c42\u53d1\u5c55\u3002"
					+ "\u5b89\u5409\u62c9\u4eba\u90a3\u65f6\u5019\u5f00\u59cb\u5411\u5730\u9762\u5927\u9646\u8fdb\u884c\u901a\u5546\uff0c\u5efa\u7acb\u4e86\u5e93\u5361\u5fb7\u5927\u9646\u552f\u4e00\u548c\u5730\u9762\u5927\u9646\u7684\u8fde\u63a5\u901a\u9053\u201c\u5929\u7a7a\u6865\u201d\u3002"
					+ "\u201c\u5929\u7a7a\u6865\u201d\u7684\u51fa\u73b0\u7ed9\u5e93\u5361\u5fb7\u5e26\u6765\u4e86\u7a7a\u524d\u7e41\u8363\uff0c\u5e76\u7a33\u5b9a\u53d1\u5c55\u4e86\u51e0\u5343\u5e74\u3002"
					+ "\u4f46\u6700\u7ec8\u4e5f\u7ed9\u5e93\u5361\u5fb7\u5e26\u6765\u4e86\u6bc1\u706d\u6027\u7684\u707e\u96be\u2014\u2014\u4e8c\u5341\u5e74\u524d\u5730\u9762\u4e0b\u7684\u5f3a\u5927\u9b54\u65cf\u519b\u56e2\u901a\u8fc7\u201c\u5929\u7a7a\u6865\u201d\u5230\u8fbe\u4e86\u5e93\u5361\u5fb7\u5927\u9646\u3002"
					+ "\u5e76\u5bf9\u5927\u9646\u4e0a\u5404\u4e2a\u79cd\u65cf\u8fdb\u884c\u4e86\u4e00\u6b21\u8840\u7684\u6d17\u793c...";
			lines = GraphicsUtil.wrapText(introText, canvas.getWidth() - 20, GameScreen2.font);
			break;

		case 5: // '\005'
			titleImage = GraphicsUtil.loadImage("/menu/JDtiao.png");
			break;

		case 6: // '\006'
			cgImage = GraphicsUtil.loadImage("/menu/CG.png");
			// This is how far cgImage can pan left before its right edge meets the screen edge; a
			// 480-wide image on a 240-wide screen gives 240. If the image is not wider than the
			// screen, the value is zero or negative, and fadeText pins slideX to -maxScrollX on
			// its first call.
			maxScrollX = cgImage.getWidth() - canvas.getWidth();
			break;

		case 7: // '\007'
			cgImage = null;
			animation = new Animation("/menu/qiany2.ani");
			lineIndex = 0;
			endTimer = 0;
			fadePhase = 0;
			textBlue = 0;
			textGreen = 0;
			textRed = 0;
			fgBlue = 255;
			fgGreen = 255;
			fgRed = 255;
			slideX = 0;
			break;
		}
	}

	public void update() {
		switch (canvas.state) {
		case 4: // '\004'
			scrollCredits();
			break;

		case 6: // '\006'
			fadeText();
			break;

		case 7: // '\007'
			updateAnimation();
			break;
		}
	}

	public void scrollCredits() {
		// Moves the text up 3 pixels per tick until it reaches a cap. For example, a 320-high
		// screen, a 100-high image and 10 lines of a 14-pixel font give a cap of 160 + 160 + 150 =
		// 470.
		scrollY = scrollY + 3;
		
		if (scrollY > ((canvas.getHeight() - 60) - introImage.getHeight())
				+ (lines.size() * (GameScreen2.fontHeight + 2)) + 150) {
			scrollY = ((canvas.getHeight() - 60) - introImage.getHeight()) + (lines.size() * (GameScreen2.fontHeight + 2))
					+ 150;
		}
	}

	public void fadeText() {
		slideX--;
		if (slideX <= -maxScrollX) {
			slideX = -maxScrollX;
		}
		switch (fadePhase) {
		// Phase 0 raises all three channels together by 15, so they reach 255 after 17 ticks. Blue
		// reaching 255 switches to phase 1.
		case 0: // '\0'
			if (textRed != 255 || textGreen != 255 || textBlue != 255) {
				textRed += 15;
				textGreen += 15;
				textBlue += 15;
				if (textRed >= 255) {
					textRed = 255;
				}
				if (textGreen >= 255) {
					textGreen = 255;
				}
				if (textBlue >= 255) {
					textBlue = 255;
					fadePhase = 1;
				}
			}
			break;

		// Phase 1 dims for 17 ticks. When blue hits 0, the next subtitle is selected and fading in
		// starts again, so each subtitle lasts 34 ticks.
		case 1: // '\001'
			textRed -= 15;
			textGreen -= 15;
			textBlue -= 15;
			if (textRed <= 0) {
				textRed = 0;
			}
			if (textGreen <= 0) {
				textGreen = 0;
			}
			if (textBlue <= 0) {
				textBlue = 0;
				fadePhase = 0;
				lineIndex++;
			}
			break;
		}
		// Once the sixth subtitle is reached, endTimer counts ticks spent in phase 0. At 17 it
		// requests state 7 and forces full white, which also freezes phase 0, since that phase
		// changes colours only while a channel is below 255. The test is an equality, so the
		// request fires once even as endTimer keeps growing.
		if (lineIndex == 5 && fadePhase == 0) {
			endTimer++;
			if (endTimer == 17) {
				GameScreen2.pendingState = 7;
				textBlue = 255;
				textGreen = 255;
				textRed = 255;
			}
		}
		switch (lineIndex) {
		case 0: // '\0'
			subtitle = "\u5728\u9177\u5361\u5FB7\u53EF\u96EA\u5C71\u9876\u5CF0";
			break;

		case 1: // '\001'
			subtitle = "\u4E16\u754C\u6700\u5BD2\u51B7\u7684\u5730\u65B9";
			break;

		case 2: // '\002'
			subtitle = "\u6700\u9AD8\u8363\u8A89\u7684\u9876\u5CF0";
			break;

		case 3: // '\003'
			subtitle = "\u5149\u8F89\u4E4B\u5730";
			break;

		case 4: // '\004'
			subtitle = "\u8FD9\u91CC\u5B58\u5728\u7740";
			break;

		case 5: // '\005'
			subtitle = "\u6218\u58EB\u68A6\u5BD0\u4EE5\u6C42\u7684\u4E1C\u897F";
			break;
		}
	}

	void updateAnimation() {
		animTick++;
		// Each frame is held for 9 ticks, and the frame shown is one ahead of the computed one.
		// For a 4-frame sequence, animTick 18 gives 2, the shown frame becomes 3 (the last index),
		// and state 4 is requested. A 1-frame sequence never requests a change. animId stays at
		// its default 0 here.
		frame = (animTick / 9) % animation.sequenceFrames[animId].length;
		if (frame < animation.sequenceFrames[animId].length - 1) {
			frame++;
			if (frame >= animation.sequenceFrames[animId].length - 1) {
				GameScreen2.pendingState = 4;
			}
		}
		subtitle = "\u4F60\u60F3\u8981\u5F97\u5230\u6211\u7684\u529B\u91CF\u5417";
		// The caption dims by 6 per tick, clamped at 0, so it goes from white to black in 43
		// ticks.
		fgRed -= 6;
		fgGreen -= 6;
		fgBlue -= 6;
		if (fgRed <= 0) {
			fgRed = 0;
		}
		if (fgGreen <= 0) {
			fgGreen = 0;
		}
		if (fgBlue <= 0) {
			fgBlue = 0;
		}
	}

	public void paint(Graphics g) {
		switch (canvas.state) {
		default:
			break;

		case 3: // '\003'
			paintTitle(g);
			break;

		case 4: // '\004'
			paintCredits(g);
			break;

		case 5: // '\005'
			paintTitleAlt(g);
			break;

		case 6: // '\006'
			paintFadeText(g);
			break;

		case 7: // '\007'
			paintAnimation(g);
			break;
		}
	}

	void paintTitle(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		// A 114 by 57 region starting at source row 57 is drawn as a base. The clip then limits
		// the full image to its top 57 rows and a width of 114 * initStep / 100, so those rows are
		// painted over the base from left to right; at initStep 50 the revealed width is 57
		// pixels.
		g.drawRegion(titleImage, 0, 57, 114, 57, 0, (canvas.getWidth() - titleImage.getWidth()) / 2,
				(canvas.getHeight() - 93) / 2, 0);
		g.setClip((canvas.getWidth() - titleImage.getWidth()) / 2, (canvas.getHeight() - 93) / 2,
				(114 * GameScreen.initStep) / 100, 57);
		g.drawImage(titleImage, (canvas.getWidth() - titleImage.getWidth()) / 2, (canvas.getHeight() - 93) / 2, 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setClip((canvas.getWidth() - 176) / 2, 10, (176 * GameScreen.initStep) / 100, canvas.getHeight());
		g.setClip(10, 123, canvas.getWidth() - 20, canvas.getHeight() - 123);
		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(
					lines.elementAt(i).toString(),
					(canvas.getWidth() - GameScreen2.font.stringWidth(creditsText)) / 2,
					canvas.getHeight() / 2 + titleImage.getHeight() / 4 + GameScreen2.fontHeight
							+ i * (GameScreen2.fontHeight + 2), 0);

		}

		g.setColor(0, 0, 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * Draws the same layout as paintTitle, but GameScreen.transitionStep drives the reveal width
	 * instead of initStep.
	 */
	void paintTitleAlt(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawRegion(titleImage, 0, 57, 114, 57, 0, (canvas.getWidth() - titleImage.getWidth()) / 2,
				(canvas.getHeight() - 93) / 2, 0);
		g.setClip((canvas.getWidth() - titleImage.getWidth()) / 2, (canvas.getHeight() - 93) / 2,
				(114 * GameScreen.transitionStep) / 100, 57);
		g.drawImage(titleImage, (canvas.getWidth() - titleImage.getWidth()) / 2, (canvas.getHeight() - 93) / 2, 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setClip((canvas.getWidth() - 176) / 2, 10, (176 * GameScreen.transitionStep) / 100, canvas.getHeight());
		g.setClip(10, 123, canvas.getWidth() - 20, canvas.getHeight() - 123);
		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(
					lines.elementAt(i).toString(),
					(canvas.getWidth() - GameScreen2.font.stringWidth(creditsText)) / 2,
					(canvas.getHeight()) / 2 + titleImage.getHeight() / 4 + GameScreen2.fontHeight
							+ i * (GameScreen2.fontHeight + 2), 0);
		}

		g.setColor(0, 0, 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	void paintCredits(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(introImage, (canvas.getWidth() - introImage.getWidth()) / 2, 20, 0);
		g.setClip(10, introImage.getHeight() + 30, canvas.getWidth() - 20, canvas.getHeight()
				- (introImage.getHeight() + 30));
		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(lines.elementAt(i).toString(), 10,
					canvas.getHeight() - GameScreen2.fontHeight - scrollY + i * (GameScreen2.fontHeight + 2), 0);
		}

		g.setColor(0, 0, 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	void paintFadeText(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		// The picture is centred vertically and shifted left by slideX. The subtitle sits at the
		// fixed y 280 in the current fade colour.
		g.drawImage(cgImage, 0 + slideX, canvas.getHeight() / 2 - cgImage.getHeight() / 2, 0);
		g.setColor(textRed, textGreen, textBlue);
		g.drawString(subtitle,
				(canvas.getWidth() - GameScreen2.font.stringWidth(subtitle)) / 2, 280,
				0);
	}

	void paintAnimation(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		animation.draw(g, canvas.getWidth() / 2, canvas.getHeight() / 2, animId, frame);
		g.setColor(fgRed, fgGreen, fgBlue);
		g.drawString(subtitle, (canvas.getWidth() - GameScreen2.font.stringWidth(subtitle)) / 2,
				(canvas.getHeight()) / 2 + 90, 0);
	}

	/**
	 * Only state 4 reacts to keys; any key there requests state 2.
	 */
	public void onKeyPressed(int keyCode) {
		switch (canvas.state) {
		case 4: // '\004'
			GameScreen2.pendingState = 2;
			break;
		}
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void releaseResources() {
	}

	static IntroScene instance = null;
	static GameScreen2 canvas = null;
	Image titleImage;
	Image introImage;
	Image cgImage;
	int maxScrollX;
	int textRed;
	int textGreen;
	int textBlue;
	int fadePhase = 0;
	int endTimer = 0;
	int lineIndex = 0;
	int animId;
	int frame;
	int fgRed = 255;
	int fgGreen = 255;
	int fgBlue = 255;
	Animation animation;
	Vector lines;
	int spare;
	int scrollY;
	int animTick = 0;
	String introText;
	String creditsText;
	int slideX = 0;
	String subtitle;
}
