/*
 * Logical AND of two values. clone rebuilds it from the current left and right operands.
 */
package BrateVia;

public class AndCondition extends LogicalStatement {
    public AndCondition(AbstractValue left, AbstractValue right) {
        super(Operator.And, left, right);
    }

    @Override
    public Object clone() {
        return new AndCondition(getLeft(), getRight());
    }
}
