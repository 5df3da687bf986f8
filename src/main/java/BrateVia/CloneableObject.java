package BrateVia;

/** Base of the library objects that can be cloned. */
public abstract class CloneableObject implements Cloneable {
}
