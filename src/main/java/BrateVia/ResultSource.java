package BrateVia;

/** InMemoryResult under the name the cache side uses for a result read as a source. */
public class ResultSource extends InMemoryResult
{
	public ResultSource(Object context, Object query)
	{
		super(context, query);
	}
}
