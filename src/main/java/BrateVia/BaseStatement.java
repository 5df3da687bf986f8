package BrateVia;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The base of the parsed SQL statements: the table that a statement reads or writes, its terms
 * (getExpressions: the projection, or the column = value pairs of INSERT/UPDATE/EXEC) and its criteria.
 * toString writes the statement back as SQL.
 */
public abstract class BaseStatement implements QueryNode, QueryPart {
    protected ParseContext parseContext;
    protected TableRef table;
    protected String tableName;

    protected BaseStatement(ParseContext parseContext) {
        this.parseContext = parseContext;
    }

    public String getTableName() {
        return tableName;
    }

    /** The name of the object the statement works on (the table, or the procedure of EXEC). */
    public String getTargetName() {
        return tableName;
    }

    public TableRef getTableRef() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
        this.tableName = table == null ? null : table.getTableName() != null ? table.getTableName() : table.getName();
    }

    public ExpressionList getExpressions() {
        return new ExpressionList();
    }

    public ExpressionList getColumns() {
        return getExpressions();
    }

    /** The WHERE condition, or null. */
    public AbstractValue getCriteria() {
        return null;
    }

    public AbstractValue getCondition() {
        return getCriteria();
    }

    public AbstractValue getRootValue() {
        return getCriteria();
    }

    /** The WHERE condition, or null (a SELECT's in a block of its own). */
    public AbstractValue getWhere() {
        return getCriteria();
    }

    /** The values the statement gives its columns (INSERT/UPDATE/UPSERT). */
    public ExpressionList getProperties() {
        return getExpressions();
    }

    /** The terms and the criteria under the names GraphApiParams reads pseudo-column values (Target, ...) from. */
    public ExpressionList getParams() {
        return getExpressions();
    }

    public AbstractValue getValue() {
        return getCriteria();
    }

    /** LIMIT/OFFSET, or null. */
    public OptionsSection getOptions() {
        return null;
    }

    /** The table referred to by this name or alias. */
    public TableRef findTableRef(String name) {
        if (table != null && (StringUtils.equalsIgnoreCase(name, table.getName())
                || StringUtils.equalsIgnoreCase(name, table.getTableName()))) {
            return table;
        }
        return null;
    }

    /** The term of getExpressions with this name or alias, qualified by this table if one is given. */
    public Expression findExpression(String tableName, String name) {
        for (Expression e : getExpressions()) {
            TableRef q = e.getTableRef();
            boolean sameTable = StringUtils.isEmpty(tableName) || q == null
                    || StringUtils.equalsIgnoreCase(tableName, q.getName()) || StringUtils.equalsIgnoreCase(tableName, q.getTableName());
            if (sameTable && (StringUtils.equalsIgnoreCase(name, e.getLabel()) || StringUtils.equalsIgnoreCase(name, e.getName()))) {
                return e;
            }
        }
        return null;
    }

    /** The parameters of the statement (and of its subqueries) in the order they were written. */
    public List<ParameterStatement> getParameters() {
        return parseContext == null ? Collections.<ParameterStatement>emptyList() : parseContext.getParameters();
    }

    /** Binds the ? parameters by position and the @name ones by name (with or without @, any case). */
    public void bindParameters(List<?> positional, Map<String, ?> named) {
        for (ParameterStatement p : getParameters()) {
            if (p.getName() == null) {
                if (positional != null && p.getIndex() <= positional.size()) {
                    p.setValue(positional.get(p.getIndex() - 1));
                }
            } else if (named != null) {
                for (Map.Entry<String, ?> e : named.entrySet()) {
                    String key = e.getKey().startsWith("@") ? e.getKey().substring(1) : e.getKey();
                    if (key.equalsIgnoreCase(p.getName())) {
                        p.setValue(e.getValue());
                    }
                }
            }
        }
    }

    /** Visits the statement, its table (a derived table's select as a node), its terms and its criteria. */
    public void accept(Visitor visitor) throws Exception {
        visitor.visitQuery(this);
        if (table != null) {
            visitor.visitTable(table);
            if (table.isDerived()) {
                visitor.visitNode(table.getQuery());
            }
        }
        for (Expression e : getExpressions()) {
            visitor.visitExpression(e);
        }
        if (getCriteria() instanceof Condition) {
            ((Condition) getCriteria()).accept(visitor);
        }
    }

    public void visit(Visitor visitor) throws Exception {
        accept(visitor);
    }

    @Override
    public abstract Object clone();

    protected void copyFrom(BaseStatement source) {
        parseContext = source.parseContext;
        table = source.table;
        tableName = source.tableName;
    }

    @Override
    public String toString() {
        return SqlWriter.create().write(this).toSql();
    }
}
