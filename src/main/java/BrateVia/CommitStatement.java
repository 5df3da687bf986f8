package BrateVia;

public class CommitStatement extends BaseStatement {
    private String trn1;

    public CommitStatement(ParseContext xfrc) {
        super(xfrc);
    }

    @Override
    public void visit(Visitor v) throws Exception {
    }

    public CommitStatement(TokenStream reader, ParseContext xfrc) throws Exception {
        super(xfrc);
        reader.expectKeyword("COMMIT");
        Token t = reader.next();
        if (!t.isEof()) { // Not required
            trn1 = t.text;
            t = reader.next();
            if (!t.isEof()) {
                throw ErrorFactory.create("Unexpected token encountered: [{0}].", t.text);
            }
        }
    }

    public String getTransactionName() {
        return trn1;
    }

    @Override
    public Object clone() {
        CommitStatement c = new CommitStatement(null);
        c.copyFrom(this);
        return c;
    }

    @Override
    protected void copyFrom(BaseStatement fs) {
        super.copyFrom(fs);
        CommitStatement c = (CommitStatement)fs;
        trn1 = c.getTransactionName();
    }
}
