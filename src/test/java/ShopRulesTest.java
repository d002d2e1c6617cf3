/*
 * Checks the shopkeeper's price and bag rules on a fresh Play. Sell rows come from the item table
 * and rise by half once SmsPan.addSellPrice is set. A purchase is refused in full when the bag
 * lacks room for every piece, which leaves silver and counts unchanged. The statics these tests
 * change are set back in finally blocks, since later tests share them.
 */
import static org.junit.Assert.*;

import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The shopkeeper's rules: prices from the item table (and the paid sell bonus), room in the bag. */
@RunWith(J2meRunner.class)
public class ShopRulesTest {
	@Test
	public void sellPricesComeFromTheItemTableAndRiseByHalfOnceTheBonusIsBought() {
		Play p = new Play();
		Shop shop = ShopTest.shop(p, 1);
		assertArrayEquals(new int[] { 1, 25, 3, 1 }, shop.shopStore[0]);
		assertArrayEquals(new int[] { 2, 30, 2, 1 }, shop.shopStore[1]);
		p.d.press("SOFT_RIGHT");
		p.onFoot();
		// What pay point 14 (出售高价) leaves behind once bought.
		SmsPan.addSellPrice = true;
		try {
			shop = ShopTest.shop(p, 1);
			// Half more, truncated: 25 gives 37 and 30 gives 45.
			assertArrayEquals(new int[] { 1, 37, 3, 1 }, shop.shopStore[0]);
			assertArrayEquals(new int[] { 2, 45, 2, 1 }, shop.shopStore[1]);
			p.d.press("DPAD_CENTER");
			p.d.press("DPAD_RIGHT");
			p.d.press("DPAD_CENTER");
			// Two of item 1 at 37 make 74, so 500 plus 74 is 574, and 3 less 2 leaves 1.
			ShopTest.agree(p, "一共74，是否卖出？", "物品已卖出");
			assertEquals(574, GameData.money);
			assertEquals(1, GameData.getItemCount(1));
		} finally {
			SmsPan.addSellPrice = false;
		}
	}

	@Test
	public void whatIsBoughtMustFitInTheBag() {
		Play p = new Play();
		short equipBox = GameData.equipBoxSum, itemBox = GameData.itemBoxSum;
		try {
			Shop shop = ShopTest.shop(p, 2);
			// This leaves one free equipment slot, so two swords cannot fit but one can.
			GameData.equipBoxSum = (short) (GameData.getEquipSum() + 1);
			int swords = GameData.getEquipCount(1);
			p.d.press("DPAD_CENTER");
			p.d.press("DPAD_RIGHT");
			p.d.press("DPAD_CENTER");
			assertEquals("一共200，是否购买？", Play.message());
			p.d.press("DPAD_CENTER");
			assertEquals("包裹中装备格子剩1格，无法购买2件装备，请及时清理", Play.message());
			// The refusal takes no silver and adds no sword.
			assertEquals(500, GameData.money);
			assertEquals(swords, GameData.getEquipCount(1));
			p.d.press("DPAD_CENTER");
			p.d.press("DPAD_LEFT");
			p.d.press("DPAD_CENTER");
			ShopTest.agree(p, "一共100，是否购买？", "购买成功");
			assertEquals(400, GameData.money);
			assertEquals(swords + 1, GameData.getEquipCount(1));
			p.d.press("SOFT_RIGHT");
			p.onFoot();
			// A full item bag: no kind more, not even one already carried.
			shop = ShopTest.shop(p, 0);
			// No item slot is free, so item 1 is refused as well, even though it is already
			// carried.
			GameData.itemBoxSum = GameData.getItemSum();
			p.d.press("DPAD_CENTER");
			p.d.press("DPAD_CENTER");
			assertEquals("一共50，是否购买？", Play.message());
			p.d.press("DPAD_CENTER");
			assertEquals("包裹中道具格子已满，无法购买，请及时清理", Play.message());
			assertEquals(400, GameData.money);
			assertEquals(3, GameData.getItemCount(1));
		} finally {
			GameData.equipBoxSum = equipBox;
			GameData.itemBoxSum = itemBox;
		}
	}
}
