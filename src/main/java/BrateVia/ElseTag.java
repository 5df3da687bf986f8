package BrateVia;

/** api:else, written inside an api:if: the if takes it over and runs its children when its condition is false. */
public class ElseTag implements ScriptTag
{
	static final TagNames ELSE_TAG = new TagNames("else", "rsb:else", "api:else", "arc:else");

	private final ScriptElement element;

	public ElseTag(ScriptElement element) throws TagException
	{
		this.element = element;
		String name = ELSE_TAG.resolve(element);
		if (element.parent == null || !IfTag.IF_TAG.matches(element.parent.name))
			throw new TagException(name, name + " must be inside an if.", element);
		if (element.attributes.size() != 0) throw new TagException(name, name + " should not have any attributes.", element);
	}

	@Override
	public void execute(ScriptContext context) throws AdsConfigException
	{
		context.setLocation(element.location);
		context.enterTag(this);
		try
		{
			ScriptEngine.runChildren(element, context);
		}
		finally
		{
			context.exitTag(this);
		}
	}
}
