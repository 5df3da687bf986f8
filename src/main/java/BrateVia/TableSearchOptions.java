package BrateVia;

/** How a listing of tables is made. */
public class TableSearchOptions
{
	/** List the internal tables too (other:isinternal). */
	public boolean includeHidden;
	/** Every catalog and schema when none is given, else only the connection's own. */
	public boolean expandCatalogs = true;
	/** By name; else in the order the scripts give them. */
	public boolean sortTables = true;
}
