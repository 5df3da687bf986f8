package BrateVia;

/** Gives the value as it is. */
public class PassThroughHandler implements ResponseHandler
{
	public Object convert(Object value, FormatOptions options) { return value; }
}
