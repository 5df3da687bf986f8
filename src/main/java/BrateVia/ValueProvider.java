package BrateVia;

/**
 * Marks a source of values.
 */
public interface ValueProvider
{
}
