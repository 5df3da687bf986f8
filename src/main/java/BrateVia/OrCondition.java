/*
 * An OR of two operands. clone builds a new OrCondition over the same left and right operands.
 */
package BrateVia;

public class OrCondition extends LogicalStatement {
    public OrCondition(AbstractValue left, AbstractValue right) {
        super(Operator.Or, left, right);
    }

    @Override
    public Object clone() {
        return new OrCondition(getLeft(), getRight());
    }
}
