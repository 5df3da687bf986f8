/*
 * Keeps a 256-entry permutation and two indices: init mixes a key into it, then nextBytes draws
 * bytes, each call continuing the stream.
 */
package BrateVia;

/** RC4 keystream used as a random source. */
class Rc4Generator {

	private final int[] s = new int[256];
	private int i;
	private int j;

	public void init(byte[] key) {
		for (int n = 0; n < 256; n++) {
			s[n] = n;
		}
		// An empty key fails here, on the modulo by zero.
		for (int n = 0, k = 0; n < 256; n++) {
			k = (k + s[n] + key[n % key.length]) & 0xFF;
			swap(n, k);
		}
		i = 0;
		j = 0;
	}

	public void nextBytes(byte[] out) {
		for (int n = 0; n < out.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			swap(i, j);
			out[n] = (byte) s[(s[i] + s[j]) & 0xFF];
		}
	}

	/**
	 * A copy, so callers cannot change the live table.
	 */
	public int[] getState() {
		return s.clone();
	}

	private void swap(int a, int b) {
		int t = s[a];
		s[a] = s[b];
		s[b] = t;
	}
}
