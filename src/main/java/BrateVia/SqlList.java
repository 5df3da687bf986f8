/*
 * A typed item list that adds nothing to ItemList.
 */
package BrateVia;

public class SqlList<T> extends ItemList<T> {
}
