package BrateVia;

import java.util.Vector;

/**
 * The definition of a segment: its tag, element positions and X12 syntax rules (e.g. "P0102").
 */
public class SegmentDefinition {

    private final String tag;
    private final Vector<SegmentPosition> positions = new Vector<SegmentPosition>();
    final Vector<String> rules = new Vector<String>();

    public SegmentDefinition(String tag) {
        this.tag = tag;
    }

    /**
     *  A definition of count optional alphanumeric elements named tag01, tag02...
     */
    public SegmentDefinition(String tag, int count) {
        this(tag);
        for (int i = 1; i <= count; i++) {
            add(new SegmentPosition(tag + (i < 10 ? "0" : "") + i, 0, "AN", 0, 0, false, false));
        }
    }

    public String getTag() {
        return tag;
    }

    public int getMaxElements() {
        return positions.size();
    }

    public SegmentPosition getPosition(int index) {
        return ((index >= 0) && (index < positions.size())) ? positions.get(index) : null;
    }

    public SegmentDefinition add(SegmentPosition position) {
        positions.add(position);
        return this;
    }

    /**
     *  Adds a syntax rule: P (paired), R (required), E (exclusion), C (conditional) or L (list conditional),
     *  followed by 1-based two-digit positions.
     */
    public SegmentDefinition addRule(String rule) {
        rules.add(rule);
        return this;
    }
}
