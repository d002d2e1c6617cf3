import java.util.zip.CRC32;

/**
 * Colour changes on indexed PNG file bytes: the palette (PLTE chunk) is edited in a copy and its
 * CRC recomputed, so the result decodes with Image.createImage. Colours are 0xRRGGBB; a colour
 * list selects the palette entries of those colours (null = every entry). Bytes without a PLTE
 * chunk come back unchanged, null stays null.
 */
public class ColorTools {
    private static final int OP_TABLE = 0; // from[i] -> to[i]
    private static final int OP_COLOR = 1; // -> color
    private static final int OP_BRIGHT = 2; // + light on each channel
    private static final int OP_GRAY = 3; // -> grey
    private static final int OP_BLEND = 4; // toward color by its alpha

    /**
     * Palette entries of colour from[i] become to[i]; with from null, entry i becomes to[i].
     */
    public static byte[] changePalette(byte[] png, int[] from, int[] to) {
        if (to == null) {
            return png;
        }
        return editPalette(png, from, OP_TABLE, to, 0);
    }

    /** The entries of the colours in from (null: all entries) become color. */
    public static byte[] changePalette(byte[] png, int[] from, int color) {
        return editPalette(png, from, OP_COLOR, null, color);
    }

    /** Adds light (may be negative) to the red, green and blue of every entry, clamped to 0..255. */
    public static byte[] changeBright(byte[] png, int light) {
        return editPalette(png, null, OP_BRIGHT, null, light);
    }

    /** The entries of the colours in colors (null: all entries) become their grey level. */
    public static byte[] toGray(byte[] png, int[] colors) {
        return editPalette(png, colors, OP_GRAY, null, 0);
    }

    /**
     * The entries of the colours in colors (null: all entries) are mixed toward the RGB of color
     * by its alpha byte (0xAARRGGBB; alpha 0 keeps the entry, 255 gives the colour).
     */
    public static byte[] alphaBlend(byte[] png, int[] colors, long color) {
        return editPalette(png, colors, OP_BLEND, null, color);
    }

    /** Offset of the PLTE chunk (its length field), or -1. */
    private static int findPlte(byte[] png) {
        if (png.length < 8 || png[0] != (byte) 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return -1;
        }
        int p = 8;
        while (p + 12 <= png.length) {
            int len = readInt(png, p);
            if (len < 0 || p + 12 + len > png.length) {
                return -1;
            }
            String type = new String(png, p + 4, 4);
            if (type.equals("PLTE")) {
                return p;
            }
            if (type.equals("IDAT") || type.equals("IEND")) {
                return -1;
            }
            p += 12 + len;
        }
        return -1;
    }

    private static int readInt(byte[] b, int p) {
        return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
    }

    private static int indexOf(int[] colors, int rgb) {
        for (int i = 0; i < colors.length; i++) {
            if ((colors[i] & 0xffffff) == rgb) {
                return i;
            }
        }
        return -1;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static byte[] editPalette(byte[] png, int[] colors, int op, int[] to, long arg) {
        if (png == null) {
            return null;
        }
        int p = findPlte(png);
        if (p < 0) {
            return png;
        }
        byte[] out = new byte[png.length];
        System.arraycopy(png, 0, out, 0, png.length);
        int len = readInt(png, p);
        int start = p + 8;
        for (int e = 0; e < len / 3; e++) {
            int o = start + e * 3;
            int r = out[o] & 0xff, g = out[o + 1] & 0xff, b = out[o + 2] & 0xff;
            int rgb = (r << 16) | (g << 8) | b;
            int k = colors == null ? e : indexOf(colors, rgb);
            if (k < 0) {
                continue;
            }
            int n;
            switch (op) {
                case OP_TABLE:
                    if (k >= to.length) {
                        continue;
                    }
                    n = to[k];
                    break;
                case OP_COLOR:
                    n = (int) arg;
                    break;
                case OP_BRIGHT:
                    n = (clamp(r + (int) arg) << 16) | (clamp(g + (int) arg) << 8) | clamp(b + (int) arg);
                    break;
                case OP_GRAY:
                    int y = (r * 30 + g * 59 + b * 11) / 100;
                    n = (y << 16) | (y << 8) | y;
                    break;
                default: // OP_BLEND
                    int a = (int) ((arg >> 24) & 0xff);
                    int tr = (int) ((arg >> 16) & 0xff), tg = (int) ((arg >> 8) & 0xff), tb = (int) (arg & 0xff);
                    n = ((r + (tr - r) * a / 255) << 16) | ((g + (tg - g) * a / 255) << 8) | (b + (tb - b) * a / 255);
                    break;
            }
            out[o] = (byte) (n >> 16);
            out[o + 1] = (byte) (n >> 8);
            out[o + 2] = (byte) n;
        }
        CRC32 crc = new CRC32();
        crc.update(out, p + 4, len + 4);
        long c = crc.getValue();
        int q = start + len;
        out[q] = (byte) (c >> 24);
        out[q + 1] = (byte) (c >> 16);
        out[q + 2] = (byte) (c >> 8);
        out[q + 3] = (byte) c;
        return out;
    }
}
