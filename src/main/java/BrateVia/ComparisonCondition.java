package BrateVia;

/** A condition with a left and a right side: comparisons and AND/OR. */
public abstract class ComparisonCondition extends OperandCondition {
    private final AbstractValue left;
    private final AbstractValue right;

    protected ComparisonCondition(AbstractValue left, AbstractValue right) {
        this.left = left;
        this.right = right;
    }

    public AbstractValue getLeft() {
        return left;
    }

    public AbstractValue getRight() {
        return right;
    }

    @Override
    protected AbstractValue[] operands() {
        return new AbstractValue[] { left, right };
    }
}
