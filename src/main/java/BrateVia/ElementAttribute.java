package BrateVia;

/** One attribute of a script element, as written (a prefixed name such as xs:type keeps its prefix). */
public class ElementAttribute
{
	private final String name, value;

	public ElementAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public String getValue() { return value; }
}
