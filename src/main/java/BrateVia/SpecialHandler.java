package BrateVia;

/** Gives a binary value as text, its bytes read in the source's character set. */
public class SpecialHandler implements ResponseHandler
{
	private final InputSource source;

	public SpecialHandler(InputSource source)
	{
		this.source = source;
	}

	public Object convert(Object value, FormatOptions options)
	{
		return value instanceof byte[] ? new String((byte[]) value, source.getCharset()) : value;
	}
}
