package BrateVia;

/** Base of the callbacks that receive column settings. */
public interface Setter {
}
