package BrateVia;

/** The call of a table-valued function in a FROM (ExecSp(EXEC …)): its arguments. */
public class TableFunction
{
	private final ExpressionList arguments = new ExpressionList();

	public ExpressionList getArguments() { return arguments; }
}
