package BrateVia;

/** Visits the table of a request's SELECT (and of its derived tables); matchTable may give another table in its place. */
public class TableRefRewriter
{
	public void process(QueryRequest request) throws Exception
	{
		for (SelectStatement s = request.getSelect(); s != null && s.getSourceTable() != null; s = s.getSourceTable().getQuery())
		{
			TableRef t = s.getSourceTable();
			if (t.isDerived()) continue;
			TableRef m = matchTable(t);
			if (m != t) s.setTable(m);
		}
	}

	protected TableRef matchTable(TableRef table) throws Exception { return table; }
}
