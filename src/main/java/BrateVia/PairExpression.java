/*
 * Wraps two expressions as one Expression that takes its name from the first.
 */
package BrateVia;

/** Two expressions taken together. */
public class PairExpression extends Expression {
    private final Expression first;
    private final Expression second;

    public PairExpression(Expression first, Expression second) {
        super(first.getName(), null, false);
        this.first = first;
        this.second = second;
    }

    public Expression getFirst() {
        return first;
    }

    public Expression getSecond() {
        return second;
    }

    @Override
    public Object clone() {
        // Hands the same first and second objects to the copy instead of cloning them.
        return new PairExpression(first, second);
    }
}
