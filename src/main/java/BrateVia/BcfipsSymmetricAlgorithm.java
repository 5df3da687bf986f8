/*
 * Picks a cipher by algorithm name, case-insensitively and bound to the BCFIPS provider, then
 * passes key, IV, direction, sizes and padding to the inherited init.
 */
package BrateVia;

public class BcfipsSymmetricAlgorithm extends SymmetricAlgorithm
{

	@Override
	public void initSymmetric(String algorithm, byte[] key, byte[] iv, boolean encrypt, int keySize, int blockSize, String padding) throws CipherException 
	{
		String name = algorithm.toLowerCase();
	
		if (name.equals("aes") || name.equals("3des") || name.equals("tripledes"))
		{
			cipher = new StandardCipher(name, "BCFIPS");
		}
		else if (name.equals("aes-gcm") || name.equals("aesgcm") || name.equals("aes-ccm"))
		{
			cipher = new AeadCipher(name, "BCFIPS");
		}
		else 
		{
			// Unknown names throw here, so init never runs without a cipher.
			throw new CipherException("Could not create symmetric algorithm: \"" +  algorithm + "\" not supported.");
		}
		
		init(key,iv,encrypt,keySize,blockSize,padding);
		
	}
}
