package BrateVia;

/** How a TableRewriter treats each table reference. */
public interface RewriteRule {
    TableRef rewriteTable(TableRef table, TableKind type);

    /** True when the rule takes this table (it is then rewritten). */
    boolean acceptsNestedJoin(TableRef table, TableKind type);

    /** True when the table is a join whose sides are walked instead. */
    boolean isNestedJoin(TableRef table, TableKind type);
}
