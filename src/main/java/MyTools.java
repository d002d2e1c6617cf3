/*
 * Static helpers for a MIDP game: they grow and parse two-dimensional arrays, draw a transformed
 * region of an image on the graphics path that regionType selects, draw scroll bars, scroll text
 * inside a clipped box, page a string list, draw OK/return prompts, build images from bytes with
 * optional scene recoloring, and return random integers. drawRegion sends each draw to
 * Graphics.drawRegion or to drawNokiaRegion, and both the type 3 scroll bar and the OK/return
 * prompt call it. Scrolling text keeps each box's offsets and delays in shared static arrays
 * indexed by drawID - 1, and updataOffSet clears them. setPage must run before drawStringPage so
 * that lineCount, curPage and maxPage match the list. Scroll bar and prompt images are loaded from
 * Pool on first use.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All members are static, so the scroll state, the paging values and the lazily loaded images are
 * shared by every caller in the program.
 */
public final class MyTools {
    /**
     * 空白
     */
    public static final byte NONE = 0;
    /**
     * 显示OK
     */
    public static final byte OK = 1;
    /**
     * 显示返回
     */
    public static final byte RETURN = 2;
    /**
     * 显示OK and 返回
     */
    public static final byte OK_and_RETURN = 3;
    // OK返回的对象
    public static Image imgOkAndReturn;
    //存字体行宽
    static short FONT_W;
    /**
     * ===============滚动文字说明区===============
     */
    /**
     * 滚动文字画X的起始位置
     */
    public static short[] scrollXOffset;
    /**
     * 滚动文字画Y的起始位置，一定是左上对齐
     */
    public static short[] scrollYOffset;
    /**
     * 滚动文字滚动发生的延时
     */
    public static short[] scrollDelay;
    /**
     * 滚动文字滚动发生的最大延时
     */
    public static short[] maxScrollDelay;
    // 滚动条滚动图片
    static Image scrollBar1;
    /**
     * Cap images for the type 3 scroll bar: scrollBar1 caps the track ends and scrollBar2 caps the
     * thumb ends. Both load together on the first type 3 draw, and that call draws nothing.
     */
    static Image scrollBar2;
    // 提示框分页的当前页与总页数
    static short curPage;
    /**
     * maxPage is the page count, items divided by lineCount and rounded up, and curPage is the
     * zero-based page shown. setPage resets both, and drawStringPage reads them.
     */
    static short maxPage;
    /**
     * 提示框内一页有几行
     */
    static byte lineCount = 6;
    /**
     * 专门处理不同操作系统画图方式不同的问题 MIDP1 /NOKIA (用来区分直接封装操作系统标签与采用midp的drawRegion要保持一致)
     */
    public static byte regionType;
    /**
     * Values for regionType. MIDP20 sends drawRegion to Graphics.drawRegion and NOKIA sends it to
     * drawNokiaRegion. MIDP10 falls into drawRegion's default branch, which draws nothing.
     */
    public final static byte MIDP10 = 0;
    public final static byte MIDP20 = 1;
    public final static byte NOKIA = 2;

    static {

        // regionType is fixed to MIDP20 here, so drawNokiaRegion runs only if regionType is
        // reassigned. FONT_W is measured once from Tools.myFont, so that font must exist before
        // this class initializes.
        regionType = MIDP20; // 配置站点类型为 MIDP2.0
        // ===，进行部分配置初始化
        FONT_W = (short) Tools.myFont.stringWidth("字");
    }

    /**
     * 给一个二维的int数组增加一维数组的方法
     *
     * @param intArr  原二维数组
     * @param addInt 要增加的一位数组
     */
    public static int[][] addToIntArr2(int[][] intArr, int[] addInt) {
        // 将二维数组装入临时数组
        int[][] tmp;
        // A null source array counts as empty, so the result is a one-row array holding addInt.
        // addInt may itself be null and is then stored as a null row.
        if (intArr == null) {// 如果为空，则建
            tmp = new int[][]{addInt};
        } else {// 将intArr装入新临时数组，及将addInt放入末尾
            //将原数组的数据拷贝给新临时数组
            tmp = new int[intArr.length + 1][];
            // arraycopy copies row references, so the returned array shares its rows with intArr.
            // intArr keeps its old length, and callers must use the returned array.
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            // 新数据放末尾
            tmp[tmp.length - 1] = addInt;
        }
        // Each call allocates length + 1 slots, so appending n rows one at a time copies about
        // n*n/2 references in total.
        return tmp;
    }

    /**
     * 给一个二维的String arr增加一维数组的方法
     *
     * @param strArr  原二维数组
     * @param addStr 要增加的一位数组
     */
    public static String[][] addToStringArr2(String[][] strArr, String[] addStr) {
        // 将二维数组装入临时数组
        String[][] tmp;
        // Same rule as the int version: a null strArr yields a one-row array holding addStr.
        if (strArr == null) {// 如果为空，则建
            tmp = new String[][]{addStr};
        } else {// 将strArr装入新临时数组，及将addStr放入末尾
            //将原数组的数据拷贝给新临时数组
            tmp = new String[strArr.length + 1][];
            // Rows are shared by reference with strArr, not duplicated.
            System.arraycopy(strArr, 0, tmp, 0, strArr.length);
            // 新数据放末尾
            tmp[tmp.length - 1] = addStr;
        }
        // The caller must keep the returned array; strArr itself never grows.
        return tmp;
    }

