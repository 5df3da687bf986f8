package BrateVia;

/** A parsed statement as the executors hold it; QueryStatement, SqlStatement and ParsedStatement are its bases. */
public class SqlQuery extends QueryStatement {
    public SqlQuery(String text, BaseStatement statement, StatementType type) {
        super(text, statement, type);
    }

    /** A query yet to be made from its text, by create. */
    public SqlQuery() {
        super(null, null, null);
    }

    /** A runner of the SQL text (commandType 1) on the connection's system tables. */
    public SchemaQueryRunner create(ProviderConnection context, int commandType, String sql) throws AdsConfigException {
        if (commandType != ExecuteRequest.TEXT) {
            throw ErrorFactory.create(ErrorCategory.STMT, "Only SQL text can be run on the system tables.");
        }
        SchemaQueryRunner runner = new SchemaQueryRunner();
        runner.setContext(context);
        runner.statement = parse(sql);
        return runner;
    }
}
