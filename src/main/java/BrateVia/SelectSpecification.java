package BrateVia;

/** A SELECT built from its parts; a null part is left out. */
public class SelectSpecification extends QueryExpression {
    public SelectSpecification(SelectItemList columns, AbstractValue where, ItemList<AbstractValue> groupBy, AbstractValue having,
            ItemList<OrderByItem> orderBy, boolean distinct, TableRef table, OptionsSection options, boolean topLevel,
            String alias, AbstractValue score, boolean lateral, ParseContext context) {
        this.columns = columns != null ? columns : new SelectItemList();
        this.where = where;
        if (groupBy != null) this.groupBy = groupBy;
        this.having = having;
        if (orderBy != null) this.orderBy = orderBy;
        this.distinct = distinct;
        this.options = options;
        this.parseContext = context;
        setTopLevel(topLevel);
        setTable(table);
    }

    @Override
    public Object clone() {
        SelectSpecification copy = new SelectSpecification(null, null, null, null, null, false, null, null, true, null, null, false, null);
        copy.copyFrom(this);
        return copy;
    }
}
