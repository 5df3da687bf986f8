/*
 * Holds an expression and the values it is tested against. operands() hands both to
 * OperandCondition, in that order. clone builds a new condition that shares the same two operand
 * objects.
 */
package BrateVia;

/** An expression tested against values (not produced by the parser, not evaluated). */
public class WhenCondition extends OperandCondition {
    private final AbstractValue expression;
    private final AbstractValue values;

    public WhenCondition(AbstractValue expression, AbstractValue values) {
        this.expression = expression;
        this.values = values;
    }

    public AbstractValue getExpression() {
        return expression;
    }

    public AbstractValue getValues() {
        return values;
    }

    @Override
    protected AbstractValue[] operands() {
        return new AbstractValue[] { expression, values };
    }

    @Override
    public Object clone() {
        return new WhenCondition(expression, values);
    }
}
