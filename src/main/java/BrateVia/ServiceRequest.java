package BrateVia;

/** A request being answered, with its response item. */
public interface ServiceRequest
{
    /**
     * Each request carries its own response item, which this getter returns.
     */
    ResponseRow getResponse();
}
