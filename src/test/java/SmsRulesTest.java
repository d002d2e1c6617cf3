import static org.junit.Assert.*;

import host.Driver;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The SMS command a purchase sends, as SmsConfig builds it from the shipped /bin/sms table. */
@RunWith(J2meRunner.class)
public class SmsRulesTest {
	@Test
	public void commandForModeTwoAndModeOne() {
		Driver.toMenu();
		// Mode 2 (shipped): the configured command and number, so no purchase is free by a null command.
		assertEquals(2, SmsConfig.mode);
		assertEquals("AJ8801", SmsConfig.getSmsCommand(1));
		assertEquals("AJ8801", SmsConfig.getSmsCommand(8));
		assertEquals("10665578", SmsConfig.getSmsPhone());
		// Mode 1: prefix, D, gameId, channelId, model number, S, the point's value and its type in
		// two digits each, the sub-channel; the prefixes rotate.
		SmsConfig.mode = 1;
		SmsConfig.smsPrefix = new String[] { "YX", "ZX" };
		SmsConfig.smsIndex = 0;
		assertEquals("YXD0012000157S0301A1", SmsConfig.getSmsCommand(1));
		assertEquals("ZXD0012000157S0608A1", SmsConfig.getSmsCommand(8));
		assertEquals("YXD0012000157S2612A1", SmsConfig.getSmsCommand(12));
	}
}
