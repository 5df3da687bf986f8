package BrateVia;

/** Rewrites the SQL text of a query before it is run. */
public interface SqlRewriter
{
	String rewriteQuery(String sqlText);
}
