package BrateVia;

/** StringUtils under the name some callers use. */
public class TextUtils extends StringUtils
{
}
