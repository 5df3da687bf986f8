package BrateVia;

/** Conversion under the name HandlerFactory makes. */
public interface ResponseHandler extends Conversion
{
}
