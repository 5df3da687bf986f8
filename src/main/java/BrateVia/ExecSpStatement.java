package BrateVia;

/** The EXEC statement a table-valued ExecSp(…) calls, as its argument. */
public class ExecSpStatement extends Expression
{
	private final ExecuteStatement statement;

	public ExecSpStatement(ExecuteStatement statement)
	{
		super("ExecSp", null, false);
		this.statement = statement;
	}

	public ExecuteStatement getStatement() { return statement; }

	@Override
	public Object clone() { return new ExecSpStatement(statement); }
}
