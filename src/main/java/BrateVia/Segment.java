/*
 * Holds one EDI segment while it is built and turns it into delimited text. Elements are
 * SegmentData objects kept in position order, and ensureElement pads the list with named empty
 * elements so that any setter can address a position directly, taking names from the
 * SegmentDefinition when one is set. format writes the tag and the elements, dropping trailing
 * empty elements unless asked to keep them. validate, validateCrossField and containsDelimiter
 * walk the elements' repetitions and report through the writer's callbacks. Walking repetitions
 * changes each element's selected repetition, so they reselect the last one afterwards.
 */
package BrateVia;

import java.util.Vector;

/**
 * An EDI segment being written: a tag and its data elements.
 */
public class Segment {

    /**
     * Empty until set; setDefinition overwrites it with the definition's tag.
     */
    private String name = "";
    private SegmentDefinition definition;
    private int index;
    /**
     * Off by default; it gates only the type pattern checks in checkValue, not the length checks.
     */
    private boolean datatypeValidation;
    private final Vector<SegmentData> elements = new Vector<SegmentData>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     *  The tag written: the definition's tag, else the name.
     */
    public String getTag() {
        return (definition != null) ? definition.getTag() : name;
    }

    public SegmentDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(SegmentDefinition definition) {
        this.definition = definition;
        // Keeping name equal to the tag makes getName and getTag agree; definition must not be
        // null here.
        this.name = definition.getTag();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDatatypeValidation(boolean value) {
        datatypeValidation = value;
    }

    public int getElementCount() {
        return elements.size();
    }

    public SegmentData getElement(int position) {
        return elements.get(position);
    }

    public SegmentPosition getElementDefinition(int position) {
        // Null when no definition is set or when the position lies outside the definition's
        // positions.
        return (definition == null) ? null : definition.getPosition(position);
    }

    /**
     *  Adds empty elements up to the position.
     */
    public void ensureElement(int position) {
        // Elements are added one at a time, so every gap before position is filled too; for
        // example, setElement(3, ...) on an empty BEG segment with no definition adds BEG01
        // through BEG04.
        while (elements.size() <= position) {
            int i = elements.size();
            SegmentPosition p = getElementDefinition(i);
            // Positions without a definition are named with the tag plus a two-digit 1-based
            // number: index 8 gives REF09, and index 9 gives REF10 because the zero is added only
            // below 9.
            elements.add(new SegmentData((p != null) ? p.name : getTag() + ((i < 9) ? "0" : "") + (i + 1), p));
        }
    }

    public void setElement(int position, String value) {
        ensureElement(position);
        elements.get(position).setValue(value);
    }

    public void setComponent(int position, int component, String value) {
        ensureElement(position);
        // Writes into the element's currently selected repetition, which is not necessarily the
        // first.
        elements.get(position).current().part(component).setValue(value);
    }

    public void setSubComponent(int position, int component, int subComponent, String value) {
        ensureElement(position);
        Component c = elements.get(position).current().part(component);
        c.subdivided = true;
        c.part(subComponent).setValue(value);
    }

    /**
     *  Sets the elements from text with '*' between elements and ':' between components.
     */
    public void setElementValues(String values) {
        // Limit -1 keeps empty trailing fields, so "A**" yields three elements, the last two
        // empty.
        String[] parts = values.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            // A field without ':' is a plain value; a field with ':' is split into components, so
            // "01:X" sets components 0 and 1 of that element.
            if (parts[i].indexOf(':') < 0) {
                setElement(i, parts[i]);
            } else {
                String[] comps = parts[i].split(":", -1);
                for (int c = 0; c < comps.length; c++) {
                    setComponent(i, c, comps[c]);
                }
            }
        }
    }

    /**
     *  Number of elements written: trailing empty ones are left out unless includeEmpty.
     */
    int countWritten(boolean includeEmpty) {
        int count = elements.size();
        // Counts down from the end past empty elements: for A, empty, B, empty, empty the count is
        // 3, so the inner empty element is still written.
        while (!includeEmpty && (count > 0) && elements.get(count - 1).isEmpty()) {
            count--;
        }
        return count;
    }

    /**
     *  Appends the segment with its terminator.  With rawMode 1 the first element is
     *  written unescaped (the HL7 encoding characters of MSH, BHS and FHS).
     */
    public void format(Delimiters d, int rawMode, boolean includeEmpty, StringBuilder raw) {
        raw.append(getTag());
        int count = countWritten(includeEmpty);
        for (int i = 0; i < count; i++) {
            raw.append(d.getElementDelimiter());
            // rawMode 1 skips escaping for element 0 only; the other elements are escaped as
            // usual.
            if ((i == 0) && (rawMode == 1)) {
                raw.append(elements.get(0).getValue());
            } else {
                elements.get(i).format(d, includeEmpty, raw);
            }
        }
        // A zero segment delimiter means no terminator is appended.
        if (d.getSegmentDelimiter() != 0) {
            raw.append(d.getSegmentDelimiter());
        }
    }

