package BrateVia;

/** ErrorFactory under the name some callers use. */
public class ParseErrors extends ErrorFactory
{
}
