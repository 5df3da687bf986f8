/*
 * An UPSERT statement node, built empty with its keyword set or parsed from tokens by
 * DataStatement. clone copies its state into a fresh instance.
 */
package BrateVia;

public class UpsertQuery extends DataStatement {
    public UpsertQuery(ParseContext context) {
        super(context);
        this.keyword = "UPSERT";
    }

    public UpsertQuery(TokenStream tokens, ParseContext context) throws Exception {
        super(tokens, context);
    }

    @Override
    public Object clone() {
        UpsertQuery clone = new UpsertQuery(null);
        clone.copyFrom(this);
        return clone;
    }
}
