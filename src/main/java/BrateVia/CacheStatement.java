package BrateVia;

/**
 * CACHE [cache_table] [WITH TRUNCATE] select, or CACHE table (its SELECT *): the SELECT's rows go to the cache table
 * (the SELECT's own table when none is named). Each row replaces the cached row of the same key, or is added; WITH
 * TRUNCATE first empties the cache table.
 */
public class CacheStatement extends BaseStatement {
    private String cacheTable;
    private boolean truncate;
    private SelectStatement select;

    public CacheStatement(ParseContext context) {
        super(context);
    }

    public CacheStatement(TokenStream tokens, ParseContext context) throws Exception {
        super(context);
        tokens.expect("CACHE");
        TableRef named = null;
        if (!tokens.peek().matches("SELECT") && !tokens.peek().matches("WITH")) {
            named = StatementParser.parseTableRef(tokens);
            cacheTable = named.getTableName();
        }
        if (tokens.accept("WITH")) {
            tokens.expect("TRUNCATE");
            truncate = true;
        }
        if (tokens.peek().matches("SELECT")) {
            select = StatementParser.parseSelect(tokens, context);
        } else if (named != null) {
            SelectQuery all = new SelectQuery(context);
            all.columns.add(new WildcardExpression(null));
            all.setTable(named);
            select = all;
        } else {
            throw tokens.error("CACHE needs a SELECT or a table.");
        }
        setTable(select.getSourceTable());
    }

    /** The table in the cache. */
    public String getCacheTable() {
        return cacheTable != null ? cacheTable : select.getTableName();
    }

    public boolean isTruncate() {
        return truncate;
    }

    public SelectStatement getSelect() {
        return select;
    }

    @Override
    public Object clone() {
        CacheStatement copy = new CacheStatement(parseContext);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        CacheStatement c = (CacheStatement) source;
        cacheTable = c.cacheTable;
        truncate = c.truncate;
        select = (SelectStatement) c.select.clone();
    }

    @Override
    public String toString() {
        return "CACHE " + (cacheTable == null ? "" : SqlWriter.quote(cacheTable) + " ") + (truncate ? "WITH TRUNCATE " : "") + select;
    }
}
