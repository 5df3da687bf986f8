/*
 * Decodes a slice of a byte array as UTF-8 text.
 */
package BrateVia;

import java.nio.charset.StandardCharsets;

/** Bytes as text. */
public class ByteUtil
{
	public static String decode(byte[] b, int offset, int length) { return new String(b, offset, length, StandardCharsets.UTF_8); }
}
