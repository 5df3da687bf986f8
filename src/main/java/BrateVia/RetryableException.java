package BrateVia;

/** An error after which the same call may be made again, once its retry delay has passed. */
public class RetryableException extends AdsConfigException
{
	public RetryableException(ErrorDetail detail)
	{
		super(detail, null);
	}
}
