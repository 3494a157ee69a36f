/*
 * Stand-in for the operator's SMS gateway. MicroEmulator opens "sms://<number>" through the class
 * org.microemu.cldc.sms.Connection. No message can leave this machine, so every send is refused
 * (an IOException), and the game stays unpaid. Only a test may call setAccepting(true); then each
 * send is recorded in sent and succeeds. No start, setting or game class turns it on.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private static boolean accepting = false;

	// "number:text" of every message the gateway took
	public static final Vector sent = new Vector();

	private String address;

	public static void setAccepting(boolean accept) {
		accepting = accept;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		return new Text(address);
	}

	public void send(Message message) throws IOException {
		if (!accepting) {
			throw new IOException("SMS gateway unreachable: " + message.getAddress());
		}
		String number = message.getAddress().substring("sms://".length());
		sent.addElement(number + ":" + ((TextMessage) message).getPayloadText());
	}

	public void close() {
	}

	static class Text implements TextMessage {
		private final String address;
		private String text;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
