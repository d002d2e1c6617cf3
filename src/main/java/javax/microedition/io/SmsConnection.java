/*
 * Sends each message as one text SMS to the number fixed at construction. newMessage hands out a
 * plain text holder; send reads its payload, registers a receiver under an action unique to that
 * call, submits the text and waits on a one-count latch the receiver releases. close only sets a
 * flag that later sends check.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.briviro.core.JavaApplicationManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

/**
 * Client "sms://<number>" connection. send() hands the text to SmsManager.sendTextMessage with a
 * sent PendingIntent and blocks (at most SEND_TIMEOUT_MS) until the radio reports the result to a
 * receiver on the main looper: only Activity.RESULT_OK counts as sent, anything else or no answer
 * is an IOException. Must not be called on the main thread (the result could not arrive).
 */
class SmsConnection implements MessageConnection {
	static final long SEND_TIMEOUT_MS = 5000;
	/**
	 * Gives each send its own action suffix and PendingIntent request code, so overlapping sends
	 * never take each other's result; the second send, for example, listens for
	 * "<package>.SMS_SENT.2" with request code 2.
	 */
	private static final AtomicInteger sendCount = new AtomicInteger();

	private final String number;
	/**
	 * Only send reads this; close does not stop a send that is already waiting.
	 */
	private boolean closed;

	SmsConnection(String number) {
		this.number = number;
	}

	public Message newMessage(String type) {
		if (!"text".equals(type)) {
			throw new IllegalArgumentException("unsupported message type: " + type);
		}
		return new SmsTextMessage();
	}

	@SuppressWarnings("deprecation") // SmsManager.getDefault() below API 31
	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("not a text message");
		}
		String text = ((TextMessage) msg).getPayloadText();
		if (text == null) {
			throw new IllegalArgumentException("no payload text");
		}
		Context context = JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getActivity().getApplicationContext();
		int n = sendCount.incrementAndGet();
		String action = context.getPackageName() + ".SMS_SENT." + n;
		final CountDownLatch done = new CountDownLatch(1);
		// Written by the receiver on the main looper and read after await; the latch's countDown
		// and await make the written code visible to this thread.
		final int[] result = new int[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				result[0] = getResultCode();
				done.countDown();
			}
		};
		IntentFilter filter = new IntentFilter(action);
		// From API 33 the receiver is registered as not exported, and the intent below names this
		// package, so only this app's own broadcast reaches it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		try {
			PendingIntent sent = PendingIntent.getBroadcast(context, n,
					new Intent(action).setPackage(context.getPackageName()),
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
			// From API 31 the manager comes from the context; getDefault is the fallback there too
			// if that lookup gives null.
			SmsManager sms = Build.VERSION.SDK_INT >= 31
					? context.getSystemService(SmsManager.class) : null;
			if (sms == null) {
				sms = SmsManager.getDefault();
			}
			try {
				sms.sendTextMessage(number, null, text, sent, null);
			} catch (RuntimeException e) {
				throw new IOException("SMS to " + number + " refused: " + e, e);
			}
			// After a timeout the finally block unregisters the receiver, so a result that arrives
			// later is dropped.
			if (!done.await(SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				throw new IOException("SMS to " + number + ": no result within "
						+ SEND_TIMEOUT_MS + " ms");
			}
			if (result[0] != Activity.RESULT_OK) {
				throw new IOException("SMS to " + number + " failed, result " + result[0]);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag that await cleared before turning it into an
			// IOException.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("SMS send interrupted");
		} finally {
			context.unregisterReceiver(receiver);
		}
	}

	public void close() {
		closed = true;
	}

	/** The TextMessage newMessage("text") returns. */
	private static final class SmsTextMessage implements TextMessage {
		/**
		 * Null until set, and send rejects a null payload.
		 */
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
