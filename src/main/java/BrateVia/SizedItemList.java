/*
 * Pairs a fixed size with a collection of expressions; the size is stored as given and is never
 * checked against the number of items.
 */
package BrateVia;

public class SizedItemList {

    private final int size;
    private final ItemCollection<Expression> items;

    public SizedItemList(int size) {
        this(size, new ItemCollection<Expression>());
    }

    public SizedItemList(int size, ItemCollection<Expression> items) {
        super();
        this.size = size;
        this.items = items;
    }

    public int getSize() {
        return size;
    }

    public ItemCollection<Expression> getItems() {
        return items;
    }
}
