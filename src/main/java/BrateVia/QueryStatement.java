package BrateVia;

public class QueryStatement extends SqlStatement {
    public QueryStatement(String text, BaseStatement statement, StatementType type) {
        super(text, statement, type);
    }

    /** A statement built in code: its text is written from it. */
    public QueryStatement(BaseStatement statement) {
        this(statement.toString(), statement, StatementType.of(statement));
    }
}
