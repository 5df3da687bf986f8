/*
 * Parses and holds a DROP TABLE statement: the token constructor requires the two keywords in
 * order and reads one table reference; clone copies its state into a new instance.
 */
package BrateVia;

/** DROP TABLE table. */
public class DropTableStatement extends BaseStatement {
    public DropTableStatement(ParseContext parseContext) {
        super(parseContext);
    }

    public DropTableStatement(TokenStream tokens, ParseContext parseContext) throws Exception {
        super(parseContext);
        tokens.expect("DROP");
        tokens.expect("TABLE");
        setTable(StatementParser.parseTableRef(tokens));
    }

    @Override
    public Object clone() {
        DropTableStatement stmt = new DropTableStatement(null);
        stmt.copyFrom(this);
        return stmt;
    }
}
