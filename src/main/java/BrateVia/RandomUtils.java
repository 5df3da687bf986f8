package BrateVia;

/** MathUtils under another name. */
public class RandomUtils extends MathUtils
{
}
