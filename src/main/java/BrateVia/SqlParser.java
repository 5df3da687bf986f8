package BrateVia;

/** The parser's entry point (StatementParser does the work). */
public final class SqlParser {
    private SqlParser() {
    }

    public static SqlQuery parse(String sql) throws AdsConfigException {
        return StatementParser.parse(sql);
    }
}
