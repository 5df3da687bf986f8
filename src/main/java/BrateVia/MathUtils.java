package BrateVia;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/**
 * The library's static helpers. Utils, TimeUtils, SocketUtils, RandomUtils and EdiErrors
 * are the same class under the names their callers use.
 */
public class MathUtils
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	private static SecureRandom seedSource;

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s)
	{
		return isNullOrEmpty(s);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean tagEquals(String tag, String name)
	{
		return tag != null && tag.equals(name);
	}

	/** Drops spaces, '-' and '_' (e.g. "SHA-256" to "SHA256"). */
	public static String normalize(String s)
	{
		return s.replaceAll("[\\s_-]", "");
	}

	public static int toInt(String s)
	{
		return Integer.parseInt(s.trim());
	}

	public static byte[] copy(byte[] b)
	{
		return b == null ? null : b.clone();
	}

	public static byte[] copyRange(byte[] b, int offset, int len)
	{
		return Arrays.copyOfRange(b, offset, offset + len);
	}

	/** Big-endian value of the first (at most 8) of len bytes. */
	public static long readLong(byte[] b, int offset, int len)
	{
		long v = 0;
		for (int i = 0; i < Math.min(len, 8); i++)
			v = (v << 8) | (b[offset + i] & 0xFF);
		return v;
	}

	public static byte[] toBytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String s, String encoding)
	{
		return s.getBytes(isNullOrEmpty(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding));
	}

	/** Bytes kept one to one in a string's chars (ISO-8859-1) and back. */
	public static String bytesToString(byte[] b)
	{
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	public static byte[] stringToBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String toHex(byte[] b)
	{
		return toHex(b, 0, b.length);
	}

	private static String toHex(byte[] b, int offset, int len)
	{
		char[] c = new char[len * 2];
		for (int i = 0; i < len; i++)
		{
			c[2 * i] = HEX[(b[offset + i] >> 4) & 15];
			c[2 * i + 1] = HEX[b[offset + i] & 15];
		}
		return new String(c);
	}

	/** Local time for log lines. */
	public static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/** Output encodings: 0 raw bytes, 1 Base64, 2 hex. */
	public static byte[] encode(int encoding, byte[] b, int offset, int len)
	{
		if (encoding == 1)
			return Base64.getEncoder().encode(copyRange(b, offset, len));
		if (encoding == 2)
			return toHex(b, offset, len).getBytes(StandardCharsets.US_ASCII);
		return copyRange(b, offset, len);
	}

	/** Appends the first len bytes as hex text. */
	public static void appendEncoded(byte[] b, int len, OutputBuffer out)
	{
		out.append(toHex(b, 0, len));
	}

	/** Appends count bytes of seed material from the system's secure source. */
	public static synchronized void fillSeed(OutputBuffer out, int count)
	{
		if (seedSource == null)
			seedSource = new SecureRandom();
		out.append(seedSource.generateSeed(count));
	}

	public static void wake(Object lock)
	{
		lock.notifyAll();
	}

	/** Waits on a lock already held, at most millis ms. */
	public static void waitOn(Object lock, int millis)
	{
		try
		{
			lock.wait(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static String getRemoteAddress(Socket sock)
	{
		return sock.getInetAddress().getHostAddress();
	}

	public static int getRemotePort(Socket sock)
	{
		return sock.getPort();
	}

	public static boolean fileExists(String fileName)
	{
		return new File(fileName).exists();
	}

	public static EdiException invalidState(String message)
	{
		return new EdiException(1010, message);
	}

	public static EdiException unknownSegment(String name)
	{
		return new EdiException(1010, "Unknown segment: " + name + ".");
	}

	public static EdiException fromIOException(IOException e)
	{
		return new EdiException(306, "An I/O exception has occurred: " + EdiException.describe(e));
	}
}
