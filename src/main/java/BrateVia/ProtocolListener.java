package BrateVia;

public abstract interface ProtocolListener extends Handler {
	public abstract void onStatus(String name, int code, String message);

	public abstract void onPacket(String source, String text, boolean flag, long number, String detail);

	public abstract void onCode(int code);

	public abstract void onCodeMessage(int code, String message);

	public abstract void onEvent(int eventId, String text);

	public abstract void onEventId(int eventId);

	public abstract void onBinary(int id, long offset, int length, byte[] data);

	public abstract void onBytes(String name, byte[] data);
}
