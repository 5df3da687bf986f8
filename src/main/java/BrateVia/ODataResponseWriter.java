package BrateVia;

/**
 * Base of the writers of an OData service document: each response row is written into the buffer, and
 * flushBuffer moves the buffer to the document.  begin reads the version ("odata:version") and schema
 * ("odata:schema") from the context's inputs; complete closes the document and gives its text.
 */
public abstract class ODataResponseWriter
{
    protected static final String indent = "  ";
    protected static final String indent2 = "    ";
    protected static final String indent3 = "      ";

    protected StringBuffer buffer = new StringBuffer();
    protected boolean initialized = false;
    protected double odataVersion = 4.0;
    protected String schemaName = null;
    private final StringBuilder document = new StringBuilder();

    public abstract void processResponse(RequestContext jobContext, ResponseRow response) throws AdsConfigException;

    protected abstract String getContentType(RequestContext jobContext) throws AdsConfigException;

    public void begin(RequestContext jobContext)
    {
        odataVersion = StringUtils.toDouble(jobContext.getValue("odata:version"), 4.0);
        schemaName = jobContext.getValue("odata:schema");
    }

    protected void flushBuffer(RequestContext jobContext) throws AdsConfigException
    {
        document.append(buffer);
        buffer.setLength(0);
    }

    /**
     * Ends the workspace and service opened by the first response, puts the content type in the
     * response item, and returns the document.
     */
    public String complete(RequestContext jobContext) throws AdsConfigException
    {
        if (initialized)
        {
            buffer.append(indent + "</workspace>\r\n</service>\r\n");
            flushBuffer(jobContext);
        }
        ResponseRow response = jobContext.getResponse();
        if (response != null)
            response.set("content-type", getContentType(jobContext));
        return document.toString();
    }
}
