package BrateVia;

import java.util.regex.Pattern;

/** Reads the numbers formatters are given: decimal, with an optional sign and exponent. */
public class NumberParser
{
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/** True, with the number in value[0], if the text is a number. */
	public static boolean tryParse(String text, double[] value)
	{
		if (text == null || !NUMBER.matcher(text.trim()).matches()) return false;
		value[0] = Double.parseDouble(text.trim());
		return true;
	}

	/** The error for a value that is not a number; the source is the formatter's name. */
	public static AdsConfigException invalidNumber(String source, String text)
	{
		return ErrorFactory.create(source, "The value '{0}' is not a valid number.", new Object[] { text });
	}
}
