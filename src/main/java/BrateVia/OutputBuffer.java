/*
 * Holds bytes in an array that grows as needed, with count marking how much of it is used. Text
 * goes in and comes out as UTF-8. The getters, equality checks and copies all look only at the
 * first count bytes. clear and reset drop the content but keep the array.
 */
package BrateVia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growing byte buffer that is also read and written as UTF-8 text. */
public class OutputBuffer
{
	private byte[] data;
	private int count;

	public OutputBuffer()
	{
		this(64);
	}

	public OutputBuffer(int capacity)
	{
		// Capacity is at least 16, whatever is asked for.
		data = new byte[Math.max(capacity, 16)];
	}

	public void append(byte[] bytes)
	{
		append(bytes, 0, bytes.length);
	}

	public void append(byte[] bytes, int offset, int len)
	{
		if (count + len > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + len));
		System.arraycopy(bytes, offset, data, count, len);
		count += len;
	}

	public void append(String text)
	{
		append(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Appends the number as decimal text. */
	public void append(int value)
	{
		append(Integer.toString(value));
	}

	public void set(String text)
	{
		clear();
		append(text);
	}

	public void setValue(String text)
	{
		set(text);
	}

	public void setData(byte[] bytes)
	{
		clear();
		append(bytes);
	}

	public String getValue()
	{
		return new String(data, 0, count, StandardCharsets.UTF_8);
	}

	public String getText()
	{
		return getValue();
	}

	public String getString()
	{
		return getValue();
	}

	@Override
	public String toString()
	{
		return getValue();
	}

	public boolean matches(String text)
	{
		// A null text never matches.
		return text != null && getValue().equals(text);
	}

	public boolean hasValue(String text)
	{
		return matches(text);
	}

	/** The content read as a decimal integer, 0 when it is not one. */
	public int asInt()
	{
		try
		{
			// Surrounding spaces are ignored, so " 42 " gives 42, while "4.2" or empty content
			// gives 0.
			return Integer.parseInt(getValue().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public byte byteAt(int index)
	{
		// Indexes at or past count are refused even where the array holds stale bytes.
		if (index >= count)
			throw new IndexOutOfBoundsException("" + index);
		return data[index];
	}

	public byte[] bytesFrom(int offset)
	{
		// The copy runs from offset to count.
		return Arrays.copyOfRange(data, offset, count);
	}

	public byte[] subArray(int offset, int len)
	{
		if (offset + len > count)
			throw new IndexOutOfBoundsException(offset + "+" + len);
		return Arrays.copyOfRange(data, offset, offset + len);
	}

	public byte[] getBytes()
	{
		// Returns a copy of the used bytes only, so later appends do not change it.
		return Arrays.copyOf(data, count);
	}

	public byte[] toByteArray()
	{
		return getBytes();
	}

	public int length()
	{
		return count;
	}

	public void clear()
	{
		// Only the count is reset; the array keeps its size for reuse.
		count = 0;
	}

	public void reset()
	{
		count = 0;
	}

	public static String format(String pattern, Object... args)
	{
		return String.format(pattern, args);
	}
}
