package BrateVia;

/** The same exception as AdsConfigException, under the name some callers use. */
public class ServiceException extends AdsConfigException
{
	public ServiceException(String source, String message)
	{
		super(source, message);
	}
}
