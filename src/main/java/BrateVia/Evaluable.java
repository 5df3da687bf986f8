package BrateVia;

/** A value that may be evaluated to a constant; the flag asks for case-sensitive string comparison. */
public interface Evaluable {
    boolean matches(boolean caseSensitive);

    ValueType toRange(boolean caseSensitive);
}
