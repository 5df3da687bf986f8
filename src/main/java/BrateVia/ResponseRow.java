package BrateVia;

/** The response item: its status ("statuscode"), headers and OData values ("odata:link", ...). */
public class ResponseRow extends DataItem
{
    public int getStatusCode()
    {
        return StringUtils.parseInt(get("statuscode"), 200);
    }
}
