package BrateVia;

/** A script that cannot be read: not well-formed XML, or not the shape a script must have. */
public class ScriptParseException extends AdsConfigException
{
	public ScriptParseException(String message)
	{
		super("script", message);
	}

	/** An error of the tag at the element. */
	public ScriptParseException(String tag, String message, ScriptElement element)
	{
		super(tag, message + (element == null || element.location == null ? "" : " [" + element.location + "]"));
	}

	public ScriptParseException(String message, Throwable cause)
	{
		super(new ErrorDetail(ErrorCategory.CORE, message), cause);
	}
}
