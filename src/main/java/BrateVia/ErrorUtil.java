package BrateVia;

/** StringUtils under the name the script tags use for describe. */
public class ErrorUtil extends StringUtils
{
}
