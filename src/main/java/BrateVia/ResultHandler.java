package BrateVia;

import java.util.List;

/** Makes a SELECT's result from the rows its table gave (RestConnection's last step). */
public interface ResultHandler
{
	QueryResult getResult(SqlQuery query, List<FieldList> rows) throws Exception;
}
