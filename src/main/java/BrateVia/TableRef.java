package BrateVia;

/**
 * A table of a statement: a named table ([catalog.][schema.]table [alias]) or a derived table (a subquery
 * with its alias). getName is the name the statement refers to it by (the alias if any), getTableName the
 * table's own name. Joins and pivots are not part of this model: a table has no parent, score clause or
 * pivot conditions.
 */
public class TableRef extends Expression implements QuerySource {
    private final String catalog;
    private final String schema;
    private final String table;
    private final SelectStatement query;

    private TableRef(String catalog, String schema, String table, String alias, SelectStatement query) {
        super(alias != null ? alias : table, alias, alias != null);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.query = query;
    }

    public static Builder of(String name) {
        return new Builder(null, null, name, null);
    }

    public static Builder of(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name, null);
    }

    public static Builder builder(String name) {
        return of(name);
    }

    public static Builder builder(String catalog, String schema, String name) {
        return of(catalog, schema, name);
    }

    public static Builder forTable(String name) {
        return of(name);
    }

    public static Builder builder(SelectStatement query) {
        return new Builder(null, null, null, query);
    }

    public static Builder ofSubquery(SelectStatement query) {
        return builder(query);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return table;
    }

    public String getTable() {
        return table;
    }

    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { catalog, schema, table }) {
            if (part != null) {
                sb.append(sb.length() > 0 ? "." : "").append(part);
            }
        }
        return sb.toString();
    }

    public TableKind getKind() {
        return query != null ? TableKind.NestedQuery : TableKind.SimpleTable;
    }

    public SelectStatement getQuery() {
        return query;
    }

    public SelectStatement getSubquery() {
        return query;
    }

    public boolean isDerived() {
        return query != null;
    }

    public boolean isSubquery() {
        return query != null;
    }

    /** A derived table (the cache side's name), its select read as a SourceNode. */
    public boolean isNested() {
        return query != null;
    }

    public SourceNode getNestedSource() {
        return query == null ? null : new SourceNode(query);
    }

    /** A derived table: its rows come from its select, not from a table of the data source. */
    public boolean isVirtual() {
        return query != null;
    }

    /** The call of a table-valued function: none in this model (isTableFunction is false). */
    public TableFunction getFunctionCall() {
        return null;
    }

    /** A table of the data source (its columns are not known to the statement). */
    public boolean isExternal() {
        return query == null && table != null;
    }

    public boolean isUnresolved() {
        return query == null && table == null;
    }

    public boolean isTableFunction() {
        return getKind() == TableKind.TVF;
    }

    public boolean isJoin() {
        return false;
    }

    public boolean isLateral() {
        return false;
    }

    public TableRef getParent() {
        return null;
    }

    public ScoreClause getScoreClause() {
        return null;
    }

    public InCondition getConditions() {
        return null;
    }

    /** The select of a derived table. */
    public Section getSection() {
        return query;
    }

    public void apply(TableRewriter rewriter) throws Exception {
        rewriter.rewrite(this);
    }

    @Override
    public Object clone() {
        return new TableRef(catalog, schema, table, getAlias(), query);
    }

    public static final class Builder {
        private final String catalog;
        private final String schema;
        private String table;
        private String alias;
        private final SelectStatement query;

        Builder(String catalog, String schema, String table, SelectStatement query) {
            this.catalog = catalog;
            this.schema = schema;
            this.table = table;
            this.query = query;
        }

        /** The table's name; for a derived table, its alias. */
        public Builder name(String name) {
            if (query != null) {
                alias = name;
            } else {
                table = name;
            }
            return this;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public TableRef build() {
            return new TableRef(catalog, schema, table, alias, query);
        }
    }
}
