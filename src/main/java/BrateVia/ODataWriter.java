/*
 * Builds one OData response, either as an Atom XML feed or, for batchable writers, as a JSON
 * array. Text is written into output, and writeStart appends it to the private response and clears
 * output. Subclasses set feedStarted when they write the feed header. complete writes a header
 * when nothing was written, closes the feed in the form that matches the version, and returns the
 * response. onError discards everything written so far and replaces it with an error document;
 * complete then adds no closing.
 */
package BrateVia;

/**
 * Base of the OData feed writers.  initialize reads the request from the state's input ("odata:version",
 * "odata:schema", "odata:table" or "odata:title", "odata:namespace"); processRow writes each row into
 * output; writeStart moves output to the response; complete ends the feed and gives the response text.
 * A batchable writer writes its entries as one JSON array; otherwise the feed is Atom XML.
 */
public abstract class ODataWriter
{
    /**
     * Each type comes in two spellings: one for versions below 4 with the "Edm." prefix, and one
     * for version 4 without it.
     */
    public static final String EDM_STRING = "Edm.String";
    public static final String EDM_STRING_V4 = "String";
    public static final String EDM_DATETIME = "Edm.DateTime";
    public static final String EDM_DATETIME_V4 = "DateTimeOffset";
    public static final String EDM_DATE_V4 = "Date";
    public static final String EDM_INT = "Edm.Int32";
    public static final String EDM_INT_V4 = "Int32";
    public static final String EDM_BOOLEAN = "Edm.Boolean";
    public static final String EDM_BOOLEAN_V4 = "Boolean";
    public static final String EDM_DOUBLE = "Edm.Double";
    public static final String EDM_DOUBLE_V4 = "Double";
    public static final String EDM_DECIMAL = "Edm.Decimal";
    public static final String EDM_DECIMAL_V4 = "Decimal";
    public static final String EDM_BINARY = "Edm.Binary";
    public static final String EDM_BINARY_V4 = "Binary";
    public static final String EDM_GUID = "Edm.Guid";
    public static final String EDM_GUID_V4 = "Guid";

    protected static final String indent1 = "  ";
    protected static final String indent2 = "    ";
    protected static final String indent3 = "      ";
    protected static final String indent4 = "        ";
    protected static final String indent5 = "          ";

    /**
     * Text not yet moved to the response; writeStart and complete drain it.
     */
    protected StringBuffer output = new StringBuffer();
    protected boolean feedStarted = false;
    protected boolean errorOccurred = false;
    protected OperationInfo operation = null;
    /**
     * Both start from the same input value. version chooses the namespaces and date format, while
     * odataVersion chooses the JSON closing.
     */
    protected double version = 4.0;
    protected double odataVersion = 4.0;
    protected String schemaName = "";
    protected String tableName = "";
    protected String entityNamespace = "";
    private final StringBuilder response = new StringBuilder();

    public void initialize(ScriptState state) throws ServiceException
    {
        DataItem input = state.getInput();
        version = odataVersion = StringUtils.toDouble(input.getValue("odata:version"), 4.0);
        schemaName = StringUtils.orDefault(input.getValue("odata:schema"), "Default");
        // The table name comes from odata:table, then odata:title, and is empty when neither is
        // given.
        tableName = StringUtils.orDefault(input.getValue("odata:table"), StringUtils.orDefault(input.getValue("odata:title"), ""));
        entityNamespace = StringUtils.orDefault(input.getValue("odata:namespace"), "");
    }

    public abstract void processRow(ScriptState state, DataItem record) throws ServiceException;

    protected abstract void writeFeedHeader(ScriptState state, DataItem lastRecord) throws ServiceException;

    protected boolean isBatchable()
    {
        // Not batchable by default, so the base class writes Atom XML.
        return false;
    }

    /** Moves what was written to the response. */
    protected void writeStart(ScriptState state) throws ServiceException
    {
        // The buffer is cleared right after copying, so a later call cannot append the same text
        // twice.
        response.append(output);
        output.setLength(0);
    }

