package BrateVia;

/**
 * A component of a composite element: a value, or sub-components when it is subdivided.
 */
public class Component extends CompositeData {

    private String value = "";
    boolean subdivided;

    public Component() {
    }

    public Component(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = (value == null) ? "" : value;
    }

    public boolean hasSubComponents() {
        return subdivided || (getComponentCount() > 0);
    }

    public int getSubComponentCount() {
        return getComponentCount();
    }

    @Override
    boolean isEmpty() {
        return (value.length() == 0) && super.isEmpty();
    }
}
