package BrateVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;

/** The JDK's secure random sources (cached by name) and message digests. */
class SecureRandomSource {

	private static final Map<String, SecureRandom> cache = new HashMap<String, SecureRandom>();

	private SecureRandom random;
	private MessageDigest digest;

	public static synchronized void clearCache() {
		cache.clear();
	}

	public static boolean isTripleDesSupported() {
		try {
			Cipher.getInstance("DESede/CBC/PKCS5Padding");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getDigestLength(String algorithm) {
		return newDigest(algorithm).getDigestLength();
	}

	private static MessageDigest newDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(Encoder.toHashName(MathUtils.normalize(algorithm.toUpperCase())));
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(101, "Unsupported hash algorithm: " + algorithm);
		}
	}

	/** Takes the source cached under name (made on first use) and mixes seed into it. */
	public void init(String name, byte[] seed) {
		synchronized (SecureRandomSource.class) {
			random = cache.get(name);
			if (random == null) {
				random = new SecureRandom();
				cache.put(name, random);
			}
		}
		if (seed != null && seed.length > 0) {
			random.setSeed(seed);
		}
	}

	public void nextBytes(byte[] out, int offset, int len) {
		byte[] b = new byte[len];
		random.nextBytes(b);
		System.arraycopy(b, 0, out, offset, len);
	}

	public void setAlgorithm(String algorithm) {
		digest = newDigest(algorithm);
	}

	public void reset() {
		digest.reset();
	}

	/** Adds data to the digest; last marks the final part (a MessageDigest needs no notice). */
	public void update(byte[] data, boolean last) {
		digest.update(data);
	}

	public byte[] digest() {
		return digest.digest();
	}

	public byte[] digest(byte[] data) {
		digest.reset();
		return digest.digest(data);
	}
}
