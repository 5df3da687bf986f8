package BrateVia;

/**
 * An operation or request handler that a script's api:call (or another operation) runs in a context.
 * Implementers take the call under several names; run passes it along the names, each to the next,
 * until the one an implementer overrides.
 */
public interface Executable
{
	default void run(RequestContext context) throws AdsConfigException
	{
		execute(context);
	}

	default void execute(RequestContext context) throws AdsConfigException
	{
		if (context instanceof JobContext) execute((JobContext) context);
		else prepare(context);
	}

	default void execute(JobContext context) throws AdsConfigException { process(context); }
	default void process(JobContext context) throws AdsConfigException { buildRequest(context); }
	default void buildRequest(JobContext context) throws AdsConfigException { createAdInsightsReport(context); }
	default void createAdInsightsReport(JobContext context) throws AdsConfigException { configureOAuth(context); }
	default void configureOAuth(JobContext context) throws AdsConfigException { prepare(context); }
	default void prepare(RequestContext context) throws AdsConfigException { if (context instanceof JobContext) initialize((JobContext) context); }
	default void initialize(JobContext context) throws AdsConfigException { }

	/** The attributes whose values are kept out of logs. */
	String configureSensitiveAttributes();
}
