package BrateVia;

/** How a result's values are given out: text and binary columns longer than these (0: no limit) are reported as unbounded. */
public class FormatOptions
{
	public int maxTextLength;
	public int maxBinaryLength;
}
