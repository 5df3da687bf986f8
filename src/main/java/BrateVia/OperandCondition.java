/*
 * Base for conditions built from operands. A condition is constant only when every operand is
 * constant, checked recursively through CompositeStatement children. When constant, SqlEvaluator
 * gives its value range; otherwise the range is empty, and matches reports the same constancy.
 */
package BrateVia;

/** A condition over operands; constant when they all are, and then evaluated by SqlEvaluator. */
public abstract class OperandCondition extends Condition {
    protected abstract AbstractValue[] operands();

    /**
     * A null operand counts as constant. A CompositeStatement is constant only if each of its
     * children is, checked with this same rule.
     */
    static boolean isConstant(AbstractValue v) {
        if (v instanceof CompositeStatement) {
            for (AbstractValue c : ((CompositeStatement) v).getChildren()) {
                if (!isConstant(c)) {
                    return false;
                }
            }
            return true;
        }
        return v == null || v.isConstant();
    }

    @Override
    public boolean isConstant() {
        for (AbstractValue v : operands()) {
            if (!isConstant(v)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ValueType getValueType() {
        return toRange(false);
    }

    @Override
    public boolean matches(boolean caseSensitive) {
        return isConstant();
    }

    @Override
    public ValueType toRange(boolean caseSensitive) {
        // A non-constant condition gives an empty range rather than being evaluated.
        return isConstant() ? SqlEvaluator.constant(this, caseSensitive) : ValueType.empty();
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        // The condition itself is visited before its operands. Operands that are neither Condition
        // nor Expression are not visited.
        visitor.visitCondition(this);
        for (AbstractValue v : operands()) {
            if (v instanceof Condition) {
                ((Condition) v).accept(visitor);
            } else if (v instanceof Expression) {
                visitor.visitExpression((Expression) v);
            }
        }
    }

    @Override
    public String toString() {
        return SqlWriter.value(this);
    }
}
