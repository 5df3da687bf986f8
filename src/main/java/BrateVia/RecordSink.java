/*
 * Receiver for named string, blob, triple, indexed and flagged-array values; the interface fixes
 * only the call shapes, not their order.
 */
package BrateVia;

public interface RecordSink {
    void writeString(String tag, String value);
    void writeBlob(String name, String mime, String encoding, byte[] data);
    void writeTriple(String name, String first, String second, String third);
    void writeIndexed(int index, String value);
    void writeFlaggedArray(String name, String[] values, String label, boolean[] flags);
}
