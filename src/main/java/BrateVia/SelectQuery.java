/*
 * The concrete SELECT class; clone builds a new query with a null parse context and fills it
 * through copyFrom.
 */
package BrateVia;

/** A parsed SELECT. */
public class SelectQuery extends SelectStatement {
    public SelectQuery(ParseContext parseContext) {
        super(parseContext);
    }

    @Override
    public Object clone() {
        SelectQuery copy = new SelectQuery(null);
        copy.copyFrom(this);
        return copy;
    }
}
