/*
 * Parses the LOADMEMORY keyword followed by a SELECT, keeps that SELECT and takes its source table
 * as the statement's own table; a clone gets its own clone of the SELECT.
 */
package BrateVia;

/** LOADMEMORY select: the SELECT's rows are kept in the connection's memory, where later SELECTs of its table read them. */
public class LoadMemoryStatement extends BaseStatement {
    private SelectStatement select;

    /**
     * Leaves select null; clone calls this constructor and copyFrom fills select right after.
     */
    public LoadMemoryStatement(ParseContext context) {
        super(context);
    }

    public LoadMemoryStatement(TokenStream tokens, ParseContext context) throws Exception {
        super(context);
        tokens.expect("LOADMEMORY");
        select = StatementParser.parseSelect(tokens, context);
        setTable(select.getSourceTable());
    }

    public SelectStatement getSelect() {
        return select;
    }

    @Override
    public Object clone() {
        LoadMemoryStatement copy = new LoadMemoryStatement(parseContext);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        // The SELECT is cloned rather than shared, so changing the copy's query leaves the source
        // statement's untouched.
        select = (SelectStatement) ((LoadMemoryStatement) source).select.clone();
    }

    @Override
    public String toString() {
        return "LOADMEMORY " + select;
    }
}
