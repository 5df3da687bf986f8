/*
 * Runs an element's children once per value. The constructor requires exactly one value source and
 * keeps list, range and separator as expressions. values resolves them at run time into strings.
 * execute loops over those strings, setting _index and _value on the current item before each
 * pass, and restores their earlier values afterwards.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * api:enum: runs its children once per value, of an attribute (attr=, with item= or item.attr), of a
 * list (list= split on separator=, a comma by default) or of a range of integers (range="1..5").
 * Each pass sets _index (from 1) and _value on the current item; api:break ends the loop and
 * api:continue goes on to the next pass.
 */
public class EnumTag implements ScriptTag
{
	static final TagNames ENUM_TAG = new TagNames("enum", "rsb:enum", "api:enum", "arc:enum");

	private final ScriptElement element;
	private final String name;
	private AttributeExpression list, range, separator;

	public EnumTag(ScriptElement element) throws TagException
	{
		this.element = element;
		name = ENUM_TAG.resolve(element);
		// Only list, range and attr count as sources, so item alone gives 0 and list with range
		// gives 2, and both are rejected.
		int sources = 0;
		for (ElementAttribute a : element.attributes)
		{
			String n = a.getName().toLowerCase();
			if (n.equals("list")) list = new AttributeExpression(a.getValue(), element);
			else if (n.equals("range")) range = new AttributeExpression(a.getValue(), element);
			else if (n.equals("separator")) separator = new AttributeExpression(a.getValue(), element);
			else if (!n.equals("attr") && !n.equals("item")) throw new TagException(name, "Unknown attribute " + a.getName() + ".", element);
			if (n.equals("list") || n.equals("range") || n.equals("attr")) sources++;
		}
		if (sources != 1) throw new TagException(name, name + " needs one of the attributes attr, list or range.", element);
	}

	@Override
	public void execute(ScriptContext context) throws AdsConfigException
	{
		context.setLocation(element.location);
		context.enterTag(this);
		ScriptItem current = context.getCurrentItem();
		// Saved so that a nested enum leaves the outer loop's _index and _value as they were.
		String index = current.get("_index"), value = current.get("_value");
		try
		{
			List<String> values = values(context);
			for (int i = 0; i < values.size(); i++)
			{
				current.set("_index", String.valueOf(i + 1));
				current.set("_value", values.get(i));
				// A continue signal ends only this pass, and a break signal leaves the loop. The
				// finally block still restores both values.
				try
				{
					ScriptEngine.runChildren(element, context);
				}
				catch (ContinueSignal s)
				{
				}
				catch (BreakSignal s)
				{
					break;
				}
			}
		}
		finally
		{
			current.set("_index", index);
			current.set("_value", value);
			context.exitTag(this);
		}
	}

	private List<String> values(ScriptContext context) throws AdsConfigException
	{
		List<String> values = new ArrayList<String>();
		if (list != null)
		{
			String sep = separator == null ? "," : StringUtils.orDefault(separator.resolve(context), ",");
			for (String v : StringUtils.split(list.resolve(context), sep)) values.add(v);
		}
		else if (range != null)
		{
			String r = range.resolve(context);
			int dots = r.indexOf("..");
			try
			{
				// "3..5" yields 3, 4, 5. If to is below from, the list is empty and the children
				// never run. Without "..", indexOf gives -1, substring throws, and the exception
				// becomes a TagException.
				int from = Integer.parseInt(r.substring(0, dots).trim()), to = Integer.parseInt(r.substring(dots + 2).trim());
				for (int i = from; i <= to; i++) values.add(String.valueOf(i));
			}
			catch (RuntimeException e)
			{
				throw new TagException(name, "The range " + r + " is not of the form from..to.", element);
			}
		}
		else
		{
			String[] attr = new String[1];
			// target fills attr[0] with the attribute name. A null item yields no values.
			ScriptItem item = ScriptEngine.target(element, context, attr, false);
			for (int i = 0; item != null && i < item.count(attr[0]); i++) values.add(item.getAt(attr[0], i));
		}
		return values;
	}
}
