package BrateVia;

/** RowSource under the name the query executors use (BaseMetaQuery's createResult/buildResult/runQuery). */
public interface QueryResult extends ResultCursor
{
}
