/*
 * Wraps one operand as a parenthesized expression that takes the operand's name and reports the
 * operand's constness and value type, adding only an optional alias.
 */
package BrateVia;

/** An expression in parentheses. */
public class NestedExpression extends Expression {
    private final Expression operand;

    public NestedExpression(Expression operand, String alias) {
        // The third argument is true exactly when an alias is given.
        super(operand.getName(), alias, alias != null);
        this.operand = operand;
    }

    @Override
    public Expression getOperand() {
        return operand;
    }

    @Override
    public boolean isConstant() {
        return operand.isConstant();
    }

    @Override
    public ValueType getValueType() {
        return operand.getValueType();
    }

    @Override
    public Object clone() {
        return new NestedExpression(operand, getAlias());
    }
}
