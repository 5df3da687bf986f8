package BrateVia;

/**
 * A tag of a script, made from its element when the script is read and run each time the element is
 * reached. Tag and ScriptElementHandler are the same interface; tags take the run under several names,
 * so execute passes it on to process (the engine's context is an ExecutionContext).
 */
public interface ScriptTag
{
	default void execute(ScriptContext context) throws AdsConfigException
	{
		process((ProcessingContext) context);
	}

	default void process(ProcessingContext context) throws AdsConfigException
	{
		process((ExecutionContext) context);
	}

	default void process(ExecutionContext context) throws AdsConfigException
	{
	}
}
