package BrateVia;

public abstract interface ValueSetter {
	public abstract void set(int index, String value);
}
