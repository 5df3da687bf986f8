package BrateVia;

/** An error that adds its own detail on top of the error that caused it. */
public class ChainedException extends AdsConfigException
{
	public ChainedException(ErrorDetail detail, Throwable cause)
	{
		super(detail, cause);
	}
}
