/*
 * Stand-in for the WMA (JSR-120) interface javax.wireless.messaging.MessageConnection,
 * with only what the game uses. The handset supplies the real API.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
