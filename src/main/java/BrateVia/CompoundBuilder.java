package BrateVia;

/** Builds the SQL of a SELECT read from another source: the statement added, with the source added as its FROM. */
public class CompoundBuilder
{
	private SelectStatement statement;
	private TableRef source;

	public static CompoundBuilder create() { return new CompoundBuilder(); }

	public void addStatement(QueryNode statement) { this.statement = (SelectStatement) statement; }

	public void addSource(TableRef source) { this.source = source; }

	public String build()
	{
		SelectStatement s = (SelectStatement) statement.clone();
		TableRef own = s.getSourceTable();
		s.setTable(source.isDerived() || own == null || own.getAlias() == null ? source
				: TableRef.of(source.getCatalog(), source.getSchema(), source.getTableName()).alias(own.getAlias()).build());
		s.setTopLevel(true);
		return s.toString();
	}
}
