package BrateVia;

/**
 * Which columns of a table a listing gives. Only includeDerived changes a listing: the scripts' columns always carry
 * their properties and key flags, and no table has an API call column; the other options say what the caller wants.
 */
public class ColumnOptions
{
	public boolean includeMetadata = true;
	/** With the table's inputs, as pseudo columns. */
	public boolean includeDerived;
	public boolean includeKeys = true;
	public boolean showApiCallColumn;
}
