package BrateVia;

/** Holds one value (Restriction holds its operand). */
class Holder<T> {
    private final T value;

    Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
