package BrateVia;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Builds the statements the cache side runs: a request's statement (with its connection), the SELECT of a session's
 * memory (forId), or the statement of a holder. create gives the names' rules of the cache database: the longest
 * identifier (0: no limit) and whether quoted names keep their case.
 */
public class QueryBuilder
{
	public int identifierLimit;
	public boolean caseSensitive;
	final DatabaseConnection connection;
	final QueryHolder holder;

	public QueryBuilder(QueryHolder holder)
	{
		this(null, holder);
	}

	QueryBuilder(DatabaseConnection connection, QueryRequest request)
	{
		this(connection, new QueryHolder(request == null ? null : request.getDefinition()));
	}

	private QueryBuilder(DatabaseConnection connection, QueryHolder holder)
	{
		this.connection = connection;
		this.holder = holder;
	}

	public static QueryBuilder create(DatabaseMetaData dialect, Object options, Object context) throws AdsConfigException
	{
		QueryBuilder b = new QueryBuilder(null);
		try
		{
			b.identifierLimit = dialect.getMaxColumnNameLength();
			b.caseSensitive = dialect.supportsMixedCaseQuotedIdentifiers();
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
		return b;
	}

	/** The SELECT of the session's memory: the table named by its id. */
	public static QueryBuilder forId(String id) throws AdsConfigException
	{
		return new QueryBuilder(new QueryHolder(ParsedStatement.parse("SELECT * FROM " + SqlWriter.quote(id))));
	}

	public boolean isEmpty() { return holder.statement == null; }

	public BaseStatement build() { return build(false); }

	/** The statement; a copy of it when copy is set. */
	public BaseStatement build(boolean copy) { return copy && holder.statement != null ? (BaseStatement) holder.statement.clone() : holder.statement; }

	/** The table the holder names, else the statement's. */
	public String getTableName() { return holder.table != null ? holder.table.getTableName() : holder.statement == null ? null : holder.statement.getTableName(); }
}
