package BrateVia;

/** MathUtils under another name. */
public class SocketUtils extends MathUtils
{
}
