import static org.junit.Assert.*;

import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shopkeeper's shop (买道具 1 / 卖道具 / 买装备 1 / 卖装备) and the anvil's forge (升级装备 1)
 * in the village, reached on foot; short of silver the shop offers silver by SMS (BuyMoney).
 */
@RunWith(J2meRunner.class)
public class ShopTest {
	/** Up the path, right to the shopkeeper's column, up until he stops the leader, talk, pick the choice. */
	static Shop shop(Play p, int choice) {
		p.walk("DPAD_UP", 200);
		p.walk("DPAD_RIGHT", 292);
		p.walk("DPAD_UP");
		assertTrue("at " + Play.leader().xPosition + "," + Play.leader().yPosition + " state " + Play.game().gameState,
				Play.game().chatSprite != null && Play.game().chatSprite.id == 6);
		p.d.press("DPAD_CENTER");
		p.okUntil("the choice", () -> Play.game().chatBoard != null && Play.game().chatBoard.state == Chat.STATE_CHOOSE);
		assertArrayEquals(new String[] { "买道具", "卖道具", "买装备", "卖装备", "离开" }, Play.game().chatBoard.chooseStr);
		for (int i = 0; i < choice; i++) {
			p.d.press("DPAD_DOWN");
		}
		p.d.press("DPAD_CENTER");
		p.d.waitUntil("the shop", () -> Play.game().gameState == Game.GAME_SHOP && Play.game().shop != null);
		return Play.game().shop;
	}

	/** OK on the shop's question "一共…", then the alert it shows goes (keys wait for it). */
	static void agree(Play p, String question, String alert) {
		assertEquals(question, Play.message());
		p.d.press("DPAD_CENTER");
		assertNull(Play.message());
		p.d.waitUntil("the alert", () -> SceneCanvas.self.showAlertArr != null);
		assertEquals(alert, SceneCanvas.self.showAlertArr[0]);
		p.d.waitUntil("the alert to go", () -> !SceneCanvas.self.showAlert);
	}

	@Test
	public void buyAndSellAtTheShopkeeper() {
		Play p = new Play();
		Shop shop = shop(p, 0);
		assertEquals(Shop.TRADE_BUYITEM, shop.tradeType);
		assertArrayEquals(new int[] { 1, 50, 1 }, shop.shopStore[0]);
		assertArrayEquals(new int[] { 2, 60, 1 }, shop.shopStore[1]);
		p.d.press("DPAD_CENTER");
		p.d.press("DPAD_RIGHT");
		assertEquals(2, shop.tradeCount);
		p.d.press("DPAD_CENTER");
		agree(p, "一共100，是否购买？", "购买成功");
		assertEquals(5, GameData.getItemCount(1));
		assertEquals(400, GameData.money);
		// Leave, talk again and sell one 金创药 for its sell price.
		p.d.press("SOFT_RIGHT");
		p.onFoot();
		shop = shop(p, 1);
		assertEquals(Shop.TRADE_SELLITEM, shop.tradeType);
		assertArrayEquals(new int[] { 1, 25, 5, 1 }, shop.shopStore[0]);
		p.d.press("DPAD_CENTER");
		p.d.press("DPAD_CENTER");
		agree(p, "一共25，是否卖出？", "物品已卖出");
		assertEquals(4, GameData.getItemCount(1));
		assertEquals(425, GameData.money);
		p.d.press("SOFT_RIGHT");
		p.onFoot();
	}

	@Test
	public void shortOfSilverTheShopOffersSilverBySmsWhichStaysUnpaid() {
		Play p = new Play();
		Shop shop = shop(p, 2);
		assertEquals(Shop.TRADE_BUYEQUIP, shop.tradeType);
		assertArrayEquals(new int[] { 1, 100, 1 }, shop.shopStore[0]);
		p.d.press("DPAD_CENTER");
		// The count stops at what 500 silver pays for; one more offers silver by SMS.
		for (int i = 0; i < 5; i++) {
			p.d.press("DPAD_RIGHT");
		}
		assertEquals(5, shop.tradeCount);
		assertEquals("银两不够，是否便捷购买银两？", Play.message());
		p.d.press("DPAD_CENTER");
		BuyMoney buy = Play.game().buymoney;
		assertTrue(Play.game().isbuyMoney);
		assertEquals(BuyMoney.STATE_BUY_MONEY, buy.state);
		assertTrue(Play.text(buy.buyMoneyText).contains("每次可获得银两 3000"));
		while (buy.buyMoneyText.curPage < buy.buyMoneyText.maxPage - 1) {
			p.d.press("DPAD_CENTER");
		}
		p.d.press("DPAD_CENTER");
		p.d.waitUntil("the radio's silence to fail it", () -> buy.state == BuyMoney.STATE_BUYFAIL && !buy.smsSending);
		assertEquals("购买失败,请检查:1.短信发送权限是否被禁用了;2.是否是正版;3.是否在手机上运行", Play.text(buy.failInfotext));
		assertEquals(500, GameData.money);
		assertEquals(0, SmsPan.buyMoneyTimes);
		assertEquals(0, SmsPan.payedTotal);
		assertEquals(3, GameData.getItemCount(1));
		p.d.press("SOFT_RIGHT");
		p.d.press("SOFT_RIGHT");
		assertFalse(Play.game().isbuyMoney);
		assertEquals(Game.GAME_SHOP, Play.game().gameState);
	}

	@Test
	public void forgeAWeaponAtTheAnvil() {
		Play p = new Play();
		// The grass west of the path holds the ore.
		p.walk("DPAD_UP", 220);
		p.walk("DPAD_LEFT", 70);
		p.okUntil("the grass event", () -> !Play.game().eventManager.inEventAutoPlay && !SceneCanvas.self.showMeg);
		assertArrayEquals(new short[][] { { 1, 3 }, { 2, 2 } }, GameData.stuff[0]);
		p.walk("DPAD_RIGHT", 340);
		p.walk("DPAD_UP", 156);
		assertTrue(Play.game().eventManager.inManualEvent);
		p.d.press("DPAD_CENTER");
		p.okUntil("the forge", () -> Play.game().gameState == Game.GAME_UP_EQUIP);
		UpEquip forge = Play.game().upequip;
		// The weapon box, then the three ore boxes: each takes the first ore of the bag.
		p.d.press("DPAD_CENTER");
		p.d.press("DPAD_CENTER");
		Equip sword = forge.updateEquip;
		assertEquals(10, sword.number);
		for (int i = 0; i < 3; i++) {
			p.d.press("DPAD_DOWN");
			p.d.press("DPAD_CENTER");
			p.d.press("DPAD_CENTER");
		}
		assertArrayEquals(new short[] { 1, 1, 1 }, forge.chooseStuff);
		assertArrayEquals(new short[][] { { 2, 2 } }, GameData.stuff[0]);
		p.d.press("DPAD_DOWN");
		p.d.press("DPAD_CENTER");
		assertEquals("锻造该装备需花费银两60，是否锻造？", Play.message());
		p.d.press("DPAD_CENTER");
		assertEquals(1, sword.level);
		assertEquals(3, sword.addEquipAtk);
		assertArrayEquals(new short[] { 0, 0, 0 }, forge.chooseStuff);
		assertEquals("装备锻造成功！攻击+3装备锻造到+ 1", Play.message());
		p.d.press("DPAD_CENTER");
		// Leaving puts the weapon back in the bag.
		p.d.press("SOFT_RIGHT");
		p.onFoot();
		assertSame(sword, GameData.getEquip(sword.id));
	}
}
