package BrateVia;

import java.util.List;

/** One column of a result: its name, SQL type, size and flags; its headers hold the script's other properties. */
public interface ReportColumn extends HeaderSource
{
	String getName();
	String getLabel();
	String getSourceName();
	String getAlias();
	String getFormat();
	String getDescription();
	String getRemarks();
	int getType();
	String getTypeName();
	int getPrecision();
	int getMaxLength();
	int getScale();
	boolean isReadOnly();
	boolean isWritable();
	boolean isSearchable();
	boolean isCaseSensitive();
	boolean isSigned();
	boolean isPrimaryKey();
	boolean isAutoIncrement();
	String getComment();
	String getCollation();
	List<String> getHeaders();
	String getProperty(String name);

	default String getAttribute(String name)
	{
		return getProperty(name);
	}

	/** The table of the column (its TableName header); getBaseTableName is the same. */
	default String getTableName() { return getProperty("TableName"); }
	default String getBaseTableName() { return getTableName(); }
	default String getColumnName() { return getName(); }
	/** The name a query gives the column: its alias, else its name. */
	default String getItemName() { return getAlias() != null ? getAlias() : getName(); }
	/** Whether the column is available (not marked available=false). */
	default boolean isAvailable() { return !"false".equalsIgnoreCase(getProperty("available")); }

	/** The SQL type (java.sql.Types), as getType. */
	default int getDataType()
	{
		return getType();
	}
}
