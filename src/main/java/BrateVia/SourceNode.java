package BrateVia;

/** The FROM of a SELECT as the executors read it: its table, the tables it reads, and whether its projection must be rewritten. */
public class SourceNode
{
	protected final SelectStatement select;

	public SourceNode(SelectStatement select)
	{
		this.select = select;
	}

	public TableRef getSource() { return select.getSourceTable(); }

	/** The table's name ("" when the SELECT has no table). */
	public String getName()
	{
		TableRef t = getSource();
		return t == null ? "" : StringUtils.orDefault(t.isDerived() ? t.getName() : t.getTableName(), "");
	}

	/** The tables the SELECT reads. */
	public ExpressionList getExpressions() throws Exception { return Validator.collectTables(select); }

	/** True when the projection holds a * that the table's columns must replace (SourceRewriter). */
	public boolean needsRewrite()
	{
		for (Expression e : select.getColumns()) if (e instanceof StarExpression) return true;
		return false;
	}
}
