package BrateVia;

/** The part of the driver that an error comes from. */
public enum ErrorCategory
{
	CORE, STMT, DATA_SOURCE, OAUTH
}
