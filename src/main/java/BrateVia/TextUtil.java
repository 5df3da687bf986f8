package BrateVia;

/** StringUtils under the name some callers use. */
public class TextUtil extends StringUtils
{
}
