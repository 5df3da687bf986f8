/*
 * Extends Tracer with write methods that each take a scope string first, followed by names, flags,
 * indexes and value arrays in varying combinations; the interface itself sets no call order and no
 * rules on array lengths.
 */
package BrateVia;

public interface TraceWriter extends Tracer {
    void writeIntValue(String scope, int index, String value);
    void writeIntValuePair(String scope, int index, String value, String detail);
    void writeIntList(String scope, int index, String value);
    void writeStringArray(String scope, String name, String detail, String[] values);
    void writeMixedArray(String scope, String name, String detail, boolean flag, int[] indexes, String[] values);
    void writeBoolIntStrings(String scope, String name, boolean flag, int[] indexes, String[] values);
    void writeFullRecord(String scope, String name, String detail, boolean flag, String[] names, String[] types, int[] indexes, String[] values);
    /**
     * Has the same parameter list as writeBoolIntStrings and writeBoolIntStringsC, so only an
     * implementation can tell them apart.
     */
    void writeBoolIntStringsB(String scope, String name, boolean flag, int[] indexes, String[] values);
    void writeBoolIntStringsC(String scope, String name, boolean flag, int[] indexes, String[] values);
    void writeLongRecord(String scope, String name, long size, boolean flag, String[] names, int[] indexes, String[] values);
    void writeStringIntRecord(String scope, String name, boolean flag, String[] names, int[] indexes, String[] values);
    /**
     * Shares its parameter list with writeStringIntRecord.
     */
    void writeStringIntRecordB(String scope, String name, boolean flag, String[] names, int[] indexes, String[] values);
    void writeQualifiedRecord(String scope, String name, String detail, boolean flag, int[] indexes, String[] values);
    void writeExtendedRecord(String scope, String name, long size, boolean first, boolean second, boolean third, String[] names, int[] indexes, String[] values);
    /**
     * The only method that takes a signature string; names, types and flags are passed as separate
     * arrays.
     */
    void writeMethodDescriptor(String scope, String name, int index, String detail, String signature, String[] names, String[] types, boolean[] flags);
    /**
     * writeMarker and writeEndMarker take only the scope.
     */
    void writeMarker(String scope);
    void writeEndMarker(String scope);
    void writeFlags(String scope, int index, boolean[] flags);
    void writeCount(String scope, String name, int count);
    /**
     * The size is a separate long argument that the interface does not derive from data.length.
     */
    void writeBinaryBlob(String scope, String name, int index, long size, byte[] data);
    void writeIndexedName(String scope, String name, int index, int count, String value);
}
