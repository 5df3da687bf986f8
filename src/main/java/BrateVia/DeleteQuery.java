/*
 * A DELETE statement; only the context constructor sets the keyword, and clone copies all state
 * from this statement through copyFrom.
 */
package BrateVia;

public class DeleteQuery extends DataStatement {
    public DeleteQuery(ParseContext context) {
        super(context);
        this.keyword = "DELETE";
    }

    public DeleteQuery(TokenStream tokens, ParseContext context) throws Exception {
        super(tokens, context);
    }

    @Override
    public Object clone() {
        DeleteQuery clone = new DeleteQuery(null);
        clone.copyFrom(this);
        return clone;
    }
}
