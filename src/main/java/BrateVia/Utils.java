package BrateVia;

/** MathUtils under another name. */
public class Utils extends MathUtils
{
}
