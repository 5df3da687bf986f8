package BrateVia;

/**
 * One component setting, "Name", "Name[index]" (a query) or "Name[index]=value" (a set),
 * as the components' getParameter/getProperty hooks read it.
 */
public class ParameterSet
{
	private final String name;
	private final int index;
	private final String value;

	public ParameterSet(String setting)
	{
		int eq = setting.indexOf('=');
		String key = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = (eq < 0 ? null : setting.substring(eq + 1));
		int br = key.indexOf('[');
		if (br > 0 && key.endsWith("]"))
		{
			index = Integer.parseInt(key.substring(br + 1, key.length() - 1).trim());
			key = key.substring(0, br).trim();
		}
		else
			index = -1;
		name = key;
	}

	public String getName()
	{
		return name;
	}

	public boolean matches(String settingName)
	{
		return name.equalsIgnoreCase(settingName);
	}

	public boolean hasName(String settingName)
	{
		return matches(settingName);
	}

	public boolean is(String settingName)
	{
		return matches(settingName);
	}

	public boolean isNamed(String settingName)
	{
		return matches(settingName);
	}

	/** True when the setting is read, false when it is written. */
	public boolean isGet()
	{
		return value == null;
	}

	public boolean isQuery()
	{
		return isGet();
	}

	/** The index in "Name[index]", -1 when none is given. */
	public int getIndex()
	{
		return index;
	}

	public String getString()
	{
		return value;
	}

	public String stringValue()
	{
		return value;
	}

	public String getValue()
	{
		return value;
	}

	public int getInt()
	{
		return Integer.parseInt(value.trim());
	}

	public int intValue()
	{
		return getInt();
	}

	public boolean getBoolean()
	{
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	public boolean booleanValue()
	{
		return getBoolean();
	}
}
