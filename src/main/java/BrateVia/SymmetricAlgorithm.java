package BrateVia;

/** A symmetric cipher from a JCA provider, chosen by name in initSymmetric. */
public abstract class SymmetricAlgorithm
{
	protected StandardCipher cipher;

	public abstract void initSymmetric(String algorithm, byte[] key, byte[] iv, boolean encrypt, int keySize, int blockSize, String padding) throws CipherException;

	/** keySize in bits (0: any the cipher takes); blockSize is not used by these ciphers. */
	protected void init(byte[] key, byte[] iv, boolean encrypt, int keySize, int blockSize, String padding) throws CipherException
	{
		if (keySize > 0 && key.length * 8 != keySize)
			throw new CipherException("The key must be " + keySize + " bits.");
		cipher.init(key, iv, encrypt, padding);
	}

	public byte[] update(byte[] data, int offset, int len)
	{
		return cipher.update(data, offset, len);
	}

	public byte[] doFinal(byte[] data, int offset, int len) throws CipherException
	{
		return cipher.doFinal(data, offset, len);
	}
}
