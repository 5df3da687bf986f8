package BrateVia;

/** Converts a query on the asys_ tables into the query that is run. */
public interface MetaQueryConverter
{
	String convert(String sqlText) throws Exception;
}
