package BrateVia;

/**
 * What a BaseMetaQuery is asked to run: the parsed statement, with its SQL text (Query is the class made by create).
 * The parts of its SELECT are read through the defaults: the FROM (getFrom: the table, the WHERE and the LIMIT; null
 * for other statements), the clauses (null when the query has none) and the CACHE statement that holds it (getCache).
 */
public interface QueryRequest extends Clause
{
	ParsedStatement getDefinition();

	static QueryRequest create(ParsedStatement statement) { return new Query(statement); }

	default BaseStatement getStatement() { return getDefinition().getStatement(); }

	/** The SELECT; a CACHE or LOADMEMORY statement's own SELECT. */
	default SelectStatement getSelect()
	{
		BaseStatement s = getStatement();
		return s instanceof CacheStatement ? ((CacheStatement) s).getSelect() : getDefinition().getSelect();
	}

	/** The name of the query's table ("" without one). */
	default String getName() { return getFrom() == null ? "" : getFrom().getName(); }
	default FromClause getFrom() { return getSelect() == null ? null : new FromClause(getSelect()); }
	default SelectType getType() { return getSelect() == null ? SelectType.NONE : SelectType.SELECT; }
	default CacheStatement getCache() { return getStatement() instanceof CacheStatement ? (CacheStatement) getStatement() : null; }
	default BlockStatement getWhere() { return getSelect() == null ? null : getSelect().getWhere(); }
	default ItemList<AbstractValue> getGroupBy() { return getSelect() == null || getSelect().getGroupBy().isEmpty() ? null : getSelect().getGroupBy(); }
	default ItemList<OrderByItem> getOrderBy() { return getSelect() == null || getSelect().getOrderBy().isEmpty() ? null : getSelect().getOrderBy(); }
	default AbstractValue getHaving() { return getSelect() == null ? null : getSelect().getHaving(); }
	default OptionsSection getLimit() { return getSelect() == null ? null : getSelect().getOptions(); }
	default Boolean getDistinct() { return getSelect() == null || !getSelect().isDistinct() ? null : Boolean.TRUE; }
}
