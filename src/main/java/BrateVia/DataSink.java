/*
 * Callback interface, extending Handler, through which entries, records, counts, named codes,
 * flags, positioned binary blocks and named byte arrays are pushed out one call per item.
 */
package BrateVia;

public abstract interface DataSink extends Handler {
    public abstract void writeEntry(String value, int code, String itemType);

    public abstract void writeRecord(String prefix, String namespace, boolean shouldIntern, long start, String name);

    public abstract void writeCount(int count);

    public abstract void writeNamed(int code, String name);

    public abstract void writeNamedAlt(int code, String name);

    public abstract void writeFlag(int flag);

    /**
     * Receives both an int start position and a long extract position together with the object's
     * number and raw bytes.
     */
    public abstract void writeBlock(int startPos, long extractPos, int objectNumber, byte[] objectData);

    public abstract void writeBytes(String name, byte[] data);
}
