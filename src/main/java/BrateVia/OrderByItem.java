package BrateVia;

/** SortItem under the name some callers use; the parser makes these. */
public class OrderByItem extends SortItem {
    public OrderByItem(AbstractValue expression, SortDirection direction) {
        super(expression, direction);
    }
}
