/*
 * Collects qualified names of tables or procedures in insertion order, read back by index.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** Names of tables or procedures, with their catalogs and schemas. */
public class TableNameList
{
	/**
	 * Each entry is a three-element array of catalog, schema and name; an index past count throws
	 * IndexOutOfBoundsException.
	 */
	private final List<String[]> names = new ArrayList<String[]>();

	public void add(String catalog, String schema, String name) { names.add(new String[] { catalog, schema, name }); }
	public int count() { return names.size(); }
	public String getCatalog(int i) { return names.get(i)[0]; }
	public String getSchema(int i) { return names.get(i)[1]; }
	public String getName(int i) { return names.get(i)[2]; }
}
