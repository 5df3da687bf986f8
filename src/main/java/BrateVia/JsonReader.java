package BrateVia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's JSON reader. A document is read into maps, lists and values; a value is found by its
 * path ("/json/a/b" or "$.a.b"; a number picks an array item). parse(text, mapped, repeatPaths, write)
 * makes a row of each item at a repeat path: an object's fields by name, a nested object's fields as
 * parent_child, an array of objects' fields as several values of one name; an object or array is also
 * kept whole, as text in the aggregate format (json or xml), under its own name. A relative path
 * under the repeat path makes a row of each element of the array there.
 * JsonAggregator and JsonResponseParser are the same reader.
 */
public class JsonReader
{
	public static final int DEFAULT_FORMAT = 0;
	/** Token types of the value moved to. */
	public static final int OBJECT = 0, ARRAY = 1, STRING = 2, NUMBER = 3, BOOLEAN = 4, NULL = 5;
	static final Object JSON_NULL = new Object();

	protected RequestContext context;
	protected Operation listener;
	private int maxRows = -1;
	private int format = DEFAULT_FORMAT;
	private String aggregateFormat = "json";
	private Map<?, ?> relativeAggregatePaths = new Hashtable<String, String>();
	private Map<?, ?> aggregatePaths = new Hashtable<String, String>();
	private List<String> relativePaths = new ArrayList<String>();
	private boolean strict = true;
	private String text;
	private Object root, current;

	public JsonReader()
	{
	}

	public JsonReader(RequestContext context)
	{
		this.context = context;
	}

	public void setListener(Operation listener) { this.listener = listener; }
	public void setMaxRows(int maxRows) { this.maxRows = maxRows; }
	public void setFormat(int format) { this.format = format; }
	public void setAggregateFormat(String aggregateFormat) { this.aggregateFormat = aggregateFormat.toLowerCase(); }
	/** Paths (under a repeat path) of values kept whole in each row, and the names they take. */
	public void setRelativeAggregatePaths(Map<?, ?> paths) { relativeAggregatePaths = paths; }
	public void setAggregatePaths(Map<?, ?> paths) { aggregatePaths = paths; }
	public void setRelativePaths(List<String> paths) { relativePaths = paths; }
	/** Strict: an empty document is an error; else it gives no rows. */
	public void setStrictMode(boolean strict) { this.strict = strict; }

	public static final int JSON = DEFAULT_FORMAT;
	public void setOperation(Operation listener) { setListener(listener); }
	public void setInputFormat(int format) { setFormat(format); }
	public void setAggregateColumns(Map<?, ?> paths) { setRelativeAggregatePaths(paths); }
	public void setStrict(boolean strict) { setStrictMode(strict); }
	public void setFlag(boolean strict) { setStrictMode(strict); }

	/**
	 * As parse with the one repeat path. Read without writing (a token's response), the values of the first
	 * item are also set on the context's inputs, under their names and the mapped ones.
	 */
	public void parse(String json, Map<?, ?> mapped, String repeatPath, boolean write) throws AdsConfigException
	{
		ArrayList<FieldList> first = new ArrayList<FieldList>();
		Operation target = listener;
		if (!write && context != null)
		{
			listener = new Operation()
			{
				public void setRequests(ArrayList<FieldList> rows) throws AdsConfigException
				{
					if (!rows.isEmpty()) context.getInputs().addAll(rows.get(0));
					if (target != null) target.setRequests(rows);
				}
				public void addRow(FieldList row) throws AdsConfigException { if (target != null) target.addRow(row); }
				public void finish(JobContext c) throws AdsConfigException { if (target != null) target.finish(c); else c.flushResults(); }
			};
		}
		try
		{
			parse(json, mapped, Collections.singletonList(repeatPath), write);
		}
		finally
		{
			listener = target;
		}
	}

	// Values by path.

	public void load(String text)
	{
		this.text = text;
		root = current = null;
	}