    /**
     * 给一个二维的int数组增加一维数组的方法
     *
     * @param intArr  原二维数组
     * @param addInt 要增加的一位数组
     */
    public static int[][] addToInrArr2(int[][] intArr, int[] addInt) {
        // 将二维数组装入临时数组
        int[][] tmp;
        // Same steps as addToIntArr2; splitStrToIntArr2 appends its rows through this method.
        if (intArr == null) {// 如果为空，则建
            tmp = new int[][]{addInt};
        } else {// 将intArr装入新临时数组，及将addInt放入末尾
            //将原数组的数据拷贝给新临时数组
            tmp = new int[intArr.length + 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            // 新数据放末尾
            tmp[tmp.length - 1] = addInt;
        }
        return tmp;
    }

    // ==================================二维数组相关===================================
    public static int[][] splitStrToIntArr2(String source, String splitStr1, String splitStr2) {
        // A null source gives null, not an empty array.
        if (source == null) {
            return null;
        } // end if
        String[] tempArr = Tools.splitStr(source, splitStr1);
        // returnArr stays null when splitStr yields null or no pieces, so callers must also handle
        // null for input that splits into nothing.
        int[][] returnArr = null;
        if (tempArr != null) {
            // 逐个得到二维数组
            for (int i = 0; i < tempArr.length; i++) {
                // Each piece from the split on splitStr1 becomes one row, parsed with splitStr2.
                // Rows keep the order of the pieces and may differ in length.
                int[] tempArr2 = Tools.splitStrToIntArr(tempArr[i], splitStr2);
                // Reassignment is required because each append returns a new, longer array.
                returnArr = MyTools.addToInrArr2(returnArr, tempArr2);
            } // end for
        } // end if
        return returnArr;
    }

    public static short[][] splitStrToShortArr2(
            String source,
            String splitStr1,
            String splitStr2) {
        // Null source gives null, as in the int version.
        if (source == null) {
            return null;
        } // end if
        String[] tempArr = Tools.splitStr(source, splitStr1);
        // Stays null when splitStr returns null or an empty array.
        short[][] returnArr = null;
        if (tempArr != null) {
            // 逐个得到二维数组
            for (int i = 0; i < tempArr.length; i++) {
                // Same row-by-row build as splitStrToIntArr2, parsed with Tools.splitStrToShortArr
                // and appended with Tools.addToShortArr2.
                short[] tempArr2 = Tools.splitStrToShortArr(tempArr[i], splitStr2);
                returnArr = Tools.addToShortArr2(returnArr, tempArr2);
            } // end for
        } // end if
        return returnArr;
    }

    public static byte[][] splitStrToByteArr2(String source, String splitStr1, String splitStr2) {
        // Null source gives null, as in the other split methods.
        if (source == null) {
            return null;
        } // end if
        String[] tempArr = Tools.splitStr(source, splitStr1);
        // Stays null when splitStr returns null or an empty array.
        byte[][] returnArr = null;
        if (tempArr != null) {
            // 逐个得到二维数组
            for (int i = 0; i < tempArr.length; i++) {
                // Same row-by-row build, parsed with Tools.splitStrToByteArr and appended with
                // Tools.addToByteArr2.
                byte[] tempArr2 = Tools.splitStrToByteArr(tempArr[i], splitStr2);
                returnArr = Tools.addToByteArr2(returnArr, tempArr2);
            } // end for
        } // end if
        return returnArr;
    }

    /**
     * 支持双平台的drawRegion方法
     */
    public static void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height,
                                  int transform, int x_dest, int y_dest, int anchor) {
        // Exceptions from either drawing path are printed and swallowed, so a bad region or image
        // leaves that sprite out of the frame and does not stop painting.
        try {
            switch (regionType) {
                case MyTools.MIDP20:
                    g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
                    break;
                case MyTools.NOKIA:
                    drawNokiaRegion(g, src, x_src, y_src, width, height, x_dest, y_dest, transform, anchor);
                    break;
                // MIDP10 and any other regionType value land here and draw nothing; this dispatch
                // never calls drawClipImageForMIDP1.
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 画Image的方法MIDP1.0用，该方法是运用"剪切矩形区、反复重绘、画一个点的方法" 来剪切图片，并且图片不可超标（也就是说所取出来的图片大小必须在原图范围内）
     *
     * @param g
     * @param x    目标屏幕x轴位置
     * @param y    目标屏幕y轴位置
     * @param image  表来源的图片
     * @param clipX  来源（即从image上）的取图x轴位置
     * @param clipY  来源（即从image上）的取图y轴位置
     * @param clipWidth  来源（即从image上）的取图宽
     * @param clipHeight 来源（即从image上）的取图高
     * @param mode   Sprite翻转的模式
     */
    public static void drawClipImageForMIDP1(Graphics g, int x, int y, Image image, int clipX, int clipY, int clipWidth, int clipHeight, int mode) {
        // A null image returns before the clip is read, so the clip is not touched.
        if (image == null) {
            return;
        }
        //保存原始剪切属性，用来用完后恢复原始状态
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        // Mode values follow Sprite's transform constants. Each mode draws the whole image, offset
        // so that one source pixel, row or column falls inside a small clip. Modes 0 to 3 fill a
        // clipWidth by clipHeight rectangle; modes 4 to 7 fill one clipHeight wide and clipWidth
        // tall. Any other mode draws nothing, but the clip is still restored.
        switch (mode) {
            case 0x00:
                // Mode 0 is a plain crop: source pixel (clipX, clipY) lands on (x, y).
                g.setClip(x, y, clipWidth, clipHeight);
                g.drawImage(image, x - clipX, y - clipY, 0);
                break;
            case 0x01:
                for (int i = 0; i < clipHeight; i++) {
                    g.setClip(x, y + i, clipWidth, 1);
                    // Vertical flip, one row at a time: destination row y + i shows source row
                    // clipY + clipHeight - 1 - i. Example: with clipHeight 4, i 0 shows the last
                    // source row, clipY + 3.
                    g.drawImage(image, x - clipX, i * 2 + y - clipY - clipHeight + 1, 0);
                }
                break;
            case 0x02:
                for (int i = 0; i < clipWidth; i++) {
                    g.setClip(x + i, y, 1, clipHeight);
                    // Horizontal flip by columns: destination column x + i shows source column
                    // clipX + clipWidth - 1 - i.
                    g.drawImage(image, i * 2 + x - clipX - clipWidth + 1, y - clipY, 0);
                }
                break;
            case 0x03:
                for (int i = 0; i < clipWidth; i++) {
                    for (int j = 0; j < clipHeight; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        // Both flips at once, with one drawImage per pixel, so a 16 by 16 region
                        // costs 256 draw calls.
                        g.drawImage(image, i * 2 + x - clipX - clipWidth + 1, j * 2 + y - clipY - clipHeight + 1, 0);
                    }
                }
                break;
            case 0x04:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        // Destination (x + i, y + j) shows source (clipX + j, clipY + i), which
                        // swaps rows and columns.
                        g.drawImage(image, x + i - j - clipX, y + j - i - clipY, 0);
                    }
                }
                break;
            case 0x05:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        // Destination (x + i, y + j) shows source (clipX + j, clipY + clipHeight -
                        // 1 - i).
                        g.drawImage(image, x + i - j - clipX, y + i + j - clipHeight - clipY + 1, 0);
                    }
                }
                break;
            case 0x06:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        // Destination (x + i, y + j) shows source (clipX + clipWidth - 1 - j,
                        // clipY + i).
                        g.drawImage(image, x + i - clipX - clipWidth + j + 1, y + j - i - clipY, 0);
                    }
                }
                break;
            case 0x07:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        // Destination (x + i, y + j) shows source (clipX + clipWidth - 1 - j,
                        // clipY + clipHeight - 1 - i).
                        g.drawImage(image, x + i - clipX - clipWidth + j + 1, y + i + j - clipHeight - clipY + 1, 0);
                    }
                }
                break;
        }
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    /**
     * <p> 用Nokia的DirectGraphics实现drawRegion：按锚点与翻转模式换算出整图的绘制位置，
     * 再用剪切区只显示所取的区域
     *
     * @param g
     * @param src
     * @param x_src
     * @param y_src
     * @param src_width
     * @param src_height
     * @param dst_x
     * @param dst_y
     * @param transform
     * @param anchor
     */
    public static void drawNokiaRegion(Graphics g, Image src, int x_src,
                                       int y_src, int src_width, int src_height, int dst_x, int dst_y,
                                       int transform, int anchor) {
        try {
            // The caller's clip is saved so it can be put back after the drawing clip below is
            // used.
            int CX = g.getClipX();
            int CY = g.getClipY();
            int CW = g.getClipWidth();
            int CH = g.getClipHeight();

            // tanslateX and tanslateY stay 0 except on the N7610 model with a non-identity
            // transform. There the graphics translation is added to the clip origin only, not to
            // the image position.
            int tanslateX = 0;
            int tanslateY = 0;
            // X,Y,W,H按照图像锚点自适应，g的属性锚点值
            int clipX = dst_x;
            int clipY = dst_y;
            int clipW = src_width;
            int clipH = src_height;

            // 处理N7610遗留条形须
            if ((transform != Sprite.TRANS_NONE) && Config.model.equals("N7610")) {
                tanslateX = g.getTranslateX();
                tanslateY = g.getTranslateY();
            } // end if

            // Quarter-turn transforms swap width and height, so a 16 by 24 region fills a 24 by 16
            // destination box.
            switch (transform) {
                case Sprite.TRANS_ROT90:
                case Sprite.TRANS_ROT270:
                case Sprite.TRANS_MIRROR_ROT90:
                case Sprite.TRANS_MIRROR_ROT270:
                    clipW = src_height;
                    clipH = src_width;
                    break;
            }
            // temp_x and temp_y become the point where the whole image is drawn, with the same
            // anchor, so that the chosen region lands in the clip. If the anchor is none of the
            // nine combinations handled below, they stay at dst_x and dst_y and the clip is left
            // as it was.
            int temp_x = dst_x;
            int temp_y = dst_y;
            // For TOP|LEFT the shift is how far the region's top-left corner sits from the
            // transformed image's top-left corner. Example with TRANS_NONE: region (10, 20) of
            // size 16 by 16 at dst (100, 50) draws the image at (90, 30) and clips to (100, 50,
            // 16, 16), so source pixel (10, 20) lands on (100, 50).
            if (anchor == (Graphics.TOP | Graphics.LEFT)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x - x_src;
                        temp_y = dst_y - y_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x - x_src;
                        temp_y = dst_y - (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR:
                        // Mirroring moves the region's left edge to width - x_src - src_width from
                        // the image's left. With image width 64, x_src 10 and src_width 16 that is
                        // 38, so the image is drawn 38 pixels left of dst_x.
                        temp_x = dst_x - (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - y_src;
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x - (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        // For quarter turns the source y offset becomes the horizontal shift and
                        // the source x offset the vertical one, matching the swapped clip size.
                        temp_x = dst_x - y_src;
                        temp_y = dst_y - x_src;
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x - (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - x_src;
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x - y_src;
                        temp_y = dst_y - (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x - (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - (src.getWidth() - x_src - src_width);
                        break;
                }

                // With a top-left anchor the clip starts at the anchor point itself.
                g.setClip(clipX + tanslateX, clipY + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.BOTTOM | Graphics.LEFT)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x - x_src;
                        // With a bottom anchor the image's bottom edge must lie below the region's
                        // bottom by the rows under the region. Image height 64, y_src 10 and
                        // src_height 16 put it 38 pixels below dst_y.
                        temp_y = dst_y + (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x - x_src;
                        temp_y = dst_y + y_src;
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x - (src.getWidth() - x_src - src_width);
                        temp_y = dst_y + (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x - (src.getWidth() - x_src - src_width);
                        temp_y = dst_y + y_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x - y_src;
                        temp_y = dst_y + (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x - (src.getHeight() - y_src - src_height);
                        temp_y = dst_y + (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x - y_src;
                        temp_y = dst_y + x_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x - (src.getHeight() - y_src - src_height);
                        temp_y = dst_y + x_src;
                        break;
                }
                // The clip is moved up by its height so that it ends at dst_y.
                g.setClip(clipX + tanslateX, clipY - clipH + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.VCENTER | Graphics.LEFT)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x - x_src;
                        // Vertical centering compares the region's middle with the image's middle
                        // using integer halves. Height 64, y_src 10 and src_height 16 give 10 + 8
                        // - 32 = -14, so the image is drawn 14 pixels lower.
                        temp_y = dst_y - (y_src + src_height / 2 - src.getHeight() / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x - x_src;
                        temp_y = dst_y - (src.getHeight() / 2 - y_src - src_height / 2);
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x - (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - (y_src + src_height / 2 - src.getHeight() / 2);
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x - (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - (src.getHeight() / 2 - y_src - src_height / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x - y_src;
                        temp_y = dst_y - (x_src + src_width / 2 - src.getWidth() / 2);
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x - (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - (x_src + src_width / 2 - src.getWidth() / 2);
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x - y_src;
                        temp_y = dst_y - (src.getWidth() / 2 - x_src - src_width / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x - (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - (src.getWidth() / 2 - x_src - src_width / 2);
                        break;
                }
                // Half the clip height is subtracted to center the box on dst_y; for an odd height
                // the extra row falls below dst_y.
                g.setClip(clipX + tanslateX, clipY - clipH / 2 + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        // A right anchor reverses the sign of the left-anchor shift: the image's
                        // right edge must lie right of dst_x by the columns past the region, width
                        // - x_src - src_width.
                        temp_x = dst_x + (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - y_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x + (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x + x_src;
                        temp_y = dst_y - y_src;
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x + x_src;
                        temp_y = dst_y - (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x + (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - x_src;
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x + y_src;
                        temp_y = dst_y - x_src;
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x + (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x + y_src;
                        temp_y = dst_y - (src.getWidth() - x_src - src_width);
                        break;
                }
                // The clip is shifted left by its width so that it ends at dst_x.
                g.setClip(clipX - clipW + tanslateX, clipY + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x + (src.getWidth() - x_src - src_width);
                        temp_y = dst_y + (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x + (src.getWidth() - x_src - src_width);
                        temp_y = dst_y + y_src;
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x + x_src;
                        temp_y = dst_y + (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x + x_src;
                        temp_y = dst_y + y_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x + (src.getHeight() - y_src - src_height);
                        temp_y = dst_y + (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x + y_src;
                        temp_y = dst_y + (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x + (src.getHeight() - y_src - src_height);
                        temp_y = dst_y + x_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x + y_src;
                        temp_y = dst_y + x_src;
                        break;
                }
                g.setClip(clipX - clipW + tanslateX, clipY - clipH + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.VCENTER | Graphics.RIGHT)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x + (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - (y_src + src_height / 2 - src.getHeight() / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x + (src.getWidth() - x_src - src_width);
                        temp_y = dst_y - (src.getHeight() / 2 - y_src - src_height / 2);
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x + x_src;
                        temp_y = dst_y - (y_src + src_height / 2 - src.getHeight() / 2);
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x + x_src;
                        temp_y = dst_y - (src.getHeight() / 2 - y_src - src_height / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x + (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - (x_src + src_width / 2 - src.getWidth() / 2);
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x + y_src;
                        temp_y = dst_y - (x_src + src_width / 2 - src.getWidth() / 2);
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x + (src.getHeight() - y_src - src_height);
                        temp_y = dst_y - (src.getWidth() / 2 - x_src - src_width / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x + y_src;
                        temp_y = dst_y - (src.getWidth() / 2 - x_src - src_width / 2);
                        break;
                }
                g.setClip(clipX - clipW + tanslateX, clipY - clipH / 2 + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.TOP | Graphics.HCENTER)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        // Horizontal centering uses the same half-size difference as the VCENTER
                        // cases, taken on x instead of y.
                        temp_x = dst_x - (x_src + src_width / 2 - src.getWidth() / 2);
                        temp_y = dst_y - y_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x - (x_src + src_width / 2 - src.getWidth() / 2);
                        temp_y = dst_y - (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x - (src.getWidth() / 2 - x_src - src_width / 2);
                        temp_y = dst_y - y_src;
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x - (src.getWidth() / 2 - x_src - src_width / 2);
                        temp_y = dst_y - (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x - (y_src + src_height / 2 - src.getHeight() / 2);
                        temp_y = dst_y - x_src;
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x - (src.getHeight() / 2 - y_src - src_height / 2);
                        temp_y = dst_y - x_src;
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x - (y_src + src_height / 2 - src.getHeight() / 2);
                        temp_y = dst_y - (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x - (src.getHeight() / 2 - y_src - src_height / 2);
                        temp_y = dst_y - (src.getWidth() - x_src - src_width);
                        break;
                }
                // The clip is shifted left by half its width to center it on dst_x.
                g.setClip(clipX - clipW / 2 + tanslateX, clipY + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.BOTTOM | Graphics.HCENTER)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x - (x_src + src_width / 2 - src.getWidth() / 2);
                        temp_y = dst_y + (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x - (x_src + src_width / 2 - src.getWidth() / 2);
                        temp_y = dst_y + y_src;
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x - (src.getWidth() / 2 - x_src - src_width / 2);
                        temp_y = dst_y + (src.getHeight() - y_src - src_height);
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x - (src.getWidth() / 2 - x_src - src_width / 2);
                        temp_y = dst_y + y_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x - (y_src + src_height / 2 - src.getHeight() / 2);
                        temp_y = dst_y + (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x - (src.getHeight() / 2 - y_src - src_height / 2);
                        temp_y = dst_y + (src.getWidth() - x_src - src_width);
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x - (y_src + src_height / 2 - src.getHeight() / 2);
                        temp_y = dst_y + x_src;
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x - (src.getHeight() / 2 - y_src - src_height / 2);
                        temp_y = dst_y + x_src;
                        break;
                }
                g.setClip(clipX - clipW / 2 + tanslateX, clipY - clipH + tanslateY, clipW, clipH);
            } else if (anchor == (Graphics.VCENTER | Graphics.HCENTER)) {

                switch (transform) {
                    case Sprite.TRANS_NONE:
                        temp_x = dst_x - (x_src + src_width / 2 - src.getWidth() / 2);
                        temp_y = dst_y - (y_src + src_height / 2 - src.getHeight() / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT180:
                        temp_x = dst_x - (x_src + src_width / 2 - src.getWidth() / 2);
                        temp_y = dst_y - (src.getHeight() / 2 - y_src - src_height / 2);
                        break;
                    case Sprite.TRANS_MIRROR:
                        temp_x = dst_x - (src.getWidth() / 2 - x_src - src_width / 2);
                        temp_y = dst_y - (y_src + src_height / 2 - src.getHeight() / 2);
                        break;
                    case Sprite.TRANS_ROT180:
                        temp_x = dst_x - (src.getWidth() / 2 - x_src - src_width / 2);
                        temp_y = dst_y - (src.getHeight() / 2 - y_src - src_height / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        temp_x = dst_x - (y_src + src_height / 2 - src.getHeight() / 2);
                        temp_y = dst_y - (x_src + src_width / 2 - src.getWidth() / 2);
                        break;
                    case Sprite.TRANS_ROT90:
                        temp_x = dst_x - (src.getHeight() / 2 - y_src - src_height / 2);
                        temp_y = dst_y - (x_src + src_width / 2 - src.getWidth() / 2);
                        break;
                    case Sprite.TRANS_ROT270:
                        temp_x = dst_x - (y_src + src_height / 2 - src.getHeight() / 2);
                        temp_y = dst_y - (src.getWidth() / 2 - x_src - src_width / 2);
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        temp_x = dst_x - (src.getHeight() / 2 - y_src - src_height / 2);
                        temp_y = dst_y - (src.getWidth() / 2 - x_src - src_width / 2);
                        break;
                }
                g.setClip(clipX - clipW / 2 + tanslateX, clipY - clipH / 2 + tanslateY, clipW, clipH);
            } //end if else
            // TRANS_NONE uses plain Graphics.drawImage, so DirectGraphics is used only for the
            // other seven transforms.
            if (transform == Sprite.TRANS_NONE) { //当处理代码是TRANS_NONE不使用
                g.drawImage(src, temp_x, temp_y, anchor);

            } else {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // 将Sprite的翻转模式换成Nokia DirectGraphics的翻转/旋转值
                int manipulation = transform;
                switch (transform) {
                    case Sprite.TRANS_MIRROR_ROT180:
                        manipulation = 16384;
                        break;
                    case Sprite.TRANS_MIRROR:
                        manipulation = 8192;
                        break;
                    case Sprite.TRANS_ROT180:
                        manipulation = 180;
                        break;
                    case Sprite.TRANS_MIRROR_ROT270:
                        manipulation = 8462;
                        break;
                    case Sprite.TRANS_ROT90:
                        manipulation = 270;
                        break;
                    case Sprite.TRANS_ROT270:
                        manipulation = 90;
                        break;
                    case Sprite.TRANS_MIRROR_ROT90:
                        manipulation = 8282;
                        break;
                }
                // The whole image is drawn; only the part inside the clip set above shows.
                dg.drawImage(src, temp_x, temp_y, anchor, manipulation);

            } //end if
            // Puts back the clip saved at the start.
            g.setClip(CX, CY, CW, CH);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overload for callers with no width. It passes wide -1, which the type 3 bar turns into its
     * default width of 6; type 1 ignores wide.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height,
                                     int barBackColor, int barFaceColor,
                                     int percent, int pos, int type) {
        MyTools.drawScrollBar(g, x, y, -1, height, barBackColor,
                barFaceColor, percent, pos, type);
    }

    /**
     * percent is the visible share of the content, from 1 to 100, and pos is the scroll position
     * in percent. The thumb travels the track length minus its own length. percent outside 1 to
     * 100 draws nothing, and so does any type other than 1 or 3.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int wide,
                                     int height, int barBackColor,
                                     int barFaceColor, int percent,
                                     int pos, int type) {
        if (percent <= 0 || percent > 100) {
            return;
        }
        if (type == 1) {
            // Type 1 is a 5-pixel-wide column with small marks drawn as short lines near the top
            // and bottom, and a 3-pixel-wide thumb inside.
            g.setColor(barBackColor);
            g.fillRect(x, y, 5, height);
            g.setColor(barFaceColor);
            g.drawLine(x + 1, y + 2, x + 3, y + 2);
            g.drawLine(x + 2, y + 1, x + 2, y + 1);
            g.drawLine(x + 1, y + height - 3, x + 3, y + height - 3);
            g.drawLine(x + 2, y + height - 2, x + 2, y + height - 2);
            // 计算实际len
            short barmaxlen = (short) (height - 8);
			/* 计算示意横条的高 bar 长度,percent为总体展示百分比*/
            short barlen = (short) (barmaxlen * percent / 100);
            // The track is height - 8 long and starts 4 pixels down. Example: height 48, percent
            // 25 and pos 50 give track 40, thumb 10 and yAdd 15, so the thumb spans y + 19 to y +
            // 29. A thumb that rounds to 0 is kept at 1 pixel.
            if (barlen == 0) {
                barlen = 1;
            }
            short yAdd = (short) ((barmaxlen - barlen) * pos / 100);
            g.fillRect(x + 1, y + 4 + yAdd, 3, barlen);
        } else if (type == 3) {
            // Both cap images load on the first type 3 call. That call draws nothing, so the bar
            // appears from the next frame on.
            if (scrollBar1 == null || scrollBar2 == null) {
                scrollBar1 = Pool.getImageFromPool("/sys/gundongtiao01.gf", 1);
                scrollBar2 = Pool.getImageFromPool("/sys/gundongtiao02.gf", 1);
            } else {
                // wide is narrowed to byte, so widths above 127 wrap.
                byte width = 6;
                if (wide > 0) {
                    width = (byte) wide;
                }
                // Two rounded outlines and a filled body form the track before the cap images go
                // on.
                g.setColor(0xBD9C91);
                g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
                g.setColor(0xEBD4CD);
                g.drawRoundRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1, 6, 6);
                g.setColor(0x6F5B47);
                g.fillRect(x + 2, y + 2, width - 4, height - 4);
                g.drawImage(scrollBar1, x, y, 20);
    		// The same cap image is drawn again with transform 1 and its anchor at y + height,
    		// closing the bottom of the track.
    		drawRegion(g, scrollBar1, 0, 0, scrollBar1.getWidth(), scrollBar1.getHeight(), 1, x, y + height, 36);
                // 计算实际len
                short barmaxlen = (short) height;
			/* 计算示意横条的高 bar 长度,percent为总体展示百分比*/
                short barlen = (short) (barmaxlen * percent / 100);
                // Here the track is the full height and the thumb is at least 24 pixels long.
                // Example: height 120, percent 50 and pos 100 give thumb 60 and yAdd 60, so the
                // thumb ends at y + 120.
                if (barlen < 24) {
                    barlen = 24;
                }
                short yAdd = (short) ((barmaxlen - barlen) * pos / 100);
                int curY = y + yAdd;
                g.setColor(0xFBEFEB);
                // The thumb body leaves 7 pixels at each end for the scrollBar2 caps; a 24-pixel
                // thumb has a 10-pixel body.
                g.fillRect(x, curY + 7, width, barlen - 14);
                g.setColor(0x6F5B47);
                g.drawRect(x, curY + 7, width - 1, barlen - 14 - 1);
                g.drawImage(scrollBar2, x, curY, 20);
    			// The bottom thumb cap is scrollBar2 drawn with the same transform as the track
    			// cap and anchored at curY + barlen.
    			drawRegion(g, scrollBar2, 0, 0, scrollBar2.getWidth(), scrollBar2.getHeight(), 1, x, curY + barlen, 36);
            }
        }
    }

    /**
     * Overload with plain drawing (drawWay 0), passing black as the outline color, which plain
     * drawing does not use.
     */
    public static void drawScrollText(Graphics g, String str, int x, int y, int w, int h,
                                      int delay, int drawID, int color) {
        drawScrollText(g, str, x, y, w, h, delay, drawID, 0, color, 0x000000);
    }

    /**
     * Draws str clipped to the box (x, y, w, h) and moves that box's scroll state one step per
     * call, so it must be called every frame to animate. drawID must be at least 1, because state
     * lives at index drawID - 1. In multi-line mode drawWay 0 draws plain text, 1 draws shadowed
     * text, and any other value draws nothing but still scrolls. In single-line mode any value
     * other than 0 draws shadowed text.
     */
    public static void drawScrollText(Graphics g, String str, int x, int y,
                                      int w, int h, int delay, int drawID, int drawWay, int color, int outside) {
        final int oldClipX = g.getClipX(), oldClipY = g.getClipY(),
                oldClipWidth = g.getClipWidth(), oldClipHeight = g.getClipHeight();
        // The clip is set to the full box before drawWay 1 insets x and w by 2 pixels on each
        // side.
        g.setClip(x, y, w, h);
        // 新增滚动项的最大延时
        int maxShortNum = delay;
        // If more than one row of Tools.FONT_ROW_SPACE fits in h, the wrapped lines scroll
        // vertically; otherwise the string scrolls sideways on one line.
        if ((short) (h / Tools.FONT_ROW_SPACE) > 1) {
            // Grows the arrays so that index drawID - 1 exists. From null with drawID 3, three
            // zeroed entries are added; with length 3 and drawID 3, addCount is 0. scrollDelay and
            // maxScrollDelay are also extended in the single-line branch, so both modes append to
            // the same delay arrays.
            if (scrollYOffset == null || drawID >= scrollYOffset.length) {
                int addCount = drawID;
                if (scrollYOffset != null) {
                    addCount -= scrollYOffset.length;
                }
                for (int i = 0; i < addCount; i++) {
                    scrollYOffset = Tools.addToShortArr(scrollYOffset, 0);
                    scrollDelay = Tools.addToShortArr(scrollDelay, 0);
                    maxScrollDelay = Tools.addToShortArr(maxScrollDelay, maxShortNum);
                }
            }
            if (drawWay == 1) {
                x += 2;
                w -= 4;
            }
            // The text is rewrapped to the current width on every call.
            String[] strArr = Tools.splitStringByWidth(str, w);
            for (int i = 0; i < strArr.length; i++) {
                if (drawWay == 0) {
                    g.setColor(color);
                    // 因为是提示说明框所以都是左对齐
                    g.drawString(strArr[i], x, scrollYOffset[drawID - 1] + y
                            + (Tools.FONT_ROW_SPACE * i), Graphics.LEFT
                            | Graphics.TOP);
                } else if (drawWay == 1) {
                    Tools.drawFontWithShadow(g, strArr[i], x, scrollYOffset[drawID - 1] + y
                                    + (Tools.FONT_ROW_SPACE * i), color, outside,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            // 向上滚动
            if (scrollYOffset[drawID - 1] + Tools.FONT_ROW_SPACE * strArr.length > h) {
                // Text taller than h waits maxScrollDelay (delay) calls, then moves up 1 pixel per
                // call until its end fits, and then resets the delay. Example: 4 rows of 20 in h
                // 60 with delay 8 wait 8 calls, scroll for 20 calls, wait 8 more, then jump back to 0.
                if (scrollDelay[drawID - 1] < maxScrollDelay[drawID - 1]) {
                    scrollDelay[drawID - 1]++;
                } else {
                    scrollYOffset[drawID - 1]--;
                    if (scrollYOffset[drawID - 1] + Tools.FONT_ROW_SPACE * strArr.length <= h) {
                        scrollDelay[drawID - 1] = 0;
                    }
                }
            } else {
                // Once the text fits and the wait has run out, a box that has scrolled jumps back
                // to offset 0 and the cycle restarts. For text that always fitted, the delay just
                // stays at its maximum.
                if (scrollDelay[drawID - 1] < maxScrollDelay[drawID - 1]) {
                    scrollDelay[drawID - 1]++;
                } else {
                    if (scrollYOffset[drawID - 1] < 0) {
                        scrollYOffset[drawID - 1] = 0;
                        scrollDelay[drawID - 1] = 0;
                    }
                }
            }
        } // -------------------end
        // 单行文字滚动说明------------------------------
        else {
            // Same growth rule as the vertical branch, applied to scrollXOffset.
            if (scrollXOffset == null || drawID >= scrollXOffset.length) {
                int addCount = drawID;
                if (scrollXOffset != null) {
                    addCount -= scrollXOffset.length;
                }
                for (int i = 0; i < addCount; i++) {
                    scrollXOffset = Tools.addToShortArr(scrollXOffset, 0);
                    scrollDelay = Tools.addToShortArr(scrollDelay, 0);
                    maxScrollDelay = Tools.addToShortArr(maxScrollDelay, maxShortNum);
                }
            }
            if (drawWay == 1) {
                x += 2;
                w -= 4;
            }
            if (drawWay == 0) {
                g.setColor(color);
                g.drawString(str, scrollXOffset[drawID - 1] + x, y,
                        Graphics.LEFT | Graphics.TOP);
            } else {
                Tools.drawFontWithShadow(g, str, scrollXOffset[drawID - 1] + x, y, color, outside,
                        Graphics.LEFT | Graphics.TOP);
            }
            // Sideways scrolling follows the vertical rules using string width. Width 100 in w 80
            // with delay 5 waits 5 calls, then moves left 1 pixel per call for 20 calls until it
            // ends at w. It waits 5 more calls and snaps back to 0 on the next one.
            if (scrollXOffset[drawID - 1] + Tools.myFont.stringWidth(str) > w) {
                if (scrollDelay[drawID - 1] < maxScrollDelay[drawID - 1]) {
                    scrollDelay[drawID - 1]++;
                } else {
                    scrollXOffset[drawID - 1]--;
                    if (scrollXOffset[drawID - 1] + Tools.myFont.stringWidth(str) <= w) {
                        scrollDelay[drawID - 1] = 0;
                    }
                }
            } else {
                if (scrollDelay[drawID - 1] < maxScrollDelay[drawID - 1]) {
                    scrollDelay[drawID - 1]++;
                } else {
                    if (scrollXOffset[drawID - 1] < 0) {
                        scrollXOffset[drawID - 1] = 0;
                        scrollDelay[drawID - 1] = 0;
                    }
                }
            }
        }
        // Restores the caller's clip; the drawWay inset changed only the local x and w.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Drops all scroll state. On the next drawScrollText call each drawID starts again at offset 0
     * with a zero wait count and takes its delay argument as the new maximum.
     */
    public static void updataOffSet() {
        scrollXOffset = null;
        scrollYOffset = null;
        scrollDelay = null;
        maxScrollDelay = null;
    }

    /**
     * 通过byte数组与图片路径获得图片，
     * 若路径对应场景中需要换色的图片，
     * 则先对数据做换色或透明度处理
     *
     * @param imgBytes
     * @param path
     * @return
     */
    public static Image getImageByBytes(byte[] imgBytes, String path) {
        // Null bytes return null before any recoloring lookup.
        if (imgBytes == null) {
            return null;
        }
        //如果使用图片换色
        if (Config.useImgColorTable) {
            //是否要处理换色
            boolean isChangeColor = false;
            byte changeIndex = 0;
            //判断路径中是否包含要操作换色的图片
            if (SceneCanvas.self != null && SceneCanvas.self.game != null && SceneCanvas.self.game.sceneChangeColorPicName != null) {
                for (int i = 0; i < SceneCanvas.self.game.sceneChangeColorPicName.length; i++) {
                    String picName = SceneCanvas.self.game.sceneChangeColorPicName[i];
                    // The first listed name whose .png or .gf form ends path wins, and its
                    // position in the list selects the color data. path must not be null once the
                    // list has entries.
                    if (path.endsWith(picName + ".png") || path.endsWith(picName + ".gf")) {
                        isChangeColor = true;
                        changeIndex = (byte) i;
                        break;
                    }
                }
                //是否需要处理换色
                if (isChangeColor) {
                    byte changeType = 0;
                    // A missing changeType array, or an index past its end, leaves changeType 0,
                    // and the bytes are decoded unchanged.
                    if (SceneCanvas.self.game.changeType != null && changeIndex < SceneCanvas.self.game.changeType.length) {
                        changeType = SceneCanvas.self.game.changeType[changeIndex];
                    }
                    //换色处理----------------------------------------------------------------------------------------
                    if (changeType == 1) {
                        imgBytes = SceneCanvas.self.game.changeColor(imgBytes, changeIndex);
                    }
                    //透明度处理----------------------------------------------------------------------------------------
                    else if (changeType == 2) {
                        imgBytes = SceneCanvas.self.game.alphaBlend(imgBytes, changeIndex);
                    }
                    //换色+透明度处理----------------------------------------------------------------------------------------
                    else if (changeType == 3) {
                        // Type 3 recolors first, so alphaBlend receives changeColor's output.
                        imgBytes = SceneCanvas.self.game.changeColor(imgBytes, changeIndex);
                        imgBytes = SceneCanvas.self.game.alphaBlend(imgBytes, changeIndex);
                    }
                }
            }
        }
        // Image.createImage throws if the final bytes do not decode as an image; nothing here
        // catches that.
        return Image.createImage(imgBytes, 0, imgBytes.length);
    }

    /**
     * 获得一个int数字的长度
     *
     * @param intNum
     * @return
     */
    public static int getNumberLength(int intNum) {
        // Counts the characters of the decimal form, including a minus sign: -45 gives 3 and 0
        // gives 1.
        return String.valueOf(intNum).length();
    }

    /**
     * 手机提示框设置翻页如果不进行设置则翻页所有数据一页显示
     *
     * @param arrLen    大数组的条目
     * @param boxHeight 显示提示框的高
     */
    public static void setPage(int arrLen, int boxHeight) {
        // lineCount is the number of whole rows of Tools.FONT_ROW_SPACE that fit in boxHeight, and
        // maxPage is the item count divided by it, rounded up. Example: 13 items, box 100 and row
        // space 20 give lineCount 5 and maxPage 3. A box shorter than one row gives lineCount 0,
        // and the division throws ArithmeticException.
        maxPage = 0; //下标从 0 开始
        curPage = 0;
        lineCount = (byte) (boxHeight / Tools.FONT_ROW_SPACE);
        maxPage = (short) (arrLen / lineCount);
        if (arrLen % lineCount != 0) {
            maxPage++;
        }
    }

    /**
     * 画一个String数组的当前页,画的x,y为锚点位置,w为整体提示框的宽
     */
    public static void drawStringPage(Graphics g, String[] noteArr, int x, int y, int w, int h, int color, int anchor) {
        //分页处理
        if (noteArr != null) {
            // newX is the anchor's x within a box that starts at x and is w wide: the left edge,
            // the right edge x + w, or the middle. The same anchor goes to drawString, so each
            // line aligns to that point.
            int newX = x;
            //左对齐锚点位置
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                newX = x;
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                newX = x + w;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                newX = (x + w / 2);
            }
            g.setColor(color);
            // Shows at most lineCount entries starting at curPage * lineCount. With lineCount 5
            // and curPage 2, entries 10 to 14 go on rows 0 to 4.
            for (int i = curPage * lineCount; i < noteArr.length; i++) {
                if (i < (curPage * lineCount + lineCount)) {
                    g.drawString(noteArr[i], newX, y + (i - (curPage * lineCount)) * Tools.FONT_ROW_SPACE, anchor);
                }
            }
            // The bar is drawn only when there is more than one page, which also keeps maxPage - 1
            // from being 0. Example: maxPage 3 and curPage 1 give percent 33 and pos 50, drawn as
            // a type 3 bar at the box's right edge, x + w.
            if (maxPage > 1) {
                drawScrollBar(g, x + w, y, h, ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor, 100 / maxPage, 100 * curPage / (maxPage - 1), 3);
            }
        }//if end
    }//method end

    /**
     * imgOkAndReturn holds the OK graphic in its left half and the return graphic in its right
     * half; each half is drawn through drawRegion at its own point.
     */
    public static void drawOkReturn(Graphics g, byte type, int okX, int okY, int returnX, int returnY) {
        if (type == MyTools.OK || type == MyTools.OK_and_RETURN) {
            if (imgOkAndReturn != null) {
				drawRegion(g, imgOkAndReturn, 0, 0, imgOkAndReturn.getWidth() / 2, imgOkAndReturn.getHeight(), 0, okX, okY, 36);
            } else {
                // On the first call the image is only loaded. For OK_and_RETURN the return branch
                // below then finds it loaded and draws, while OK appears from the next call.
                imgOkAndReturn = Pool.getImageFromPool("/gf/yn.gf");
            }
        }
        if (type == MyTools.RETURN || type == MyTools.OK_and_RETURN) {
            if (imgOkAndReturn != null) {
                // The return half starts at width / 2 and is width / 2 wide, so with an odd width
                // such as 7, columns 3 to 5 are drawn and column 6 is left out.
                drawRegion(
                		g, imgOkAndReturn,
                        imgOkAndReturn.getWidth() / 2, 0, imgOkAndReturn.getWidth() / 2, imgOkAndReturn.getHeight(),
                        0, returnX, returnY, 40);
            } else {
                imgOkAndReturn = Pool.getImageFromPool("/gf/yn.gf");
            }
        }
    }//method end
    //得到以startInt为开始，endInt结束的随机数

    public static int getRandInt(int startInt, int endInt) {
        // The range is inclusive: the remainder of nextInt() by the span lies strictly between
        // -span and span, and its absolute value runs from 0 to span - 1. Example: 3 to 7 gives
        // span 5 and results 3 to 7, and equal bounds always give startInt. endInt equal to
        // startInt - 1 makes the span 0 and throws ArithmeticException.
        return startInt + Math.abs(SceneCanvas.ran.nextInt() % (endInt - startInt + 1));
    }//method end
}
