import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Dialog / script player (GameScreen.dialog). The scripts are data in /dialog.txt:
 * a line "#id" starts script id, then one line per page "speaker:text" (empty speaker = narration,
 * '&' forces a line break); blank lines and lines starting with "//" are ignored.
 * GameScreen calls setFlag(id) and then sets dialogOpen = true; the dialog closes itself after the last page.
 */
public class FlagStore {
	static int charsPerLine;
	static int holdCount;
	boolean dialogOpen;
	/** current page of the running script */
	int pageIndex;
	/** id of the running script */
	int lineIndex;
	GameScreen game;

	/** script id (Integer) -> Vector of String[] {speaker, text} */
	private static Hashtable scripts;
	/** pages of the running script, null when none */
	private Vector pages;
	private String speaker = "";
	/** wrapped lines of the current page */
	private Vector lines = new Vector();
	private int totalChars;
	private int shownChars;
	private int ticks;

	private static final int CHARS_PER_TICK = 2;
	private static final int KEY_NEXT = 16 | 32 | 4096;

	public FlagStore(GameScreen game) {
		this.game = game;
	}

	/** Starts script id at its first page. */
	void setFlag(int id) {
		loadScripts();
		pageIndex = 0;
		lineIndex = id;
		ticks = 0;
		pages = (Vector) scripts.get(new Integer(id));
		if (pages != null && pages.size() == 0) {
			pages = null;
		}
		if (pages == null) {
			System.out.println("FlagStore: no dialog script " + id);
		}
		openPage();
	}

	void handleDialogKey(int key) {
		if ((key & KEY_NEXT) == 0) {
			return;
		}
		if (pages == null) {
			close();
		} else if (shownChars < totalChars) {
			shownChars = totalChars;
		} else if (pageIndex + 1 < pages.size()) {
			pageIndex++;
			openPage();
		} else {
			close();
		}
	}

	void update() {
		if (pages == null || pageIndex >= pages.size()) {
			close();
			return;
		}
		ticks++;
		if (shownChars < totalChars) {
			shownChars = Math.min(totalChars, shownChars + CHARS_PER_TICK);
		}
	}

