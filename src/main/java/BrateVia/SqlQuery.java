package BrateVia;

/** A parsed statement as the executors hold it; QueryStatement, SqlStatement and ParsedStatement are its bases. */
public class SqlQuery extends QueryStatement {
    public SqlQuery(String text, BaseStatement statement, StatementType type) {
        super(text, statement, type);
    }
}
