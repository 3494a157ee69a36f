/*
 * Stand-in for the WMA (JSR-120) interface javax.wireless.messaging.TextMessage,
 * with only what the game uses. The handset supplies the real API.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String text);
}
