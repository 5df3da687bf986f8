package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns an ad insights report can have: those of the AdInsightsTemplateInternal script (its columns, then its
 * inputs). getRows gives a row of each one's attributes, with its name as columnname; buildColumns makes a report's
 * columns of the rows picked.
 */
public class InsightsQuery
{
	static final String TEMPLATE = "AdInsightsTemplateInternal";

	private final ConnectionConfig connection;

	public InsightsQuery(ConnectionConfig connection)
	{
		this.connection = connection;
	}

	public FieldList[] getRows(RequestContext context) throws AdsConfigException
	{
		List<FieldList> rows = new ArrayList<FieldList>();
		for (ReportColumn c : ScriptEngine.load(TEMPLATE, connection).getAllColumns())
		{
			FieldList row = new FieldList();
			List<String> headers = c.getHeaders();
			for (int i = 0; i + 1 < headers.size(); i += 2) row.set(headers.get(i), headers.get(i + 1));
			row.set("columnname", c.getName());
			rows.add(row);
		}
		return rows.toArray(new FieldList[0]);
	}

	/** The template's columns that the rows name, as columns of the table. */
	public ReportColumn[] buildColumns(List<FieldList> rows, String table) throws AdsConfigException
	{
		Schema template = ScriptEngine.load(TEMPLATE, connection);
		List<ReportColumn> columns = new ArrayList<ReportColumn>();
		for (FieldList row : rows)
		{
			ReportColumn c = template.get(row.get("columnname"));
			List<String> headers = new ArrayList<String>(c.getHeaders());
			for (int i = 0; i + 1 < headers.size(); i += 2) if (headers.get(i).equalsIgnoreCase("TableName")) headers.set(i + 1, table);
			columns.add(new ReportColumnImpl(c.getLabel(), c.getSourceName(), c.getAlias(), c.getFormat(), c.getDescription(), c.getName(),
					c.getRemarks(), c.getType(), c.getTypeName(), c.getPrecision(), c.getMaxLength(), c.getScale(), c.isReadOnly(), c.isWritable(),
					c.isSearchable(), c.isCaseSensitive(), c.isSigned(), c.isPrimaryKey(), c.isAutoIncrement(), c.getComment(), c.getCollation(), headers));
		}
		return columns.toArray(new ReportColumn[0]);
	}
}
