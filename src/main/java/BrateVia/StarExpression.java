/*
 * A * projection term, optionally qualified by a table.
 */
package BrateVia;

/** The * of a projection, or table.* */
public class StarExpression extends Expression {
    private final TableRef qualifier;

    public StarExpression(TableRef qualifier) {
        super("*", null, false);
        this.qualifier = qualifier;
    }

    @Override
    public TableRef getTableRef() {
        return qualifier;
    }

    /**
     * The copy shares the same qualifier TableRef.
     */
    @Override
    public Object clone() {
        return new StarExpression(qualifier);
    }
}
