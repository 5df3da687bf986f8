/*
 * Writes an OData service document in Atom publishing XML, one response row at a time. The first
 * processResponse call runs initBaseUrl, which works out the xml:base from the response links,
 * then writes and flushes the header. initBaseUrl sets initialized, so later calls skip that step.
 * Each row adds a collection entry, or a singleton entry from OData 4.0 on, to the shared buffer,
 * which is flushed after every row.
 */
package BrateVia;

public class ServiceDocumentHandler extends ODataResponseWriter{
    
    /**
     * The xml:base written into the header; it stays empty until initBaseUrl runs.
     */
    protected String baseUrl = "";

    /**
     * Adds a collection or singleton entry for the response to the service document.
     *
     * @param jobContext current context
     * @param response the response describing the entity set or singleton
     * @throws AdsConfigException
     */
    @Override
    public void processResponse(RequestContext jobContext, ResponseRow response) throws AdsConfigException {
        //Init API if first time
        if (!initialized) {
            initBaseUrl(jobContext);
        }

        // Rows with no kind or no name add nothing but are still flushed. The kind is matched in
        // any case, so "EntitySet" counts.
        if (response != null && !StringUtil.isNullOrEmpty(response.getValue("odata:kind"))
                && !StringUtil.isNullOrEmpty(response.getValue("odata:name"))
                && response.getValue("odata:kind").toLowerCase().equals("entityset")) {
            writeCollection(response.getValue("odata:name"));
        } else if (response != null && !StringUtil.isNullOrEmpty(response.getValue("odata:kind"))
                && !StringUtil.isNullOrEmpty(response.getValue("odata:name"))
                && response.getValue("odata:kind").toLowerCase().equals("singleton")) {
            // Below version 4.0 singletons are dropped; the metadata namespace is declared in the
            // header only from 4.0.
            if (odataVersion >= 4.0) {
                writeElement("metadata:singleton", response.getValue("odata:name"));
            }
        }
        flushBuffer(jobContext);

    }

    protected void writeServiceHeader(String scchemaName) {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
        buffer.append("<service xml:base=\"");
        // A null schema name becomes "Default" in the workspace title. The base URL, unlike names,
        // is written unescaped.
        if (scchemaName == null) {
            scchemaName = "Default";
        }
        buffer.append(baseUrl);
        buffer.append("\" ");

        buffer.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
        buffer.append("xmlns:app=\"http://www.w3.org/2007/app\" ");
        if (odataVersion >= 4.0) {
            buffer.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
            buffer.append("metadata:context=\"$metadata\" ");
        }
        buffer.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");

        buffer.append(indent+"<workspace>\r\n");
        buffer.append(indent2+"<atom:title>" + XmlUtil.escape(scchemaName) + "</atom:title>\r\n");
    }

    protected void writeCollection(String collectionName) {
        writeElement("collection", collectionName);
    }

    /**
     * The escaped name serves as both href and title, so an ampersand appears as &amp; in both.
     */
    protected void writeElement(String endpointName, String collectionName) {
        buffer.append(indent2+"<" + endpointName + " href=\"");
        buffer.append(XmlUtil.escape(collectionName));
        buffer.append("\">\r\n");
        buffer.append(indent3+"<atom:title>");
        buffer.append(XmlUtil.escape(collectionName));
        buffer.append("</atom:title>\r\n");
        buffer.append(indent2+"</" + endpointName + ">\r\n");

    }

    /**
     * Builds the baseUrl and writes the service document header.
     *
     * @param jobContext
     */
    protected void initBaseUrl(RequestContext jobContext) throws
            AdsConfigException {
        initialized = true;
        ResponseRow response = jobContext.getResponse();
        // rss:link is the fallback; a non-null odata:link replaces it.
        baseUrl = response != null ? response.getValue("rss:link") : "";

        if (response != null) {
            if(response.getValue("odata:link") != null) {
                baseUrl = response.getValue("odata:link");
                if (baseUrl == null){
                    baseUrl = "";
                }
                // Only want this to the rsc part of the root
                int iIdx = baseUrl.indexOf(".rsc");
                // Text after ".rsc" is cut and a slash added, so "svc/api.rsc/Orders" becomes
                // "svc/api.rsc/". A link without ".rsc" is kept whole.
                if (iIdx > -1) {
                    baseUrl = baseUrl.substring(0, iIdx + 4) + "/";
                }
                
                // A scope named s1 turns "svc/api.rsc/" into "svc/api.rsc/@s1/".
                String scopeName = ScopeNames.nameOf(ExecutionScope.current()); // name appended to the baseUrl
                if (!StringUtil.isNullOrEmpty(scopeName)) { 
                    baseUrl += "@" + scopeName+ "/";
                }

            }
        }

        writeServiceHeader(schemaName);
        flushBuffer(jobContext);
    }


    @Override
    protected String getContentType(RequestContext jobContext) throws AdsConfigException{
        // A non-blank odata:format alone decides the type: "xml" or "application/atom+xml" in any
        // case gives application/xml. Otherwise an Accept header holding either XML type gives
        // application/xml, and any other Accept, blank or not, gives atomsvc.
        String format = jobContext.getResponse().getValue("odata:format");
        if (XmlUtil.isBlank(format)) {
        String accept = jobContext.getTable("_httpheaders").getValue("Accept");
        if (XmlUtil.isBlank(accept)) {
            return "application/atomsvc+xml;charset=utf-8";
        } else {
            if (accept.indexOf("application/xml") > -1
                    || accept.indexOf("application/atom+xml") > -1) {
                return "application/xml;charset=utf-8";
            } else {
                return "application/atomsvc+xml;charset=utf-8";
            }
        }
        } else if (format.equalsIgnoreCase("xml")
                || (format.equalsIgnoreCase("application/atom+xml"))) {
        return "application/xml;charset=utf-8";
        } else {
        return "application/atomsvc+xml;charset=utf-8";
        }
    }

}
