/*
 * Runs the menu-side screens by switching on one shared number, GameState.nextStateId. paint,
 * update and onKeyPressed each branch on it, so a key handler or timer moves the flow just by
 * assigning it, and the next frame draws and ticks the matching state. From the music prompt
 * (state 0), keys load the images and start the title slide-in (state 6). After that sequence,
 * keys open the main list (state 3), which leads to the sound toggle, the text pages, starting a
 * game, or a chain of timed states (8, 10 to 13) that check LogoScene config entries and call
 * SaveManager.syncSmsRecord. loadImages has to run before any state that draws images is painted.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuScreen2 implements Screen {
	/**
	 * Created lazily by getInstance and never cleared in this class.
	 */
	static MenuScreen2 instance = null;

	/**
	 * Static so the static helpers drawClippedFrame and wrapText can reach the canvas; every
	 * constructor call overwrites it.
	 */
	static GameScreen2 canvas = null;

	Image titleImage = null;

	Image mainImage = null;

	Image tempImage = null;

	Image cacheImage = null;

	Image pauseBackground = null;

	/**
	 * Pointer drawn beside the selected entry of the sound toggle page.
	 */
	Image fingerImage = null;

	Image titleOverlay = null;

	/**
	 * Only one of cdImage and optionsImage is loaded, chosen by LogoScene.needMoreEnabled, and
	 * paint uses the matching list layout for state 3.
	 */
	Image cdImage = null;

	Image optionsImage = null;

	/**
	 * Sheet of highlight strips, each 122 by 53 pixels; one strip is drawn over the selected
	 * main-list entry.
	 */
	Image cdSheet = null;

	Image backgroundImage = null;

	/**
	 * Static and not cleared by releaseImages; holds 12 by 12 icon cells at source x 0 and 12.
	 */
	static Image keyImage = null;

	/**
	 * Cursor in the main list: 0 to 6 when LogoScene.needMoreEnabled is set, otherwise 0 to 5;
	 * loadImages resets it to 0.
	 */
	int menuIndex;

	/**
	 * Cursor on the sound toggle page, 0 or 1; handleMusicKey resets it to 0 when opening that
	 * page.
	 */
	int subIndex = 0;

	int tickCount = 0;

	int pendingIndex;

	int pressCount;

	byte lastKey = -1;

	public static final byte STATE_INIT = 0;

	SaveManager saveManager;

	byte phase = STATE_INIT;

	/**
	 * Vertical slide of the title overlay, grown by 5 per update up to 95.
	 */
	int slideOffset = 0;

	int scrollOffset = 0;

	/**
	 * Overwritten by every text-page paint; holds the last wrapText result.
	 */
	static String[] wrappedLines;

	/**
	 * Shared scratch text for drawPressFiveHint and drawSoundToggle.
	 */
	String message;

	String offMessage;

	int animFrame = 0;

	/**
	 * Update count in state 12; see updateDelayState.
	 */
	int delayCounter;

	boolean musicOn;

	int sceneTimer;

	/**
	 * Update count in states 10 and 13; see updateSendWait.
	 */
	int sendTimer;

	boolean decisionNext;

	/**
	 * Chooses where starting a game leads: 0 goes to state 7, 1 to state 9, and 2 sets
	 * GameScreen2.pendingState to 6. updateDecision and updateModeSelect advance it.
	 */
	static byte selectedMode = 0;

	/**
	 * Driven by updateSlide from -1 up to 8; once it is 8 the sequence is done and the title
	 * accepts keys.
	 */
	int stage = -1; // 1、3、5时显示白色；2、4、6时显示黑色

	/**
	 * Stays -1 until stage reaches 8, then grows by one per update to drive the blinking hint.
	 */
	int blinkTick = -1;

	/**
	 * Later calls return the existing instance and ignore gs.
	 */
	public static MenuScreen2 getInstance(GameScreen2 gs) {
		if (instance == null) {
			instance = new MenuScreen2(gs);
		}
		return instance;
	}

	public MenuScreen2(GameScreen2 gs) {
		canvas = gs;
		saveManager = new SaveManager();
	}

	public void init() {

	}

	/**
	 * Fills black and draws the prompt centred, with the answer labels at the bottom left and
	 * right and the default label centred between them. Each centred x is the screen width minus
	 * the text width, halved, so a 60 px string on a 240 px screen starts at 90.
	 */
	void drawMusicPrompt(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(0xff, 0xff, 0xff);
		int fh = GameScreen2.font.getHeight();
		String s = "是否开启音乐？";
		g.drawString(s, (canvas.getWidth() - GameScreen2.font.stringWidth(s)) >> 1,
				(canvas.getHeight() - fh) >> 1, Graphics.LEFT | Graphics.TOP);
		g.drawString("是", 0, (canvas.getHeight() - fh), Graphics.LEFT | Graphics.TOP);
		s = "否";
		g.drawString(s, canvas.getWidth() - GameScreen2.font.stringWidth(s),
				(canvas.getHeight() - fh), Graphics.LEFT | Graphics.TOP);
		s = "默认否";
		g.drawString(s, (canvas.getWidth() - GameScreen2.font.stringWidth(s)) >> 1,
				(canvas.getHeight() - fh), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Besides loading, resets the cursor to the first entry. The memory check (totalMemory in
	 * bytes, at least 8,000,000) sets state 17, but returnToMenu assigns state 6 right after
	 * calling this, so on that path state 17 is replaced.
	 */
	public void loadImages() {
		menuIndex = 0;
		titleImage = GraphicsUtil.loadImage("/menu/FM1.png");
		titleOverlay = GraphicsUtil.loadImage("/menu/FM2.png");
		pauseBackground = GraphicsUtil.loadImage("/pause/biank2.png");
		fingerImage = GraphicsUtil.loadImage("/pause/finger.png");
		backgroundImage = GraphicsUtil.loadImage("/menu/beijing.png");
		keyImage = GraphicsUtil.loadImage("/menu/key.png");
		cdSheet = GraphicsUtil.loadImage("/menu/CD2.png");
		// releaseImages checks the same flag to decide which of the two list images to clear.
		if (LogoScene.needMoreEnabled) {
			cdImage = GraphicsUtil.loadImage("/menu/CD.png");
		} else {
			optionsImage = GraphicsUtil.loadImage("/menu/CD3.png");
		}

		if (Runtime.getRuntime().totalMemory() >= 8000000) {
			GameState.nextStateId = 17;
		}
	}

	/**
	 * Keys act only in the states listed; in the timed states (8, 10 to 13) and any other, presses
	 * are ignored and update moves the flow on.
	 */
	public void onKeyPressed(int keyState) {
		switch (GameState.nextStateId) {
		case 0:
			onKeyMenu(keyState);
			break;
		case 3:
			handleMusicKey(keyState);
			break;
		case 4:
			handleKeySound(keyState);
			break;
		case 6:
			// The title ignores keys until updateSlide has finished the slide and flash sequence
			// and clamped stage to 8.
			if (stage >= 8) {
				handleKeyStage16(keyState);
			}
			break;
		case 7:
			handleKeyStage7(keyState);
			break;
		case 9:
			handleKeyStage9(keyState);
			break;
		case 15:
		case 16:
			handleKeyInfo(keyState);
			break;
		case 17:
			handleKeyLoading(keyState);
			break;
		}
	}

	/**
	 * The switch matches exact values, so a key state holding two bits at once, such as 1 | 2 = 3,
	 * matches no case and does not stop the loop.
	 */
	void handleKeyLoading(int key) {
		switch (key) {
		case 1:
		case 2:
		case 4:
		case 8:
		case 16:
		case 32:
		case 64:
		case 128:
		case 256:
		case 512:
		case 1024:
		case 2048:
		case 4096:
		case 8192:
		case 16384:
		case 32768:
		case 65536:
		case 131072:
		case 262144:
			canvas.stopLoop();
			break;
		}
	}

	void handleKeyExit(int key) {
		switch (key) {
		case 64:
			GameState.nextStateId = 3;
			break;
		}
	}

	/**
	 * Both choices record through syncSmsRecord(true). State 11 runs updateModeSelect on the next
	 * update; state 13 waits in updateSendWait and then returns to the list.
	 */
	void handleKeyStage9(int key) {
		switch (key) {
		case 32:
			GameState.nextStateId = 11;
			saveManager.syncSmsRecord(true);
			break;
		case 64:
			GameState.nextStateId = 13;
			saveManager.syncSmsRecord(true);
			break;
		}
	}

	void handleKeyInfo(int key) {
		switch (key) {
		case 64:
			GameState.nextStateId = 3;
			break;
		}
	}

	/**
	 * Key 32 goes to state 8, where the next update runs updateDecision; key 64 goes to state 10,
	 * which waits and then returns to the main list.
	 */
	void handleKeyStage7(int key) {
		switch (key) {
		case 32:
			GameState.nextStateId = 8;
			break;
		case 64:
			GameState.nextStateId = 10;
			break;
		}
	}

	void handleSoftKey(int key) {
		switch (key) {
		case -7:
			GameState.nextStateId = 3;
			break;
		}
	}

	/**
	 * Returns from the title to the main list.
	 */
	void handleKeyStage16(int key) {
		switch (key) {
		case 16:
		case 4096:
			GameState.nextStateId = 3;
			break;
		}
	}

	/**
	 * Handles the main list (state 3). Up and down keys wrap: moving up from entry 0 lands on 6
	 * with needMoreEnabled and on 5 without it, and moving past the last entry returns to 0.
	 */
	void handleMusicKey(int key) {
		switch (key) {
		case 1:
		case 512:
			if (LogoScene.needMoreEnabled) {
				menuIndex--;
				menuIndex = menuIndex >= 0 ? menuIndex : 6;
			} else {
				menuIndex--;
				menuIndex = menuIndex >= 0 ? menuIndex : 5;
			}
			break;
		case 2:
		case 32768:
			if (LogoScene.needMoreEnabled) {
				menuIndex++;
				menuIndex = menuIndex <= 6 ? menuIndex : 0;
			} else {
				menuIndex++;
				menuIndex = menuIndex <= 5 ? menuIndex : 0;
			}
			break;
		case 16:
		case 4096:
			// Entries 0 and 1 start a game, 2 opens the sound toggle, and 3 and 4 open the text
			// pages of states 16 and 15.
			switch (menuIndex) {
			case 0:
				saveManager.syncSmsRecord(false);
				if (selectedMode == 0) {
					GameState.nextStateId = 7;
				} else if (selectedMode == 1) {
					GameState.nextStateId = 9;
				} else if (selectedMode == 2) {
					GameScreen2.pendingState = 6;
				}
				// Entry 1 sets this from hasPlayerRecord instead; entry 0 always clears it.
				SaveManager.initialized = false;
				break;
			case 1:
				// With a stored record the game resumes through pendingState 2; without one, this
				// entry behaves like entry 0. Input is re-enabled in both branches.
				SaveManager.initialized = saveManager.hasPlayerRecord();
				if (!SaveManager.initialized) {
					saveManager.syncSmsRecord(false);
					if (selectedMode == 0) {
						GameState.nextStateId = 7;
					} else if (selectedMode == 1) {
						GameState.nextStateId = 9;
					} else if (selectedMode == 2) {
						GameScreen2.pendingState = 6;
					}
				} else {
					GameScreen2.pendingState = 2;
				}
				RoleController.inputEnabled = true;
				break;
			case 2:
				GameState.nextStateId = 4;
				subIndex = 0;
				break;
			case 3:
				GameState.nextStateId = 16;
				break;
			case 4:
				GameState.nextStateId = 15;
				break;
			case 5:
				// Entry 5 opens LogoScene.urlText with needMoreEnabled and otherwise stops the
				// loop as the last entry; entry 6 is reachable only with needMoreEnabled.
				if (LogoScene.needMoreEnabled) {
					openBrowser();
				} else {
					canvas.stopLoop();
				}
				break;
			case 6:
				canvas.stopLoop();
				break;
			}
			break;
		}
	}

	/**
	 * A ConnectionNotFoundException is caught and dropped, so a refused request leaves the menu
	 * unchanged.
	 */
	void openBrowser() {
		try {
			canvas.midlet.platformRequest(LogoScene.urlText);
		} catch (ConnectionNotFoundException e) {
		}

	}

	/**
	 * Entry 0 starts track 1 only when no player exists, and entry 1 stops it only when one does,
	 * so choosing the current setting changes nothing. Either way the list reopens.
	 */
	void handleKeySound(int key) {
		switch (key) {
		case 1:
		case 512:
			subIndex--;
			subIndex = subIndex >= 0 ? subIndex : 1;
			break;
		case 2:
		case 32768:
			subIndex++;
			subIndex = subIndex <= 1 ? subIndex : 0;
			break;
		case 16:
		case 4096:
			if (subIndex == 0 && SoundPlayer.player == null) {
				canvas.soundPlayer.playTrack((byte) 0x01);
			} else if (subIndex == 1 && SoundPlayer.player != null) {
				canvas.soundPlayer.stopTrack((byte) 0x01);
				SoundPlayer.player = null;
			}
			GameState.nextStateId = 3;
			break;
		}
	}

	/**
	 * Images are loaded before the state changes because state 6 paints titleImage at once; the
	 * assignment also overrides the state 17 that loadImages may set.
	 */
	void returnToMenu() {
		loadImages();
		GameState.nextStateId = 6;
	}

	/**
	 * Handles the music prompt: key 32 also starts track 1, while keys 16, 64 and 4096 continue
	 * without music.
	 */
	void onKeyMenu(int key) {
		switch (key) {
		case 16:
		case 64:
		case 4096:
			returnToMenu();
			break;
		case 32:
			returnToMenu();
			canvas.soundPlayer.playTrack((byte) 0x01);
			break;
		}
	}

	/**
	 * Painted after drawTitleScreen, so on stages 1 to 6 the full-screen fill hides the title; on
	 * other stages it draws nothing.
	 */
	void drawBlinkBackground(Graphics g) {
		if (stage == 1 || stage == 3 || stage == 5) {
			g.setColor(0xff, 0xff, 0xff);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		if (stage == 2 || stage == 4 || stage == 6) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		}

	}

	void drawTitleScreen(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(titleImage, (canvas.getWidth() - titleImage.getWidth()) / 2,
				(canvas.getHeight() - titleImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		// The overlay starts 95 px above its resting place and moves down by slideOffset, going
		// from y -95 to y 0 as slideOffset goes from 0 to 95.
		g.drawImage(titleOverlay, 60, -95 + slideOffset, Graphics.LEFT | Graphics.TOP);

	}

	/**
	 * Frames are read from a grid, left to right and then top to bottom. For a 120 px wide image
	 * with 40 px frames there are 3 columns, so frameIndex 4 is column 1, row 1. The image is
	 * shifted left by 40 and up by frameH so that cell lands inside the clip. The clip is then
	 * reset to the whole canvas, dropping any earlier clip.
	 */
	static public void drawClippedFrame(Graphics g, Image img, int dstX, int dstY, int frameW,
			int frameH, int frameIndex) {
		int columns = img.getWidth() / frameW;
		int startX = frameIndex % columns;
		int startY = frameIndex / columns;
		g.setClip(dstX, dstY, frameW, frameH);
		g.drawImage(img, dstX - (startX * frameW), dstY - (startY * frameH), 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * tickCount wraps to 0 once it passes 1000; animFrame is never reset.
	 */
	void updateTick() {
		tickCount++;
		if (tickCount > 1000) {
			tickCount = 0;
		}
		animFrame++;

	}

	public void onKeyReleased(int key) {
	}

	// 标题图片在游戏中保留，退出到标题时无需重新加载
	public void releaseResources() {
	}

	/**
	 * State 6 stacks three layers in a fixed order. States 8 and 11 share the sending page, and 10
	 * and 13 share the status page. State 5 draws nothing, and any state without a case leaves the
	 * frame undrawn.
	 */
	public void paint(Graphics g) {
		switch (GameState.nextStateId) {
		case 0:
			drawMusicPrompt(g);
			break;
		case 3:
			if (LogoScene.needMoreEnabled) {
				drawMenuSelection(g);
			} else {
				drawOptionsMenu(g);
			}
			break;
		case 4:
			drawSoundToggle(g);
			break;
		case 5:
			drawEmpty(g);
			break;
		case 6:
			drawTitleScreen(g);
			drawBlinkBackground(g);
			drawPressFiveHint(g);
			break;
		case 7:
			drawControlsB(g);
			break;
		case 8:
			drawSending(g);
			break;
		case 9:
			drawControlsA(g);
			break;
		case 10:
			drawSendStatus(g);
			break;
		case 11:
			drawSending(g);
			break;
		case 12:
			drawSendSuccess(g);
			break;
		case 13:
			drawSendStatus(g);
			break;
		case 15:
			drawInstructionsB(g);
			break;
		case 16:
			drawInstructionsA(g);
			break;
		case 17:
			drawPhoneHint(g);
			break;
		}
	}

	/**
	 * Each text page draws the background centred, wraps its text to 118 px and draws the lines
	 * from (61, 56), one font height apart.
	 */
	void drawPhoneHint(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText("请使用手机玩游戏", 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
	}

	void drawInstructionsA(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText(LogoScene.helpText, 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
		g.drawRegion(keyImage, 0, 0, 12, 12, Sprite.TRANS_NONE, 0 + 171, 260, Graphics.TOP
				| Graphics.LEFT);
	}

	void drawInstructionsB(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText(LogoScene.usText, 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
		g.drawRegion(keyImage, 0, 0, 12, 12, Sprite.TRANS_NONE, 0 + 171, 260, Graphics.TOP
				| Graphics.LEFT);
	}

	void drawSendSuccess(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText("发送成功", 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
	}

	void drawSendStatus(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText(LogoScene.sbText, 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
	}

	void drawControlsA(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText(LogoScene.f1Text, 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
		// Pages 7 and 9 accept two keys, 32 and 64, and show both icon cells; pages 15 and 16
		// accept only 64 and show only the cell at source x 0.
		g.drawRegion(keyImage, 12, 0, 12, 12, Sprite.TRANS_NONE, 0 + 58, 260, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(keyImage, 0, 0, 12, 12, Sprite.TRANS_NONE, 0 + 171, 260, Graphics.TOP
				| Graphics.LEFT);
	}

	void drawControlsB(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText(LogoScene.ffText, 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
		g.drawRegion(keyImage, 12, 0, 12, 12, Sprite.TRANS_NONE, 0 + 58, 260, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(keyImage, 0, 0, 12, 12, Sprite.TRANS_NONE, 0 + 171, 260, Graphics.TOP
				| Graphics.LEFT);
	}

	void drawSending(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		wrappedLines = wrapText("正在发送中..", 118, canvas);
		for (int idx = 0; idx < wrappedLines.length; idx++)
			g.drawString(wrappedLines[idx], 61, 56 + idx * GameScreen2.fontHeight, Graphics.LEFT
					| Graphics.TOP);
	}

	// 宽度118
	// 未结束的 #、$、* 标记会补到下一行行首；'/' 结束标记，'&' 强制换行
	static String[] wrapText(String txt, int width, GameScreen2 c) {
		int charWidth;
		int stringLen = GameScreen2.font.stringWidth(txt);
		charWidth = stringLen / width;
		// Lines are built greedily: each character is appended and its width added to currentX.
		// When the total passes width, the line falls back to the text before that character,
		// which stays in txt to start the next line. With 12 px glyphs and width 118, nine glyphs
		// make 108 and the tenth makes 120, so the line holds nine.
		Vector lineVector = new Vector();
		String stateFlag2 = null;
		String stateFlag = null;
		int currentX = 0;
		String renderText;
		String curChar = "";
		if (txt.length() > 0) {
			stateFlag = txt.substring(0, 1);
			if (stateFlag.equals("#") || stateFlag.equals("$") || stateFlag.equals("*")) {
			} else {
				stateFlag = null;
			}
		}
		do {
			renderText = "";
			String currentLine = "";
			currentX = 0;
			// stateFlag2 holds the last #, $ or * seen and is cleared by '/'. When a width break
			// leaves one open, it is prefixed to the next line. The marker characters themselves
			// stay in the text and count toward the width; only '&' is removed.
			if (stateFlag2 != null && stateFlag == null) {
				renderText = stateFlag2 + renderText;
			}
			stateFlag = null;
			while (txt.length() > 0) {
				String tempLine = renderText;
				curChar = txt.substring(0, 1);
				if (curChar.equals("#")) {
					stateFlag2 = curChar;
				} else if (curChar.equals("$")) {
					stateFlag2 = curChar;
				} else if (curChar.equals("*")) {
					stateFlag2 = curChar;
				} else if (curChar.equals("/")) {
					stateFlag2 = null;
				} else if (curChar.equals("&")) {
					// '&' is consumed. A non-empty line is stored and a fresh one begins in the
					// same loop, so no open marker is prefixed here, and an '&' on an empty line
					// adds no blank line.
					txt = txt.substring(1, txt.length());
					if (renderText.equals("")) {
					} else {
						lineVector.addElement(renderText);
						renderText = "";
						currentLine = "";
						currentX = 0;

					}
					continue;
				}
				curChar = txt.substring(0, 1);

				renderText += curChar;
				currentX += GameScreen2.font.stringWidth(curChar);
				if (currentX > width) {
					renderText = tempLine;
					break;
				}
				txt = txt.substring(1, txt.length());
			}
			// Empty lines are never stored.
			if (renderText.equals("")) {
			} else {
				lineVector.addElement(renderText);
			}
		} while (txt.length() > 0);
		int lineCount = lineVector.size();
		String[] lines = null;
		// When no line was stored, as with an empty txt, the result is null rather than an empty
		// array.
		if (lineCount > 0) {
			lines = new String[lineCount];
			lineVector.copyInto(lines);
		}
		lineVector = null;
		return lines;

	}

	/**
	 * With needMoreEnabled, draws the list image centred on white, then the 122 by 53 highlight
	 * cell for menuIndex from cdSheet at that entry's y.
	 */
	void drawMenuSelection(Graphics g) {
		g.setColor(0xff, 0xff, 0xff);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(cdImage, (canvas.getWidth() - cdImage.getWidth()) / 2,
				(canvas.getHeight() - cdImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		switch (menuIndex) {
		case 0:
			g.drawRegion(cdSheet, 0, 0, 122, 53, Sprite.TRANS_NONE, 57, 35, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 1:
			g.drawRegion(cdSheet, 0, 53, 122, 53, Sprite.TRANS_NONE, 57, 66, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 2:
			g.drawRegion(cdSheet, 0, 106, 122, 53, Sprite.TRANS_NONE, 57, 100, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 3:
			g.drawRegion(cdSheet, 0, 159, 122, 53, Sprite.TRANS_NONE, 57, 133, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 4:
			g.drawRegion(cdSheet, 0, 200, 122, 53, Sprite.TRANS_NONE, 57, 165, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 5:
			g.drawRegion(cdSheet, 0, 265, 122, 53, Sprite.TRANS_NONE, 57, 199, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 6:
			g.drawRegion(cdSheet, 0, 318, 122, 53, Sprite.TRANS_NONE, 57, 232, Graphics.TOP
					| Graphics.LEFT);
			break;
		}

	}

	/**
	 * Without needMoreEnabled, draws six labels from optionsImage at x 72, 40 px apart from y 46
	 * to 246, then the highlight for menuIndex. Entry 5 reuses the cell that entry 6 uses in the
	 * other layout.
	 */
	void drawOptionsMenu(Graphics g) {
		g.setColor(0xff, 0xff, 0xff);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(optionsImage, 0, 0, 95, 24, Sprite.TRANS_NONE, 72, 46, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(optionsImage, 0, 24, 95, 23, Sprite.TRANS_NONE, 72, 86, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(optionsImage, 0, 47, 95, 23, Sprite.TRANS_NONE, 72, 126, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(optionsImage, 0, 70, 95, 25, Sprite.TRANS_NONE, 72, 166, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(optionsImage, 0, 95, 95, 23, Sprite.TRANS_NONE, 72, 206, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(optionsImage, 0, 118, 95, 23, Sprite.TRANS_NONE, 72, 246, Graphics.TOP
				| Graphics.LEFT);
		switch (menuIndex) {
		case 0:
			g.drawRegion(cdSheet, 0, 0, 122, 53, Sprite.TRANS_NONE, 58, 33, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 1:
			g.drawRegion(cdSheet, 0, 53, 122, 53, Sprite.TRANS_NONE, 58, 71, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 2:
			g.drawRegion(cdSheet, 0, 106, 122, 53, Sprite.TRANS_NONE, 58, 112, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 3:
			g.drawRegion(cdSheet, 0, 159, 122, 53, Sprite.TRANS_NONE, 58, 153, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 4:
			g.drawRegion(cdSheet, 0, 200, 122, 53, Sprite.TRANS_NONE, 58, 191, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 5:
			g.drawRegion(cdSheet, 0, 318, 122, 53, Sprite.TRANS_NONE, 58, 232, Graphics.TOP
					| Graphics.LEFT);
			break;
		}

	}

	/**
	 * Shows the hint on 5 of every 9 updates (blinkTick modulo 9 from 1 to 5). Before stage 8,
	 * blinkTick is -1, and -1 % 9 is -1 in Java, so the hint stays hidden; at 0 it is also hidden.
	 */
	void drawPressFiveHint(Graphics g) {
		if (blinkTick % 9 == 1 || blinkTick % 9 == 2 || blinkTick % 9 == 3 || blinkTick % 9 == 4
				|| blinkTick % 9 == 5) {
			g.setColor(0xff, 0xff, 0xff);
			message = "按5键进入游戏";
			g.drawString(message, (canvas.getWidth() - GameScreen2.font.stringWidth(message)) / 2,
					canvas.getHeight() - 30, Graphics.LEFT | Graphics.TOP);
		}
	}

	void drawEmpty(Graphics g) {

	}

	void drawSoundToggle(Graphics g) {
		g.drawImage(backgroundImage, (canvas.getWidth() - backgroundImage.getWidth()) / 2,
				(canvas.getHeight() - backgroundImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		message = "开启";
		int textX = canvas.getWidth() / 2 - GameScreen2.font.stringWidth(message) / 2;
		int textY = canvas.getHeight() / 2 - GameScreen2.font.getHeight();
		g.setColor(0xff, 0xff, 0xff);
		message = "开启";
		offMessage = "关闭";
		g.drawString(message, textX, textY, Graphics.LEFT | Graphics.TOP);
		g.drawString(offMessage, textX, textY + GameScreen2.font.getHeight() + 3 + 20,
				Graphics.LEFT | Graphics.TOP);
		// The second label sits one font height plus 23 px below the first, and the pointer moves
		// by the same step per subIndex. With a 16 px font, the labels are at textY and textY +
		// 39, and the pointer sits 14 px left of the chosen one.
		g.drawImage(fingerImage, textX - 14,
				textY + subIndex * (GameScreen2.font.getHeight() + 23), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Counts updates in state 12; on the 15th it sets GameScreen2.pendingState to 6 and restarts
	 * the count.
	 */
	void updateDelayState() {
		delayCounter++;
		if (delayCounter >= 15) {
			GameScreen2.pendingState = 6;
			if (delayCounter == 14) {
				saveManager.syncSmsRecord(true);
			}
			delayCounter = 0;
		}
	}

	/**
	 * Clears the menu images but keeps fingerImage, pauseBackground and the static keyImage;
	 * loadImages has to run again before any image state is painted.
	 */
	public void releaseImages() {
		titleImage = null;
		mainImage = null;
		tempImage = null;
		cacheImage = null;
		titleOverlay = null;
		cdSheet = null;
		backgroundImage = null;
		if (LogoScene.needMoreEnabled) {
			cdImage = null;
		} else {
			optionsImage = null;
		}

		System.gc();
		System.out.println("释放MENU完毕");
	}

	/**
	 * Runs in state 11, one update after handleKeyStage9 picks it. The config entry is chosen by
	 * configVersion modulo lineNum, so with lineNum 3 and configVersion 4 it checks index 1. A
	 * pass sets mode 2, shows state 12, advances configVersion so the next check uses the next
	 * entry, and records the change; a failure sets mode 1 and shows state 13.
	 */
	void updateModeSelect() {
		musicOn = GraphicsUtil.verifyConfig(LogoScene.temp[LogoScene.configVersion
				% LogoScene.lineNum], LogoScene.content[LogoScene.configVersion
				% LogoScene.lineNum]);
		if (musicOn) {
			selectedMode = 2;
			GameState.nextStateId = 12;
			LogoScene.configVersion++;
			saveManager.syncSmsRecord(true);
		} else {
			selectedMode = 1;
			GameState.nextStateId = 13;
		}
	}

	/**
	 * Waits 16 updates in states 10 and 13 (the count passes 15 on the 16th), then returns to the
	 * main list with the counter reset for the next visit.
	 */
	void updateSendWait() {
		sendTimer++;
		if (sendTimer > 15) {
			GameState.nextStateId = 3;
			sendTimer = 0;
		}
	}

	/**
	 * Same check from state 8. A pass sets mode 1, opens page 9 and advances configVersion; a
	 * failure sets mode 0 and shows state 10, which returns to the list after its wait. Together
	 * with updateModeSelect this moves selectedMode from 0 to 1 to 2.
	 */
	void updateDecision() {
		decisionNext = GraphicsUtil.verifyConfig(LogoScene.temp[LogoScene.configVersion
				% LogoScene.lineNum], LogoScene.content[LogoScene.configVersion
				% LogoScene.lineNum]);
		if (decisionNext) {
			selectedMode = 1;
			GameState.nextStateId = 9;
			LogoScene.configVersion++;
			saveManager.syncSmsRecord(true);
		} else {
			selectedMode = 0;
			GameState.nextStateId = 10;
		}
	}

	public void onResume() {
	}

	/**
	 * The tick runs on every update before the state-specific step; states without a case only
	 * tick.
	 */
	public void update() {
		updateTick();
		switch (GameState.nextStateId) {
		case 6:
			updateSlide();
			break;
		case 8:
			updateDecision();
			break;
		case 10:
		case 13:
			updateSendWait();
			break;
		case 11:
			updateModeSelect();
			break;
		case 12:
			updateDelayState();
			break;
		}
	}

	/**
	 * The overlay needs 19 updates to reach 95, and the update that reaches it moves stage from -1
	 * to 0. The next six updates step it through 1 to 6 for the flashes, and the one after jumps
	 * from 7 to 8 and starts blinkTick at 0. From then on stage stays 8 while blinkTick climbs.
	 */
	void updateSlide() {
		slideOffset += 5;
		if (slideOffset >= 95) {
			slideOffset = 95;
			stage++;
			if (stage >= 7) {
				stage = 8;
			}
			if (stage == 8) {
				blinkTick++;
			}
		}
	}

}
