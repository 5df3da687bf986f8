package BrateVia;

/** The same exception as AdsConfigException, under the name some callers use. */
public class ApiException extends AdsConfigException
{
	public ApiException(String source, String message)
	{
		super(source, message);
	}
}
