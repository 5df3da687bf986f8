/*
 * Compresses a leading byte array and then the stream, only as far as reads demand. Each fill
 * passes one piece to the compressor and exposes whatever output that produced as the chunk read
 * copies from.
 */
package BrateVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/** Reads the data, then the stream, compressed (deflate, else gzip) as it is read. */
class CompressingInputStream extends InputStream
{
	private final byte[] data;
	private final InputStream in;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final DeflaterOutputStream out;
	private byte[] chunk = new byte[0];
	private int pos;
	private boolean dataDone, done;

	CompressingInputStream(String encoding, byte[] data, InputStream in) throws IOException
	{
		this.data = data;
		this.in = in;
		out = "deflate".equalsIgnoreCase(encoding) ? new DeflaterOutputStream(buffer) : new GZIPOutputStream(buffer);
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		// A fill can leave the chunk empty, because the compressor may hold input back, so the
		// loop fills again.
		while (pos >= chunk.length)
		{
			// done is set only in the fill that closes the compressor, whose trailer is still read
			// out before -1 is returned.
			if (done) return -1;
			fill();
		}
		int n = Math.min(len, chunk.length - pos);
		System.arraycopy(chunk, pos, b, off, n);
		pos += n;
		return n;
	}

	// Compresses the next piece of input into the chunk to be read.
	private void fill() throws IOException
	{
		if (!dataDone)
		{
			dataDone = true;
			if (data != null) out.write(data);
		}
		else
		{
			byte[] piece = new byte[4096];
			int n = in == null ? -1 : in.read(piece);
			if (n < 0)
			{
				// Closing flushes the remaining compressed data and the format's trailer into the
				// buffer.
				out.close();
				done = true;
			}
			else out.write(piece, 0, n);
		}
		chunk = buffer.toByteArray();
		buffer.reset();
		pos = 0;
	}
}
