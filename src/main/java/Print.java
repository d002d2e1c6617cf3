/**
 * Debug output.
 */
public class Print {
    /**
     * Writes s to standard output as one line; a null s prints "null".
     */
    public static void printStr(String s) {
        System.out.println(s);
    }
}
