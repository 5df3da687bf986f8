package BrateVia;

/** ScriptContext under the name some tags use. */
public class ProcessingContext extends ScriptContext
{
	public ProcessingContext(ColumnMetadata definition, RequestContext parent, ScriptItem input, Operation output)
	{
		super(definition, parent, input, output);
	}
}
