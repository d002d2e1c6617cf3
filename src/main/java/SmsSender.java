/*
 * Sends one text SMS on a worker thread while blocking the caller until it finishes, returning
 * true on success and false if opening or sending throws. send sleeps a second while holding the
 * lock, then waits, which releases the lock so run can proceed. A null command or number skips
 * sending but still reports true.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable {
	private String cmd, number;
	private boolean sending, result;
	private Object obj = new Object();

	public boolean send(String cmd, String number) {
		this.cmd = cmd;
		this.number = number;
		sending = true;
		new Thread(this).start();
		synchronized (obj) {
			while (sending) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					obj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public void run() {
		synchronized (obj) {
			try {
				if (number != null && cmd != null) {
					String address = "sms://" + number;
					MessageConnection conn = (MessageConnection) Connector
							.open(address);
					try {
						TextMessage msg = (TextMessage) conn.newMessage("text");
						msg.setPayloadText(cmd);
						conn.send(msg);
					} finally {
						conn.close();
					}
				}
				sending = false;
				result = true;
				obj.notifyAll();
			} catch (Exception ex) {
				sending = false;
				result = false;
				obj.notifyAll();
			}
		}
	}
}
