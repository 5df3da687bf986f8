package BrateVia;

/** MathUtils under another name. */
public class EdiErrors extends MathUtils
{
}
