/*
 * Pairs a sort expression with its direction and names the column it sorts on.
 */
package BrateVia;

/** One ORDER BY item. */
public class SortItem {
    private final AbstractValue expression;
    private final SortDirection direction;

    public SortItem(AbstractValue expression, SortDirection direction) {
        this.expression = expression;
        this.direction = direction;
    }

    public AbstractValue getExpression() {
        return expression;
    }

    public SortDirection getDirection() {
        return direction;
    }

    /**
     * An Expression gives its own name; any other value gives its SQL text from SqlWriter.value.
     */
    public String getColumnName() {
        return expression instanceof Expression ? ((Expression) expression).getName() : SqlWriter.value(expression);
    }
}
