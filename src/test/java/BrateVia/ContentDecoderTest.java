package BrateVia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class ContentDecoderTest
{
	// 200 KB, more than the decoder's 64 KB chunk, partly random so it does not shrink to nothing.
	private static byte[] body()
	{
		byte[] data = new byte[200000];
		new Random(7).nextBytes(data);
		// Every other byte is 'a', so the data compresses but not to almost nothing.
		for (int i = 0; i < data.length; i += 2) data[i] = 'a';
		return data;
	}

	private static byte[] compress(byte[] data, boolean gzip) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream z = gzip ? new GZIPOutputStream(out) : new DeflaterOutputStream(out))
		{
			z.write(data);
		}
		return out.toByteArray();
	}

	@Test(timeout = 10000)
	public void gzipBodyIsDecodedInPieces() throws Exception
	{
		byte[] body = body(), gz = compress(body, true);
		ContentDecoder decoder = new ContentDecoder();
		decoder.setContentEncoding("gzip");
		// The first two bytes alone give false. Later calls that carry compressed data give true.
		assertFalse(decoder.decode(gz, 0, 2));
		assertTrue(decoder.decode(gz, 2, 1000));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is collected after each call, and the pieces together must equal the whole body.
		out.write(decoder.getDecodedData());
		assertTrue(decoder.decode(gz, 1002, gz.length - 1002));
		out.write(decoder.getDecodedData());
		assertArrayEquals(body, out.toByteArray());
	}

	@Test(timeout = 10000)
	public void deflateBodyIsDecoded() throws Exception
	{
		byte[] body = body(), z = compress(body, false);
		ContentDecoder decoder = new ContentDecoder();
		// With stream mode off, the whole body is decoded in one call.
		decoder.setStreamMode(false);
		decoder.setContentEncoding("deflate");
		assertTrue(decoder.decode(z, 0, z.length));
		assertArrayEquals(body, decoder.getDecodedData());
	}

	@Test
	public void badGzipHeaderIsAnError()
	{
		ContentDecoder decoder = new ContentDecoder();
		decoder.setContentEncoding("gzip");
		try
		{
			// These bytes are not the gzip magic 0x1f 0x8b, so decoding fails with code 102.
			decoder.decode(new byte[] { 'P', 'K', 3, 4 }, 0, 4);
			fail();
		}
		catch (EdiException e)
		{
			assertEquals(102, e.getCode());
		}
	}
}
