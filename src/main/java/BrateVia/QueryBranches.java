/*
 * Holds a QuerySource together with a primary and a secondary QueryPart; the fields are final, set
 * once in the constructor and only read afterwards.
 */
package BrateVia;

public final class QueryBranches {
    private final QuerySource source;
    private final QueryPart primary;
    private final QueryPart secondary;

    public QueryBranches(QuerySource source, QueryPart primary, QueryPart secondary) {
        this.source = source;
        this.primary = primary;
        this.secondary = secondary;
    }

    public QueryPart getPrimary() {
        return primary;
    }

    public QueryPart getSecondary() {
        return secondary;
    }

    public QuerySource getSource() {
        return source;
    }
}
