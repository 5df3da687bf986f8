package BrateVia;

/** A keyword's attribute value: checked when the script is read, resolved against the visitor (the script's context). */
public class KeywordParam extends AttributeExpression
{
	public KeywordParam(String value, KeywordSpec spec) throws ApiException
	{
		super(value, spec);
		try
		{
			ScriptEngine.eval(value, null, spec);
		}
		catch (AdsConfigException e)
		{
			throw asApi(e);
		}
	}

	public String evaluate(KeywordVisitor visitor) throws ApiException
	{
		try
		{
			return resolve((ScriptContext) visitor);
		}
		catch (AdsConfigException e)
		{
			throw asApi(e);
		}
	}

	/** The error as an ApiException (the error itself if it is one; else one with its source and message, caused by it). */
	static ApiException asApi(AdsConfigException e)
	{
		if (e instanceof ApiException) return (ApiException) e;
		ApiException api = new ApiException(e.getSource(), e.getMessage());
		api.initCause(e);
		return api;
	}
}
