/*
 * Loads a binary animation resource into arrays and then draws or measures its frames. load checks
 * an eight-byte header and loads the atlas image named in the file from the same directory. It
 * then reads sprite rectangles, frames (box bytes plus a list of placed parts) and sequences
 * (lists of frame references), and calls computeSizes to cache a width and height per sequence
 * step. draw, getBox, getHitBox and getFrameSize each resolve a sequence and frame pair through
 * sequenceFrames to a frame index, falling back to index 0 when either is too large. The arrays
 * stay null until load reaches them.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

    public Image image = null;
    /**
     * One entry per atlas sprite: source x and y, then width and height (computeSizes reads index
     * 2 as width and index 3 as height).
     */
    public short[][] spriteRects = null;
    /**
     * Eight bytes per frame: indexes 0-3 are the corners read by getBox, indexes 4-7 the corners
     * read by getHitBox.
     */
    public byte[][] frameRects = null;
    /**
     * Per frame, the parts drawn for it: sprite index into spriteRects, x and y offset from the
     * draw point, and a kind byte that picks the transform and shift in draw.
     */
    public byte[][][] frameParts = null;
    public byte[][] sequenceInfo = null;
    /**
     * Per sequence, its steps; byte 0 of a step indexes frameRects and frameParts.
     */
    public byte[][][] sequenceFrames = null;
    /**
     * Cached width and height for each sequence step, parallel to sequenceFrames and filled by
     * computeSizes.
     */
    public int[][][] frameSizes = null;
    private static final int MAX_PARTS = 4;
    private static final int FLAG_NONE = 0,
            FLAG_A = 1,
            FLAG_B = 2,
            FLAG_C = 3;
    private static final int MAX_FRAMES = 8,
            PART_KIND_NONE = 0,
            PART_KIND_ONE = 1,
            PART_KIND_TWO = 2,
            PART_KIND_THREE = 3,
            PART_KIND_FOUR = 4,
            PART_KIND_FIVE = 5,
            PART_KIND_SIX = 6,
            PART_KIND_SEVEN = 7;
    private static final int SEQ_KIND_FOUR = 4,
            SEQ_KIND_ZERO = 0,
            SEQ_KIND_ONE = 1,
            SEQ_KIND_TWO = 2,
            SEQ_KIND_THREE = 3,
            SEQ_KIND_FOUR_B = 4,
            LOOP_NONE = 0,
            LOOP_ONE = 1,
            LOOP_TWO = 2,
            LOOP_THREE = 3,
            LOOP_TWO_B = 2,
            LOOP_ZERO = 0,
            LOOP_ONE_B = 1;

