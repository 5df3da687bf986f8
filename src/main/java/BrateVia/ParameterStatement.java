/*
 * Stands for a ? or @name parameter in a parsed statement; setValue binds a value, which makes the
 * parameter constant and gives it a value type, and clones keep that bound state.
 */
package BrateVia;

/** A parameter: ? (by position, index counts from 1) or @name. Constant once a value is bound. */
public class ParameterStatement extends AbstractValue {
    private final String name;
    private final int index;
    private boolean bound;
    private Object value;

    /**
     * ParseContext.addParameter passes index 0 for a named parameter, while ? ones get 1, 2, … in
     * parse order.
     */
    public ParameterStatement(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /** The name without its @, or null for ?. */
    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isBound() {
        return bound;
    }

    public Object getBoundValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        this.bound = true;
    }

    @Override
    public boolean isConstant() {
        return bound;
    }

    @Override
    public ValueType getValueType() {
        // Until a value is bound the type is undefined, which matches isConstant returning false.
        return bound ? ValueType.of(value) : ValueType.undefined();
    }

    @Override
    public Object clone() {
        ParameterStatement copy = new ParameterStatement(name, index);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractValue from) {
        ParameterStatement p = (ParameterStatement) from;
        // Takes the value reference as it is, without copying the bound object.
        bound = p.bound;
        value = p.value;
    }

    @Override
    public String toString() {
        return SqlWriter.value(this);
    }
}
