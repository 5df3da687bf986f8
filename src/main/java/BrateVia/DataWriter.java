package BrateVia;

/** Takes output by content type. */
public interface DataWriter {

    boolean isReady();

    /**
     * Both take len bytes of data starting at offset.
     */
    void writeOutput(String contentType, byte[] data, int offset, int len);

    void appendOutput(String contentType, byte[] data, int offset, int len);
}
