/*
 * Callback contract, extending Handler, for status reports, packets, numeric codes, events, and
 * raw binary or named byte payloads, each delivered through its own method.
 */
package BrateVia;

public interface ProtocolListener extends Handler {
	public void onStatus(String name, int code, String message);

	public void onPacket(String source, String text, boolean flag, long number, String detail);

	public void onCode(int code);

	public void onCodeMessage(int code, String message);

	public void onEvent(int eventId, String text);

	public void onEventId(int eventId);

	public void onBinary(int id, long offset, int length, byte[] data);

	public void onBytes(String name, byte[] data);
}
