package BrateVia;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates raw deflate data (the body of a gzip or zlib stream once its header is read), chunk by chunk. */
class StreamInflater
{
	private final Inflater inflater = new Inflater(true);

	public void setInput(byte[] data, int offset, int length)
	{
		inflater.setInput(data, offset, length);
	}

	/** Inflates into the buffer; 0 once the input is used up or the stream has ended. */
	public int inflate(byte[] buffer, int offset, int length)
	{
		try
		{
			return inflater.inflate(buffer, offset, length);
		}
		catch (DataFormatException e)
		{
			throw new EdiException(102, "The compressed data is invalid: " + e.getMessage());
		}
	}

	/** Input bytes not yet taken (after the end of the stream: its trailer). */
	public int getRemaining()
	{
		return inflater.getRemaining();
	}

	public boolean finished()
	{
		return inflater.finished();
	}
}
