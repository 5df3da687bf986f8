package BrateVia;

/** Where a component reads its settings: a connection's properties by name (case ignored), null when unset. */
public interface ComponentContext {

    String getProperty(String name);
}
