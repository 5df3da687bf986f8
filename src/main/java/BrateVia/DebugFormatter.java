package BrateVia;

/** Writes JSON documents for a message: each added at its path, pretty and escaped as set. */
public class DebugFormatter
{
	private final StringBuilder text = new StringBuilder();
	private boolean pretty, escaped;

	public void setPretty(boolean pretty) { this.pretty = pretty; }
	public void setEscaped(boolean escaped) { this.escaped = escaped; }

	/** Adds the JSON text at the path ("/json" is the document itself); text that is not JSON is added as it is. */
	public void add(String path, String json)
	{
		if (json == null) return;
		String name = JsonReader.segments(path).isEmpty() ? null : String.join("/", JsonReader.segments(path));
		if (text.length() > 0) text.append(pretty ? "\n" : " ");
		if (name != null) text.append(name).append(": ");
		try
		{
			text.append(JsonReader.format(JsonReader.read(json), pretty, escaped));
		}
		catch (IllegalArgumentException e)
		{
			text.append(json);
		}
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}
