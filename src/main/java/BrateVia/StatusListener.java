/*
 * Callback for receiving a numeric status with its text.
 */
package BrateVia;

public interface StatusListener {
	public void sendStatus(int value, String text);
}
