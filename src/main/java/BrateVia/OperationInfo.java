package BrateVia;

import java.util.Vector;

/** An operation (table or procedure) whose rows a feed holds, and its columns. */
public class OperationInfo
{
    public final String name;
    public final Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

    public OperationInfo(String name)
    {
        this.name = name;
    }

    /** The operation and its columns as an info: element of the feed. */
    public String getInfoXml()
    {
        StringBuilder sb = new StringBuilder("<info:info title=\"").append(XmlUtil.escape(name)).append("\">");
        for (ColumnInfo c : columns)
        {
            sb.append("<info:attr name=\"").append(XmlUtil.escape(c.name)).append("\" type=\"")
              .append(XmlUtil.escape(c.type == null ? "string" : c.type)).append(c.isKey ? "\" key=\"true" : "").append("\"/>");
        }
        return sb.append("</info:info>").toString();
    }
}
