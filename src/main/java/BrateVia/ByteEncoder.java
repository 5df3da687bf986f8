package BrateVia;

/** Encodes bytes as text bytes: HEX (8) gives lower-case hexadecimal. */
public class ByteEncoder
{
	public static final int HEX = 8;

	public static byte[] encode(byte[] data, int format)
	{
		if (format != HEX) throw new EdiException(100, "Unknown encoding format: " + format);
		return MathUtils.toHex(data).toLowerCase().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}
}
