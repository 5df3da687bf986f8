package BrateVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A JSON document read into a tree and walked by path: select moves to a value ("/json/a/b", "$.[0][1]"), whose
 * value, type (JsonReader's token types) and children are then read.
 */
public class JsonDocument
{
	private String text;
	private boolean buildTree = true;
	private Object root, current;
	private String currentName;

	public void setInput(String text) { this.text = text; }

	/** Settings as name=value; StringProcessingOptions=1 (string values unescaped) is how this reader reads them. */
	public void setConfig(String setting)
	{
		if (!setting.replace(" ", "").equalsIgnoreCase("StringProcessingOptions=1")) throw new EdiException(100, "Unknown setting: " + setting);
	}

	/** Whether parse keeps the tree to select in; without it, parse only checks the text. */
	public void setBuildTree(boolean buildTree) { this.buildTree = buildTree; }

	/** Reads the input; an IllegalArgumentException tells where it is not JSON. */
	public void parse()
	{
		Object tree = JsonReader.read(text);
		root = current = buildTree ? tree : null;
		currentName = "json";
	}

	public void reset()
	{
		text = null;
		root = current = null;
	}

	public void select(String path)
	{
		List<String> segments = JsonReader.segments(path);
		Object value = JsonReader.find(root, segments);
		if (value == null) throw new IllegalArgumentException("The document has no value at " + path + ".");
		current = value;
		currentName = segments.isEmpty() ? "json" : segments.get(segments.size() - 1);
	}

	public String getValue() { return text(current); }
	public int getValueType() { return type(current); }
	public int getChildCount() { return children().size(); }
	public String getChildValue(int i) { return text(child(i)); }
	public int getChildType(int i) { return type(child(i)); }

	/** The selected value as it stands in its parent: name:value. */
	public String getNodeText() { return currentName + ":" + JsonReader.format(current, false, false); }

	/** The whole document as JSON. */
	public String toJson() { return JsonReader.format(root, false, false); }

	private List<?> children()
	{
		return current instanceof Map ? new ArrayList<Object>(((Map<?, ?>) current).values()) : current instanceof List ? (List<?>) current : new ArrayList<Object>();
	}

	private Object child(int i) { return children().get(i); }

	private static String text(Object v)
	{
		return v instanceof Map || v instanceof List ? JsonReader.format(v, false, false) : JsonReader.text(v);
	}

	private static int type(Object v)
	{
		return v instanceof Map ? JsonReader.OBJECT : v instanceof List ? JsonReader.ARRAY : v instanceof String ? JsonReader.STRING
				: v instanceof Boolean ? JsonReader.BOOLEAN : v == JsonReader.JSON_NULL ? JsonReader.NULL : JsonReader.NUMBER;
	}
}
