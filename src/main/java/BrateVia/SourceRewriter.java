package BrateVia;

/** Rewrites a request against its table's definition (the * of its projection listed: AsteriskExpander). */
public class SourceRewriter
{
	public static QueryRequest rewrite(QueryRequest request, BaseMetaQuery query) throws Exception
	{
		return AsteriskExpander.expand(request, query);
	}
}
