package BrateVia;

import java.util.List;

/** What a RestConnection reads a SELECT's table with: the rows the table's script gives for the query. */
public interface ConnectionHandler
{
	List<FieldList> fetch(SqlQuery query) throws Exception;
}
