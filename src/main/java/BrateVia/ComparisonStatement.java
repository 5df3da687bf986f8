package BrateVia;

/**
 * left operator right. IN and BETWEEN have a CompositeStatement on the right (BETWEEN: low and high),
 * or a ListSource / SubqueryStatement for IN (SELECT …); IS [NOT] NULL has the NULL literal.
 */
public class ComparisonStatement extends ComparisonCondition {
    private final ComparisonOperator operator;

    public ComparisonStatement(AbstractValue left, ComparisonOperator operator, AbstractValue right) {
        super(left, right);
        this.operator = operator;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    /** The SQL form, words in upper case: "=", "<>", "<", "<=", ">", ">=", "IN", "NOT IN", "LIKE", "IS", … (as tables' other:supportedfilters list them). */
    public String getOperatorName() {
        return operator.getSymbol().toUpperCase();
    }

    public String getLeftName() {
        return getLeft() instanceof Expression ? ((Expression) getLeft()).getName() : null;
    }

    public String getRightName() {
        return getRight() instanceof Expression ? ((Expression) getRight()).getName() : null;
    }

    // the side compared with the term
    private AbstractValue valueSide() {
        return getLeft() instanceof Expression ? getRight() : getLeft();
    }

    @Override
    public boolean hasValue() {
        return valueSide() != null && valueSide().isConstant();
    }

    @Override
    public ValueType getValue() {
        return valueSide().getValueType();
    }

    @Override
    public Object clone() {
        return new ComparisonStatement(getLeft(), operator, getRight());
    }
}
