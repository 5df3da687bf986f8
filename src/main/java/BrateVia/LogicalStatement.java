/*
 * Joins two operands under an operator; clone makes a new node holding the same operator and
 * operand objects, not copies of them.
 */
package BrateVia;

/** left AND right, left OR right. */
public class LogicalStatement extends ComparisonCondition {
    private final Operator operator;

    public LogicalStatement(Operator operator, AbstractValue left, AbstractValue right) {
        super(left, right);
        this.operator = operator;
    }

    public Operator getOperator() {
        return operator;
    }

    @Override
    public Object clone() {
        return new LogicalStatement(operator, getLeft(), getRight());
    }
}
