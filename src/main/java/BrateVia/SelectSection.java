/*
 * Read access to a select's columns, WHERE condition and tables.
 */
package BrateVia;

public interface SelectSection extends Section {
    ItemList<Expression> getColumns();

    AbstractValue getWhere();

    ItemList<TableRef> getTables();
}
