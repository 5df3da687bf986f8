package BrateVia;

/** The names a tag goes by (if, rsb:if, api:if, arc:if): the first is the bare name; null names are skipped. */
public class TagNames
{
	private final String[] names;

	public TagNames(String... names)
	{
		this.names = names;
	}

	public boolean matches(String name)
	{
		for (String n : names)
		{
			if (n != null && n.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	/** The name as the element writes it, if it is one of these; else the bare name. */
	public String resolve(ScriptElement element)
	{
		return element != null && matches(element.name) ? element.name : names[0];
	}

	public String resolveName(ScriptElement element)
	{
		return resolve(element);
	}

	/** The name with the prefix (api gives api:if); the bare name if no name has it. */
	public String resolvePrefix(String prefix)
	{
		for (String n : names)
		{
			if (!StringUtils.isEmpty(prefix) && (prefix + ":" + names[0]).equalsIgnoreCase(n)) return n;
		}
		return names[0];
	}
}
