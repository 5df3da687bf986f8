/*
 * Builds a javax.crypto Cipher for AES or triple DES from a provider looked up by name,
 * registering the Bouncy Castle FIPS provider the first time BCFIPS is asked for and not yet
 * present. The constructor fixes algorithm and provider; init must run before update or doFinal,
 * and each init replaces the cipher.
 */
package BrateVia;

import java.security.Provider;
import java.security.Security;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

/** A block cipher (aes, 3des/tripledes) in ECB (no IV) or CBC mode from a named provider. */
class StandardCipher
{
	protected final String algorithm;
	protected final Provider provider;
	protected Cipher cipher;

	StandardCipher(String name, String providerName) throws CipherException
	{
		// Only a name starting with lowercase aes selects AES; every other name, such as 3des,
		// selects DESede.
		algorithm = (name.startsWith("aes") ? "AES" : "DESede");
		provider = provider(providerName);
	}

	/**
	 * Synchronized so concurrent callers cannot both register a BCFIPS provider.
	 */
	private static synchronized Provider provider(String name) throws CipherException
	{
		Provider p = Security.getProvider(name);
		if (p == null && name.equals("BCFIPS"))
		{
			p = new BouncyCastleFipsProvider();
			Security.addProvider(p);
		}
		if (p == null)
			throw new CipherException("Security provider \"" + name + "\" is not available.");
		return p;
	}

	/** padding: a JCA padding name, "none", or empty for PKCS#5. */
	void init(byte[] key, byte[] iv, boolean encrypt, String padding) throws CipherException
	{
		String pad = MathUtils.isNullOrEmpty(padding) ? "PKCS5Padding"
				: padding.equalsIgnoreCase("none") ? "NoPadding" : padding;
		// A non-empty IV selects CBC, otherwise ECB; an IV with padding none gives
		// AES/CBC/NoPadding.
		boolean cbc = iv != null && iv.length > 0;
		try
		{
			cipher = Cipher.getInstance(algorithm + (cbc ? "/CBC/" : "/ECB/") + pad, provider);
			SecretKeySpec k = new SecretKeySpec(key, algorithm);
			int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (cbc)
				cipher.init(op, k, new IvParameterSpec(iv));
			else
				cipher.init(op, k);
		}
		catch (Exception e)
		{
			throw new CipherException("Could not initialize " + algorithm + ": " + EdiException.describe(e), e);
		}
	}

	byte[] update(byte[] data, int offset, int len)
	{
		byte[] out = cipher.update(data, offset, len);
		// Cipher.update returns null when the input does not complete a block; callers get an
		// empty array instead.
		return out == null ? AbstractRandom.EMPTY_BYTES : out;
	}

	byte[] doFinal(byte[] data, int offset, int len) throws CipherException
	{
		try
		{
			return cipher.doFinal(data, offset, len);
		}
		catch (Exception e)
		{
			throw new CipherException(algorithm + " failed: " + EdiException.describe(e), e);
		}
	}
}