	/** Reads the loaded text; an IllegalArgumentException tells where it is not JSON. */
	public void parse()
	{
		root = current = read(text);
	}

	public boolean hasPath(String path)
	{
		return find(root, segments(path)) != null;
	}

	public void moveTo(String path)
	{
		Object value = find(root, segments(path));
		if (value == null) throw new IllegalArgumentException("The document has no value at " + path + ".");
		current = value;
	}

	public int getTokenType()
	{
		return current instanceof Map ? OBJECT : current instanceof List ? ARRAY : current instanceof String ? STRING
				: current instanceof Boolean ? BOOLEAN : current == JSON_NULL ? NULL : NUMBER;
	}

	/** The value moved to: a value's text, an object's or array's JSON, null for null. */
	public String getValue()
	{
		return current instanceof Map || current instanceof List ? format(current, false, false) : text(current);
	}

	// Rows.

	/**
	 * Reads the document and makes the rows of the items at the repeat paths, each with the values of
	 * the mapped paths; the listener sees them (setRequests), then they wait in the context to be
	 * written (or, when not writing, go to the listener's addRow); then the listener finishes.
	 */
	public void parse(String json, Map<?, ?> mapped, List<String> repeatPaths, boolean write) throws AdsConfigException
	{
		ArrayList<FieldList> rows = new ArrayList<FieldList>();
		if (strict || !StringUtils.isBlank(json))
		{
			try
			{
				load(json);
				parse();
			}
			catch (IllegalArgumentException e)
			{
				throw ExceptionFactory.createWithCause(ErrorCategory.DATA_SOURCE, "The response is not valid JSON: {0}", e, e.getMessage());
			}
			for (String path : repeatPaths)
			{
				Object node = find(root, segments(path));
				List<?> items = node instanceof List ? (List<?>) node : node instanceof Map ? Collections.singletonList(node) : Collections.emptyList();
				for (Object item : items)
				{
					for (FieldList row : rowsOf(item, path, mapped))
					{
						if (maxRows < 0 || rows.size() < maxRows) rows.add(row);
					}
				}
			}
		}
		if (listener != null) listener.setRequests(rows);
		for (FieldList row : rows)
		{
			if (write && context != null) context.addResult(row);
			else if (listener != null) listener.addRow(row);
		}
		if (listener != null && context instanceof JobContext) listener.finish((JobContext) context);
		else if (context != null) context.flushResults();
	}

	private List<FieldList> rowsOf(Object item, String repeatPath, Map<?, ?> mapped)
	{
		FieldList base = new FieldList();
		if (item instanceof Map) fields(item, "", base);
		else flatten(item, "value", base);
		List<FieldList> rows = new ArrayList<FieldList>();
		rows.add(base);
		for (String path : relativePaths)
		{
			List<String> segments = under(path, repeatPath);
			if (segments == null) continue;
			List<Object> elements = new ArrayList<Object>();
			collect(item, segments, 0, elements);
			if (elements.isEmpty()) continue;
			String name = String.join("_", segments);
			List<FieldList> exploded = new ArrayList<FieldList>();
			for (FieldList row : rows)
			{
				for (Object element : elements)
				{
					FieldList copy = new FieldList();
					for (String n : row.getNames())
					{
						if (n.equalsIgnoreCase(name) || n.toLowerCase().startsWith(name.toLowerCase() + "_")) continue;
						for (int i = 0; i < row.count(n); i++) copy.add(n, row.getAt(n, i));
					}
					flatten(element, name, copy);
					exploded.add(copy);
				}
			}
			rows = exploded;
		}
		for (FieldList row : rows)
		{
			addPaths(row, item, repeatPath, mapped, false);
			addPaths(row, item, repeatPath, aggregatePaths, true);
			addPaths(row, item, repeatPath, relativeAggregatePaths, true);
		}
		return rows;
	}

