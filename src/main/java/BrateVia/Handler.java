package BrateVia;

/** Base of the library's event listeners. */
public interface Handler {
}
