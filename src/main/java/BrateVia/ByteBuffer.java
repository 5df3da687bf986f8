package BrateVia;

import java.util.Arrays;

/** A byte array of settable length (not java.nio's ByteBuffer). */
public class ByteBuffer {

	private byte[] data = AbstractRandom.EMPTY_BYTES;

	public void clear() {
		data = AbstractRandom.EMPTY_BYTES;
	}

	public int length() {
		return data.length;
	}

	/** Grows with zero bytes or cuts to the given length. */
	public void setLength(int length) {
		data = Arrays.copyOf(data, length);
	}

	public byte[] getBytes() {
		return data;
	}

	public void setBytes(byte[] bytes) {
		data = bytes;
	}
}