	// Sets the values of the paths (relative to the item when under the repeat path) on the row.
	private void addPaths(FieldList row, Object item, String repeatPath, Map<?, ?> paths, boolean whole)
	{
		for (Map.Entry<?, ?> e : paths.entrySet())
		{
			String path = (String) e.getKey();
			List<String> segments = under(path, repeatPath);
			Object value = segments != null ? find(item, segments) : find(root, segments(path));
			if (value == null || value == JSON_NULL) continue;
			row.set((String) e.getValue(), whole || value instanceof Map || value instanceof List ? aggregate(value, (String) e.getValue()) : text(value));
		}
	}

	// The segments of the path after the repeat path, or null if it is not under it.
	private static List<String> under(String path, String repeatPath)
	{
		String prefix = repeatPath.endsWith("/") ? repeatPath : repeatPath + "/";
		if (!path.toLowerCase().startsWith(prefix.toLowerCase())) return null;
		List<String> segments = new ArrayList<String>();
		for (String s : path.substring(prefix.length()).split("/"))
		{
			if (s.length() > 0) segments.add(s);
		}
		return segments;
	}

	// The values at the segments, through arrays on the way; the elements of an array at the end.
	private static void collect(Object node, List<String> segments, int at, List<Object> out)
	{
		if (node instanceof List)
		{
			for (Object e : (List<?>) node) collect(e, segments, at, out);
		}
		else if (at == segments.size()) out.add(node);
		else if (node instanceof Map && ((Map<?, ?>) node).get(segments.get(at)) != null) collect(((Map<?, ?>) node).get(segments.get(at)), segments, at + 1, out);
	}

	private void flatten(Object value, String name, FieldList row)
	{
		if (value instanceof Map || value instanceof List)
		{
			row.add(name, aggregate(value, name));
			fields(value, name, row);
		}
		else if (value != JSON_NULL) row.add(name, text(value));
	}

	// The fields of an object, or of each object in an array, under the name.
	private void fields(Object value, String name, FieldList row)
	{
		if (value instanceof List)
		{
			for (Object e : (List<?>) value)
			{
				if (e instanceof Map || e instanceof List) fields(e, name, row);
			}
			return;
		}
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
		{
			flatten(e.getValue(), name.length() == 0 ? (String) e.getKey() : name + "_" + e.getKey(), row);
		}
	}

	private String aggregate(Object value, String name)
	{
		if (!aggregateFormat.equals("xml")) return format(value, false, false);
		StringBuilder b = new StringBuilder();
		xml(value, name, b);
		return b.toString();
	}

