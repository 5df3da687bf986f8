/*
 * Renders a statement or value tree as SQL text through two mutually recursive dispatchers:
 * statement switches on the statement's class and value on the value's class, each calling the
 * other for subqueries, derived tables and clause values. Parameters, LIMIT/OFFSET and EXEC
 * parameters are written in the forms StatementParser reads them from, and operator nodes are
 * parenthesized so their grouping is kept. An instance only collects text: write appends a
 * statement's SQL and toSql returns everything appended so far.
 */
package BrateVia;

import java.util.List;

/** Writes statements and values back as SQL that the parser reads again; identifiers are written [quoted]. */
public class SqlWriter {
    /**
     * Accumulates the SQL of every statement passed to write, with no separator between them.
     */
    private final StringBuilder sql = new StringBuilder();

    public static SqlWriter create() {
        return new SqlWriter();
    }

    public SqlWriter write(BaseStatement statement) {
        sql.append(statement(statement));
        return this;
    }

    public String toSql() {
        return sql.toString();
    }

    /**
     * Gives the table's dotted or derived form without its alias.
     */
    public String quoteTable(TableRef table) {
        return tableName(table);
    }

    /**
     * Closing brackets are doubled so the name reads back as one identifier: a]b becomes [a]]b].
     */
    public static String quote(String identifier) {
        return "[" + identifier.replace("]", "]]") + "]";
    }

    /**
     * A derived table is written as its parenthesized SELECT; otherwise the non-null catalog,
     * schema and table parts are each quoted and joined by dots, e.g. schema dbo and table Orders
     * give [dbo].[Orders].
     */
    private static String tableName(TableRef t) {
        if (t.isDerived()) {
            return "(" + statement(t.getQuery()) + ")";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { t.getCatalog(), t.getSchema(), t.getTableName() }) {
            if (part != null) {
                sb.append(sb.length() > 0 ? "." : "").append(quote(part));
            }
        }
        return sb.toString();
    }

    /**
     * Adds AS [alias] when an alias is set; used for FROM, while UPDATE, DELETE, INSERT, EXEC and
     * column qualifiers use tableName alone.
     */
    private static String table(TableRef t) {
        return tableName(t) + (t.getAlias() != null ? " AS " + quote(t.getAlias()) : "");
    }

    /**
     * Comma-separated SQL of each value, in list order.
     */
    private static String list(List<? extends AbstractValue> values) {
        StringBuilder sb = new StringBuilder();
        for (AbstractValue v : values) {
            sb.append(sb.length() > 0 ? ", " : "").append(value(v));
        }
        return sb.toString();
    }

