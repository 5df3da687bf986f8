package BrateVia;

/** SourceNode under the name ThrottledQuery uses: the FROM with its criteria (getTableRef, the WHERE) and its row limit. */
public class FromClause extends SourceNode
{
	public FromClause(SelectStatement select)
	{
		super(select);
	}

	/** The WHERE, the clause the criteria checks evaluate. */
	public AbstractValue getTableRef() { return select.getCriteria(); }

	public void setCondition(Condition condition) { select.where = condition; }

	/** The table the rows come from; null without one. */
	public Join getJoin() { return getSource() == null ? null : new Join(getSource()); }

	/** The LIMIT; -1 without one. */
	public int getRowCount() { return select.getOptions() == null ? -1 : select.getOptions().getRowCount(); }
}
