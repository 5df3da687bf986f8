package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's definition as its script's api:info gives it: the table's name, description and
 * other:* properties, its columns (ReportColumns, whose headers hold key/readonly/other:*) and its
 * inputs. ColumnSet, ColumnList, TableDefinition and Schema are the same type under the names
 * their callers use; the script engine makes a Schema, so each name can take it.
 * Column names are matched without case; inputs count as pseudo columns.
 */
public class ColumnMetadata
{
	protected String name, description;
	protected final FieldList properties = new FieldList();
	protected final List<ReportColumn> columns = new ArrayList<ReportColumn>();
	protected final List<ReportColumn> inputs = new ArrayList<ReportColumn>();
	protected ScriptElement script;

	public ColumnMetadata()
	{
	}

	public ColumnMetadata(ReportColumn[] columns)
	{
		if (columns != null) for (ReportColumn c : columns) this.columns.add(c);
	}

	// The table.

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/** A property of the table (title, description, other:*). */
	public String getProperty(String name) { return properties.get(name); }
	public String getString(String name) { return properties.get(name); }
	public void setProperty(String name, String value) { properties.set(name, value); }
	public FieldList getProperties() { return properties; }
	/** The parsed script that defines the table. */
	public ScriptElement getScript() { return script; }
	public void setScript(ScriptElement script) { this.script = script; }

	// The columns.

	public void add(ReportColumn column) { columns.add(column); }
	public int size() { return columns.size(); }
	public int count() { return columns.size(); }
	public int getColumnCount() { return columns.size(); }
	public boolean isEmpty() { return columns.isEmpty(); }
	public ReportColumn[] getColumns() { return columns.toArray(new ReportColumn[0]); }
	public ReportColumn getColumn(int i) { return columns.get(i); }
	public ReportColumn get(int i) { return columns.get(i); }

	/** The column's index, or -1. */
	public int indexOfColumn(String name)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).getName().equalsIgnoreCase(name)) return i;
		}
		return -1;
	}

	/** The index of the column with the name, or else the alias; -1 if none. */
	public int indexOf(String name, String alias)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			ReportColumn c = columns.get(i);
			if (name != null ? c.getName().equalsIgnoreCase(name) : alias != null && alias.equalsIgnoreCase(c.getAlias())) return i;
		}
		return -1;
	}

	public boolean hasColumn(String name) { return indexOfColumn(name) >= 0; }
	public boolean contains(String name) { return indexOfColumn(name) >= 0; }

	/** The column of the name, else the input of the name, else null. */
	public ReportColumn get(String name)
	{
		int i = indexOfColumn(name);
		return i >= 0 ? columns.get(i) : getInput(name);
	}

	public String getName(int i) { return columns.get(i).getName(); }
	public String getColumnName(int i) { return columns.get(i).getName(); }
	public String keyAt(int i) { return columns.get(i).getName(); }
	public String getItemName(int i) { return StringUtils.orDefault(columns.get(i).getAlias(), columns.get(i).getName()); }
	public int getType(int i) { return columns.get(i).getType(); }
	public int getSqlType(int i) { return columns.get(i).getType(); }
	public int getColumnType(int i) { return columns.get(i).getType(); }
	public int getOrdinal(int i) { return i + 1; }
	public boolean isKey(int i) { return columns.get(i).isPrimaryKey(); }
	public boolean isKeyColumn(int i) { return columns.get(i).isPrimaryKey(); }
	public boolean isPrimaryKey(int i) { return columns.get(i).isPrimaryKey(); }
	public String getTableName(int i) { return StringUtils.orDefault(columns.get(i).getProperty("TableName"), name); }
	public String getTable(int i) { return getTableName(i); }

	/** A header of the column at the index (key, readonly, other:*, …). */
	public String getProperty(int i, String attr) { return columns.get(i).getProperty(attr); }
	public String getAttribute(int i, String attr) { return i < 0 ? null : columns.get(i).getProperty(attr); }

	/** A header of the column (or input) of the name; null if there is none. */
	public String getStringAttribute(String name, String attr)
	{
		ReportColumn c = get(name);
		return c == null ? null : c.getProperty(attr);
	}

	public String getAlias(String name)
	{
		ReportColumn c = get(name);
		return c == null ? null : c.getAlias();
	}

	// The inputs.

	public void addInput(ReportColumn input) { inputs.add(input); }
	public List<ReportColumn> getInputs() { return inputs; }

	public ReportColumn getInput(String name)
	{
		for (ReportColumn c : inputs)
		{
			if (c.getName().equalsIgnoreCase(name)) return c;
		}
		return null;
	}

	public boolean isInput(String name) { return getInput(name) != null; }

	/** The columns, then the inputs (as pseudo columns: their IsPseudoColumn header is true). */
	public ReportColumn[] getAllColumns()
	{
		List<ReportColumn> all = new ArrayList<ReportColumn>(columns);
		all.addAll(inputs);
		return all.toArray(new ReportColumn[0]);
	}

	public ReportColumn[] toArray() { return getColumns(); }
	public boolean isAvailable(int i) { return columns.get(i).isAvailable(); }
	/** A table that no script defines (a user view's columns). */
	public boolean isVirtual() { return script == null; }

	/** Whether no column can be written (a VIEW). */
	public boolean isReadOnly()
	{
		for (ReportColumn c : columns) if (!c.isReadOnly()) return false;
		return true;
	}

	/** The table as a listing gives it: a TABLE if a column can be written, else a VIEW. */
	public ReportDefinition getInfo()
	{
		List<String> headers = new ArrayList<String>();
		for (String n : properties.getNames())
		{
			headers.add(n);
			headers.add(properties.get(n));
		}
		boolean table = false;
		for (ReportColumn c : columns) table |= !c.isReadOnly();
		return new ReportDefinition(null, null, name, table ? "TABLE" : "VIEW", null, description, false, headers);
	}
}
