/*
 * A generic item list with no members beyond ItemList's.
 */
package BrateVia;

public class ItemCollection<T> extends ItemList<T> {
}
