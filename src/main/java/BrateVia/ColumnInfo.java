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
}
