package BrateVia;

import java.util.Vector;

/**
 * The components of a composite data element (or the sub-components of a component).
 */
public class CompositeData {

    private final Vector<Component> components = new Vector<Component>();

    public int getComponentCount() {
        return components.size();
    }

    public Component getComponent(int index) {
        return components.get(index);
    }

    /**
     *  The component at index, adding empty ones up to it.
     */
    Component part(int index) {
        while (components.size() <= index) {
            components.add(new Component());
        }
        return components.get(index);
    }

    boolean isEmpty() {
        for (int i = 0; i < components.size(); i++) {
            if (!components.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     *  Appends the parts joined by the separator; trailing empty parts are left out unless includeEmpty.
     */
    void formatParts(Delimiters d, char separator, char subSeparator, boolean includeEmpty, StringBuilder raw) {
        int count = components.size();
        while (!includeEmpty && (count > 1) && components.get(count - 1).isEmpty()) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                raw.append(separator);
            }
            Component c = components.get(i);
            if (c.getComponentCount() > 0) {
                c.formatParts(d, subSeparator, subSeparator, includeEmpty, raw);
            } else {
                d.escape(c.getValue(), raw);
            }
        }
    }
}
