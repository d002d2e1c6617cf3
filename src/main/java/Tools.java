import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.briviro.core.DeviceManager;

/**
 * Shared static helpers: resource and text-file reading, the text data format (key=value
 * properties, "name:" ... "nameEnd" sections and line tables), string splitting and wrapping,
 * copy-on-write array helpers, rectangle tests and image/number/text drawing.
 */
public final class Tools {
    // 游戏字体
    public static Font myFont;
    // 行高
    public static short FONT_ROW_SPACE;
    // getImageByPath 的图片缓存 (路径 -> Image)
    public static Hashtable<String, Image> imgHashtable = new Hashtable<String, Image>();
    // .bin 文本的解码密钥; 文本以 .txt 发布, 故为 null
    public static byte[] binkey;

    static {
        myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        FONT_ROW_SPACE = (short) (myFont.getHeight() + 2);
    }

    // ================================ 文件读取 ================================

    /**
     * Text of a data file, or null when it is missing. A ".txt" path is tried as ".bin" first
     * (see Pool.getTxtFileFromPool).
     */
    public static String readUTFFile(String path) {
        return readUTFFile(path, true);
    }

    public static String readUTFFile(String path, boolean replaceExt) {
        return Pool.getTxtFileFromPool(path, replaceExt, Config.cacheTxt ? Config.cacheTxtGroup : -1);
    }

