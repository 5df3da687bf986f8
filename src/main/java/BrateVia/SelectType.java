package BrateVia;

/** The kind of a request's SELECT: plain, SELECT … INTO (which the parser does not make), or none (another statement). */
public enum SelectType
{
	SELECT, SELECTINTO, NONE
}
