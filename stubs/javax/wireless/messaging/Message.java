/*
 * Stand-in for the WMA (JSR-120) interface javax.wireless.messaging.Message,
 * with only what the game uses. The handset supplies the real API.
 */
package javax.wireless.messaging;

public interface Message {

	String getAddress();
}
