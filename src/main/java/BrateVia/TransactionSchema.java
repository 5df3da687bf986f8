/*
 * Holds the segment definitions of one transaction set, keyed by segment tag, with its code and
 * version. add returns the schema so definitions can be chained.
 */
package BrateVia;

import java.util.Hashtable;

/**
 * The segments a transaction set (message) may hold.
 */
public class TransactionSchema {

    private final String code;
    private final String version;
    private final Hashtable<String, SegmentDefinition> segments = new Hashtable<String, SegmentDefinition>();

    /**
     *  @param version e.g. "004010" or "D97A"
     */
    public TransactionSchema(String code, String version) {
        this.code = code;
        this.version = version;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public TransactionSchema add(SegmentDefinition definition) {
        // A second definition with the same tag replaces the first; a null tag makes Hashtable
        // throw.
        segments.put(definition.getTag(), definition);
        return this;
    }

    public SegmentDefinition findSegment(String tag) {
        return segments.get(tag);
    }
}
