package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** A table or view as a listing gives it: where it is, its name, kind (TABLE/VIEW), description and other:* properties. */
public class ReportDefinition
{
	private final String catalog, schema, name, type, remarks, description;
	private final boolean hidden;
	private final List<String> headers;

	/** headers: the other:* properties as name, value, name, value, … */
	public ReportDefinition(String catalog, String schema, String name, String type, String remarks, String description,
			boolean hidden, List<String> headers)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.remarks = remarks;
		this.description = description;
		this.hidden = hidden;
		this.headers = headers != null ? headers : new ArrayList<String>();
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getName() { return name; }
	public String getType() { return type; }
	public String getRemarks() { return remarks; }
	public String getDescription() { return description; }
	public boolean isHidden() { return hidden; }
	public List<String> getHeaders() { return headers; }

	private ReportColumn[] columns = new ReportColumn[0];

	/** The table's columns, when a listing gives them. */
	public ReportColumn[] getColumns() { return columns; }
	public ReportDefinition setColumns(ReportColumn[] columns) { this.columns = columns; return this; }

	public String[] getColumnNames()
	{
		String[] names = new String[columns.length];
		for (int i = 0; i < names.length; i++) names[i] = columns[i].getName();
		return names;
	}

	public String getProperty(String name)
	{
		for (int i = 0; i + 1 < headers.size(); i += 2)
		{
			if (headers.get(i).equalsIgnoreCase(name)) return headers.get(i + 1);
		}
		return null;
	}
}