    /**
     * Dispatches on the statement's class; a class not listed here yields an empty string.
     */
    static String statement(BaseStatement s) {
        StringBuilder sb = new StringBuilder();
        if (s instanceof SelectStatement) {
            SelectStatement q = (SelectStatement) s;
            sb.append(q.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
            for (int i = 0; i < q.getColumns().size(); i++) {
                Expression e = q.getColumns().get(i);
                sb.append(i > 0 ? ", " : "").append(value(e)).append(e.hasAlias() ? " AS " + quote(e.getAlias()) : "");
            }
            sb.append(q.getSourceTable() != null ? " FROM " + table(q.getSourceTable()) : "");
            sb.append(q.getCriteria() != null ? " WHERE " + value(q.getCriteria()) : "");
            sb.append(q.getGroupBy().isEmpty() ? "" : " GROUP BY " + list(q.getGroupBy()));
            sb.append(q.getHaving() != null ? " HAVING " + value(q.getHaving()) : "");
            // The first item writes the ORDER BY keyword and later ones a comma; only Desc writes
            // a direction, since parseSelect reads a missing one as Asc.
            for (int i = 0; i < q.getOrderBy().size(); i++) {
                OrderByItem o = q.getOrderBy().get(i);
                sb.append(i > 0 ? ", " : " ORDER BY ").append(value(o.getExpression())).append(o.getDirection() == SortDirection.Desc ? " DESC" : "");
            }
            OptionsSection o = q.getOptions();
            if (o != null) {
                // The first option is the LIMIT and the second the OFFSET, the order in which
                // parseSelect builds OptionsSection.
                sb.append(o.getFirstValue() != null ? " LIMIT " + value(o.getFirstValue()) : "");
                sb.append(o.getSecondValue() != null ? " OFFSET " + value(o.getSecondValue()) : "");
            }
        } else if (s instanceof DataStatement) {
            DataStatement d = (DataStatement) s;
            String keyword = d.getKeyword();
            // Names and values are built in step, both separated by the sep taken from names;
            // UPDATE puts each quoted name in front of its value as [col] = v.
            StringBuilder names = new StringBuilder(), values = new StringBuilder();
            for (Expression e : d.getExpressions()) {
                AbstractValue v = ((NamedExpression) e).getTypeInfo();
                String sep = names.length() > 0 ? ", " : "";
                names.append(sep).append(quote(e.getName()));
                values.append(sep).append(keyword.equals("UPDATE") ? quote(e.getName()) + " = " : "").append(value(v));
            }
            if (keyword.equals("UPDATE")) {
                // UPDATE uses only the assignments, DELETE neither list, and any other keyword,
                // such as INSERT, writes keyword INTO table (names) VALUES (values).
                sb.append("UPDATE ").append(tableName(d.getTableRef())).append(" SET ").append(values);
            } else if (keyword.equals("DELETE")) {
                sb.append("DELETE FROM ").append(tableName(d.getTableRef()));
            } else {
                sb.append(keyword).append(" INTO ").append(tableName(d.getTableRef())).append(" (").append(names)
                        .append(") VALUES (").append(values).append(")");
            }
            // WHERE is appended for any data statement whose criteria is set.
            sb.append(d.getCriteria() != null ? " WHERE " + value(d.getCriteria()) : "");
        } else if (s instanceof ExecuteStatement) {
            // Parameters come out as @name = value separated by commas, restoring the @ that
            // parseExec strips: EXEC [p] @id = 5, @x = 'a'.
            sb.append("EXEC ").append(tableName(s.getTableRef()));
            String sep = " @";
            for (Expression e : s.getExpressions()) {
                sb.append(sep).append(e.getName()).append(" = ").append(value(((NamedExpression) e).getTypeInfo()));
                sep = ", @";
            }
        } else if (s instanceof CommitStatement) {
            String name = ((CommitStatement) s).getTransactionName();
            sb.append("COMMIT").append(name != null ? " " + quote(name) : "");
        } else if (s instanceof CreateSchemaStatement) {
            CreateSchemaStatement c = (CreateSchemaStatement) s;
            sb.append("CREATE SCHEMA ").append(c.isIfNotExists() ? "IF NOT EXISTS " : "").append(quote(c.getSchemaName()));
        } else if (s instanceof CreateTableStatement) {
            sb.append("CREATE TABLE ").append(tableName(s.getTableRef())).append(" (").append(((CreateTableStatement) s).getColumnsSql()).append(")");
        } else if (s instanceof DropTableStatement) {
            sb.append("DROP TABLE ").append(tableName(s.getTableRef()));
        } else if (s instanceof NativeExecuteStatement) {
            // The native text is written through value as a literal, so it gets a literal's
            // quoting.
            sb.append("NATIVEEXECUTE ").append(value(new LiteralStatement(ValueType.of(((NativeExecuteStatement) s).getNativeStatement()))));
        } else if (s instanceof CheckCache) {
            CheckCache c = (CheckCache) s;
            sb.append("CHECKCACHE ").append(tableName(c.getTableRef()));
            sb.append(c.getAgainstTable() != null ? " AGAINST " + tableName(c.getAgainstTable()) : "");
            sb.append(c.isRepair() ? " WITH REPAIR" : "").append(c.isSkipDeleted() ? " SKIP DELETED" : "").append(c.isSkipModified() ? " SKIP MODIFIED" : "");
            sb.append(c.getStartStatement() != null ? " START " + value(c.getStartStatement()) : "");
            sb.append(c.getEndStatement() != null ? " END " + value(c.getEndStatement()) : "");
        }
        return sb.toString();
    }

    /** The SQL of one value or condition. */
    public static String value(AbstractValue v) {
        if (v instanceof LiteralStatement) {
            LiteralStatement l = (LiteralStatement) v;
            ValueType t = l.getValueType();
            // A literal carrying its own SQL text is written with it unchanged; otherwise NULL,
            // TRUE or FALSE, a numeric identifier as is, or text in single quotes with quotes
            // doubled, so O'Brien becomes 'O''Brien'.
            if (l.getSql() != null) {
                return l.getSql();
            } else if (t.isNull()) {
                return "NULL";
            } else if (t.getType() == DataType.BOOLEAN) {
                return t.toBoolean(false) ? "TRUE" : "FALSE";
            }
            return t.getType().isNumeric() ? t.getIdentifier().toString() : "'" + t.asString("").replace("'", "''") + "'";
        } else if (v instanceof ParameterStatement) {
            ParameterStatement p = (ParameterStatement) v;
            // A positional parameter is written ? and a named one @name, the two forms
            // parsePrimary reads back.
            return p.getName() == null ? "?" : "@" + p.getName();
        } else if (v instanceof StarExpression) {
            TableRef q = ((StarExpression) v).getTableRef();
            return q != null ? tableName(q) + ".*" : "*";
        } else if (v instanceof TableRef) {
            return table((TableRef) v);
        } else if (v instanceof FunctionStatement) {
            return ((FunctionStatement) v).getName() + "(" + list(((FunctionStatement) v).getArguments()) + ")";
        } else if (v instanceof BlockStatement) {
            return list(((BlockStatement) v).getChildren());
        } else if (v instanceof NamedExpression) {
            // The column name is quoted and, when it has a source table, prefixed by that table's
            // dotted name, giving [t].[c].
            TableRef q = ((NamedExpression) v).getSourceTable();
            return (q != null ? tableName(q) + "." : "") + quote(((NamedExpression) v).getName());
        } else if (v instanceof ExprStatement) {
            return value(((ExprStatement) v).getStatement());
        } else if (v instanceof NestedExpression) {
            return "(" + value(((NestedExpression) v).getOperand()) + ")";
        } else if (v instanceof BinaryOperation) {
            BinaryOperation b = (BinaryOperation) v;
            // Always parenthesized so nesting survives reparsing: literals 1, 2, 3 in (1 - 2) - 3
            // are written ((1 - 2) - 3).
            return "(" + value(b.getLeft()) + " " + b.getSymbol() + " " + value(b.getRight()) + ")";
        } else if (v instanceof BooleanExpressionWrapper) {
            return "NOT " + value(((BooleanExpressionWrapper) v).getExpression());
        } else if (v instanceof LogicalStatement) {
            LogicalStatement l = (LogicalStatement) v;
            // Parenthesized like a BinaryOperation; any operator other than And is written OR.
            return "(" + value(l.getLeft()) + (l.getOperator() == Operator.And ? " AND " : " OR ") + value(l.getRight()) + ")";
        } else if (v instanceof ComparisonStatement) {
            ComparisonStatement c = (ComparisonStatement) v;
            String right;
            // A BETWEEN range is a two-element CompositeStatement written low AND high, the shape
            // parsePredicate builds; any other right side goes through value.
            if ((c.getOperator() == ComparisonOperator.BETWEEN || c.getOperator() == ComparisonOperator.NOT_BETWEEN)
                    && c.getRight() instanceof CompositeStatement) {
                AbstractValue[] range = ((CompositeStatement) c.getRight()).getChildren();
                right = value(range[0]) + " AND " + value(range[1]);
            } else {
                right = value(c.getRight());
            }
            return value(c.getLeft()) + " " + c.getOperatorName().toUpperCase() + " " + right;
        } else if (v instanceof IfThenElseCondition) {
            IfThenElseCondition c = (IfThenElseCondition) v;
            return "CASE WHEN " + value(c.getTest()) + " THEN " + value(c.getResult())
                    + (c.getAlternative() != null ? " ELSE " + value(c.getAlternative()) : "") + " END";
        } else if (v instanceof CompositeStatement) {
            // A composite outside BETWEEN is written as a parenthesized list, e.g. (1, 2, 3).
            return "(" + list(java.util.Arrays.asList(((CompositeStatement) v).getChildren())) + ")";
        } else if (v instanceof SubqueryStatement) {
            return "(" + statement(((SubqueryStatement) v).getQuery()) + ")";
        } else if (v instanceof ListSource) {
            return value(((ListSource) v).getSource());
        }
        // A null value is written NULL; any other unlisted kind is written as its value type's
        // text.
        return v == null ? "NULL" : v.getValueType().toString();
    }
}
