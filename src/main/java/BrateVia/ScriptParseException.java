package BrateVia;

/** A script that cannot be read: not well-formed XML, or not the shape a script must have. */
public class ScriptParseException extends AdsConfigException
{
	public ScriptParseException(String message)
	{
		super("script", message);
	}

	public ScriptParseException(String message, Throwable cause)
	{
		super(new ErrorDetail(ErrorCategory.CORE, message), cause);
	}
}
