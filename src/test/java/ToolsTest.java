/*
 * Unit tests for Tools' static helpers, called directly on inline strings: key=value lookups, text
 * between two markers, line tables split into string and number arrays, number parsing, splitting
 * by separator and pixel width, array helpers that accept null and empty input, and box overlap.
 * The last test builds a Device on a Robolectric activity and checks that Android key codes pass
 * through transNativeKeyCode and Key.getGameKey to the expected game keys.
 */
import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.briviro.core.BriviroActivity;
import org.briviro.core.Device;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Rules of the text data format, the array helpers and the key table (Tools needs the Android font). */
@RunWith(J2meRunner.class)
public class ToolsTest {
	@Test
	public void propertiesMatchWholeKeys() {
		String t = "titleY=5\r\ntitle=第一章 \r\nlogoTime=300\r\nlogo=a.png, b.png\r\n"
				+ "script:\r\n有道具 3\r\nauto=true\r\ncolor=-0x10\r\nmsg=a=b\r\n";
		// "title" must skip the earlier "titleY=5" line and trim the trailing space; "titleY" must
		// likewise not match "title".
		assertEquals("第一章", Tools.getStrProperty(t, "title"));
		assertEquals(5, Tools.getShortProperty(t, "titleY"));
		assertArrayEquals(new String[] { "a.png", "b.png" }, Tools.getStrArrProperty(t, "logo"));
		assertEquals(300, Tools.getIntProperty(t, "logoTime"));
		assertTrue(Tools.getBooleanProperty(t, "auto"));
		assertEquals(-16, Tools.getIntProperty(t, "color"));
		// Only the first '=' separates key from value, so the value keeps "a=b".
		assertEquals("a=b", Tools.getStrProperty(t, "msg"));
		// missing key or text
		assertNull(Tools.getStrProperty(t, "titl"));
		assertEquals(0, Tools.getByteProperty(t, "none"));
		assertFalse(Tools.getBooleanProperty(t, "none"));
		assertNull(Tools.getStrArrProperty(t, "none"));
		assertNull(Tools.getStrProperty(null, "title"));
		assertEquals(0, Tools.getIntProperty(null, "title"));
		assertFalse(Tools.getBooleanProperty(null, "auto"));
		assertNull(Tools.getShortArrProperty(null, "area"));
	}

	@Test
	public void subStringNeedsBothMarkers() {
		String t = "x event1:\r\nauto=true\r\nevent1End event2:";
		// Returns the raw text between the markers, line breaks included.
		assertEquals("\r\nauto=true\r\n", Tools.getSubString(t, "event1:", "event1End"));
		assertNull(Tools.getSubString(t, "event3:", "event3End"));
		// event2 has a start marker but no end marker, and the next case has its end before its
		// start; both give null.
		assertNull(Tools.getSubString(t, "event2:", "event2End"));
		assertNull(Tools.getSubString("aEnd a:", "a:", "aEnd"));
		assertNull(Tools.getSubString(null, "a:", "aEnd"));
	}

	@Test
	public void lineTables() {
		String t = "tip:\r\n1=first tip\r\n\r\n  \r\n2=a=b\r\nend\r\n"
				+ "music:\r\n1\tm1.mid\r\nend\r\n"
				+ "role:\r\n1\t张三\t\t5\r\nend\r\n"
				+ "script:\r\n有道具 3  获取装备 7\r\n对话 1\r\nscriptEnd\r\n"
				+ "menu:\r\n1=开始 0\r\n2=\r\nend\r\n"
				+ "item:\r\n1=3,5\r\n2=\r\n3=7 8\r\nend\r\n"
				+ "skill:\r\n0x10\r\n-3\r\nend\r\n"
				+ "empty:\r\n\r\nend\r\n";
		// Blank and whitespace-only lines are skipped, and only the first '=' splits a line,
		// keeping "a=b".
		assertArrayEquals(new String[] { "first tip", "a=b" }, Tools.getStrLineArrEx(t, "tip:", "end", "="));
		// With a tab separator the key column is dropped, leaving only the file name.
		assertArrayEquals(new String[] { "m1.mid" }, Tools.getStrLineArrEx(t, "music:", "end", "\t", null));
		// An empty field between two tabs stays as "".
		assertArrayEquals(new String[][] { { "1", "张三", "", "5" } },
				Tools.getStrLineArrEx2(t, "role:", "end", null, "\t"));
		// With a null separator, lines split on spaces and runs of spaces collapse.
		assertArrayEquals(new String[][] { { "有道具", "3", "获取装备", "7" }, { "对话", "1" } },
				Tools.getStrLineArrEx2(t, "script:", "scriptEnd", null));
		// A line whose value is empty ("2=") becomes a null row, not an empty array.
		assertArrayEquals(new String[][] { { "开始", "0" }, null },
				Tools.getStrLineArrEx2(t, "menu:", "end", "="));
		// Number rows split on commas or spaces.
		assertArrayEquals(new short[][] { { 3, 5 }, null, { 7, 8 } },
				Tools.getShortLineArrEx2(t, "item:", "end", "="));
		// Hex and negative numbers both parse, so 0x10 gives 16.
		assertArrayEquals(new int[] { 16, -3 }, Tools.getIntLineArr(t, "skill:", "end"));
		assertArrayEquals(new int[][] { { 0xFF0000, 0x00FF00 } }, Tools.getIntLineArrEx2("p:\r\n0xFF0000 0x00FF00\r\nend", "p:", "end", null));
		// absent or empty section
		assertNull(Tools.getStrLineArrEx2(t, "none:", "end", null, "\t"));
		assertNull(Tools.getByteLineArrEx2(t, "number:", "end", "="));
		// A section with no content lines gives null, not an empty array.
		assertNull(Tools.getShortLineArrEx(t, "empty:", "end", "="));
	}

