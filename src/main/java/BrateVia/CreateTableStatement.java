/*
 * Parses a CREATE TABLE statement into column definitions and writes the column list back as SQL.
 * The parsing constructor consumes tokens strictly in order: the keywords, the table, then one
 * definition per comma-separated entry. A token out of place makes expect or the name check throw.
 */
package BrateVia;

/** CREATE TABLE table (column TYPE[(size)] [NOT NULL] [PRIMARY KEY], …). */
public class CreateTableStatement extends BaseStatement {
    private SqlList<ColumnDefinition> columns = new SqlList<ColumnDefinition>();

    public CreateTableStatement(ParseContext parseContext) {
        super(parseContext);
    }

    public CreateTableStatement(TokenStream tokens, ParseContext parseContext) throws Exception {
        super(parseContext);
        tokens.expect("CREATE");
        tokens.expect("TABLE");
        setTable(StatementParser.parseTableRef(tokens));
        tokens.expect("(");
        do {
            ColumnDefinition c = new ColumnDefinition();
            Token name = tokens.next();
            if (!name.isIdentifier()) {
                throw tokens.error("Expected a column name but found '" + name.text + "'.");
            }
            c.name = name.text;
            // The type is the next token's text, taken without checking.
            c.sqlType = tokens.next().text;
            if (tokens.accept("(")) {
                // Only one token may sit inside the parentheses, so VARCHAR(50) stores "50", while
                // a form such as (10,2) fails at the expect that follows.
                c.precision = tokens.next().text;
                tokens.expect(")");
            }
            // NOT NULL and PRIMARY KEY may come in either order, and may repeat.
            while (tokens.current().matches("NOT") || tokens.current().matches("PRIMARY")) {
                if (tokens.accept("NOT")) {
                    tokens.expect("NULL");
                    c.nullable = false;
                } else {
                    tokens.expect("PRIMARY");
                    tokens.expect("KEY");
                    c.primaryKey = true;
                }
            }
            columns.add(c);
        } while (tokens.accept(","));
        tokens.expect(")");
    }

    public SqlList<ColumnDefinition> getColumnDefinitions() {
        return columns;
    }

    public void setColumns(SqlList<ColumnDefinition> columns) {
        this.columns = columns;
    }

    /** The column list as SQL: [name] TYPE[(size)] [NOT NULL] [PRIMARY KEY], … */
    public String getColumnsSql() {
        StringBuilder sb = new StringBuilder();
        for (ColumnDefinition c : columns) {
            sb.append(sb.length() > 0 ? ", " : "").append(SqlWriter.quote(c.name)).append(" ").append(c.sqlType);
            // A size is written back only if it is numeric, so a non-numeric one is dropped. For
            // example, name VARCHAR(50) NOT NULL comes back as the quoted name followed by
            // VARCHAR(50) NOT NULL.
            sb.append(StringUtils.isNumeric(c.precision) ? "(" + c.precision + ")" : "");
            sb.append(c.nullable ? "" : " NOT NULL").append(c.primaryKey ? " PRIMARY KEY" : "");
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        CreateTableStatement stmt = new CreateTableStatement(null);
        stmt.copyFrom(this);
        // The clone holds the same column list object, so adding to one statement's list shows in
        // the other.
        stmt.columns = columns;
        return stmt;
    }
}
