package BrateVia;

/** Puts into a list the tables a rule takes, rewritten by the rule (joins have no sides in this model). */
public final class TableRewriter {
    private final ItemList<TableRef> tables;
    private final RewriteRule rule;

    public TableRewriter(ItemList<TableRef> tables, RewriteRule rule) {
        this.tables = tables;
        this.rule = rule;
    }

    public void rewrite(TableRef table) {
        if (rule.acceptsNestedJoin(table, table.getKind())) {
            tables.add(rule.rewriteTable(table, table.getKind()));
        }
    }
}
