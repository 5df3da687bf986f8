package BrateVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of named values, the unit that scripts, operations and requests pass around:
 * each name (matched without case) holds one or more values, in the order they were set.
 * FieldList (and, in FacebookRelationshipHandler, ParameterSet) are the same type.
 */
public class RequestParams implements AttributeSource
{
	private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();
	private final Map<String, String> names = new java.util.HashMap<String, String>();
	private final List<ReportColumn> columns = new ArrayList<ReportColumn>();

	private List<String> list(String name, boolean create)
	{
		String key = name.toLowerCase();
		List<String> l = values.get(key);
		if (l == null && create)
		{
			values.put(key, l = new ArrayList<String>());
			names.put(key, name);
		}
		return l;
	}

	/** The first value of the name, or null. */
	public String get(String name)
	{
		return getAt(name, 0);
	}

	public String getValue(String name)
	{
		return get(name);
	}

	public String getAt(String name, int index)
	{
		List<String> l = list(name, false);
		return l == null || index < 0 || index >= l.size() ? null : l.get(index);
	}

	/** How many values the name holds. */
	public int count(String name)
	{
		List<String> l = list(name, false);
		return l == null ? 0 : l.size();
	}

	public int countOf(String name)
	{
		return count(name);
	}

	public int getCount(String name)
	{
		return count(name);
	}

	public boolean has(String name)
	{
		return count(name) > 0;
	}

	/** Makes the value the name's only one; a null value removes the name; "name#" adds a value. */
	public void set(String name, String value)
	{
		if (name.endsWith("#"))
		{
			if (value != null) add(name.substring(0, name.length() - 1), value);
			return;
		}
		if (value == null)
		{
			remove(name);
			return;
		}
		List<String> l = list(name, true);
		l.clear();
		l.add(value);
	}

	public void put(String name, String value)
	{
		set(name, value);
	}

	public void setProperty(String name, String value)
	{
		set(name, value);
	}

	public void setValue(String name, String value)
	{
		set(name, value);
	}

	/** Sets the value at an index of the name, filling any gap with empty values. */
	public void set(String name, String value, int index)
	{
		List<String> l = list(name, true);
		while (l.size() <= index) l.add("");
		l.set(index, value);
	}

	public void setAt(String name, String value, int index)
	{
		set(name, value, index);
	}

	/** Adds a value after the name's others. */
	public void add(String name, String value)
	{
		list(name, true).add(value);
	}

	public void remove(String name)
	{
		values.remove(name.toLowerCase());
		names.remove(name.toLowerCase());
	}

	/** The names, as first set. */
	public String[] getNames()
	{
		List<String> result = new ArrayList<String>();
		for (String key : values.keySet()) result.add(names.get(key));
		return result.toArray(new String[0]);
	}

	public String[] keys()
	{
		return getNames();
	}

	/** The names that match a pattern in which * stands for any text. */
	public String[] keysMatching(String pattern)
	{
		String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q");
		List<String> result = new ArrayList<String>();
		for (String name : getNames())
		{
			if (name.matches(regex)) result.add(name);
		}
		return result.toArray(new String[0]);
	}

	public String[] getFieldNames(String pattern)
	{
		return keysMatching(pattern);
	}

	/** Adds the other item's names that this one does not have. */
	public void merge(RequestParams other)
	{
		for (String name : other.getNames())
		{
			if (!has(name))
			{
				for (int i = 0; i < other.count(name); i++) add(name, other.getAt(name, i));
			}
		}
	}

	/** Copies every value of the other item over this one's. */
	public void addAll(RequestParams other)
	{
		for (String name : other.getNames())
		{
			remove(name);
			for (int i = 0; i < other.count(name); i++) add(name, other.getAt(name, i));
		}
	}

	public void applySettings(RequestParams settings) { merge(settings); }
	public void addRelation(RequestParams relation) { merge(relation); }

	/** The columns a request reads. */
	public void addColumn(ReportColumn column) { columns.add(column); }
	public List<ReportColumn> getColumns() { return columns; }

	public Attributes getAttributes() { return new Attributes(this); }

	/** Takes the connection's settings as values. */
	public void load(ConnectionConfig connection)
	{
		for (Map.Entry<String, String> e : connection.getProperties().entrySet()) set(e.getKey(), e.getValue());
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (String name : getNames())
		{
			text.append(name).append('=').append(values.get(name.toLowerCase())).append("; ");
		}
		return text.toString();
	}
}