	void paint(Graphics g) {
		Vector pageLines = lines;
		String name = speaker;
		if (pages == null || pageLines == null) {
			return;
		}
		Font font = font();
		int w = game.host.getWidth();
		int h = game.host.getHeight();
		int fh = font.getHeight();
		int rows = Math.max(3, pageLines.size());
		int boxX = 4;
		int boxW = w - 8;
		int boxH = rows * fh + 14;
		int boxY = h - boxH - 4;

		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(0, 0, w, h);
		g.setFont(font);

		// speaker tab above the box
		if (name.length() > 0) {
			int tabW = font.stringWidth(name) + 12;
			int tabY = boxY - fh - 4;
			frame(g, boxX + 4, tabY, tabW, fh + 5);
			g.setColor(255, 230, 163);
			g.drawString(name, boxX + 10, tabY + 3, Graphics.TOP | Graphics.LEFT);
		}
		frame(g, boxX, boxY, boxW, boxH);
		corners(g, boxX, boxY, boxW, boxH);

		// page text, revealed up to shownChars
		g.setColor(255, 255, 255);
		int left = shownChars;
		for (int i = 0; i < pageLines.size() && left > 0; i++) {
			String line = (String) pageLines.elementAt(i);
			String part = line.length() <= left ? line : line.substring(0, left);
			g.drawString(part, 10, boxY + 7 + i * fh, Graphics.TOP | Graphics.LEFT);
			left -= line.length();
		}

		// "5" + arrow hint once the page is fully shown
		if (shownChars >= totalChars && (ticks / 4) % 2 == 0) {
			int ax = boxX + boxW - 12;
			int ay = boxY + boxH - 10;
			g.setColor(255, 230, 163);
			g.fillTriangle(ax - 4, ay, ax + 4, ay, ax, ay + 5);
			g.drawString("5", ax - 7, ay + 6, Graphics.BOTTOM | Graphics.RIGHT);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** The toast: CharacterData.messageLines in a framed box near the upper middle of the screen. */
	void drawFlagNotice(Graphics g) {
		Vector msg = CharacterData.messageLines;
		if (msg == null || msg.size() == 0) {
			return;
		}
		Font font = font();
		int w = game.host.getWidth();
		int h = game.host.getHeight();
		int fh = font.getHeight();
		int textW = 0;
		for (int i = 0; i < msg.size(); i++) {
			textW = Math.max(textW, font.stringWidth(String.valueOf(msg.elementAt(i))));
		}
		int boxW = Math.min(w - 4, textW + 20);
		int boxH = msg.size() * fh + 12;
		int boxX = (w - boxW) / 2;
		int boxY = h / 4 - boxH / 2;
		if (boxY < 2) {
			boxY = 2;
		}

		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(0, 0, w, h);
		g.setFont(font);
		frame(g, boxX, boxY, boxW, boxH);
		corners(g, boxX, boxY, boxW, boxH);
		g.setColor(255, 255, 255);
		for (int i = 0; i < msg.size(); i++) {
			g.drawString(String.valueOf(msg.elementAt(i)), w / 2, boxY + 6 + i * fh, Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private void close() {
		dialogOpen = false;
		pages = null;
	}

	/** Wraps the current page and restarts the typewriter. */
	private void openPage() {
		shownChars = 0;
		totalChars = 0;
		if (pages == null || pageIndex >= pages.size()) {
			speaker = "";
			lines = new Vector();
			return;
		}
		String[] page = (String[]) pages.elementAt(pageIndex);
		speaker = page[0];
		int width = game.host != null ? game.host.getWidth() - 20 : 220;
		Vector wrapped = GraphicsUtil.wrapText(page[1], width, font());
		for (int i = 0; i < wrapped.size(); i++) {
			totalChars += ((String) wrapped.elementAt(i)).length();
		}
		lines = wrapped;
	}

	/** Box fill and border, in the colours of the game's other panels. */
	private static void frame(Graphics g, int x, int y, int w, int h) {
		g.setColor(85, 68, 86);
		g.fillRect(x, y, w, h);
		g.setColor(255, 233, 203);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(150, 120, 130);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	private static void corners(Graphics g, int x, int y, int w, int h) {
		if (MenuScreen.warehouseImg == null) {
			return;
		}
		g.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, x - 1, y - 1, 0);
		g.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, x + w - 7, y - 1, 0);
		g.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, x - 1, y + h - 7, 0);
		g.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, x + w - 7, y + h - 7, 0);
	}

	private static Font font() {
		return GameScreen.gameFont != null ? GameScreen.gameFont : Font.getDefaultFont();
	}

	/** Reads /dialog.txt once. */
	private void loadScripts() {
		if (scripts != null) {
			return;
		}
		scripts = new Hashtable();
		String text = LogoScene.readText("/dialog.txt");
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		Vector current = null;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0 || line.startsWith("//")) {
				continue;
			}
			if (line.charAt(0) == '#') {
				try {
					current = new Vector();
					scripts.put(new Integer(Integer.parseInt(line.substring(1).trim())), current);
				} catch (NumberFormatException e) {
					current = null;
					System.out.println("FlagStore: bad script line " + line);
				}
			} else if (current != null) {
				int colon = line.indexOf(':');
				int wide = line.indexOf('\uFF1A');
				if (colon < 0 || (wide >= 0 && wide < colon)) {
					colon = wide;
				}
				String who = colon >= 0 ? line.substring(0, colon).trim() : "";
				String say = colon >= 0 ? line.substring(colon + 1).trim() : line;
				current.addElement(new String[] { who, say });
			}
		}
	}
}