    /**
     * All bytes of a resource (an asset; the path is J2ME style, "/bin/a.txt"), or null when it
     * does not exist or cannot be read.
     */
    public static byte[] getBytesFromFile(String path) {
        if (path == null || DeviceManager.device == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = DeviceManager.device.getResourceAsStream(path);
            if (is == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * File bytes from the loaded .pak index when it lists the file, else from the plain resource;
     * null when absent. Never throws.
     */
    public static byte[] getBytesFromFileEx(String path) {
        if (path == null) {
            return null;
        }
        try {
            if (Package.fileNameExist(path)) {
                byte[] b = Package.getFileByteFromPackage(path);
                if (b != null) {
                    return b;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getBytesFromFile(path);
    }

    /**
     * Bytes of an image file (.gf/.png), passed through unchanged: .gf files hold plain PNG data.
     */
    public static byte[] getImgBytesFromFile(String path) {
        return getBytesFromFileEx(path);
    }

    /**
     * Image decoded from a file, cached in imgHashtable by path; null when the file is missing or
     * cannot be decoded.
     */
    public static Image getImageByPath(String path) {
        if (path == null) {
            return null;
        }
        Image img = imgHashtable.get(path);
        if (img == null) {
            img = getImageByBytes(getImgBytesFromFile(path));
            if (img != null) {
                imgHashtable.put(path, img);
            }
        }
        return img;
    }

    public static Image getImageByBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Renders every layer of a .map file into one image of the map's full size. The map's
     * pictures are read from the "pictures/" folder beside the map file, as for scene maps
     * ("/map/x.map" -> "/map/pictures/"). Null when the map cannot be read or drawn.
     */
    public static Image getImageByMap(String path) {
        if (path == null) {
            return null;
        }
        try {
            Map map = new Map();
            map.readFile(path, path.substring(0, path.lastIndexOf('/') + 1) + "pictures");
            int w = map.getMapWidth(), h = map.getMapHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Image img = Image.createImage(w, h);
            Graphics g = img.getGraphics();
            map.setViewWindow(0, 0, w, h);
            map.paintAllLayers(g, 0, 0);
            return img;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // ================================ 文本属性 ================================

    /**
     * Value of the first line "key=value" (key at the line start, exact match), with trailing
     * blanks removed; null when text is null or has no such line.
     */
    public static String getStrProperty(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        int pos = 0, len = text.length();
        while (pos < len) {
            int nl = text.indexOf('\n', pos);
            if (nl < 0) {
                nl = len;
            }
            int eq = text.indexOf('=', pos);
            if (eq < 0) {
                return null;
            }
            if (eq > nl) {
                // no '=' before that line: continue there
                pos = text.lastIndexOf('\n', eq) + 1;
                continue;
            }
            if (eq > pos && text.substring(pos, eq).trim().equals(key)) {
                int e = nl;
                while (e > eq + 1 && text.charAt(e - 1) <= ' ') {
                    e--;
                }
                return text.substring(eq + 1, e);
            }
            pos = nl + 1;
        }
        return null;
    }

    public static boolean getBooleanProperty(String text, String key) {
        String v = getStrProperty(text, key);
        return v != null && v.trim().equalsIgnoreCase("true");
    }

    public static byte getByteProperty(String text, String key) {
        return str2byte(getStrProperty(text, key));
    }

    public static short getShortProperty(String text, String key) {
        return str2short(getStrProperty(text, key));
    }

    public static int getIntProperty(String text, String key) {
        return str2int(getStrProperty(text, key));
    }

    /** Comma separated values, each trimmed; null when absent or empty. */
    public static String[] getStrArrProperty(String text, String key) {
        String v = getStrProperty(text, key);
        if (v == null || v.trim().length() == 0) {
            return null;
        }
        String[] arr = splitStr(v, ",");
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].trim();
        }
        return arr;
    }

    public static byte[] getByteArrProperty(String text, String key) {
        return splitStrToByteArr(getStrProperty(text, key), ",");
    }

    public static short[] getShortArrProperty(String text, String key) {
        return splitStrToShortArr(getStrProperty(text, key), ",");
    }

    public static int[] getIntArrProperty(String text, String key) {
        return splitStrToIntArr(getStrProperty(text, key), ",");
    }

    /**
     * Text between the first begin and the first end after it; null when text is null or either
     * marker is missing.
     */
    public static String getSubString(String text, String begin, String end) {
        if (text == null || begin == null || end == null) {
            return null;
        }
        int b = text.indexOf(begin);
        if (b < 0) {
            return null;
        }
        b += begin.length();
        int e = text.indexOf(end, b);
        if (e < 0) {
            return null;
        }
        return text.substring(b, e);
    }

    // ================================ 行表 ================================

    /**
     * The non-blank lines of section begin..end (without '\r'), each with the text up to and
     * including the first sep removed when sep is given and found. Null when the section is
     * absent or has no such line.
     */
    private static String[] getLines(String text, String begin, String end, String sep) {
        String sub = getSubString(text, begin, end);
        if (sub == null) {
            return null;
        }
        Vector<String> vc = new Vector<String>();
        String[] lines = splitStr(sub, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.indexOf('\r') >= 0) {
                line = line.replace("\r", "");
            }
            if (line.trim().length() == 0) {
                continue;
            }
            if (sep != null) {
                int k = line.indexOf(sep);
                if (k >= 0) {
                    line = line.substring(k + sep.length());
                }
            }
            vc.addElement(line);
        }
        if (vc.size() == 0) {
            return null;
        }
        String[] arr = new String[vc.size()];
        vc.copyInto(arr);
        return arr;
    }

    /**
     * Cells of one table line: split by colSep (cells trimmed) when given, else by runs of
     * blanks (numeric rows also by commas). Null when the line is blank.
     */
    private static String[] splitCells(String line, String colSep, boolean numeric) {
        if (line.trim().length() == 0) {
            return null;
        }
        if (colSep != null) {
            String[] cells = splitStr(line, colSep);
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cells[i].trim();
            }
            return cells;
        }
        Vector<String> vc = new Vector<String>();
        int start = -1;
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            boolean isSep = c == ' ' || c == '\t' || (numeric && c == ',');
            if (isSep) {
                if (start >= 0) {
                    vc.addElement(line.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        String[] cells = new String[vc.size()];
        vc.copyInto(cells);
        return cells;
    }

    /** One trimmed value per line (only the first colSep column when colSep is given). */
    public static String[] getStrLineArrEx(String text, String begin, String end, String sep, String colSep) {
        String[] lines = getLines(text, begin, end, sep);
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (colSep != null && lines[i].indexOf(colSep) >= 0) {
                lines[i] = lines[i].substring(0, lines[i].indexOf(colSep));
            }
            lines[i] = lines[i].trim();
        }
        return lines;
    }

    public static String[] getStrLineArrEx(String text, String begin, String end, String sep) {
        return getStrLineArrEx(text, begin, end, sep, null);
    }

    /** One row of cells per line; a line with nothing after its label gives a null row. */
    public static String[][] getStrLineArrEx2(String text, String begin, String end, String sep, String colSep) {
        String[] lines = getLines(text, begin, end, sep);
        if (lines == null) {
            return null;
        }
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = splitCells(lines[i], colSep, false);
        }
        return rows;
    }

    public static String[][] getStrLineArrEx2(String text, String begin, String end, String sep) {
        return getStrLineArrEx2(text, begin, end, sep, null);
    }

    public static short[] getShortLineArrEx(String text, String begin, String end, String sep) {
        String[] lines = getStrLineArrEx(text, begin, end, sep, null);
        if (lines == null) {
            return null;
        }
        short[] arr = new short[lines.length];
        for (int i = 0; i < lines.length; i++) {
            arr[i] = str2short(lines[i]);
        }
        return arr;
    }

    public static byte[] getByteLineArrEx(String text, String begin, String end, String sep) {
        String[] lines = getStrLineArrEx(text, begin, end, sep, null);
        if (lines == null) {
            return null;
        }
        byte[] arr = new byte[lines.length];
        for (int i = 0; i < lines.length; i++) {
            arr[i] = str2byte(lines[i]);
        }
        return arr;
    }

    public static int[] getIntLineArrEx(String text, String begin, String end, String sep) {
        String[] lines = getStrLineArrEx(text, begin, end, sep, null);
        if (lines == null) {
            return null;
        }
        int[] arr = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            arr[i] = str2int(lines[i]);
        }
        return arr;
    }

    public static int[] getIntLineArr(String text, String begin, String end) {
        return getIntLineArrEx(text, begin, end, null);
    }

    /** Numeric rows: the values after the label, separated by blanks or commas. */
    public static short[][] getShortLineArrEx2(String text, String begin, String end, String sep) {
        String[] lines = getLines(text, begin, end, sep);
        if (lines == null) {
            return null;
        }
        short[][] rows = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] cells = splitCells(lines[i], null, true);
            if (cells != null) {
                rows[i] = new short[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    rows[i][j] = str2short(cells[j]);
                }
            }
        }
        return rows;
    }

    public static byte[][] getByteLineArrEx2(String text, String begin, String end, String sep) {
        String[] lines = getLines(text, begin, end, sep);
        if (lines == null) {
            return null;
        }
        byte[][] rows = new byte[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] cells = splitCells(lines[i], null, true);
            if (cells != null) {
                rows[i] = new byte[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    rows[i][j] = str2byte(cells[j]);
                }
            }
        }
        return rows;
    }

    public static int[][] getIntLineArrEx2(String text, String begin, String end, String sep) {
        String[] lines = getLines(text, begin, end, sep);
        if (lines == null) {
            return null;
        }
        int[][] rows = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] cells = splitCells(lines[i], null, true);
            if (cells != null) {
                rows[i] = new int[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    rows[i][j] = str2int(cells[j]);
                }
            }
        }
        return rows;
    }

    // ================================ 拆分与转换 ================================

    /**
     * Every piece between separators, empty pieces included ("a||b" gives "a", "", "b"); null
     * when s is null.
     */
    public static String[] splitStr(String s, String sep) {
        if (s == null) {
            return null;
        }
        if (sep == null || sep.length() == 0) {
            return new String[]{s};
        }
        Vector<String> vc = new Vector<String>();
        int pos = 0, k;
        while ((k = s.indexOf(sep, pos)) >= 0) {
            vc.addElement(s.substring(pos, k));
            pos = k + sep.length();
        }
        vc.addElement(s.substring(pos));
        String[] arr = new String[vc.size()];
        vc.copyInto(arr);
        return arr;
    }

    /** splitStr, then each piece wrapped to pixelWidth with myFont. */
    public static String[] splitStr(String s, String sep, int pixelWidth) {
        String[] pieces = splitStr(s, sep);
        if (pieces == null) {
            return null;
        }
        Vector<String> vc = new Vector<String>();
        for (int i = 0; i < pieces.length; i++) {
            String[] lines = splitStringByWidth(pieces[i], pixelWidth);
            for (int j = 0; j < lines.length; j++) {
                vc.addElement(lines[j]);
            }
        }
        String[] arr = new String[vc.size()];
        vc.copyInto(arr);
        return arr;
    }

    /**
     * Wraps s into lines no wider than pixelWidth in myFont (at least one character per line);
     * '\n' also ends a line and '\r' is dropped. An empty string gives one empty line.
     */
    public static String[] splitStringByWidth(String s, int pixelWidth) {
        if (s == null) {
            return null;
        }
        Vector<String> vc = new Vector<String>();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                vc.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && myFont.stringWidth(line.toString() + c) > pixelWidth) {
                vc.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        vc.addElement(line.toString());
        String[] arr = new String[vc.size()];
        vc.copyInto(arr);
        return arr;
    }

    /** Values separated by sep; null when s is null or blank. */
    public static short[] splitStrToShortArr(String s, String sep) {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        String[] arr = splitStr(s, sep);
        short[] ret = new short[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ret[i] = str2short(arr[i]);
        }
        return ret;
    }

    public static byte[] splitStrToByteArr(String s, String sep) {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        String[] arr = splitStr(s, sep);
        byte[] ret = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ret[i] = str2byte(arr[i]);
        }
        return ret;
    }

    public static int[] splitStrToIntArr(String s, String sep) {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        String[] arr = splitStr(s, sep);
        int[] ret = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ret[i] = str2int(arr[i]);
        }
        return ret;
    }

    /**
     * Decimal or "0x"/"0X" hexadecimal, optionally signed, surrounding blanks ignored. Null, empty
     * or malformed text gives 0.
     */
    public static long str2Long(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim();
        boolean neg = false;
        if (t.startsWith("-") || t.startsWith("+")) {
            neg = t.charAt(0) == '-';
            t = t.substring(1).trim();
        }
        if (t.length() == 0) {
            return 0;
        }
        try {
            long v;
            if (t.startsWith("0x") || t.startsWith("0X")) {
                v = Long.parseLong(t.substring(2), 16);
            } else {
                v = Long.parseLong(t);
            }
            return neg ? -v : v;
        } catch (NumberFormatException ex) {
            System.out.println("not a number: " + s);
            return 0;
        }
    }

    public static int str2int(String s) {
        return (int) str2Long(s);
    }

    public static short str2short(String s) {
        return (short) str2Long(s);
    }

    public static byte str2byte(String s) {
        return (byte) str2Long(s);
    }

    // ================================ 数组 ================================
    // All helpers return new arrays; the argument is never changed. A null array counts as empty.

    public static byte[] addToByteArr(byte[] arr, int value) {
        int n = arr == null ? 0 : arr.length;
        byte[] tmp = new byte[n + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, tmp, 0, n);
        }
        tmp[n] = (byte) value;
        return tmp;
    }

    public static short[] addToShortArr(short[] arr, int value) {
        int n = arr == null ? 0 : arr.length;
        short[] tmp = new short[n + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, tmp, 0, n);
        }
        tmp[n] = (short) value;
        return tmp;
    }

    public static int[] addToIntArr(int[] arr, int value) {
        int n = arr == null ? 0 : arr.length;
        int[] tmp = new int[n + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, tmp, 0, n);
        }
        tmp[n] = value;
        return tmp;
    }

    public static String[] addToStrArr(String[] arr, String value) {
        int n = arr == null ? 0 : arr.length;
        String[] tmp = new String[n + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, tmp, 0, n);
        }
        tmp[n] = value;
        return tmp;
    }

    /** The row is stored, not copied. */
    public static byte[][] addToByteArr2(byte[][] arr, byte[] row) {
        int n = arr == null ? 0 : arr.length;
        byte[][] tmp = new byte[n + 1][];
        if (arr != null) {
            System.arraycopy(arr, 0, tmp, 0, n);
        }
        tmp[n] = row;
        return tmp;
    }

    public static short[][] addToShortArr2(short[][] arr, short[] row) {
        int n = arr == null ? 0 : arr.length;
        short[][] tmp = new short[n + 1][];
        if (arr != null) {
            System.arraycopy(arr, 0, tmp, 0, n);
        }
        tmp[n] = row;
        return tmp;
    }

    public static boolean intArrContain(byte[] arr, int value) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean intArrContain(short[] arr, int value) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean intArrContain(int[] arr, int value) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) {
                return true;
            }
        }
        return false;
    }

    // removeOneFrom*: removes the element at index (an index out of range leaves the array as it
    // is); null once the array becomes empty.

    public static byte[] removeOneFromByteArr(byte[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return arr;
        }
        if (arr.length == 1) {
            return null;
        }
        byte[] tmp = new byte[arr.length - 1];
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, arr.length - index - 1);
        return tmp;
    }

    public static short[] removeOneFromShortArr(short[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return arr;
        }
        if (arr.length == 1) {
            return null;
        }
        short[] tmp = new short[arr.length - 1];
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, arr.length - index - 1);
        return tmp;
    }

    public static short[][] removeOneFromShortArr(short[][] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return arr;
        }
        if (arr.length == 1) {
            return null;
        }
        short[][] tmp = new short[arr.length - 1][];
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, arr.length - index - 1);
        return tmp;
    }

    public static String[] removeOneFromStrArr(String[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return arr;
        }
        if (arr.length == 1) {
            return null;
        }
        String[] tmp = new String[arr.length - 1];
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, arr.length - index - 1);
        return tmp;
    }

    // removeNumberFrom*: removes the first element equal to value (none: the array as it is).

    public static byte[] removeNumberFromByteArr(byte[] arr, int value) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) {
                return removeOneFromByteArr(arr, i);
            }
        }
        return arr;
    }

    public static short[] removeNumberFromShortArr(short[] arr, int value) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) {
                return removeOneFromShortArr(arr, i);
            }
        }
        return arr;
    }

    public static int[] removeNumberFromIntArr(int[] arr, int value) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) {
                if (arr.length == 1) {
                    return null;
                }
                int[] tmp = new int[arr.length - 1];
                System.arraycopy(arr, 0, tmp, 0, i);
                System.arraycopy(arr, i + 1, tmp, i, arr.length - i - 1);
                return tmp;
            }
        }
        return arr;
    }

    // ================================ 矩形 ================================

    /** True when the two rectangles overlap; touching edges do not count. */
    public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Each box is {x, y, w, h}. */
    public static boolean checkBoxInter(short[] a, short[] b) {
        if (a == null || b == null || a.length < 4 || b.length < 4) {
            return false;
        }
        return checkBoxInter(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    // ================================ 绘制 ================================

    private static int alignX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - w / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
    }

    /**
     * Draws cell k of an image cut into frameW x frameH cells, numbered row by row (a horizontal
     * strip, a vertical strip or a grid). trans is a Sprite transform (0 = none).
     */
    public static void drawClipImg(Graphics g, Image img, int frameW, int frameH, int k, int x, int y,
                                   int anchor, int trans) {
        if (img == null || frameW <= 0 || frameH <= 0 || k < 0) {
            return;
        }
        int cols = img.getWidth() / frameW;
        if (cols < 1) {
            cols = 1;
        }
        int sx = (k % cols) * frameW;
        int sy = (k / cols) * frameH;
        if (trans != 0) {
            MyTools.drawRegion(g, img, sx, sy, frameW, frameH, trans, x, y, anchor);
            return;
        }
        int dx = alignX(x, frameW, anchor), dy = alignY(y, frameH, anchor);
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int l = Math.max(dx, cx), t = Math.max(dy, cy);
        int r = Math.min(dx + frameW, cx + cw), b = Math.min(dy + frameH, cy + ch);
        if (r <= l || b <= t) {
            return;
        }
        g.setClip(l, t, r - l, b - t);
        g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws number with a digit strip: cells 0..9 are the digits, cell 10 (when the strip has it)
     * the minus sign. The anchor applies to the whole number.
     */
    public static void drawNumberImage(Graphics g, int number, int x, int y, Image digits, int digitW,
                                       int digitH, int anchor) {
        if (digits == null || digitW <= 0) {
            return;
        }
        String s = String.valueOf(number);
        if (number < 0 && digits.getWidth() / digitW < 11) {
            s = s.substring(1);
        }
        int dx = alignX(x, s.length() * digitW, anchor), dy = alignY(y, digitH, anchor);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cell = c == '-' ? 10 : c - '0';
            drawClipImg(g, digits, digitW, digitH, cell, dx + i * digitW, dy, Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    /** Text with a shadow one pixel right and down. */
    public static void drawFontWithShadow(Graphics g, String s, int x, int y, int color, int shadowColor,
                                          int anchor) {
        if (s == null) {
            return;
        }
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Outlined text: the shadow colour at the four neighbours, then the text. */
    public static void drawFontWithShadow2(Graphics g, String s, int x, int y, int color, int shadowColor,
                                           int anchor) {
        if (s == null) {
            return;
        }
        g.setColor(shadowColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws the glyphs glyphIdx (cells of a glyphW x glyphH grid, see drawClipImg) left to right,
     * space pixels apart; the anchor applies to the whole word.
     */
    public static void drawWord(Graphics g, Image glyphs, int glyphW, int glyphH, short[] glyphIdx, int x,
                                int y, int space, int anchor) {
        if (glyphs == null || glyphIdx == null || glyphIdx.length == 0) {
            return;
        }
        int w = glyphIdx.length * glyphW + (glyphIdx.length - 1) * space;
        int dx = alignX(x, w, anchor), dy = alignY(y, glyphH, anchor);
        for (int i = 0; i < glyphIdx.length; i++) {
            drawClipImg(g, glyphs, glyphW, glyphH, glyphIdx[i], dx + i * (glyphW + space), dy,
                    Graphics.TOP | Graphics.LEFT, 0);
        }
    }
}
