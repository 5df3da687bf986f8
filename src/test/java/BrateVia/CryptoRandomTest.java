package BrateVia;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class CryptoRandomTest {

	@After
	public void clearFips() {
		// fipsMode is static and shared by every instance, so it must be reset, or later tests
		// would run in FIPS mode.
		AbstractRandom.fipsMode = false;
	}

	private static byte[] generate(int algorithm, byte[] seed, int length) {
		// In these tests algorithm 4 is the RC4 keystream, 0 is ISAAC, 2 is java.util.Random and 3
		// is the secure source.
		CryptoRandom r = new CryptoRandom(null, null);
		r.setAlgorithm(algorithm);
		if (seed != null) {
			r.addSeed(seed);
		}
		r.setRandBytesLength(length);
		r.generate();
		return r.getRandomBytes();
	}

	@Test
	public void rc4KeystreamMatchesPublishedVector() {
		assertEquals("EB9F7781B734CA72A719", MathUtils.toHex(generate(4, "Key".getBytes(), 10)));
	}

	@Test
	public void isaacMatchesReferenceOutputForZeroSeed() {
		// randvect.txt of the reference rand.c begins f650e4c8 e448e96d (2nd block, words 0 and 1).
		byte[] b = generate(0, new byte[1], 2048);
		// 2048 bytes are two 256-word blocks. The last 8 bytes hold words 1 then 0 of the
		// reference listing.
		assertEquals("E448E96DF650E4C8", MathUtils.toHex(MathUtils.copyRange(b, 2040, 8)));
	}

	@Test
	public void seededSourcesRepeatAndSecureSourceDoesNot() {
		byte[] seed = { 1, 2, 3, 4, 5, 6, 7, 8 };
		for (int alg : new int[] { 0, 2, 4 }) {
			assertArrayEquals(generate(alg, seed, 32), generate(alg, seed, 32));
			// A different seed must change the output.
			assertFalse(java.util.Arrays.equals(generate(alg, seed, 32), generate(alg, new byte[] { 9 }, 32)));
		}
		byte[] a = generate(3, null, 40);
		assertEquals(40, a.length);
		// The unseeded secure source must not repeat itself.
		assertFalse(java.util.Arrays.equals(a, generate(3, null, 40)));
	}

	@Test
	public void javaRandomTakesANumericSeed() {
		byte[] expected = new byte[16];
		new java.util.Random(12345).nextBytes(expected);
		// The seed text "12345" is taken as the number 12345, not as raw bytes.
		assertArrayEquals(expected, generate(2, "12345".getBytes(), 16));
	}

	@Test
	public void hexOutputAndRc4StateSetting() {
		CryptoRandom r = new CryptoRandom(null, null);
		r.setAlgorithm(4);
		r.addSeed("Key".getBytes());
		// "Name=value" sets a parameter, and the bare name reads it back.
		r.getParameter(new ParameterSet("OutputEncoding=2"));
		assertEquals("2", r.getParameter(new ParameterSet("OutputEncoding")));
		r.setRandBytesLength(4);
		r.generate();
		// With OutputEncoding 2, 4 random bytes come back as 8 hex characters.
		assertEquals("EB9F7781", new String(r.getRandomBytes()));
		String state = r.getParameter(new ParameterSet("RC4SArray"));
		// The 256-byte RC4 state reads back as 512 hex characters.
		assertEquals(512, state.length());
	}

	@Test
	public void rangeAndLengthAreChecked() {
		CryptoRandom r = new CryptoRandom(null, null);
		r.setAlgorithm(2);
		// Min equal to max leaves an empty range and gives code 105. A negative length gives the
		// same code.
		r.setMinValue(10);
		r.setMaxValue(10);
		try {
			r.generate();
			fail();
		} catch (EdiException e) {
			assertEquals(105, e.getCode());
		}
		r.setMaxValue(11);
		r.setRandBytesLength(-1);
		try {
			r.generate();
			fail();
		} catch (EdiException e) {
			assertEquals(105, e.getCode());
		}
	}

	@Test
	public void fipsModeAllowsOnlyTheSecureSource() {
		CryptoRandom r = new CryptoRandom(null, null);
		// In FIPS mode algorithm 0 is refused and 3 is allowed. Its default length is 16 bytes.
		r.getParameter(new ParameterSet("UseFIPSCompliantAPI=true"));
		assertEquals("true", r.getParameter(new ParameterSet("UseFIPSCompliantAPI")));
		r.setAlgorithm(0);
		try {
			r.generate();
			fail();
		} catch (EdiException e) {
			assertTrue(e.getMessage().contains("FIPS"));
		}
		r.setAlgorithm(3);
		r.generate();
		assertEquals(16, r.getRandomBytes().length);
	}
}
