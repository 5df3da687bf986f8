/*
 * Direction of an ORDER BY item: ascending or descending.
 */
package BrateVia;

public enum SortDirection {
    Asc, Desc
}
