package BrateVia;

/** An attribute value of a tag, such as "[_input.n | def(0)]": resolved anew each time the tag runs. */
public class AttributeExpression
{
	protected final String text;
	protected final ScriptElement element;

	public AttributeExpression(String text, ScriptElement element)
	{
		this.text = text;
		this.element = element;
	}

	/** The value with its [attr | formatter] parts replaced. */
	public String resolve(ScriptContext context) throws AdsConfigException
	{
		return ScriptEngine.eval(text, context, element);
	}

	@Override
	public String toString() { return text; }
}
