package BrateVia;

/** The two values of a table's score clause (not produced by the parser). */
public class ScoreClause {
    private final AbstractValue left;
    private final AbstractValue right;

    public ScoreClause(AbstractValue left, AbstractValue right) {
        this.left = left;
        this.right = right;
    }

    public AbstractValue getLeft() {
        return left;
    }

    public AbstractValue getRight() {
        return right;
    }
}
