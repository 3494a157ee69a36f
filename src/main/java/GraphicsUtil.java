/*
 * Static helpers shared by the screens: image loading, clipped and bounds-checked drawing, bitmap
 * numbers, pixel-width wrapping, random ranges and one SMS send. The only shared state is the
 * single Random, so the helpers can be called in any order.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 公用工具：图片加载、区域绘制、位图数字、折行、随机数与短信发送。
 */
public class GraphicsUtil {

	static Random random = new Random();

	// 数字图的字形顺序，每个字形等宽
	static final String DIGITS = "0123456789/%";

	/**
	 * Any failure, including a missing resource, is printed and turned into null, so callers must
	 * check the result.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(GraphicsUtil.class.getResourceAsStream(path));
		} catch (Exception e) {
			System.out.println("load image error: " + path);
			return null;
		}
	}

	/**
	 * The old image is ignored; the path is simply loaded again.
	 */
	public static Image loadImage(Image old, String path) {
		return loadImage(path);
	}

	// 路径所在的目录，带末尾的 '/'
	public static String getDirectory(String path) {
		// With no '/' lastIndexOf gives -1, so the result is empty; for "/maps/a.map" it is
		// "/maps/".
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	// 按像素宽度折行；'&' 强制换行
	public static Vector wrapText(String text, int width, Font font) {
		Vector lines = new Vector();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each '&' ends the current line even when it is empty, so "a&&b" gives "a", "", "b";
			// a trailing '&' adds nothing, because only a non-empty remainder is kept at the end.
			if (c == '&') {
				lines.addElement(line);
				line = "";
			} else if (font.stringWidth(line + c) > width && line.length() > 0) {
				// The non-empty check keeps a single character wider than width on its own line
				// instead of emitting an empty one.
				lines.addElement(line);
				line = "" + c;
			} else {
				line += c;
			}
		}
		if (line.length() > 0) {
			lines.addElement(line);
		}
		return lines;
	}

	// [min, max] 之间的随机整数
	public static int randomRange(int min, int max) {
		// Masking the sign bit keeps the remainder non-negative; for min 3 and max 5 the divisor
		// is 3, so the result runs from 3 to 5.
		return min + (random.nextInt() & 0x7fffffff) % (max - min + 1);
	}

	// 向 number 发送一条内容为 text 的短信，发送成功返回 true
	public static boolean verifyConfig(String number, String text) {
		MessageConnection connection = null;
		try {
			// Any failure to open, build or send is reported as false, and errors on close are
			// swallowed.
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			return true;
		} catch (Exception e) {
			System.out.println("sms error: " + e);
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// 与 Graphics.drawRegion 同序的参数；区域越出图片时不画
	public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y,
			int anchor) {
		if (img == null || w <= 0 || h <= 0 || srcX < 0 || srcY < 0 || srcX + w > img.getWidth()
				|| srcY + h > img.getHeight()) {
			return;
		}
		g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
	}

	// 把图片 (srcX, srcY) 处 w×h 的一块画到 (x, y)
	public static void drawSprite(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// clipRect intersects the existing clip, and the whole image is then shifted so the source
		// block lands at (x, y).
		g.clipRect(x, y, Math.max(w, 0), Math.max(h, 0));
		g.drawImage(img, x - srcX, y - srcY, 0);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// 用位图数字画字符串（数字、'/'、'%'），字形宽为图宽的 1/12
	public static void drawNumber(Graphics g, Image digits, String s, int x, int y) {
		int glyphW = digits.getWidth() / DIGITS.length();
		for (int i = 0; i < s.length(); i++) {
			// Characters missing from DIGITS draw nothing but still take a cell; with a 120-pixel
			// strip, "5/" draws source x 50 at x and source x 100 at x+10.
			int k = DIGITS.indexOf(s.charAt(i));
			if (k >= 0) {
				drawSprite(g, digits, x + i * glyphW, y, k * glyphW, 0, glyphW, digits.getHeight());
			}
		}
	}

	// 在已设的裁剪区内画当前的物品说明行，然后恢复整屏裁剪
	public static void drawClippedText(Graphics g, int x, int y) {
		if (CharacterData.descLines != null && CharacterData.descIndex < CharacterData.descLines.size()) {
			g.drawString(CharacterData.descLines.elementAt(CharacterData.descIndex).toString(), x + 2, y, 0);
		}
		// This runs even when no line was drawn, so the caller always leaves with the full-screen
		// clip.
		g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
	}
}
