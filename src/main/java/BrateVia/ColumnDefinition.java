/*
 * Holds one table column's attributes in public fields and turns its SQL type name into a short
 * type label, using a static lookup table that is filled on first use. getJavaType passes sqlType
 * through toJavaType, which upper-cases it and looks it up in that table. Names the table lacks
 * raise an exception, and clone builds a new instance field by field.
 */
package BrateVia;

import java.util.Hashtable;

public class ColumnDefinition implements ColumnSpec 
{
    /**
     * Keys are upper-case SQL type names and values are the labels that getJavaType returns; it
     * stays empty until getTypeMap first runs.
     */
    private static final Hashtable<String, String> TYPE_MAP = new Hashtable();
    public String name = "";
    public String description = "";
    public String defaultValue = null;
    public String sqlType = "";
    public String precision = "";
    public boolean nullable = true;
    public boolean primaryKey = false;
    public boolean autoIncrement = false;
    public String comment = "";
    public String format = null;
    public String collation = null;

    public String getJavaType() throws Exception
    {
        return toJavaType(this.sqlType);
    }

    /**
     * Fills the table once, holding its lock so that two first callers can't both insert; any
     * later call finds a non-empty table and skips the puts.
     */
    private static Hashtable<String, String> getTypeMap() {
        synchronized (TYPE_MAP) {
            if (TYPE_MAP.size() == 0) {
                TYPE_MAP.put("BIT", "bool");
                TYPE_MAP.put("TINYINT", "int");
                TYPE_MAP.put("SMALLINT", "int");
                TYPE_MAP.put("INT", "int");
                TYPE_MAP.put("INTEGER", "int");
                TYPE_MAP.put("DOUBLE", "double");
                TYPE_MAP.put("BIGINT", "long");
                TYPE_MAP.put("FLOAT", "double");
                TYPE_MAP.put("DECIMAL", "decimal");
                TYPE_MAP.put("NUMERIC", "double");
                TYPE_MAP.put("DATE", "datetime");
                TYPE_MAP.put("TIME", "datetime");
                TYPE_MAP.put("TIMESTAMP", "datetime");
                TYPE_MAP.put("DATETIME", "datetime");
                TYPE_MAP.put("VARCHAR", "string");
                TYPE_MAP.put("TEXT", "string");
                TYPE_MAP.put("NVARCHAR", "string");
                TYPE_MAP.put("LONGTEXT", "string");
                TYPE_MAP.put("CHAR", "string");
                TYPE_MAP.put("UUID", "string");
                TYPE_MAP.put("BINARY", "binary");
                TYPE_MAP.put("VARBINARY", "varbinary");
            }
        }
        return TYPE_MAP;
    }


    private static String toJavaType(String sqlType) throws Exception
    {
        // Upper-casing makes the lookup case-insensitive, so "varchar" becomes "VARCHAR" and
        // yields "string"; a value with a size such as "VARCHAR(50)" is not a key and falls
        // through to the exception.
        String t = sqlType.toUpperCase();
        if (getTypeMap().containsKey(t)) {
            return getTypeMap().get(t);
        }
        // The message shows the upper-cased name, not the caller's original spelling.
        throw ExceptionHelper.create("The value [{0}] is not valid as a data type.", new Object[] { t });
    }

    @Override
    public Object clone()
    {
        ColumnDefinition c = new ColumnDefinition();
        c.name = name;
        c.description = description;
        c.defaultValue = defaultValue;
        c.sqlType = sqlType;
        c.precision = precision;
        c.nullable = nullable;
        c.primaryKey = primaryKey;
        c.autoIncrement = autoIncrement;
        c.comment = comment;
        c.format = format;
        return c;
    }
}
