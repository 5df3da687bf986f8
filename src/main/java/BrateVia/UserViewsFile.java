/*
 * Reads the whole JSON file once, as UTF-8, in the constructor, and then answers view lookups from
 * memory. Each top-level key names a view, and its object must hold a non-blank string "query". A
 * read or parse failure stops construction with an error, and so does a root that is not an object
 * or any view without a query.
 */
package BrateVia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cdata.jdbc.facebookads.IUserDefinedViewsStore;

/**
 * The user-defined views of a UserDefinedViews JSON file: {"ViewName": {"query": "SELECT …"}, …}. A file that cannot
 * be read or is not of this form is an error when the store is made.
 */
public class UserViewsFile implements IUserDefinedViewsStore
{
	/**
	 * Lookup ignores case, so getView("myview") finds a view defined as "MyView".
	 */
	private final Map<String, String> views = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Names as written, in the order the parsed map is iterated.
	 */
	private final List<String> names = new ArrayList<String>();

	public UserViewsFile(String path) throws AdsConfigException
	{
		Object doc;
		try
		{
			doc = JsonReader.read(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		}
		catch (IOException | RuntimeException e)
		{
			throw ErrorFactory.createWithCause(ErrorCategory.CORE, "The UserDefinedViews file {0} cannot be read: {1}", e, path, e.getMessage());
		}
		if (!(doc instanceof Map)) throw ErrorFactory.create(ErrorCategory.CORE, "The UserDefinedViews file {0} must hold a JSON object of views.", path);
		for (Map.Entry<?, ?> view : ((Map<?, ?>) doc).entrySet())
		{
			Object query = view.getValue() instanceof Map ? ((Map<?, ?>) view.getValue()).get("query") : null;
			if (!(query instanceof String) || ((String) query).trim().isEmpty())
				throw ErrorFactory.create(ErrorCategory.CORE, "The view {0} of the UserDefinedViews file {1} has no query.", view.getKey(), path);
			names.add(view.getKey().toString());
			// Keys that differ only in case are both listed in names, but the later query replaces
			// the earlier one in views.
			views.put(view.getKey().toString(), (String) query);
		}
	}

	public List<String> listViews() { return names; }

	public String getView(String name) { return views.get(name); }
}
