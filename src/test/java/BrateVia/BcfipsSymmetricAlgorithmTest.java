package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class BcfipsSymmetricAlgorithmTest {

	/**
	 * Expects an even count of hex digits; an odd last digit is silently dropped.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] run(String alg, byte[] key, byte[] iv, boolean enc, String padding, byte[] data) throws Exception {
		BcfipsSymmetricAlgorithm a = new BcfipsSymmetricAlgorithm();
		// Key size in bits comes from the key itself, so 16 bytes give 128 and 32 bytes give 256;
		// block size is always 128.
		a.initSymmetric(alg, key, iv, enc, key.length * 8, 128, padding);
		// Fails if the work was done by any provider other than the one named BCFIPS.
		assertEquals("BCFIPS", a.cipher.cipher.getProvider().getName());
		return a.doFinal(data, 0, data.length);
	}

	@Test
	public void aesEncryptsTheFips197Vector() throws Exception {
		byte[] key = hex("000102030405060708090a0b0c0d0e0f");
		byte[] out = run("AES", key, null, true, "none", hex("00112233445566778899aabbccddeeff"));
		assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", MathUtils.toHex(out));
	}

	@Test
	public void aesCbcAndGcmRoundTrip() throws Exception {
		byte[] key = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
		byte[] plain = "sixteen+ bytes of text".getBytes();
		byte[] iv = new byte[16];
		byte[] c = run("aes", key, iv, true, "", plain);
		// 22 bytes of text padded up to two 16-byte blocks give 32.
		assertEquals(32, c.length);
		assertArrayEquals(plain, run("aes", key, iv, false, "", c));
		byte[] nonce = new byte[12];
		byte[] g = run("aes-gcm", key, nonce, true, "", plain);
		// GCM appends a 16-byte tag: 22 + 16 = 38.
		assertEquals(plain.length + 16, g.length);
		assertArrayEquals(plain, run("aesgcm", key, nonce, false, "", g));
		// Flipping one ciphertext bit must make decryption fail rather than return altered text.
		g[0] ^= 1;
		try {
			run("aes-gcm", key, nonce, false, "", g);
			fail();
		} catch (CipherException e) {
			// the tag no longer matches
		}
	}

	@Test
	public void rejectsUnknownAlgorithmAndWrongKeySize() throws Exception {
		BcfipsSymmetricAlgorithm a = new BcfipsSymmetricAlgorithm();
		try {
			a.initSymmetric("blowfish", new byte[16], null, true, 128, 64, "");
			fail();
		} catch (CipherException e) {
			assertTrue(e.getMessage().contains("not supported"));
		}
		try {
			// A 16-byte key declared as 256 bits must be refused, and the message names the size.
			a.initSymmetric("aes", new byte[16], null, true, 256, 128, "");
			fail();
		} catch (CipherException e) {
			assertTrue(e.getMessage().contains("256"));
		}
	}
}