// ---------------------------------------------------------------
// 构造函数：通过路径加载动画资源
// ---------------------------------------------------------------
    public Animation(String path) {
        // The boolean from load is dropped, so a failed load leaves a partly filled object whose
        // later arrays are still null.
        load(path);
    }

    // 重置动画数据为 null
    void reset() {
        image = null;
        spriteRects = null;
        frameRects = null;
        frameParts = null;
        sequenceInfo = null;
        sequenceFrames = null;
        frameSizes = null;
    }

    // 获取序列数量
    int getSequenceCount() {
        return sequenceFrames.length;
    }

    // 获取指定序列中的帧数
    int getFrameCount(int seq) {
        return sequenceFrames[seq].length;
    }

    // 绘制指定序列中的指定帧
    public void draw(Graphics graphics, int x, int y, int seq, int frame) {
        // Only indexes past the end fall back to 0; a negative seq or frame is not caught here.
        if (seq >= this.sequenceFrames.length) {
            seq = 0;
        }
        if (frame > this.sequenceFrames[seq].length - 1) {
            frame = 0;
        }
        byte frameIdx = this.sequenceFrames[seq][frame][0];
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int partIdx;
        for (partIdx = 0; partIdx < this.frameParts[frameIdx].length; partIdx++) {
            int offX = 0;
            int offY = 0;
            byte[] part = this.frameParts[frameIdx][partIdx];
            short[] rect = this.spriteRects[part[0]];
            int transform = 0;
            // Kinds 1, 3, 5 and 7 also shift the part by its sprite's height minus its width, on X
            // for 1 and 5 and on Y for 3 and 7; a 16-wide, 24-tall sprite with kind 1 moves 8
            // pixels right.
            switch (part[3]) {
                case PART_KIND_NONE:
                    transform = 0;
                    break;
                case 1: {
                    transform = 5;
                    offX = rect[3] - rect[2];
                }
                break;
                case 2: {
                    transform = 3;
                }
                break;
                case 3: {
                    transform = 6;
                    offY = rect[3] - rect[2];
                }
                break;
                case PART_KIND_FOUR:
                    transform = 2;
                    break;
                case PART_KIND_FIVE: {
                    transform = 7;
                    offX = rect[3] - rect[2];
                }
                break;
                case PART_KIND_SIX:
                    transform = 1;
                    break;
                case 7: {
                    transform = 4;
                    offY = rect[3] - rect[2];
                }
                break;
            }
            // Each part lands at the draw point plus its stored offset plus that shift, with
            // anchor 0.
            GraphicsUtil.drawRegion(graphics, this.image, rect[0], rect[1], rect[2], rect[3], transform, part[1] + x + offX, part[2] + y + offY, 0);
        }

    }

    // ---------------------------------------------------------------
    // 加载JANI格式动画文件（.ani）
    // ---------------------------------------------------------------
    public boolean load(String path) {
        // getResourceAsStream on String's class resolves paths beginning with a slash from the
        // resource root; a missing resource gives null, the first read then throws, and the catch
        // returns false.
        InputStream resourceAsStream = "a".getClass().getResourceAsStream(path);
        try {
            DataInputStream stream = new DataInputStream(resourceAsStream);
            String dir = GraphicsUtil.getDirectory(path);

            // 1. 校验文件头部标记（前8字节："JCANI"+版本号）
            byte[] magic = {74, 67, 65, 78, 73}; //文件标识"JCANI"
            byte[] version = {48, 49, 49}; //版本号"011"
            // A mismatched tag or version byte returns false before any field is assigned; the
            // finally block still closes the stream.
            byte[] header = new byte[8];
            stream.read(header);
            for (int i = 0; i < magic.length; i++) {
                 //文件标识"JCANI"
                if (magic[i] != header[i]) {
                    return false;
                }
            }
            for (int i = 0; i < version.length; i++) {
                 //版本号"011"
                if (version[i] != header[i + 5]) {
                    return false;
                }
            }

            // 2. 读取图片文件名并加载图集
            String imageName = stream.readUTF();
            System.out.println(imageName);
            // The image name is resolved against the directory part of the animation path, so the
            // atlas sits beside the animation file.
            this.image = GraphicsUtil.loadImage(this.image, String.valueOf(String.valueOf(dir)).concat(String.valueOf(String.valueOf(imageName))));

            // 3. 读取精灵矩形列表（每个4个short）
            this.spriteRects = new short[stream.read()][4];
            for (int i = 0; i < this.spriteRects.length; i++) {
                // readShort is big-endian and signed.
                this.spriteRects[i][0] = stream.readShort();
                this.spriteRects[i][1] = stream.readShort();
                this.spriteRects[i][2] = stream.readShort();
                this.spriteRects[i][3] = stream.readShort();
            }

            this.frameRects = new byte[stream.read()][8];
            this.frameParts = new byte[this.frameRects.length][][];
            for (int i = 0; i < this.frameRects.length; i++) {
                // readByte is signed, so box corners and part offsets range from -128 to 127.
                this.frameRects[i][0] = stream.readByte();
                this.frameRects[i][1] = stream.readByte();
                this.frameRects[i][2] = stream.readByte();
                this.frameRects[i][3] = stream.readByte();
                this.frameRects[i][4] = stream.readByte();
                this.frameRects[i][5] = stream.readByte();
                this.frameRects[i][6] = stream.readByte();
                this.frameRects[i][7] = stream.readByte();

                this.frameParts[i] = new byte[stream.read()][4];
                for (int j = 0; j < this.frameParts[i].length; j++) {
                    this.frameParts[i][j][0] = stream.readByte();
                    this.frameParts[i][j][1] = stream.readByte();
                    this.frameParts[i][j][2] = stream.readByte();
                    this.frameParts[i][j][3] = identity(stream.readByte());
                }
            }

            this.sequenceInfo = new byte[stream.read()][4];
            this.sequenceFrames = new byte[this.sequenceInfo.length][][];
            for (int i = 0; i < this.sequenceInfo.length; i++) {
                this.sequenceInfo[i][0] = stream.readByte();
                this.sequenceInfo[i][1] = stream.readByte();
                this.sequenceInfo[i][2] = stream.readByte();
                this.sequenceInfo[i][3] = stream.readByte();
                this.sequenceFrames[i] = new byte[stream.read()][2];
                for (int j = 0; j < this.sequenceFrames[i].length; j++) {
                    this.sequenceFrames[i][j][0] = stream.readByte();
                    this.sequenceFrames[i][j][1] = stream.readByte();
                }
            }

            // Sizes need both frameParts and sequenceFrames, so they are computed only after every
            // section has been read.
            this.computeSizes();
            System.gc();
            return true;
        } catch (Exception ex) {
            System.out.println("ani load error");
            return false;
        } finally {
            try {
                resourceAsStream.close();
            } catch (Exception ex) {
            }
        }
    }

    // 计算所有序列帧的宽高
    void computeSizes() {
        this.frameSizes = new int[this.sequenceFrames.length][][];
        for (int i = 0; i < this.sequenceFrames.length; i++) {
            this.frameSizes[i] = new int[this.sequenceFrames[i].length][2];
            for (int j = 0; j < this.sequenceFrames[i].length; j++) {
                // 999 and -999 seed the running min and max; a frame with no parts keeps them and
                // gets a width and height of -1998.
                int minX = 999;
                int minY = 999;
                int maxX = -999;
                int maxY = -999;
                byte frameIdx = this.sequenceFrames[i][j][0];
                int k = 0;
                // The box spans from the smallest part offset to the furthest offset plus sprite
                // size, measured unrotated without the kind shift used by draw; parts at (-8,-20)
                // sized 16x20 and (0,-10) sized 10x10 give 18 by 20.
                for (k = 0; k < this.frameParts[frameIdx].length; k++) {
                    byte[] part = this.frameParts[frameIdx][k];
                    short[] rect = this.spriteRects[part[0]];
                    if (part[1] < minX) {
                        minX = part[1];
                    }
                    if (part[2] < minY) {
                        minY = part[2];
                    }
                    if (part[1] + rect[2] > maxX) {
                        maxX = part[1] + rect[2];
                    }
                    if (part[2] + rect[3] > maxY) {
                        maxY = part[2] + rect[3];
                    }
                }
                this.frameSizes[i][j][0] = maxX - minX;
                this.frameSizes[i][j][1] = maxY - minY;
            }
        }
    }

    // 获取指定序列帧的宽高
    int[] getFrameSize(int seq, int frame) {
        if (seq >= this.sequenceFrames.length) {
            seq = 0;
        }
        if (frame >= this.sequenceFrames[seq].length) {
            frame = 0;
        }
        // Returns the cached array itself, so a caller that changes it changes the cache; null if
        // frameSizes was never filled.
        int[] size = null;
        try {
            size = this.frameSizes[seq][frame];
        } catch (Exception ex) {
        }
        return size;
    }

    // 获取指定序列帧的碰撞盒（相对坐标）
    Rect getHitBox(int seq, int frame) {
        if (seq >= this.sequenceFrames.length) {
            seq = 0;
        }
        if (frame >= this.sequenceFrames[seq].length) {
            frame = 0;
        }
        byte frameIdx = this.sequenceFrames[seq][frame][0];
        byte x = this.frameRects[frameIdx][4];
        byte y = this.frameRects[frameIdx][5];
        // Size comes from corner bytes 4-7; bytes -10, -30, 10, 0 give a box at (-10,-30), 20 wide
        // and 30 tall, relative to the draw point.
        int w = this.frameRects[frameIdx][6] - this.frameRects[frameIdx][4];
        int h = this.frameRects[frameIdx][7] - this.frameRects[frameIdx][5];
        Rect rect = new Rect(x, y, w, h);
        rect.x = x;
        rect.y = y;
        rect.w = w;
        rect.h = h;
        return rect;
    }

    // 获取指定序列帧的矩形（相对坐标）
    
    public Rect getBox(int seq, int frame) {
        if (seq >= this.sequenceFrames.length) {
            seq = 0;
        }
        if (frame >= this.sequenceFrames[seq].length) {
            frame = 0;
        }
        byte frameIdx = this.sequenceFrames[seq][frame][0];
        byte x = this.frameRects[frameIdx][0];
        byte y = this.frameRects[frameIdx][1];
        // Same derivation as getHitBox, but from corner bytes 0-3.
        int w = this.frameRects[frameIdx][2] - this.frameRects[frameIdx][0];
        int h = this.frameRects[frameIdx][3] - this.frameRects[frameIdx][1];
        Rect rect = new Rect(x, y, w, h);
        rect.x = x;
        rect.y = y;
        rect.w = w;
        rect.h = h;
        return rect;
    }

    //碰撞检测
    
    boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // Boxes overlap when, on both axes, an edge of one lies strictly inside the other or one
        // span contains the other; x spans 0..10 and 10..20 only touch and count as apart, while
        // 0..10 and 5..15 overlap.
        if (((ax + aw <= bx || ax + aw >= bx + bw) && (bx + bw <= ax || bx + bw >= ax + aw) && (ax < bx || ax + aw > bx + bw) && (bx < ax || bx + bw > ax + aw)) || ((ay + ah <= by || ay + ah >= by + bh) && (by + bh <= ay || by + bh >= ay + ah) && (ay < by || ay + ah > by + bh) && (by < ay || by + bh > ay + ah))) {
            return false;
        }
        return true;
    }

    private final byte identity(byte value) {
        return value;
    }
}
