package BrateVia;

import java.util.Hashtable;

/**
 * The definition of one data element position in a segment.
 */
public class SegmentPosition {

    final String name;
    final int id;
    final String type;
    final int minLength;
    final int maxLength;
    final boolean required;
    final boolean composite;
    private final Hashtable<String, String> codes = new Hashtable<String, String>();

    /**
     *  @param type X12/EDIFACT data type (AN, ID, N0.., R, DT, TM)
     *  @param maxLength 0 for no limit
     */
    public SegmentPosition(String name, int id, String type, int minLength, int maxLength, boolean required, boolean composite) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.required = required;
        this.composite = composite;
    }

    public String getName() {
        return name;
    }

    public boolean isComposite() {
        return composite;
    }

    public boolean isSameAs(SegmentPosition other) {
        return (other == this) || ((other != null) && (other.id == id) && other.name.equals(name));
    }

    /**
     *  Adds a qualifier value and its description.
     */
    public SegmentPosition addCode(String code, String description) {
        codes.put(code, description);
        return this;
    }

    /**
     *  The description of a qualifier value, null when unknown.
     */
    public String describe(String code) {
        return codes.get(code);
    }
}
