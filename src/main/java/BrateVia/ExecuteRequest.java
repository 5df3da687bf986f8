package BrateVia;

/** A statement to prepare on a DbConnection; commandType 1 is SQL text (the only kind it runs). */
public class ExecuteRequest
{
	public static final int TEXT = 1;

	private final SqlStatement statement;
	private final int commandType;
	private final ParameterList parameters;

	public ExecuteRequest(SqlStatement statement, int commandType)
	{
		this(statement, commandType, null);
	}

	public ExecuteRequest(SqlStatement statement, int commandType, ParameterList parameters)
	{
		this.statement = statement;
		this.commandType = commandType;
		this.parameters = parameters;
	}

	/** options: none are known yet; the statement is run as it is. */
	public ExecuteRequest(SqlStatement statement, int commandType, ParameterList parameters, Object options)
	{
		this(statement, commandType, parameters);
	}

	public SqlStatement getStatement() { return statement; }
	public int getCommandType() { return commandType; }
	/** The parameters bound when the statement is prepared (null for none). */
	public ParameterList getParameters() { return parameters; }
}
