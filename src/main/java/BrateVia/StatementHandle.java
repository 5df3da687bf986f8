package BrateVia;

/** A statement prepared on a DbConnection; a read-only one may only SELECT. */
public class StatementHandle
{
	private BaseStatement statement;
	private boolean readOnly;

	StatementHandle(BaseStatement statement)
	{
		this.statement = statement;
	}

	public BaseStatement getStatement() throws AdsConfigException
	{
		if (statement == null) throw ErrorFactory.create(ErrorCategory.STMT, "The statement is closed.");
		return statement;
	}

	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public void close() { statement = null; }
}
