package BrateVia;

import java.util.Vector;

/** A keyword as the script writes it: the element, seen through its keyword's name (no prefix), its entries and position. */
public class KeywordSpec extends ScriptNode
{
	public final Vector<KeywordEntry> entries = new Vector<KeywordEntry>();
	public final String position;

	public KeywordSpec(ScriptElement element)
	{
		super(element.name, element.location);
		parent = element.parent;
		attributes = element.attributes;
		children = element.children;
		text = element.text;
		position = element.location;
		for (ElementAttribute a : element.attributes) entries.add(new KeywordEntry(a.getName(), a.getValue()));
	}

	/** The keyword's name: api:insights is the keyword insights. */
	@Override
	public String getName() { return getLocalName(); }
}
