package BrateVia;

/** Error of the cipher specs and streams. */
public class CryptoException extends EdiException {

    public CryptoException(int code, String message) {
        super(code, message);
    }

    /**
     * For errors that carry no code.
     */
    public CryptoException(String message) {
        super(message);
    }
}