    /** Replaces the response with an OData error. */
    protected void onError(ScriptState state, ServiceException error) throws ServiceException
    {
        // Setting the flag stops complete from adding a feed header, a closing or a callback
        // parenthesis after the error document.
        errorOccurred = true;
        response.setLength(0);
        output.setLength(0);
        // A null message is written as an empty one.
        String message = error.getMessage() == null ? "" : error.getMessage();
        if (isBatchable())
        {
            // The message is escaped for JSON; the code is written as given.
            output.append("{\"error\":{\"code\":\"").append(error.getCode()).append("\",\"message\":\"")
                  .append(JsonEscaper.escape(message)).append("\"}}");
        }
        else
        {
            // The XML error uses the metadata namespace of the current version.
            output.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n<m:error xmlns:m=\"")
                  .append(getMetadataNamespace()).append("\"><m:code>").append(error.getCode()).append("</m:code><m:message>")
                  .append(StringUtils.escapeXml(message)).append("</m:message></m:error>");
        }
    }

    protected void handleError(ScriptState state, ServiceException error) throws ServiceException
    {
        onError(state, error);
    }

    /**
     * Ends the feed (writing its header first when no row came) and returns the response.
     */
    public String complete(ScriptState state) throws ServiceException
    {
        if (!errorOccurred)
        {
            // A header is written only when no row started the feed and nothing is pending or
            // already moved, so an empty result is still a well-formed feed.
            if (!feedStarted && output.length() == 0 && response.length() == 0)
            {
                feedStarted = true;
                writeFeedHeader(state, null);
            }
            // A non-blank callback adds a closing parenthesis, but only for batchable output.
            String callback = state.getInput().getValue("odata:callback", true);
            if (feedStarted)
            {
                // The JSON closing depends on odataVersion: 3.0 and above give "]}", 1.0 gives
                // "]\r\n}", and other values such as 2.0 give "]\r\n}\r\n}".
                if (!isBatchable())
                    output.append("\n</feed>\n");
                else
                    output.append(odataVersion >= 3.0 ? "]}" : odataVersion == 1.0 ? "]\r\n}" : "]\r\n}\r\n}");
            }
            if (isBatchable() && !StringUtils.isBlank(callback))
                output.append(")");
        }
        // Runs on the error path too, which moves the error document into the response.
        writeStart(state);
        return response.toString();
    }

    protected String getDataNamespace()
    {
        // Versions below 4.0 use the older namespace set; 4.0 and above use the newer one. The two
        // methods that follow make the same split.
        return version < 4.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices" : "http://docs.oasis-open.org/odata/ns/data";
    }

    protected String getMetadataNamespace()
    {
        return version < 4.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" : "http://docs.oasis-open.org/odata/ns/metadata";
    }

    protected String getSchemeUrl()
    {
        return version < 4.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : "http://docs.oasis-open.org/odata/ns/scheme";
    }

    protected String getDateTimeFormat()
    {
        // Only the version 4 format carries a UTC offset (XXX).
        return version < 4.0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ssXXX";
    }

    /** Whether the rows' own columns are written: there is no operation, or it declares none. */
    protected boolean usesDynamicColumns(OperationInfo operation)
    {
        return operation == null || operation.columns.isEmpty();
    }

    protected void appendSeparator()
    {
        appendSeparatorTo(output);
    }

    protected void appendSeparatorTo(StringBuffer buf)
    {
        buf.append(", ");
    }

    protected void writePropertyWithoutBuffer(String name, String type, String value)
    {
        writeProperty(name, type, value, output);
    }

    /** Writes "name": value in JSON: numbers (when numeric) and booleans bare, other values as strings, empty non-strings as null. */
    protected void writeProperty(String name, String type, String value, StringBuffer buf)
    {
        buf.append("\"").append(JsonEscaper.escape(name)).append("\": ");
        // Type names match in any case, and a null type counts as a string.
        String t = type == null ? "" : type.toLowerCase();
        boolean number = t.equals("int") || t.equals("integer") || t.equals("long") || t.equals("double") || t.equals("decimal") || t.equals("float");
        boolean bool = t.equals("bool") || t.equals("boolean");
        // For example, ("n","int","12") gives "n": 12, ("n","int","x") gives "n": "x",
        // ("b","bool","") gives "b": null, and ("s","string","") gives "s": "". A null value is
        // always written as null.
        if (value == null || ((number || bool) && value.length() == 0))
            buf.append("null");
        else if (number && StringUtils.isNumeric(value))
            buf.append(value);
        else if (bool)
            buf.append(StringUtils.isTrue(value, false) ? "true" : "false");
        else
            buf.append("\"").append(JsonEscaper.escape(value)).append("\"");
    }
}
