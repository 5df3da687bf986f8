/*
 * A typed list of table references, filled by Validator.getTableRefs.
 */
package BrateVia;

public class TableRefList extends ItemList<TableRef> {
}
