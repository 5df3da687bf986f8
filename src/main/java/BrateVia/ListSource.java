/*
 * Wraps a value source, such as a subquery, as the list of an IN, answering constancy and value
 * type by asking that source.
 */
package BrateVia;

/** The values of an IN drawn from a source (a subquery). */
public class ListSource extends AbstractValue {
    private final AbstractValue source;

    public ListSource(AbstractValue source) {
        this.source = source;
    }

    public AbstractValue getSource() {
        return source;
    }

    @Override
    public boolean isConstant() {
        return source.isConstant();
    }

    @Override
    public ValueType getValueType() {
        return source.getValueType();
    }

    @Override
    public Object clone() {
        // The copy holds the same source object; the source is not cloned.
        return new ListSource(source);
    }

    @Override
    protected void copyFrom(AbstractValue value) {
    }
}
