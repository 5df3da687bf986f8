/*
 * An UPDATE statement node, built empty with its keyword set or parsed from tokens by
 * DataStatement. clone copies its state into a fresh instance.
 */
package BrateVia;

public class UpdateQuery extends DataStatement {
    public UpdateQuery(ParseContext context) {
        super(context);
        this.keyword = "UPDATE";
    }

    public UpdateQuery(TokenStream tokens, ParseContext context) throws Exception {
        super(tokens, context);
    }

    @Override
    public Object clone() {
        UpdateQuery clone = new UpdateQuery(null);
        clone.copyFrom(this);
        return clone;
    }
}
