package BrateVia;

/** An exp= expression that cannot be read or evaluated. */
public class ExpressionException extends AdsConfigException
{
	public ExpressionException(String message)
	{
		super("exp", message);
	}
}
