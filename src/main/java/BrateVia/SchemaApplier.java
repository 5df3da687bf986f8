package BrateVia;

import java.util.Map;

/** Gives the statement's context the column types of the request's tables (table name → ColumnSet). */
public class SchemaApplier
{
	private final QueryContext context;
	private final Map<?, ?> types;

	public SchemaApplier(QueryContext context, Map<?, ?> types)
	{
		this.context = context;
		this.types = types;
	}

	public void apply(QueryRequest request) throws Exception
	{
		for (TableRef t : Validator.getTableRefs(request.getStatement()))
		{
			Object columns = types.get(t.getTableName());
			if (columns instanceof ColumnSet) context.types.put(t.getTableName().toLowerCase(), (ColumnSet) columns);
		}
	}
}
