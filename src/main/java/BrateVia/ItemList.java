package BrateVia;

import java.util.ArrayList;
import java.util.Collection;

/** The model's list of items. */
public class ItemList<T> extends ArrayList<T> {
    public ItemList() {
    }

    public ItemList(Collection<? extends T> items) {
        super(items);
    }
}
