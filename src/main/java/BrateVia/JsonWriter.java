package BrateVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON document value by value: put(path, value, type) sets the value at a path of object keys and array
 * indexes ("/json/data_source/type", "/json[0][2]"), making the objects and arrays on the way. With wrapRoot (the
 * default) the path's first name ("json") stands for the document itself, else it is a key of it.
 */
public class JsonWriter
{
	private Object root;
	private boolean prettyPrint = true, wrapRoot = true;

	public void setPrettyPrint(boolean prettyPrint) { this.prettyPrint = prettyPrint; }
	public void setWrapRoot(boolean wrapRoot) { this.wrapRoot = wrapRoot; }

	/** Sets the value at the path as the type (JsonFieldType); RAW and the number, boolean and null types take the value's text as JSON. */
	@SuppressWarnings("unchecked")
	public void put(String path, String value, int type)
	{
		List<Object> keys = new ArrayList<Object>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/([^/\\[]+)|\\[(\\d+)\\]").matcher(path);
		while (m.find()) keys.add(m.group(1) != null ? m.group(1) : (Object) Integer.valueOf(m.group(2)));
		if (wrapRoot && !keys.isEmpty() && keys.get(0) instanceof String) keys.remove(0);
		Object node = type == JsonFieldType.STRING && value != null ? value : JsonReader.read(type == JsonFieldType.NULL || value == null ? "null" : value);
		if (keys.isEmpty())
		{
			root = node;
			return;
		}
		if (root == null) root = container(keys.get(0));
		Object parent = root;
		for (int i = 0; i < keys.size(); i++)
		{
			Object key = keys.get(i), child = i + 1 < keys.size() ? null : node;
			if (child == null)
			{
				child = key instanceof String ? ((Map<String, Object>) parent).get(key) : index((List<Object>) parent, (Integer) key);
				if (child == null || child == JsonReader.JSON_NULL) child = container(keys.get(i + 1));
			}
			if (key instanceof String) ((Map<String, Object>) parent).put((String) key, child);
			else
			{
				List<Object> list = (List<Object>) parent;
				while (list.size() <= (Integer) key) list.add(JsonReader.JSON_NULL);
				list.set((Integer) key, child);
			}
			parent = child;
		}
	}

	private static Object container(Object key)
	{
		return key instanceof String ? new LinkedHashMap<String, Object>() : new ArrayList<Object>();
	}

	private static Object index(List<Object> list, int i)
	{
		return i < list.size() ? list.get(i) : null;
	}

	@Override
	public String toString()
	{
		Object document = root == null ? new LinkedHashMap<String, Object>() : root;
		return JsonReader.format(document, prettyPrint, false);
	}
}
