package BrateVia;

/**
 * Value providing interface.
 *
 */
public interface XmlValueProvider extends ValueProvider
{

}
