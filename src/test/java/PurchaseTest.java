/*
 * Drives a fresh game to the village through Play and checks the 超级体验 menu. Each test starts with
 * new Play(), which resets SmsPan's statics and the radio, then opens an entry with the right soft
 * key. It then reads SmsPan's state, GameData's counts and the texts shown. An SMS purchase only
 * pays and grants once Play.smsSent fires the sent intent with RESULT_OK; with no answer the pan
 * ends in STATE_BUYFAIL. The silver shop takes money instead of an SMS, and the gift screen pays
 * out by the yuan already spent.
 */
import static org.junit.Assert.*;

import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The 超级体验 menu of the walking map: 超值服务 (SMS purchases, unpaid unless the radio reports
 * the SMS sent), 随身商店 (silver), 礼包奖励, and the pay data kept in SmsPan's record store.
 */
@RunWith(J2meRunner.class)
public class PurchaseTest {
	/**
	 * The purchase panel of the running game, reached through Play.game(), so a Play must be built
	 * first.
	 */
	private static SmsPan pan() {
		return Play.game().smsPan;
	}

	/** OK through the pages of the purchase text, then OK on its last page. */
	private static void confirm(Play p) {
		ColorfulText t = pan().curBuyInfotext;
		// Each OK before the last page turns one page. With maxPage 3 the loop presses at pages 0
		// and 1, and the OK after it lands on page 2 and confirms the purchase.
		while (t.curPage < t.maxPage - 1) {
			p.d.press("DPAD_CENTER");
		}
		p.d.press("DPAD_CENTER");
	}

	@Test
	public void theRightSoftKeyOnTheMapOpensTheMenu() {
		Play p = new Play();
		p.d.press("SOFT_RIGHT");
		assertEquals(Game.GAME_CHOOSE, Play.game().gameState);
		assertArrayEquals(new String[] { "超值服务", "随身商店", "礼包奖励" }, Play.game().MainMenu);
		p.d.press("DPAD_UP");
		// UP from the first of the three entries wraps round to the last, index 2.
		assertEquals(2, SystemPan.curSelectedIndex);
		// The right soft key closes the menu again, so onFoot must find the walking map.
		p.d.press("SOFT_RIGHT");
		p.onFoot();
	}

	@Test
	public void anSmsPurchaseStaysUnpaidAndGrantsNothing() {
		Play p = new Play();
		p.superMenu(0);
		assertEquals(SmsPan.STATE_MENU, pan().state);
		int potions = GameData.getItemCount(1);
		p.d.press("DPAD_CENTER");
		assertEquals(SmsPan.STATE_BUYINFO, pan().state);
		assertTrue(Play.text(pan().curBuyInfotext).contains("本次购买需花费2元，需发送1条短信，已成功发送0条"));
		confirm(p);
		// No sent intent is fired here, so the pan fails the purchase by itself. smsSending must
		// also be false, or the checks below could run while the send is still pending.
		p.d.waitUntil("the radio's silence to fail it", () -> pan().state == SmsPan.STATE_BUYFAIL && !pan().smsSending);
		// The SMS did go out, so the failure comes from the missing sent report and not from a
		// send that never happened.
		assertEquals("AJ8801", Play.radio().getLastSentTextMessageParams().getText());
		assertEquals("购买失败,请检查:1.短信发送权限是否被禁用了", Play.text(pan().failInfotext));
		assertEquals(potions, GameData.getItemCount(1));
		// Nothing counted as paid: payedTotal stays at the 0 that Play set.
		assertEquals(0, SmsPan.payedTotal);
		p.d.press("SOFT_RIGHT");
		assertEquals(SmsPan.STATE_MENU, pan().state);
	}

	@Test
	public void aPurchaseTheRadioReportsSentGrantsItsItemAndUnlocksTheFirstGift() throws Exception {
		Play p = new Play();
		p.superMenu(0);
		int potions = GameData.getItemCount(1);
		p.d.press("DPAD_CENTER");
		confirm(p);
		p.smsSent();
		p.d.waitUntil("the grant", () -> pan().state == SmsPan.STATE_BUYOK);
		// The first entry grants 5 of item 1 and adds its 2 yuan to payedTotal, which starts from
		// the 0 that Play set.
		assertEquals(potions + 5, GameData.getItemCount(1));
		assertEquals(2, SmsPan.payedTotal);
		// Back to the 超级体验 menu, then 礼包奖励: 2 yuan spent claims the first tier once.
		p.d.press("SOFT_RIGHT");
		p.d.press("SOFT_RIGHT");
		p.d.press("DPAD_CENTER");
		p.d.press("DPAD_DOWN");
		p.d.press("DPAD_DOWN");
		p.d.press("DPAD_CENTER");
		Gift gift = Play.game().gift;
		assertTrue(Play.text(gift.giftText).contains("按确定键领取该礼包"));
		p.d.press("DPAD_CENTER");
		assertEquals("领取成功，已保存到第1个记录！", Play.message());
		// The first tier adds 3 more of item 1, so potions + 5 from the purchase + 3 from the gift
		// gives potions + 8.
		assertEquals(potions + 8, GameData.getItemCount(1));
		// The first OK closes the success message; the second claims again and is refused, which
		// leaves the count as it was.
		p.d.press("DPAD_CENTER");
		p.d.press("DPAD_CENTER");
		assertEquals("该礼包已经领取过了", Play.message());
		assertEquals(potions + 8, GameData.getItemCount(1));
	}

