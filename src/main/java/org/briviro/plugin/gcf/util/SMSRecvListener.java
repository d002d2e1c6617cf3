/*
 * Callback that receives one incoming GSM SMS message as an SmsMessage.
 */
package org.briviro.plugin.gcf.util;

import android.telephony.gsm.SmsMessage;

public interface SMSRecvListener
{
	public void recv(SmsMessage message);
}
