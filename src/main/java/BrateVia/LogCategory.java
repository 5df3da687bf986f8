package BrateVia;

/** The category of a connection's log entry. */
public enum LogCategory
{
	DEFAULT
}
