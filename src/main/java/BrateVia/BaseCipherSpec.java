/*
 * Describes a block cipher and holds its key and IV. Subclasses fill in the size ranges and codes,
 * create the processors and generate key material. setKey and setIv check sizes before storing.
 */
package BrateVia;

/**
 * A block cipher's sizes, mode (0 ECB, 1 CBC) and padding (0 none, 1 PKCS#5),
 * its key and IV, and the processors it makes.
 */
public abstract class BaseCipherSpec {

    /**
     * Allowed key sizes in bits. A key passes if its bit length falls in any one range.
     */
    protected KeySizeRange[] keySizes;
    protected KeySizeRange[] blockSizes;
    protected int ivSizeBits;
    protected int blockSize;
    protected int keySizeBits;
    protected int mode;
    protected int padding;
    private byte[] key;
    private byte[] iv;

    public abstract CipherProcessor createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract CipherProcessor createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract void generateKey() throws CryptoException;

    public abstract void generateIv() throws CryptoException;

    /**
     * A 16-byte key is checked as 128 bits. The first matching range stores it.
     */
    public void setKey(byte[] key) throws CryptoException {
        for (KeySizeRange range : keySizes) {
            if (range.contains(key.length * 8)) {
                this.key = key;
                return;
            }
        }
        throw new CryptoException(105, "Invalid key size: " + key.length * 8 + " bits.");
    }

    public byte[] getKey() {
        return key;
    }

    public void setIv(byte[] iv) throws CryptoException {
        // There is no range here: an 8-byte IV passes only when ivSizeBits is exactly 64.
        if (iv.length * 8 != ivSizeBits) {
            throw new CryptoException(105, "Invalid IV size: " + iv.length * 8 + " bits.");
        }
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }
}
