/*
 * Generates pseudo-random bytes from a byte seed. seed packs up to 1024 bytes into 256 words,
 * mixes them into the 256-word state mem and makes a first block of output words in rsl. nextBytes
 * hands out that block's bytes and calls generate for a new block once count, the bytes left,
 * reaches zero.
 */
package BrateVia;

/** Bob Jenkins' ISAAC generator, seeded from bytes (little-endian words). */
class IsaacGenerator {

	private final int[] rsl = new int[256];
	private final int[] mem = new int[256];
	private int a;
	private int b;
	private int c;
	private int count;

	public void seed(byte[] seed) {
		java.util.Arrays.fill(rsl, 0);
		for (int n = 0; n < Math.min(seed.length, 1024); n++) {
			// Byte n lands in word n/4 at bit 8*(n%4), so bytes 01 02 03 04 make 0x04030201.
			rsl[n >> 2] |= (seed[n] & 0xFF) << ((n & 3) * 8);
		}
		a = b = c = 0;
		int[] x = new int[8];
		java.util.Arrays.fill(x, 0x9e3779b9);
		for (int n = 0; n < 4; n++) {
			mix(x);
		}
		for (int pass = 0; pass < 2; pass++) {
			int[] src = pass == 0 ? rsl : mem;
			for (int n = 0; n < 256; n += 8) {
				for (int k = 0; k < 8; k++) {
					x[k] += src[n + k];
				}
				mix(x);
				System.arraycopy(x, 0, mem, n, 8);
			}
		}
		generate();
		count = 256 * 4;
	}

	public void nextBytes(byte[] out) {
		for (int n = 0; n < out.length; n++) {
			if (count == 0) {
				generate();
				count = 256 * 4;
			}
			count--;
			// Bytes go from the end: count 1023 gives word 255's top byte.
			out[n] = (byte) (rsl[count >> 2] >>> ((count & 3) * 8));
		}
	}

	private static void mix(int[] x) {
		x[0] ^= x[1] << 11; x[3] += x[0]; x[1] += x[2];
		x[1] ^= x[2] >>> 2; x[4] += x[1]; x[2] += x[3];
		x[2] ^= x[3] << 8; x[5] += x[2]; x[3] += x[4];
		x[3] ^= x[4] >>> 16; x[6] += x[3]; x[4] += x[5];
		x[4] ^= x[5] << 10; x[7] += x[4]; x[5] += x[6];
		x[5] ^= x[6] >>> 4; x[0] += x[5]; x[6] += x[7];
		x[6] ^= x[7] << 8; x[1] += x[6]; x[7] += x[0];
		x[7] ^= x[0] >>> 9; x[2] += x[7]; x[0] += x[1];
	}

	private void generate() {
		// c counts blocks.
		b += ++c;
		for (int n = 0; n < 256; n++) {
			int x = mem[n];
			switch (n & 3) {
			case 0: a ^= a << 13; break;
			case 1: a ^= a >>> 6; break;
			case 2: a ^= a << 2; break;
			default: a ^= a >>> 16; break;
			}
			a += mem[(n + 128) & 0xFF];
			int y = mem[(x >>> 2) & 0xFF] + a + b;
			mem[n] = y;
			b = mem[(y >>> 10) & 0xFF] + x;
			rsl[n] = b;
		}
	}
}
