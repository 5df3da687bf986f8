package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** A view of an item's values as (name, value) entries; a name's values are numbered from 1. */
public class Attributes
{
	private final RequestParams values;

	public Attributes(RequestParams values)
	{
		this.values = values;
	}

	/** The index-th value (from 1) of the name, or null. */
	public String get(String name, int index)
	{
		return values.getAt(name, index - 1);
	}

	public List<String[]> getEntries()
	{
		List<String[]> entries = new ArrayList<String[]>();
		for (String name : values.getNames())
		{
			for (int i = 0; i < values.count(name); i++) entries.add(new String[] { name, values.getAt(name, i) });
		}
		return entries;
	}

	/** Sets each entry's name to the values the entries give it, in order. */
	public void addAll(List<String[]> entries)
	{
		List<String> done = new ArrayList<String>();
		for (String[] e : entries)
		{
			if (!done.contains(e[0].toLowerCase()))
			{
				values.remove(e[0]);
				done.add(e[0].toLowerCase());
			}
			values.add(e[0], e[1]);
		}
	}
}