	private static void xml(Object value, String name, StringBuilder b)
	{
		if (value instanceof List)
		{
			for (Object e : (List<?>) value) xml(e, name, b);
			return;
		}
		b.append('<').append(name).append('>');
		if (value instanceof Map)
		{
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) xml(e.getValue(), (String) e.getKey(), b);
		}
		else if (value != JSON_NULL)
		{
			b.append(text(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		b.append("</").append(name).append('>');
	}

	// Paths and values.

	static List<String> segments(String path)
	{
		List<String> segments = new ArrayList<String>();
		String p = path.trim();
		boolean dotted = p.startsWith("$");
		if (dotted) p = p.substring(1).replace("[", ".").replace("]", "");
		for (String s : p.split(dotted ? "\\." : "/"))
		{
			if (s.length() > 0) segments.add(s);
		}
		if (!dotted && segments.size() > 0 && segments.get(0).equals("json")) segments.remove(0);
		return segments;
	}

	static Object find(Object node, List<String> segments)
	{
		for (String s : segments)
		{
			if (node instanceof Map) node = ((Map<?, ?>) node).get(s);
			else if (node instanceof List && s.matches("\\d+") && Integer.parseInt(s) < ((List<?>) node).size()) node = ((List<?>) node).get(Integer.parseInt(s));
			else return null;
		}
		return node;
	}

	static String text(Object value)
	{
		return value == JSON_NULL || value == null ? null : value.toString();
	}

	/** A JSON value read from text: Map, List, String, Boolean, a number (its text as toString), or JSON_NULL. */
	public static Object read(String text)
	{
		Parser p = new Parser(text == null ? "" : text);
		Object value = p.value();
		p.space();
		if (p.i < p.s.length()) throw p.error("Text after the document");
		return value;
	}

	/** The value as JSON text; pretty indents it; escaped writes non-ASCII characters as \\u escapes. */
	public static String format(Object value, boolean pretty, boolean escaped)
	{
		StringBuilder b = new StringBuilder();
		write(value, b, pretty ? "\n" : null, escaped);
		return b.toString();
	}

	private static void write(Object value, StringBuilder b, String indent, boolean escaped)
	{
		boolean map = value instanceof Map;
		if (map || value instanceof List)
		{
			Iterable<?> items = map ? ((Map<?, ?>) value).entrySet() : (List<?>) value;
			String inner = indent == null ? null : indent + "  ";
			b.append(map ? '{' : '[');
			boolean first = true;
			for (Object item : items)
			{
				if (!first) b.append(',');
				first = false;
				if (inner != null) b.append(inner);
				if (map)
				{
					quote(String.valueOf(((Map.Entry<?, ?>) item).getKey()), b, escaped);
					b.append(inner != null ? ": " : ":");
					item = ((Map.Entry<?, ?>) item).getValue();
				}
				write(item, b, inner, escaped);
			}
			if (!first && indent != null) b.append(indent);
			b.append(map ? '}' : ']');
		}
		else if (value instanceof String) quote((String) value, b, escaped);
		else b.append(value == JSON_NULL || value == null ? "null" : value.toString());
	}

	private static void quote(String s, StringBuilder b, boolean escaped)
	{
		b.append('"');
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\t') b.append("\\t");
			else if (c < 0x20 || (escaped && c > 0x7E)) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	/** A number as its text. */
	private static final class Num
	{
		private final String text;

		Num(String text) { this.text = text; }

		@Override
		public String toString() { return text; }
	}

	private static final class Parser
	{
		final String s;
		int i;

		Parser(String s) { this.s = s; }

		IllegalArgumentException error(String what)
		{
			return new IllegalArgumentException(what + " at position " + i + ".");
		}

		void space()
		{
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		Object value()
		{
			space();
			if (i >= s.length()) throw error("The document ends too soon");
			char c = s.charAt(i);
			if (c == '{') return object();
			if (c == '[') return array();
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return JSON_NULL; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			if (start == i) throw error("Unexpected character '" + c + "'");
			return new Num(s.substring(start, i));
		}

		Map<String, Object> object()
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			i++;
			space();
			if (i < s.length() && s.charAt(i) == '}') { i++; return map; }
			while (true)
			{
				space();
				if (i >= s.length() || s.charAt(i) != '"') throw error("A name was expected");
				String name = string();
				space();
				expect(':');
				map.put(name, value());
				space();
				if (i < s.length() && s.charAt(i) == ',') { i++; continue; }
				expect('}');
				return map;
			}
		}

		List<Object> array()
		{
			List<Object> list = new ArrayList<Object>();
			i++;
			space();
			if (i < s.length() && s.charAt(i) == ']') { i++; return list; }
			while (true)
			{
				list.add(value());
				space();
				if (i < s.length() && s.charAt(i) == ',') { i++; continue; }
				expect(']');
				return list;
			}
		}

		String string()
		{
			StringBuilder b = new StringBuilder();
			i++;
			while (true)
			{
				if (i >= s.length()) throw error("A string is not closed");
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') { b.append(c); continue; }
				if (i >= s.length()) throw error("A string is not closed");
				char e = s.charAt(i++);
				switch (e)
				{
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u':
					if (i + 4 > s.length()) throw error("A \\u escape is cut short");
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default: b.append(e);
				}
			}
		}

		void expect(char c)
		{
			if (i >= s.length() || s.charAt(i) != c) throw error("'" + c + "' was expected");
			i++;
		}
	}
}
