package BrateVia;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES in GCM (aes-gcm, aesgcm) or CCM (aes-ccm) mode: the IV is the nonce, the tag is 128 bits. */
class AeadCipher extends StandardCipher
{
	private final String mode;

	AeadCipher(String name, String providerName) throws CipherException
	{
		super(name, providerName);
		mode = name.endsWith("ccm") ? "CCM" : "GCM";
	}

	@Override
	void init(byte[] key, byte[] iv, boolean encrypt, String padding) throws CipherException
	{
		try
		{
			cipher = Cipher.getInstance("AES/" + mode + "/NoPadding", provider);
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(128, iv));
		}
		catch (Exception e)
		{
			throw new CipherException("Could not initialize AES-" + mode + ": " + EdiException.describe(e), e);
		}
	}
}
