/*
 * Tests EventManager, GameData and Box directly, with no map play: @Before resets the data to one
 * hero with 100 silver and one item 3, event() builds an enabled event whose script lines are
 * split on spaces, and finish() steps the running event until it ends. Conditions and the { }
 * blocks are traced against that money and item.
 */
import static org.junit.Assert.*;

import host.Driver;
import host.J2meRunner;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Rules the walking map rests on: the script interpreter's conditions and { } blocks, when events
 * fire and finish, which events a phase loads, and how a chest row is read.
 */
@RunWith(J2meRunner.class)
public class EventRulesTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh manager.
	 */
	private final EventManager em = new EventManager();

	@Before
	public void emptyGame() {
		GameData.clearAllData();
		GameData.teamRoles = new Sprite[] { new Sprite(Image.createImage(16, 16)) };
		GameData.money = 100;
		GameData.addItem(3, 1);
	}

	private static Event event(int id, boolean auto, boolean loop, int x, String... lines) {
		Event e = new Event();
		e.id = (short) id;
		e.auto = auto;
		e.loop = loop;
		e.enable = true;
		// A 10×10 area starting at x, top 0.
		e.area = new short[] { (short) x, 0, 10, 10 };
		e.script = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			e.script[i] = lines[i].split(" ");
		}
		return e;
	}

	/** Runs the started event to its end, as the game loop does every fourth tick. */
	private void finish() {
		// The cap of 50 steps makes a script that never ends fail the assert below instead of
		// hanging.
		for (int i = 0; i < 50 && em.toExecuteEvent; i++) {
			em.executeEvent();
		}
		assertFalse(em.inEventAutoPlay);
	}

	private static short[] at(int x) {
		// A 4×4 box at x, inside an event whose area starts at the same x.
		return new short[] { (short) x, 2, 4, 4 };
	}

	@Test
	public void conditionsRunTheRestOfTheirLineAndDecideTheNextBlock() {
		// Traced with 100 silver and item 3 held: +10 gives 110; 无道具 fails; 110 is not above 200,
		// so the block with item 7 is skipped; 110 is above 100, so item 8 is given, item 9 is
		// skipped, and item 10 is given; the commented item 11 and the unknown command are passed
		// over; 12 comes twice.
		em.startEvent(event(1, false, false, 0,
				"有道具 3 改变金钱 10",
				"无道具 3 改变金钱 1000",
				"有道具 3 金钱数量 大于 200 改变金钱 1000",
				"{",
				"获取道具 7",
				"}",
				"金钱数量 大于 100",
				"{",
				"获取道具 8",
				"无道具 3",
				"{",
				"获取道具 9",
				"}",
				"获取道具 10",
				"}",
				"/*",
				"获取道具 11",
				"*/",
				"没有这个命令 1",
				"获取道具 12 2"));
		finish();
		assertEquals(110, GameData.money);
		assertEquals(0, GameData.getItemCount(7));
		assertEquals(1, GameData.getItemCount(8));
		assertEquals(0, GameData.getItemCount(9));
		assertEquals(1, GameData.getItemCount(10));
		assertEquals(0, GameData.getItemCount(11));
		assertEquals(2, GameData.getItemCount(12));
	}

	@Test
	public void autoEventsFireOnEnteringAndOnlyNonLoopEventsWithAnIdFinish() {
		Event once = event(10, true, false, 0, "获取道具 1");
		Event loop = event(11, true, true, 20, "获取道具 2");
		Event manual = event(12, false, false, 40, "获取道具 4");
		em.events = new Event[] { once, loop, manual };
		em.checkAutoEvent(at(2));
		finish();
		em.checkAutoEvent(at(22));
		finish();
		// Standing on inside does not fire it again; leaving and coming back does.
		em.checkAutoEvent(at(23));
		assertFalse(em.toExecuteEvent);
		em.checkAutoEvent(at(60));
		em.checkAutoEvent(at(22));
		finish();
		em.checkAutoEvent(at(60));
		em.checkAutoEvent(at(2));
		assertFalse(em.toExecuteEvent);
		assertEquals(1, GameData.getItemCount(1));
		assertEquals(2, GameData.getItemCount(2));
		// Only id 10 is recorded; the looping event 11 is not, and it fired twice.
		assertArrayEquals(new int[] { 10 }, GameData.finishedEvent);
		// A manual event is only marked for the OK key, and not once finished.
		em.checkManualEvent(at(42));
		assertSame(manual, em.manualEvent);
		assertEquals(0, GameData.getItemCount(4));
		GameData.addFinishedEvent(12);
		em.checkManualEvent(at(42));
		assertFalse(em.inManualEvent);
		// An event with id 0 records nothing, so the list keeps only 10 and 12.
		em.startEvent(event(0, false, false, 0, "获取道具 5"));
		finish();
		assertArrayEquals(new int[] { 10, 12 }, GameData.finishedEvent);
	}

	@Test
	public void aSceneLoadsTheEventsOfThePhaseAndTheChestRowsReadTheirContents() {
		new Driver();
		// The second argument picks the phase, and with it which script the elder (id 5) gets.
		em.readFile("/bin/s2e.bin", 1);
		assertEquals(7, em.events.length);
		assertEquals("5.少侠留步。", elder().script[0][1]);
		em.readFile("/bin/s2e.bin", 2);
		assertEquals(7, em.events.length);
		assertEquals("5.信已经找到了？", elder().script[0][1]);

		// Cleared first so the assertions check what readBoxData reads.
		Box.boxSceneNo = null;
		Box.readBoxData();
		assertArrayEquals(new short[] { 2 }, Box.boxSceneNo);
		assertArrayEquals(new short[] { 90, 312 }, Box.boxPos[0]);
		assertEquals(200, Box.boxMoney[0]);
		assertArrayEquals(new short[][] { { 1, 2 }, { 2, 1 } }, Box.boxItems[0]);
		assertArrayEquals(new short[][] { { 3, 1 } }, Box.boxEquips[0]);
		assertNull(Box.boxArtifacts[0]);
	}

	@Test
	public void aBoxWithoutAnAnimationIsBuiltAndPaintsNothing() {
		// The cast selects the Animate constructor.
		Box box = new Box((Animate) null);
		assertNull(box.getSize());
		assertNull(box.getBlock(0));
		// With no animation, painting must not throw.
		box.paint(Image.createImage(32, 32).getGraphics());
	}

	private Event elder() {
		for (Event e : em.events) {
			if (e.id == 5) {
				return e;
			}
		}
		return null;
	}
}
