/*
 * Holds every property of a result column as given when it is made, with its headers in one flat
 * list that alternates name and value. The header lookups walk that list in pairs, matching names
 * case-insensitively, and getProperty falls back to the other:-prefixed name. The static factory
 * makes a plain named column for one SQL type and fills the rest with fixed values.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** The plain ReportColumn: every value given when it is made. */
public class ReportColumnImpl implements ReportColumn
{
	String name;
	private String label, sourceName, alias, format, description, remarks, typeName, comment, collation;
	private int type, precision, maxLength, scale;
	private boolean readOnly, writable, searchable, caseSensitive, signed, primaryKey, autoIncrement;
	private List<String> headers;

	public ReportColumnImpl(String label, String sourceName, String alias, String format, String description, String name,
			String remarks, int type, String typeName, int precision, int maxLength, int scale, boolean readOnly,
			boolean writable, boolean searchable, boolean caseSensitive, boolean signed, boolean primaryKey,
			boolean autoIncrement, String comment, String collation, List<String> headers)
	{
		this.label = label;
		this.sourceName = sourceName;
		this.alias = alias;
		this.format = format;
		this.description = description;
		this.name = name;
		this.remarks = remarks;
		this.type = type;
		this.typeName = typeName;
		this.precision = precision;
		this.maxLength = maxLength;
		this.scale = scale;
		this.readOnly = readOnly;
		this.writable = writable;
		this.searchable = searchable;
		this.caseSensitive = caseSensitive;
		this.signed = signed;
		this.primaryKey = primaryKey;
		this.autoIncrement = autoIncrement;
		this.comment = comment;
		this.collation = collation;
		// A null list becomes an empty one, so the header lookups below never meet null.
		this.headers = headers != null ? headers : new ArrayList<String>();
	}

	/** A plain column with a name and an SQL type. */
	public static ReportColumnImpl of(String name, int sqlType)
	{
		// JDBCType.valueOf rejects an unknown type code with IllegalArgumentException. For
		// of("Id", Types.VARCHAR), the label, source name and name are all "Id", the type name is
		// "VARCHAR" and the precision is 2000; any other type gets precision 19 and is signed.
		// Every such column is read-only and searchable.
		return new ReportColumnImpl(name, name, null, null, null, name, null, sqlType, java.sql.JDBCType.valueOf(sqlType).getName(),
				sqlType == java.sql.Types.VARCHAR ? 2000 : 19, 0, 0, true, false, true, false, sqlType != java.sql.Types.VARCHAR,
				false, false, null, null, null);
	}

	public String getName() { return name; }
	/**
	 * Without a label, the name serves.
	 */
	public String getLabel() { return label != null ? label : name; }
	public String getSourceName() { return sourceName; }
	public String getAlias() { return alias; }
	public String getFormat() { return format; }
	public String getDescription() { return description; }
	public String getRemarks() { return remarks; }
	public int getType() { return type; }
	public String getTypeName() { return typeName; }
	public int getPrecision() { return precision; }
	public int getMaxLength() { return maxLength; }
	public int getScale() { return scale; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isWritable() { return writable; }
	public boolean isSearchable() { return searchable; }
	public boolean isCaseSensitive() { return caseSensitive; }
	public boolean isSigned() { return signed; }
	public boolean isPrimaryKey() { return primaryKey; }
	public boolean isAutoIncrement() { return autoIncrement; }
	public String getComment() { return comment; }
	public String getCollation() { return collation; }
	public List<String> getHeaders() { return headers; }

	public String[] getHeaderNames()
	{
		// An odd trailing entry has no value and is dropped: five entries give two names.
		String[] names = new String[headers.size() / 2];
		for (int i = 0; i < names.length; i++) names[i] = headers.get(2 * i);
		return names;
	}

	public String getHeaderValue(String name)
	{
		// The i + 1 bound skips a trailing name with no value; the first match wins.
		for (int i = 0; i + 1 < headers.size(); i += 2)
		{
			if (headers.get(i).equalsIgnoreCase(name)) return headers.get(i + 1);
		}
		return null;
	}

	/** A header; a name without a prefix also finds its other: header (internalcolumnname finds other:internalcolumnname). */
	public String getProperty(String name)
	{
		String value = getHeaderValue(name);
		// Only an unprefixed name falls back: "internalcolumnname" misses, then finds
		// "other:internalcolumnname", while "other:x" is looked up once, as given.
		return value == null && name.indexOf(':') < 0 ? getHeaderValue("other:" + name) : value;
	}
}
