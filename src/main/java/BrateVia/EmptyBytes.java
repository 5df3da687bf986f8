/*
 * Holds one shared zero-length byte array for use as an empty value.
 */
package BrateVia;

class EmptyBytes {
	public static final byte[] EMPTY = new byte[0];
}
