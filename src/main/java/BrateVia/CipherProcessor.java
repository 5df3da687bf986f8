package BrateVia;

/** Encrypts or decrypts a message given in parts. */
public interface CipherProcessor {

    /** Takes the next part; returns what is ready of the output. */
    byte[] update(byte[] data, int offset, int len) throws CryptoException;

    /** Ends the message; returns the rest of the output. */
    byte[] doFinal() throws CryptoException;
}
