package BrateVia;

/** OutputBuffer under the name ContentDecoder uses. */
public class ByteBuilder extends OutputBuffer
{
	public ByteBuilder()
	{
	}

	public ByteBuilder(int capacity)
	{
		super(capacity);
	}
}
