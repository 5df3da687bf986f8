package BrateVia;

/** Recompiles a statement with subqueries: it is parsed anew from the SQL its tree writes, so it holds no shared nodes. */
public class StatementQualifier
{
	public static ParsedStatement qualify(ParsedStatement statement, BaseMetaQuery query) throws AdsConfigException
	{
		return ParsedStatement.parse(statement.getStatement().toString());
	}
}
