/*
 * Reads a tile map resource, loads its tile sheet from the same directory, and draws single tiles
 * from that sheet on request. The static pixel size and start tile are overwritten by every
 * construction, so they describe the map built last. A read error is only printed; the fields keep
 * what was read so far.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图块地图（.map）。文件格式：图块图集名（readUTF，相对 .map 所在目录）、
 * 图集中第一个图块的编号（byte）、列数与行数（short），再按行存每格的图块编号（byte）。
 */
public class TileMap {

	static int tileWidth = 16;
	static int tileHeight = 16;
	// 当前地图的像素尺寸与起始图块编号
	static int pixelWidth;
	static int pixelHeight;
	static int startTile;

	int cols;
	int rows;
	byte[][] tiles;
	Image sheet;

	public TileMap(String path) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			sheet = GraphicsUtil.loadImage(GraphicsUtil.getDirectory(path) + in.readUTF());
			startTile = in.readByte();
			cols = in.readShort();
			rows = in.readShort();
			tiles = new byte[rows][cols];
			for (int row = 0; row < rows; row++) {
				in.readFully(tiles[row]);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("map load error: " + path);
		}
		pixelWidth = cols * tileWidth;
		pixelHeight = rows * tileHeight;
	}

	// 第 col 列、第 row 行的图块编号；地图外为 0（不可走）
	int getTileAt(int col, int row) {
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return 0;
		}
		// Cells are signed bytes, so stored values above 127 come back negative.
		return tiles[row][col];
	}

	void drawTile(Graphics g, int x, int y, int col, int row) {
		// A tile number below startTile gives a negative index and is not drawn.
		int index = getTileAt(col, row) - startTile;
		if (index < 0 || col < 0 || row < 0 || col >= cols || row >= rows) {
			return;
		}
		int sheetCols = sheet.getWidth() / tileWidth;
		// The sheet index is row-major: on a 128-pixel-wide sheet (8 columns), index 10 is read
		// from (32, 16).
		GraphicsUtil.drawRegion(g, sheet, index % sheetCols * tileWidth, index / sheetCols * tileHeight, tileWidth,
				tileHeight, 0, x, y, 0);
	}
}
