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

	/** The SQL type (java.sql.Types), as getType. */
	default int getDataType()
	{
		return getType();
	}
}
