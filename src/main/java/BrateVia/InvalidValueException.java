package BrateVia;

/** A value that is not of the kind asked for. */
public class InvalidValueException extends RuntimeException
{
	public InvalidValueException(String message)
	{
		super(message);
	}
}
