package BrateVia;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * MODE Z of FTP: one zlib stream over the whole transfer. Each block given to compress()
 * comes out flushed, so the receiver can inflate every block as it arrives; finish() ends the stream.
 */
class Compressor
{
  private final Deflater deflater = new Deflater();
  private final Inflater inflater = new Inflater();
  private final byte[] chunk = new byte[8192];

  public void setLevel(int level)
  {
    deflater.setLevel(level);
  }

  public byte[] compress(byte[] data, int offset, int len)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflater.setInput(data, offset, len);
    int n;
    do
    {
      n = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH);
      out.write(chunk, 0, n);
    } while (n == chunk.length || !deflater.needsInput());
    return out.toByteArray();
  }

  /** Ends the stream: its final block and the Adler-32, once the transfer's data has been given to compress(). */
  public byte[] finish()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflater.finish();
    while (!deflater.finished())
      out.write(chunk, 0, deflater.deflate(chunk));
    return out.toByteArray();
  }

  public byte[] decompress(byte[] data, int offset, int len)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    inflater.setInput(data, offset, len);
    try
    {
      int n;
      while ((n = inflater.inflate(chunk)) > 0)
        out.write(chunk, 0, n);
    }
    catch (DataFormatException e)
    {
      throw new EdiException(207, "Invalid MODE Z data: " + EdiException.describe(e));
    }
    return out.toByteArray();
  }

  public void close()
  {
    deflater.end();
    inflater.end();
  }
}
