/*
 * Represents a COMMIT statement with an optional transaction name. The token-reading constructor
 * fills that name, and clone carries it over through copyFrom.
 */
package BrateVia;

public class CommitStatement extends BaseStatement {
    private String transactionName;

    public CommitStatement(ParseContext context) {
        super(context);
    }

    @Override
    public void visit(Visitor v) throws Exception {
    }

    public CommitStatement(TokenStream reader, ParseContext context) throws Exception {
        super(context);
        reader.expectKeyword("COMMIT");
        // After the keyword, at most one more token is accepted as the transaction name. For
        // example, "COMMIT tx1" stores tx1, while "COMMIT tx1 extra" throws on "extra".
        Token t = reader.next();
        if (!t.isEof()) { // Not required
            transactionName = t.text;
            t = reader.next();
            if (!t.isEof()) {
                throw ErrorFactory.create("Unexpected token encountered: [{0}].", t.text);
            }
        }
    }

    public String getTransactionName() {
        return transactionName;
    }

    @Override
    public Object clone() {
        // The copy starts with a null context, and copyFrom then overwrites its transaction name
        // with this statement's.
        CommitStatement c = new CommitStatement(null);
        c.copyFrom(this);
        return c;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        CommitStatement c = (CommitStatement)source;
        transactionName = c.getTransactionName();
    }
}
