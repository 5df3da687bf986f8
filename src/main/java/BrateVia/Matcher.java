package BrateVia;

/** Compares an item with what is looked for: 0 when it matches. */
public interface Matcher<T> {
    int compare(T item);
}
