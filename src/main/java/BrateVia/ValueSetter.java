/*
 * Callback that stores a string value at a given integer index.
 */
package BrateVia;

public interface ValueSetter {
	public void set(int index, String value);
}