	@Test
	public void withTwoSmsPerPurchaseTheGrantWaitsForTheSecond() throws Exception {
		Play p = new Play();
		// Set before the menu opens, so the purchase text is built for two messages: 2 yuan each
		// makes 4.
		SmsConfig.sendTimes = 2;
		p.superMenu(0);
		int potions = GameData.getItemCount(1);
		p.d.press("DPAD_CENTER");
		assertTrue(Play.text(pan().curBuyInfotext).contains("本次购买需花费4元，需发送2条短信，已成功发送0条"));
		confirm(p);
		p.smsSent();
		// Each sent report counts its 2 yuan at once, but the item waits for the last one. After
		// the first report the pan returns to STATE_BUYINFO with one message counted.
		p.d.waitUntil("the first SMS counted", () -> SmsPan.payedTotal == 2 && !pan().smsSending);
		assertEquals(SmsPan.STATE_BUYINFO, pan().state);
		assertTrue(Play.text(pan().curBuyInfotext).contains("已成功发送1条"));
		assertEquals(potions, GameData.getItemCount(1));
		confirm(p);
		p.smsSent();
		p.d.waitUntil("the grant", () -> pan().state == SmsPan.STATE_BUYOK);
		assertEquals(potions + 5, GameData.getItemCount(1));
		assertEquals(4, SmsPan.payedTotal);
		// Cleared once the last message of the purchase has been counted.
		assertNull(SmsPan.feePointSendingTime);
	}

	@Test
	public void payDataIsSavedWithThePurchaseAndLoadedByTheMenu() throws Exception {
		Play p = new Play();
		p.superMenu(0);
		p.d.press("DPAD_DOWN");
		p.d.press("DPAD_DOWN");
		p.d.press("DPAD_CENTER");
		// The third entry, two steps down, raises dbExp[2] from Play's 1 to 2.
		assertTrue(Play.text(pan().curBuyInfotext).contains("本次购买将拥有“永久”的2倍经验的机会"));
		confirm(p);
		p.smsSent();
		p.d.waitUntil("the grant", () -> pan().state == SmsPan.STATE_BUYOK);
		assertEquals(2, SmsPan.dbExp[2]);
		// Out to the map, then the system panel's 离开游戏: the menu reads the record store again,
		// here into statics set back as a new process has them.
		p.d.press("SOFT_RIGHT");
		p.d.press("SOFT_RIGHT");
		p.d.press("SOFT_RIGHT");
		p.onFoot();
		SmsPan.payedTotal = 0;
		SmsPan.dbExp = new short[] { 0, 0, 1 };
		p.d.press("SOFT_LEFT");
		p.d.press("DPAD_LEFT");
		p.d.press("DPAD_CENTER");
		p.d.press("DPAD_UP");
		p.d.press("DPAD_CENTER");
		p.d.waitUntil("the menu", () -> SceneCanvas.self.menu != null && SceneCanvas.self.menu.state == Menu.STATE_MENU);
		// These statics were zeroed above, so finding 2 again shows the menu read them back from
		// the record store the purchase wrote.
		assertEquals(2, SmsPan.payedTotal);
		assertEquals(2, SmsPan.dbExp[2]);
	}

	@Test
	public void theSilverShopSellsForSilverWithoutAnSms() {
		Play p = new Play();
		p.superMenu(1);
		// The second entry opens the same panel with buyType 2, the silver shop.
		assertEquals(2, pan().buyType);
		int potions = GameData.getItemCount(1);
		p.d.press("DPAD_CENTER");
		assertTrue(Play.text(pan().curBuyInfotext).contains("（花费银两：60）"));
		confirm(p);
		assertEquals(SmsPan.STATE_BUYOK, pan().state);
		assertEquals(potions + 1, GameData.getItemCount(1));
		// 500 silver less 60 for one item gives 440. The radio, cleared by Play, got no SMS.
		assertEquals(440, GameData.money);
		assertNull(Play.radio().getLastSentTextMessageParams());
	}

	@Test
	public void theGiftScreenShowsTheAwardsOfEachTier() {
		Play p = new Play();
		p.superMenu(2);
		Gift gift = Play.game().gift;
		assertEquals(Game.GAME_GIFT, Play.game().gameState);
		// payedTotal is 0, so the first tier of 2 yuan still needs 2.
		assertEquals("累计消费 2 元", gift.giftTitle);
		assertEquals("累计消费满 2 元可领取以下奖励：道具 金创药 ×3还需消费 2 元即可领取", Play.text(gift.giftText));
		p.d.press("DPAD_RIGHT");
		assertEquals("累计消费 10 元", gift.giftTitle);
		assertTrue(Play.text(gift.giftText).contains("装备 [精致]钢剑"));
		p.d.press("DPAD_LEFT");
		// LEFT from the 10 yuan tier goes back to 2, then wraps round to the last tier, the one of
		// 30 yuan.
		p.d.press("DPAD_LEFT");
		assertTrue(Play.text(gift.giftText).contains("银两 5000材料 矿石 ×2"));
		int equips = GameData.getEquipSum();
		// Claiming a tier not yet reached only shows the message; no equipment is added.
		p.d.press("DPAD_CENTER");
		assertEquals("累计消费满 30 元才能领取该礼包", Play.message());
		assertEquals(equips, GameData.getEquipSum());
		// OK closes the message, and the right soft key leaves the gift screen for the 超级体验 menu.
		p.d.press("DPAD_CENTER");
		p.d.press("SOFT_RIGHT");
		assertEquals(Game.GAME_CHOOSE, Play.game().gameState);
	}
}
