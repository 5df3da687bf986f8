/*
 * Wraps a select so it can stand where a value is expected; it is never constant and has no known
 * value type.
 */
package BrateVia;

/** A select used as a value (IN (SELECT …)). */
public class SubqueryStatement extends AbstractValue {
    private final SelectStatement query;

    public SubqueryStatement(SelectStatement query) {
        this.query = query;
    }

    public SelectStatement getQuery() {
        return query;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.undefined();
    }

    @Override
    public Object clone() {
        // The clone shares the same SelectStatement object rather than copying it.
        return new SubqueryStatement(query);
    }

    @Override
    protected void copyFrom(AbstractValue value) {
    }
}
