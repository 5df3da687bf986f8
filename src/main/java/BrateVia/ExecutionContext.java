package BrateVia;

/** The script context as the engine makes it: every name of ScriptContext can be cast to it. */
public class ExecutionContext extends ProcessingContext
{
	public ExecutionContext(ColumnMetadata definition, RequestContext parent, ScriptItem input, Operation output)
	{
		super(definition, parent, input, output);
	}
}
