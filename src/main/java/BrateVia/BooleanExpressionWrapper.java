/*
 * Adapts a Clause into a Condition by asking Validator whether the clause can be evaluated and,
 * when it can, what value it gives. isConstant and getValueType are the no-column-reference cases
 * of matches and toRange, while visiting and cloning pass through to the wrapped clause.
 */
package BrateVia;

public final class BooleanExpressionWrapper extends Condition {

    private final Clause wrapped;

    public BooleanExpressionWrapper(Clause clause) {
        this.wrapped = clause;
    }

    @Override
    public boolean isConstant() {
        return matches(false);
    }

    @Override
    public boolean matches(boolean allowColumnRef) {
        return Validator.canEvaluate(wrapped, allowColumnRef);
    }

    @Override
    public ValueType getValueType() {
        return toRange(false);
    }

    // yields the negation of the wrapped clause's constant boolean value
    @Override
    public ValueType toRange(boolean inclColumnRef) {
        if (Validator.canEvaluate(wrapped, inclColumnRef)) {
            ValueType value = Validator.evaluate(wrapped, inclColumnRef);
            if (ValueKind.BOOLEAN == value.getKind()) {
                // If toBoolean throws, result stays false, so the wrapper reports TRUE rather than
                // failing.
                boolean result = false;
                try {
                    result = value.toBoolean(false);
                } catch (Exception e) {
                    result = false;
                }
                return result ? new ValueType(ValueKind.BOOLEAN, "FALSE") : new ValueType(ValueKind.BOOLEAN, "TRUE");
            }
        }

        // Reached when the clause cannot be evaluated or its value is not of kind BOOLEAN.
        return ValueType.empty();
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        // Only a wrapped Condition is visited; for any other clause accept does nothing.
        if (wrapped instanceof Condition) {
            ((Condition) wrapped).accept(visitor);
        }
    }

    public Clause getWrapped() {
        return wrapped;
    }

    public AbstractValue getExpression() { return (AbstractValue) getWrapped(); }

    @Override
    public Object clone() {
        Clause clonedClause = null;
        // A null clause gives a copy that also wraps null.
        if (wrapped != null) {
            clonedClause = (Clause) wrapped.clone();
        }
        
        return new BooleanExpressionWrapper(clonedClause);
    }

}
