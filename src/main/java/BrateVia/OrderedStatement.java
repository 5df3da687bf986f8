/*
 * A statement that gives its ORDER BY entries as SortItem objects.
 */
package BrateVia;

import java.util.List;

public interface OrderedStatement {
    List<? extends SortItem> getSortItems();
}
