package BrateVia;

/** RowSource under the name the throttled query uses for a fetched result. */
public interface Row extends QueryResult
{
}
