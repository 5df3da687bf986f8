package BrateVia;

/** Converts a column's value as it is given out. */
public interface Conversion
{
	/**
	 * throws Exception lets a conversion fail with any exception.
	 */
	Object convert(Object value, FormatOptions options) throws Exception;
}
