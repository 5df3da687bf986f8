/*
 * Describes an IDEA cipher with a fixed 128-bit key and a 64-bit block and IV, and builds encrypt
 * and decrypt streams that receive the stored mode, padding and block size.
 */
package BrateVia;

public class IdeaCipherSpec extends BaseCipherSpec {
    
    public IdeaCipherSpec() {
        // Each range allows a single size: 128 bits for keys and 64 bits for blocks.
        keySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        ivSizeBits = 64;
        blockSize = 64;
        keySizeBits = 128;
        mode = 1;
        padding = 1;
    }
    
    @Override
    public CipherProcessor createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new IdeaEncryptStream(key, iv, mode, padding, blockSize);
    }
    
    @Override
    public CipherProcessor createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new IdeaDecryptStream(key, iv, mode, padding, blockSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        // 128 / 8 gives a 16-byte random key, and the IV below gets 64 / 8 = 8 bytes.
        setKey(RandomBytes.generate(keySizeBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(RandomBytes.generate(ivSizeBits / 8));
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
    }
}
