package BrateVia;

/** A column an operation returns, as the OData writers see it. */
public class ColumnInfo
{
    public String name;
    public String displayName;
    public String type;
    public boolean isKey;

    public ColumnInfo(String name, String displayName, String type, boolean isKey)
    {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.isKey = isKey;
    }

    /** The column as the OData writers see it: its name, label and SQL type's name, a key if it is a primary key. */
    public static ColumnInfo create(String name, String displayName, String label, int sqlType, int sourceType, ReportColumn column)
    {
        return new ColumnInfo(name, displayName != null ? displayName : label, column.getTypeName() != null ? column.getTypeName() : String.valueOf(sqlType), column.isPrimaryKey());
    }
}
