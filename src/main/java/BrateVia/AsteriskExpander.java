/*
 * Replaces each star in a select list with the source table's columns, loaded by name through
 * ScriptEngine. The first overload only passes on the query's connection.
 */
package BrateVia;

/** Rewrites a SELECT * (or t.*) of a table into the list of its columns, then its inputs, as the driver evaluates *. */
public class AsteriskExpander
{
	public static Query expand(QueryRequest request, BaseMetaQuery query) throws Exception
	{
		return expand(request, query.connection);
	}

	public static Query expand(QueryRequest request, DatabaseConnection connection) throws Exception
	{
		Query same = request instanceof Query ? (Query) request : new Query(request.getDefinition());
		SelectStatement select = request.getSelect();
		// The query comes back without a rewrite when there is no select, no source table or a
		// derived one, or no rewrite is needed.
		if (select == null || select.getSourceTable() == null || select.getSourceTable().isDerived() || !new SourceNode(select).needsRewrite()) return same;
		Schema table = ScriptEngine.load(select.getSourceTable().getTableName(), connection);
		Query copy = same.clone();
		select = copy.getSelect();
		SelectItemList columns = new SelectItemList();
		for (Expression e : select.getColumns())
		{
			// For "a, *" over columns x and y, the list becomes a, x, y, and the new items keep
			// the star's table reference.
			if (!(e instanceof StarExpression)) columns.add(e);
			else for (ReportColumn c : table.getAllColumns()) columns.add(new NamedExpression(e.getTableRef(), c.getName()));
		}
		select.columns = columns;
		return copy;
	}
}
