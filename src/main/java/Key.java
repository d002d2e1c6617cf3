/**
 * Key codes of the phone (Nokia-style defaults, replaced from /bin/key.bin by Config) and their
 * mapping to the game's key values.
 */
public class Key {
    public static byte KEY_UP = -1;
    public static byte KEY_DOWN = -2;
    public static byte KEY_LEFT = -3;
    public static byte KEY_RIGHT = -4;
    public static byte KEY_FIRE = -5;
    public static byte LEFT_SOFT = -6;
    public static byte RIGHT_SOFT = -7;
    public static byte KEY_STAR = 42;
    public static byte KEY_POUND = 35;
    // 数字键 0..9, 每行可有多个键码
    public static byte[][] KEY_NUMS = {{48}, {49}, {50}, {51}, {52}, {53}, {54}, {55}, {56}, {57}};

    /**
     * Game key of a key code: 1 up, 6 down, 2 left, 5 right, 8 fire (also digits 2, 8, 4, 6, 5 as
     * on MIDP phones), LEFT_SOFT / RIGHT_SOFT as they are, 42 star, 35 pound, 48 + i for the
     * other digits i; 0 for any other code.
     */
    public static int getGameKey(int keyCode) {
        if (keyCode == KEY_UP) {
            return 1;
        } else if (keyCode == KEY_DOWN) {
            return 6;
        } else if (keyCode == KEY_LEFT) {
            return 2;
        } else if (keyCode == KEY_RIGHT) {
            return 5;
        } else if (keyCode == KEY_FIRE) {
            return 8;
        } else if (keyCode == LEFT_SOFT) {
            return LEFT_SOFT;
        } else if (keyCode == RIGHT_SOFT) {
            return RIGHT_SOFT;
        } else if (keyCode == KEY_STAR) {
            return 42;
        } else if (keyCode == KEY_POUND) {
            return 35;
        }
        for (int i = 0; i < KEY_NUMS.length; i++) {
            for (int j = 0; KEY_NUMS[i] != null && j < KEY_NUMS[i].length; j++) {
                if (KEY_NUMS[i][j] != keyCode) {
                    continue;
                }
                switch (i) {
                    case 2:
                        return 1;
                    case 4:
                        return 2;
                    case 5:
                        return 8;
                    case 6:
                        return 5;
                    case 8:
                        return 6;
                    default:
                        return 48 + i;
                }
            }
        }
        return 0;
    }
}
