/*
 * Scrolls a tile map through an off-screen image used as a wrap-around ring buffer slightly larger
 * than the view. setMap sets the scroll range and centers the view on a point clamped to the map.
 * fillBuffer draws the whole buffer and walks the offset to that position a pixel at a time.
 * scrollBy moves the static offsetX and offsetY, and shiftBuffer redraws one column or row at the
 * edge being entered, over the slot just left behind. Map pixel p is kept at buffer position p
 * modulo the buffer size on each axis, so paint copies the view out in up to four pieces.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileScroller {

    /**
     * Buffer size in pixels is the view rounded up to whole tiles plus bufferMargin; a 240x320
     * view with 16-pixel tiles and margin 2 gives 272x352, 17 columns by 22 rows.
     */
    public final int bufferWidth;
    public final int bufferHeight;
    private final int bufferCols;
    private final int bufferRows;
    private final int viewWidth;
    private final int viewHeight;
    /**
     * Map pixel of the first tile column and row held in the buffer; changed only by whole tiles
     * in shiftBuffer.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Current view origin in map pixels, kept between 0 and maxX or maxY; static, so every
     * instance shares it.
     */
    public static int offsetX;
    public static int offsetY;
    private Image buffer;
    private Graphics bufferGraphics;
    private final int bufferMargin;
    public int startTile;
    TileMap map = null;
    private int tileSize;
    private int mapWidthTiles;
    private int mapHeightTiles;
    public int maxX;
    public int maxY;
    GameScreen context;

    /**
     * @param viewWidth  视图宽度
     * @param viewHeight 视图高度
     * @param tileSize   图块尺寸
     * @param margin     缓冲边距（图块数）
     */
    private TileScroller(int viewWidth, int viewHeight, int tileSize, int margin) {
      
        this.viewWidth = viewWidth;
        //视图高度
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;
        //缓冲边距（像素）
        bufferMargin = tileSize * margin;
        int cols;
        //视图宽度向上取整到图块尺寸的整数倍
        for (cols = 0; cols < this.viewWidth; cols += tileSize) {
        }
        //底层Buffer的实际宽度（视图宽 + 缓冲区）
        bufferWidth = bufferMargin + cols;
        int rows;
        //缓冲高度=视口高（向上取整到图块尺寸的整数倍）+ 缓冲边距
        for (rows = 0; rows < this.viewHeight; rows += tileSize) {
        }
        bufferHeight = bufferMargin + rows;
        //bufferCols核心列数 bufferRows核心 行数
        bufferCols = bufferWidth / tileSize;
        bufferRows = bufferHeight / tileSize;
        //创建缓冲图像
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public TileScroller(int viewWidth, int viewHeight, int tileSize) {
        this(viewWidth, viewHeight, tileSize, 2);
    }

    // ---------------------------------------------------------------
    // 设置地图并调整摄像机
    // ---------------------------------------------------------------
    public void setMap(TileMap tileMap, int px, int py) {
        //保存原始坐标
        int cx = px;
        int cy = py;
        map = tileMap;
        mapWidthTiles = map.cols;
        mapHeightTiles = map.rows;
        //地图像素尺寸减去视口，决定滚动范围
        maxX = mapWidthTiles * tileSize - viewWidth;
        maxY = mapHeightTiles * tileSize - viewHeight;
        startTile = TileMap.startTile;
        //以目标点为屏幕中心计算视口左上角，并限制在地图边界内
        int left;
        // Centers the point on screen, clamped to the map: with a 240-wide screen and a 1000-pixel
        // map, x 100 gives left 0, x 500 gives 380 and x 950 gives 760.
        if (px < GameScreen2.screenWidth / 2) {
            left = 0;
        } else if (px > TileMap.pixelWidth - GameScreen2.screenWidth / 2) {
            left = TileMap.pixelWidth - GameScreen2.screenWidth;
        } else {
            left = px - GameScreen2.screenWidth / 2;
        }
        int top;
        if (py < GameScreen2.screenHeight / 2) {
            top = 0;
        } else if (py > TileMap.pixelHeight - GameScreen2.screenHeight / 2) {
            top = TileMap.pixelHeight - GameScreen2.screenHeight;
        } else {
            top = py - GameScreen2.screenHeight / 2;
        }
        fillBuffer(left, top);
        //设置相机坐标
        Actor.setCamera(cx, cy, left, top);
    }

    // ---------------------------------------------------------------
    // 填充缓冲区（绘制整个缓冲区图块）
    // ---------------------------------------------------------------
    private void fillBuffer(int dx, int dy) {
        // Draws the first bufferCols by bufferRows map tiles at their home positions, matching the
        // scroll state before any movement.
        for (int row = 0; row < bufferRows; row++) {
            for (int col = 0; col < bufferCols; col++) {
                int x = col * tileSize;
                int y = row * tileSize;
                //绘制图块
                map.drawTile(bufferGraphics, x, y, col, row);
            }
        }
        //从原点逐像素滚动到目标位置
        offsetY = 0;
        offsetX = 0;
        // Moves one pixel per axis per step so shiftBuffer, which adds at most one column and one
        // row per call, keeps up; dx and dy must not be negative, since only positive values count
        // down.
        while (dx != 0 || dy != 0) {
            if (dx > 0) {
                dx--;
                scrollBy(1, 0);
            }
            if (dy > 0) {
                dy--;
                scrollBy(0, 1);
            }
        }
    }

    // ---------------------------------------------------------------
    // 平滑滚动指定距离（自动处理缓冲区扩展和边界拒绝）
    // ---------------------------------------------------------------
    public void scrollBy(int dx, int dy) {
        try {
            // dx and dy become the new absolute offsets.
            dx += offsetX;
            dy += offsetY;
            // A negative result sets both offsets, clamped at 0, and returns without redrawing any
            // edge.
            if (dx < 0 || dy < 0) {
                // 偏移量不是步长整数倍时，停在地图边上
                offsetX = Math.max(dx, 0);
                offsetY = Math.max(dy, 0);
                return;
            }
            //如果达到最大X或者最大Y，不再移动
            if (dx > maxX) {
                offsetX = maxX;
                return;
            }
            if (dy > maxY) {
                offsetY = maxY;
                return;
            }

            // 正常情况：更新偏移量并调用 shiftBuffer 处理可能的滚动
            shiftBuffer(dx, dy);
        } catch (ArrayIndexOutOfBoundsException e) {

            // Logs the state when a tile index runs off an array during shiftBuffer; the offsets
            // may already hold the new values.
            System.out.println("x = " + (dx));
            System.out.println("mapLastx  = " + (maxX));
            System.out.println("y = " + (dy));
            System.out.println("mapLasty  = " + (maxY));
            System.out.println(("carx = " + scrollX + " buffSize = " + bufferMargin));
            System.out.println("---------------");

        }

    }

    // ---------------------------------------------------------------
    // 内部函数：根据新的滚动偏移量自动加载右侧/底部/上侧/左侧的图块
    // ---------------------------------------------------------------
    private void shiftBuffer(int newX, int newY) {
        // newX/newY 是新的总偏移量（像素）
        offsetX = newX;
        offsetY = newY;

        // 向右移动超出当前右缘 → 绘制右侧新的一列
        if (newX > scrollX + bufferMargin) {
            int endX = endTileX();
            if (endX < mapWidthTiles) {
                drawColumn(endX, scrollYTiles(), pendingRows(),
                        pixelOffsetX(), pixelOffsetY());
                scrollX += tileSize;
            }
        }
        // 向左移动超出当前左缘 → 绘制左侧新的一列
        if (newX < scrollX) {
            // scrollX moves back first, so the column drawn is the one now at the left, in its own
            // slot.
            scrollX -= tileSize;
            drawColumn(scrollXTiles(), scrollYTiles(), pendingRows(),
                    pixelOffsetX(), pixelOffsetY());
        }
        // 向下移动超出当前下缘 → 绘制底部新的一行
        if (newY > scrollY + bufferMargin) {
            int endY = endTileY();
            if (endY < mapHeightTiles) {
                drawRow(scrollXTiles(), endY, pendingCols(),
                        pixelOffsetX(), pixelOffsetY());
                scrollY += tileSize;
            }
        }
        // 向上移动超出当前上缘 → 绘制顶部新的一行
        if (newY < scrollY) {
            scrollY -= tileSize;
            drawRow(scrollXTiles(), scrollYTiles(), pendingCols(),
                    pixelOffsetX(), pixelOffsetY());
        }
    }

    // ---------------------------------------------------------------
    // 计算当前缓冲区起始列/行对应的全局索引
    // ---------------------------------------------------------------
    private int scrollXTiles() {
        return scrollX / tileSize;
    }

    private int scrollYTiles() {
        return scrollY / tileSize;
    }

    // 计算偏移在缓冲区内的像素余数
    private int pixelOffsetX() {
        // Slot of scrollX in the ring: with bufferWidth 272 and scrollX 288, the column goes at
        // buffer x 16.
        return scrollX % bufferWidth;
    }

    private int pixelOffsetY() {
        return scrollY % bufferHeight;
    }

    // 计算缓冲区最右侧对应的全局列索引
    private int endTileX() {
        return (scrollX + bufferWidth) / tileSize;
    }

    private int endTileY() {
        return (scrollY + bufferHeight) / tileSize;
    }

    // 计算从缓冲区当前起点到折返处剩余的图块行数
    private int pendingRows() {
        // Rows from scrollY's slot down to the buffer bottom: with bufferHeight 352, 16-pixel
        // tiles and scrollY 48 this is 19, so drawColumn writes 19 rows from y 48 and wraps the
        // last 3 to y 0, 16 and 32.
        return (bufferHeight - scrollY % bufferHeight) / tileSize;
    }

    private int pendingCols() {
        return (bufferWidth - scrollX % bufferWidth) / tileSize;
    }

    // 在缓冲区中绘制一列图块（超出底部后折返到顶部）
    private void drawColumn(int col, int row, int count, int x, int y) {
        for (int k = 0; k < count; k++) {
            int off = k * tileSize + y;
            map.drawTile(bufferGraphics, x, off, col, row + k);
        }
        for (int k = count; k < bufferRows; k++) {
            int off = (k - count) * tileSize;
            map.drawTile(bufferGraphics, x, off, col, row + k);
        }
    }

    // 在缓冲区中绘制一行图块（超出右侧后折返到左侧）
    private void drawRow(int col, int row, int count, int x, int y) {
        for (int k = 0; k < count; k++) {
            int off = k * tileSize + x;
            map.drawTile(bufferGraphics, off, y, col + k, row);
        }
        for (int k = count; k < bufferCols; k++) {
            int off = (k - count) * tileSize;
            map.drawTile(bufferGraphics, off, y, col + k, row);
        }
    }

    public void paint(Graphics graphics, int screenX, int screenY, int offX, int offY) {
        // Source point of the view in the ring plus an extra shift offX and offY; restW and restH
        // are how much of the buffer lies right of it and below it.
        int srcX = offsetX % bufferWidth + offX;
        int srcY = offsetY % bufferHeight + offY;
        int restW = bufferWidth - srcX;
        int restH = bufferHeight - srcY;
        // The pieces are the main block, the part wrapped from the buffer's left edge, the part
        // wrapped from the top, and the corner; with bufferWidth 272, viewWidth 240 and offsetX
        // 100 the first is 172 wide and the second 68 wide from buffer x 0, while at offsetX 0 the
        // first is capped at 240 and the second, -32 wide, is skipped.
        drawRegionClipped(graphics, buffer, srcX, srcY,
                restW, restH, 0, screenX, screenY, 0);
        drawRegionClipped(graphics, buffer, 0, srcY,
                viewWidth - restW, restH, 0, screenX + restW, screenY, 0);
        drawRegionClipped(graphics, buffer, srcX, 0,
                restW, viewHeight - restH, 0, screenX, screenY + restH, 0);
        drawRegionClipped(graphics, buffer, 0, 0,
                viewWidth - restW, viewHeight - restH, 0, screenX + restW, screenY + restH, 0);
    }

    private void drawRegionClipped(Graphics graphics, Image image,
            int srcX, int srcY,
            int w, int h, int transform,
            int dstX, int dstY, int anchor) {
        // 宽高超出视图时加以限制
        if (w > 0 && h > 0) {
            if (w > viewWidth) {
                w = viewWidth;
            }
            if (h > viewHeight) {
                h = viewHeight;
            }
            graphics.drawRegion(image, srcX, srcY, w, h, transform, dstX, dstY, anchor);
        }
    }

    public Graphics getBufferGraphics() {
        return bufferGraphics;
    }

    public Image getBuffer() {
        return buffer;
    }

}
