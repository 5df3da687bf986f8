package BrateVia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** Passes a script's raw output on to its item and keeps a copy, which commit stores in the cache entry. */
public class CacheOutputStream extends OutputStream
{
	private final ScriptItem output;
	private final CacheEntry entry;
	private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

	public CacheOutputStream(ScriptItem output, CacheEntry entry, ExecutionContext context)
	{
		this.output = output;
		this.entry = entry;
	}

	@Override
	public void write(int b)
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		output.write(b, off, len);
		copy.write(b, off, len);
	}

	public void commit() throws java.io.IOException
	{
		entry.store(copy.toByteArray());
	}
}