    /**
     *  Checks the elements against the definition, reporting problems through writer.onError;
     *  with notify, each value is also passed to writer.onElementData.
     */
    public void validate(BaseEdiWriter writer, boolean notify) {
        // Runs to the longer of the set elements and the definition's positions, so required
        // positions past the last set element are still reported as missing.
        int count = Math.max(elements.size(), (definition == null) ? 0 : definition.getMaxElements());
        for (int i = 0; i < count; i++) {
            SegmentPosition p = getElementDefinition(i);
            SegmentData e = (i < elements.size()) ? elements.get(i) : null;
            // Error 1020: a required position that has no element, or whose repetitions are all
            // empty.
            if ((p != null) && p.required && ((e == null) || e.isEmpty())) {
                writer.onError(1020, "Mandatory element " + p.name + " is missing.");
            }
            for (int r = 0; (e != null) && (r < e.getRepetitionCount()); r++) {
                e.selectRepetition(r);
                Component rep = e.current();
                // A repetition without components is checked once as its plain value; otherwise
                // each component is checked in turn.
                int parts = Math.max(rep.getComponentCount(), 1);
                for (int c = 0; c < parts; c++) {
                    String value = (rep.getComponentCount() > 0) ? rep.getComponent(c).getValue() : rep.getValue();
                    if (notify) {
                        // Positions passed to the writer are 1-based (element, repetition,
                        // component); the element's name is passed as the composite name only when
                        // the value came from a component, and the id is 0 without a definition.
                        writer.onElementData((p != null) ? p.id : 0, e.getName(), index, getTag(), "", value,
                                (rep.getComponentCount() > 0) ? e.getName() : "", i + 1, r + 1, c + 1);
                    }
                    // Composite positions and empty values skip the length and type checks.
                    if ((p != null) && !p.composite && (value.length() > 0)) {
                        checkValue(writer, p, value);
                    }
                }
            }
            if (e != null) {
                // Leaves the element on its last repetition, which is where addRepetition also
                // leaves it.
                e.selectRepetition(e.getRepetitionCount() - 1);
            }
        }
    }

    private void checkValue(BaseEdiWriter writer, SegmentPosition p, String value) {
        // Error 1021 when the value is shorter than minLength or, with a nonzero maxLength, longer
        // than it; for min 2 and max 3, "A" and "ABCD" are rejected.
        if ((value.length() < p.minLength) || ((p.maxLength > 0) && (value.length() > p.maxLength))) {
            writer.onError(1021, "Element " + p.name + " has an invalid length: " + value.length() + ".");
        }
        if (!datatypeValidation) {
            return;
        }
        // Types starting with N must be optionally signed integers, R a decimal such as "-1.5" or
        // ".5", DT six or eight digits and TM four to eight digits; other types, such as AN or ID,
        // get no pattern check.
        String pattern = p.type.startsWith("N") ? "-?\\d+" : p.type.equals("R") ? "-?(\\d+\\.?\\d*|\\.\\d+)"
                : p.type.equals("DT") ? "\\d{6}|\\d{8}" : p.type.equals("TM") ? "\\d{4,8}" : null;
        if ((pattern != null) && !value.matches(pattern)) {
            writer.onError(1022, "Element " + p.name + " is not of type " + p.type + ": " + value + ".");
        }
    }

    /**
     *  Checks the definition's syntax rules, reporting failures through writer.onError.
     */
    public void validateCrossField(BaseEdiWriter writer) {
        if (definition == null) {
            return;
        }
        for (int k = 0; k < definition.rules.size(); k++) {
            String rule = definition.rules.get(k);
            // A rule is one letter followed by two-digit 1-based positions, so "P0102" has (5 - 1)
            // / 2 = 2 positions.
            int count = (rule.length() - 1) / 2;
            int present = 0;
            boolean first = false;
            for (int j = 0; j < count; j++) {
                int pos = Integer.parseInt(rule.substring(1 + 2 * j, 3 + 2 * j)) - 1;
                boolean has = (pos < elements.size()) && !elements.get(pos).isEmpty();
                present += has ? 1 : 0;
                // first records only whether the rule's first listed position is filled.
                first = (j == 0) ? has : first;
            }
            char t = rule.charAt(0);
            // P: all or none present; R: at least one; E: at most one; C: if the first is present,
            // all must be; L: if the first is present, at least one other must be; unknown letters
            // pass. For example, C0203 with only element 2 set has 1 of 2 present, so it fails.
            boolean ok = (t == 'P') ? ((present == 0) || (present == count)) : (t == 'R') ? (present > 0)
                    : (t == 'E') ? (present <= 1) : (t == 'C') ? (!first || (present == count))
                    : (t == 'L') ? (!first || (present > 1)) : true;
            if (!ok) {
                writer.onError(1023, "Segment " + getTag() + " fails syntax rule " + rule + ".");
            }
        }
    }

    /**
     *  True when a value holds one of the separators.
     */
    boolean containsDelimiter(Delimiters d) {
        // Returns true at the first value holding a delimiter character, looking through every
        // repetition, component and subcomponent.
        for (int i = 0; i < elements.size(); i++) {
            SegmentData e = elements.get(i);
            for (int r = 0; r < e.getRepetitionCount(); r++) {
                e.selectRepetition(r);
                if (hasDelimiter(e.current(), d)) {
                    return true;
                }
            }
            // Reselects the last repetition once an element has been searched without a match.
            e.selectRepetition(e.getRepetitionCount() - 1);
        }
        return false;
    }

    private static boolean hasDelimiter(Component c, Delimiters d) {
        // Checks the component's own value first and then recurses into its parts, so nested
        // subcomponents are covered at any depth.
        for (int i = 0; i < c.getValue().length(); i++) {
            if (d.isDelimiter(c.getValue().charAt(i))) {
                return true;
            }
        }
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (hasDelimiter(c.getComponent(i), d)) {
                return true;
            }
        }
        return false;
    }
}
