/*
 * Caps how much can be read or skipped from the wrapped stream: left counts down from the limit
 * with each byte read or skipped, and once it reaches zero every read reports end of stream.
 */
package BrateVia;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** At most limit bytes of a stream. */
public class LimitedInputStream extends FilterInputStream
{
	private long left;

	public LimitedInputStream(InputStream in, long limit)
	{
		super(in);
		left = limit;
	}

	@Override
	public int read() throws IOException
	{
		if (left <= 0) return -1;
		int b = in.read();
		if (b >= 0) left--;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (left <= 0) return -1;
		// The request is cut to what remains, so with 10 bytes left a read of 4096 asks for only
		// 10; a result of -1 or 0 leaves left unchanged.
		int n = in.read(b, off, (int) Math.min(len, left));
		if (n > 0) left -= n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException
	{
		long s = in.skip(Math.min(n, left));
		left -= s;
		return s;
	}

	@Override
	public int available() throws IOException { return (int) Math.min(in.available(), left); }
}
