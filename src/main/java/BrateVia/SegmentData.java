/*
 * Holds one element of a segment as a list of repetitions, each a Component that holds a value or
 * parts. One repetition exists from construction, and the getters and setters act on whichever
 * repetition is selected, so callers choose one with selectRepetition or addRepetition first.
 * format writes all repetitions joined by the repetition character.
 */
package BrateVia;

import java.util.Vector;

/**
 * A data element of a segment: one or more repetitions, each a value or components.
 */
public class SegmentData {

    private final String name;
    private final SegmentPosition position;
    private final Vector<Component> repetitions = new Vector<Component>();
    private int selected;

    public SegmentData(String name, SegmentPosition position) {
        this.name = name;
        this.position = position;
        // Starting with one empty repetition makes current() valid before any repetition is added.
        repetitions.add(new Component());
    }

    public String getName() {
        return name;
    }

    public SegmentPosition getPosition() {
        return position;
    }

    public boolean isComposite() {
        // Without a position definition, the element counts as composite when the selected
        // repetition has components.
        return (position != null) ? position.isComposite() : (current().getComponentCount() > 0);
    }

    public int getRepetitionCount() {
        return repetitions.size();
    }

    public void selectRepetition(int index) {
        // index must lie in 0..count-1, because current() reads it with Vector.get.
        selected = index;
    }

    /**
     *  Adds a repetition and selects it.
     */
    public void addRepetition() {
        repetitions.add(new Component());
        selected = repetitions.size() - 1;
    }

    public CompositeData getComposite() {
        return current();
    }

    public String getValue() {
        return current().getValue();
    }

    public void setValue(String value) {
        current().setValue(value);
    }

    Component current() {
        return repetitions.get(selected);
    }

    boolean isEmpty() {
        // Empty only when every repetition is empty.
        for (int i = 0; i < repetitions.size(); i++) {
            if (!repetitions.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    void format(Delimiters d, boolean includeEmpty, StringBuilder raw) {
        // Without a subcomponent delimiter, subcomponents are separated by the component
        // delimiter.
        char sub = (d.getSubComponentDelimiter() != 0) ? d.getSubComponentDelimiter() : d.getComponentDelimiter();
        for (int r = 0; r < repetitions.size(); r++) {
            if (r > 0) {
                raw.append(d.getRepetitionChar());
            }
            Component rep = repetitions.get(r);
            // A repetition with components is written part by part; a plain value goes through the
            // delimiters' escaping.
            if (rep.getComponentCount() > 0) {
                rep.formatParts(d, d.getComponentDelimiter(), sub, includeEmpty, raw);
            } else {
                d.escape(rep.getValue(), raw);
            }
        }
    }
}
