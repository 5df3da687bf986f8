package BrateVia;

import java.util.Vector;

/**
 * An element of a parsed script: its name as written (api:set), its attributes, its children and
 * text, where it stands in the script ("line n") and the tag that runs it (null for plain elements).
 * TagNode and ScriptNode are the same type.
 */
public class ScriptElement
{
	public String name;
	public Vector<ElementAttribute> attributes = new Vector<ElementAttribute>();
	public Vector<ScriptElement> children = new Vector<ScriptElement>();
	public String text = "";
	public String location;
	public ScriptTag handler;
	public ScriptElement parent;
	/** The script this element was read from (shared by the elements of one script). */
	public ScriptSource source;

	public ScriptElement(String name, String location)
	{
		this.name = name;
		this.location = location;
	}

	public String getName() { return name; }
	public ScriptElement getParent() { return parent; }
	public String getType() { return name; }

	/** The name without its prefix: script for api:script. */
	public String getLocalName() { return name.substring(name.indexOf(':') + 1); }

	public Vector<ScriptElement> getChildren() { return children; }

	public void addChild(ScriptElement child)
	{
		child.parent = this;
		children.add(child);
	}

	public void removeChild(ScriptElement child) { children.remove(child); }

	/** The attribute's value (name matched without case), or null. */
	public String getAttribute(String name)
	{
		for (ElementAttribute a : attributes)
		{
			if (a.getName().equalsIgnoreCase(name)) return a.getValue();
		}
		return null;
	}

	/** The first child of the local name, or null. */
	public ScriptElement getChild(String localName)
	{
		for (ScriptElement c : children)
		{
			if (c.getLocalName().equalsIgnoreCase(localName)) return c;
		}
		return null;
	}
}
