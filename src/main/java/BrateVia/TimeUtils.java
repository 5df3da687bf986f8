package BrateVia;

/** MathUtils under another name. */
public class TimeUtils extends MathUtils
{
}