	@Test
	public void numbersAndSplitting() {
		assertEquals(255, Tools.str2int("0xFF"));
		assertEquals(26, Tools.str2int("0X1a"));
		// 0xFFFFFFFF wraps to −1 in int; spaces and a stray \r are trimmed; null or non-numbers
		// give 0.
		assertEquals(-1, Tools.str2int("0xFFFFFFFF"));
		assertEquals(-16, Tools.str2int("-0x10"));
		assertEquals(12, Tools.str2int(" 12\r"));
		assertEquals(0, Tools.str2int(null));
		assertEquals(0, Tools.str2int("abc"));
		// An empty piece between adjacent separators is kept.
		assertArrayEquals(new String[] { "a", "", "b" }, Tools.splitStr("a||b", "|"));
		assertNull(Tools.splitStr(null, "|"));
		int w = Tools.myFont.stringWidth("aaaa");
		// w is the width of four 'a's, so ten 'a's break into 4, 4 and 2 before the separator
		// piece "bb".
		assertArrayEquals(new String[] { "aaaa", "aaaa", "aa", "bb" }, Tools.splitStr("aaaaaaaaaa#bb", "#", w));
		// A trailing separator leaves an empty last piece.
		assertArrayEquals(new String[] { "aaaa", "a", "" }, Tools.splitStr("aaaaa\r\n", "\r\n", w));
	}

	@Test
	public void arrayHelpersTakeNullAndEmpty() {
		int[] keys = null;
		assertFalse(Tools.intArrContain(keys, 5));
		keys = Tools.addToIntArr(keys, 5);
		assertArrayEquals(new int[] { 5 }, keys);
		assertTrue(Tools.intArrContain(keys, 5));
		// Removing a value that is absent returns the same values, while removing the only element
		// returns null, not an empty array.
		assertArrayEquals(new int[] { 5 }, Tools.removeNumberFromIntArr(keys, 7));
		assertNull(Tools.removeNumberFromIntArr(keys, 5));
		assertNull(Tools.removeNumberFromIntArr(null, 5));
		// Every occurrence is removed and the order of the rest is kept.
		assertArrayEquals(new int[] { 2, 1 }, Tools.removeNumberFromIntArr(new int[] { 1, 2, 1 }, 1));
		assertFalse(Tools.intArrContain((short[]) null, 0));
		assertFalse(Tools.intArrContain((byte[]) null, 0));

		String[] alerts = { "x", "y" };
		String[] rest = Tools.removeOneFromStrArr(alerts, 0);
		assertArrayEquals(new String[] { "y" }, rest);
		// The source array is left unchanged.
		assertArrayEquals(new String[] { "x", "y" }, alerts);
		assertNull(Tools.removeOneFromStrArr(rest, 0));
		assertNull(Tools.removeOneFromStrArr(null, 0));
		assertNull(Tools.removeOneFromShortArr(new short[] { 9 }, 0));
	}

	@Test
	public void boxesOverlapOnlyWhenSharingPixels() {
		// Boxes are x, y, w, h. A box at 0 with width 10 covers pixels 0 to 9, so one starting at
		// 10 only touches it and does not overlap.
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 9, 9, 5, 5));
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 2, 2, 3, 3));
		assertTrue(Tools.checkBoxInter(2, 2, 3, 3, 0, 0, 10, 10));
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 10, 0, 5, 5));
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 0, 10, 5, 5));
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, -5, 0, 5, 5));
		// The array form takes {x, y, w, h}, and a null box never overlaps.
		assertTrue(Tools.checkBoxInter(new short[] { 0, 0, 4, 4 }, new short[] { 3, 3, 4, 4 }));
		assertFalse(Tools.checkBoxInter(null, new short[] { 3, 3, 4, 4 }));
	}

	@Test
	public void androidKeysReachGameKeys() {
		Device d = new Device(Robolectric.buildActivity(BriviroActivity.class).get());
		int[][] table = {
				{ KeyEvent.KEYCODE_DPAD_UP, 1 }, { KeyEvent.KEYCODE_DPAD_DOWN, 6 }, { KeyEvent.KEYCODE_DPAD_LEFT, 2 },
				{ KeyEvent.KEYCODE_DPAD_RIGHT, 5 }, { KeyEvent.KEYCODE_DPAD_CENTER, 8 }, { KeyEvent.KEYCODE_ENTER, 8 },
				{ KeyEvent.KEYCODE_2, 1 }, { KeyEvent.KEYCODE_8, 6 }, { KeyEvent.KEYCODE_4, 2 }, { KeyEvent.KEYCODE_6, 5 },
				{ KeyEvent.KEYCODE_5, 8 }, { KeyEvent.KEYCODE_9, 57 }, { KeyEvent.KEYCODE_7, 55 }, { KeyEvent.KEYCODE_0, 48 },
				{ KeyEvent.KEYCODE_SOFT_LEFT, -6 }, { KeyEvent.KEYCODE_SOFT_RIGHT, -7 },
				{ KeyEvent.KEYCODE_STAR, 42 }, { KeyEvent.KEYCODE_POUND, 35 }, { KeyEvent.KEYCODE_BACK, 0 },
				{ KeyEvent.KEYCODE_MENU, 0 } };
		for (int[] row : table) {
			// Each native code goes through the Device translation and then Key.getGameKey. BACK
			// and MENU end up as 0, and BACK's translation alone is already 0.
			assertEquals(KeyEvent.keyCodeToString(row[0]), row[1], Key.getGameKey(d.transNativeKeyCode(row[0])));
		}
		assertEquals(0, d.transNativeKeyCode(KeyEvent.KEYCODE_BACK));
	}
}
