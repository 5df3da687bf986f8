package BrateVia;

/** The table a FROM reads its rows from. */
public class Join
{
	private final TableRef table;

	public Join(TableRef table)
	{
		this.table = table;
	}

	public TableRef getTableRef() { return table; }

	public String getName() { return table.isDerived() ? table.getName() : table.getTableName(); }
}
