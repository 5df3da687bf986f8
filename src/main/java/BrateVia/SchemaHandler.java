package BrateVia;

/** Gives a result's columns the definitions of the table's columns of the same name (the types SchemaApplier found, else the table's). */
public class SchemaHandler
{
	private final QueryContext context;

	public SchemaHandler(QueryContext context)
	{
		this.context = context;
	}

	public void apply(Schema table, QueryRequest request, Row row) throws Exception
	{
		if (table == null || !(row instanceof InMemoryResult)) return;
		ColumnMetadata types = context.types.get(table.getName().toLowerCase());
		ReportColumn[] columns = row.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			ReportColumn c = (types != null ? types : table).get(columns[i].getName());
			if (c != null && c.getType() == columns[i].getType()) columns[i] = c;
		}
	}
}
