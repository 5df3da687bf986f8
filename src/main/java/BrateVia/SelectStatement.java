package BrateVia;

import java.util.List;

/**
 * SELECT [DISTINCT] columns [FROM table] [WHERE …] [GROUP BY …] [HAVING …] [ORDER BY …] [LIMIT n [OFFSET m]].
 * SelectQuery is the class the parser makes.
 */
public abstract class SelectStatement extends BaseStatement implements SelectClause, OrderedStatement {
    boolean distinct;
    SelectItemList columns = new SelectItemList();
    AbstractValue where;
    ItemList<AbstractValue> groupBy = new ItemList<AbstractValue>();
    AbstractValue having;
    ItemList<OrderByItem> orderBy = new ItemList<OrderByItem>();
    OptionsSection options;
    private boolean topLevel = true;

    protected SelectStatement(ParseContext parseContext) {
        super(parseContext);
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public SelectItemList getColumns() {
        return columns;
    }

    @Override
    public SelectItemList getExpressions() {
        return columns;
    }

    public SelectItemList getProjection() {
        return columns;
    }

    /** The schema its table is qualified with, if any. */
    public String getTableSchema() {
        return table == null ? null : table.getSchema();
    }

    @Override
    public ItemList<TableRef> getTables() {
        ItemList<TableRef> tables = new ItemList<TableRef>();
        if (table != null) {
            tables.add(table);
        }
        return tables;
    }

    public TableRef getSourceTable() {
        return table;
    }

    /** This select as a derived table: the source that reads only its rows. */
    @Override
    public TableRef getSource() {
        return table == null ? null : TableRef.builder(this).build();
    }

    /** The WHERE condition in a block of its own, or null. */
    @Override
    public BlockStatement getWhere() {
        return where == null ? null : new BlockStatement(null, new ItemList<AbstractValue>(java.util.Arrays.asList(where)));
    }

    @Override
    public AbstractValue getCriteria() {
        return where;
    }

    /** ANDs a condition to the WHERE. */
    public void addCriteria(Condition condition) {
        where = where == null ? condition : new AndCondition(where, condition);
    }

    public ItemList<AbstractValue> getGroupBy() {
        return groupBy;
    }

    public AbstractValue getHaving() {
        return having;
    }

    public ItemList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    @Override
    public List<? extends SortItem> getSortItems() {
        return orderBy;
    }

    @Override
    public OptionsSection getOptions() {
        return options;
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    @Override
    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    /** True when the FROM is a derived table or a value holds a subquery. */
    @Override
    public boolean hasSubqueries() {
        if (table != null && table.isDerived()) {
            return true;
        }
        final boolean[] found = new boolean[1];
        try {
            new TreeWalker() {
                @Override
                protected void walkValue(AbstractValue v) throws Exception {
                    found[0] |= v instanceof SubqueryStatement;
                    super.walkValue(v);
                }
            }.walk(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return found[0];
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        SelectStatement s = (SelectStatement) source;
        distinct = s.distinct;
        columns = new SelectItemList();
        columns.addAll(s.columns);
        where = s.where;
        groupBy = new ItemList<AbstractValue>(s.groupBy);
        having = s.having;
        orderBy = new ItemList<OrderByItem>(s.orderBy);
        options = s.options;
        topLevel = s.topLevel;
    }
}
