package BrateVia;

public interface StatusListener {
	public abstract void sendStatus(int value, String text);
}
