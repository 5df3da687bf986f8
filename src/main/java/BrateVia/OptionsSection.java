package BrateVia;

/** The LIMIT (first value) and OFFSET (second value) of a select; either may be null. */
public class OptionsSection extends AbstractValue implements Section {
    private final AbstractValue first;
    private final AbstractValue second;

    public OptionsSection(AbstractValue first, AbstractValue second) {
        this.first = first;
        this.second = second;
    }

    public AbstractValue getFirstValue() {
        return first;
    }

    public AbstractValue getSecondValue() {
        return second;
    }

    /** The LIMIT, -1 when there is none or its value is not known yet. */
    public int getRowCount() {
        return first != null && first.isConstant() ? (int) first.getValueType().toDouble(-1) : -1;
    }

    public int getOffset() {
        return second != null && second.isConstant() ? (int) second.getValueType().toDouble(0) : 0;
    }

    @Override
    public boolean isConstant() {
        return (first == null || first.isConstant()) && (second == null || second.isConstant());
    }

    @Override
    public ValueType getValueType() {
        return ValueType.undefined();
    }

    @Override
    public Object clone() {
        return new OptionsSection(first, second);
    }

    @Override
    protected void copyFrom(AbstractValue value) {
    }
}
