package BrateVia;

import java.util.List;

/**
 * A statement with its SQL text and kind: what parse returns (SqlParser.parse, SqlStatement.parse and
 * ParsedStatement.parse are the one parser). The statement is null when the text was not parsed.
 */
public class ParsedStatement {
    private final String text;
    private final BaseStatement statement;
    private final StatementType type;

    public ParsedStatement(String text, BaseStatement statement, StatementType type) {
        this.text = text;
        this.statement = statement;
        this.type = type;
    }

    public static SqlQuery parse(String sql) throws AdsConfigException {
        return StatementParser.parse(sql);
    }

    public String getText() {
        return text;
    }

    public BaseStatement getStatement() {
        return statement;
    }

    public BaseStatement getDefinition() {
        return statement;
    }

    public BaseStatement getParseTree() {
        return statement;
    }

    /** The SELECT, or null for other statements. */
    public SelectStatement getSelect() {
        return statement instanceof SelectStatement ? (SelectStatement) statement : null;
    }

    public SelectStatement getSelectStatement() {
        return getSelect();
    }

    public SelectStatement getQuery() {
        return getSelect();
    }

    public StatementType getType() {
        return type;
    }

    public StatementType getKind() {
        return type;
    }

    /** LIMIT/OFFSET of the select (getRowCount -1 when there is no LIMIT). */
    public OptionsSection getLimit() {
        OptionsSection options = statement == null ? null : statement.getOptions();
        return options != null ? options : new OptionsSection(null, null);
    }

    public List<ParameterStatement> getParameters() {
        return statement == null ? java.util.Collections.<ParameterStatement>emptyList() : statement.getParameters();
    }

    @Override
    public String toString() {
        return text;
    }
}
