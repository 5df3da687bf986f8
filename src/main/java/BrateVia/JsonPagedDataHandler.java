/*
 * Fetches one JSON response over HTTP and feeds it to a JsonReader, which reports rows back to
 * this object. loadData stores the job context and fills the request from settings. It then runs
 * execute to send the call and keep the body in responseBody, reads the rate-limit usage from the
 * response headers, and runs processResult. Path settings made through setRepeatPath and the add
 * methods must come before loadData, because processResult reads them. finish publishes the usage
 * figure and flushes results; of the HTTP listener callbacks, only onStatus keeps state.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JsonPagedDataHandler extends BaseDataReader implements JsonRowListener, HttpEventListener {

    private boolean hasError = false;
    public boolean skipEmpty = false;

    private DataBuffer buffer = new DataBuffer();

    protected String responseBody = "";

    /**
     * Created anew by each execute call and closed in its finally block; loadData still reads its
     * response headers afterwards.
     */
    protected HttpConnection httpConnection = null;

    protected byte[] postBody = null;

    /**
     * Filled by computeMaxCallPercentage and written out by finish under maxCallPercentageName.
     */
    private String maxCallPercentageValue = "";

    private String maxCallPercentageName = "";

    /**
     * Root prepended to relative and aggregate paths in processResult; setRepeatPath replaces it.
     */
    protected String dataPath = "/json/data";
    private ArrayList<String> nextPagePaths = new ArrayList();
    private ArrayList<String> relativePaths = new ArrayList();
    private Hashtable mappedPaths = new Hashtable();
    private Hashtable aggregatePaths = new Hashtable();

    public String execute(FieldList request, HttpRequest httpRequest, String postText) throws AdsConfigException {
        String urlMethod = request.get("Method");

        httpConnection = new HttpConnection(httpRequest);
        httpConnection.setListener(this);
                
        // A body is sent only for POST, or for DELETE when opname is AddCustomAudienceUsers in any
        // letter case. Raw postBody bytes take precedence over postText, in which each objectid is
        // rewritten to object_id.
        if (urlMethod.equals("POST")
                    || (urlMethod.equals("DELETE") && StringUtils.equalsIgnoreCase("AddCustomAudienceUsers", request.get("opname")))) {
            if (postBody != null) {
                httpConnection.setPostData(postBody);
            } else if (!StringUtils.isNullOrEmpty(postText)) {
                httpConnection.setPostText(postText.replace("objectid", "object_id"));
            }
        }

        RequestExecutor client = new RequestExecutor();
        
	try {
            responseBody = client.execute(httpConnection, urlMethod);
	} catch (AdsConfigException ex) {
            // execute reads the inherited context field, so it depends on loadData having set it
            // first. The rate-limit handler turns the failure into the exception that is thrown,
            // using the last request and the response headers.
            throw new RateLimitHandler(context).handleRateLimitError(ex, client.getLastRequest(), httpConnection.getResponseHeaders());
	} finally {
            httpConnection.close();
        }
        
	return responseBody;
    }
    
    // reader method
    public void loadData(JobContext context, String url) throws AdsConfigException {
        this.context = context;
        FieldList request = context.getRequest();

        request.merge(context.getSettings());
        HttpRequest httpRequest = new HttpRequest(context.getSettings(), ParamUtil.getProxySettings(context));

        setJsonResponse(httpRequest, url);

        // The HTTP verb comes from the Method property and defaults to GET when that property is
        // empty.
        if (!StringUtils.isNullOrEmpty(context.getProperty("Method"))) {
            request.set("Method", context.getProperty("Method"));
        } else {
            request.set("Method", "GET");
        }

        try {
            responseBody = execute(request, httpRequest, null);
        } catch (Exception ex) {
            // Errors that are already classified pass through unchanged. An ignorable permission
            // error is swallowed, which leaves responseBody at its earlier value, and any other
            // failure is wrapped as a data-source error.
            if (ExceptionFactory.isAdsException(ex)) {
                throw ex;
            }
            if (!isIgnorablePermissionError(request, ex)) {
                throw ExceptionFactory.wrap(ex, ErrorCategory.DATA_SOURCE);
            }
        }
        computeMaxCallPercentage(httpConnection.getResponseHeaders());
        processResult(context, false);
    }

    protected void processResult(JobContext context, boolean getTotalResult) throws AdsConfigException {
        JsonReader reader = new JsonReader(context);
        reader.setListener(this);

        mappedPaths.put("/json/error/message", "errormessage");
        mappedPaths.put("/json/data/paging/next", "Nextpage");
        mappedPaths.put("/json/paging/next", "Nextpage");
        
        // When getTotalResult is set, the reader is limited to a single row.
        if (getTotalResult) {
            reader.setMaxRows(1);
        }
        
        reader.setFormat(JsonReader.DEFAULT_FORMAT);
        
        if (!StringUtils.isNullOrEmpty(context.getProperty("AggregateFormat"))) {
            reader.setAggregateFormat(context.getProperty("AggregateFormat"));
        }
        
        Hashtable aggs = new Hashtable();

        // The i-th RelativeAggregateXPaths entry is paired with the i-th
        // RelativeAggregateXPathName; with dataPath /json/data and entry summary, the key is
        // /json/data/summary.
        for (int i = 0; i < context.getPropertyCount("RelativeAggregateXPaths"); i++) {
            String fullPath = dataPath + "/" + context.getPropertyAt("RelativeAggregateXPaths", i);
            aggs.put(fullPath, context.getPropertyAt("RelativeAggregateXPathName", i));
        }

        reader.setRelativeAggregatePaths(aggs);
        reader.setAggregatePaths(aggregatePaths);
        
        if (relativePaths.size() > 0) {
            for (int i = 0; i < relativePaths.size(); i++) {
                // Entries are rewritten in place with no separator added, so /items becomes
                // /json/data/items, and a second processResult call prefixes them again.
                relativePaths.set(i, dataPath + relativePaths.get(i));
            }
            reader.setRelativePaths(relativePaths);
        }

        // dataPath is placed first among the next-page paths unless it is already present.
        if (!nextPagePaths.contains(dataPath)) {
            nextPagePaths.add(0, dataPath);
        }

        reader.setStrictMode(false);
        reader.parse(responseBody, mappedPaths, nextPagePaths, true);
    }

    private void computeMaxCallPercentage(Hashtable headers) throws AdsConfigException {
        RateLimitHandler rateLimitHandler = new RateLimitHandler(context);
        maxCallPercentageName = "max_call_percentage";
        // Stored as text because finish passes it on as an output property.
        maxCallPercentageValue = rateLimitHandler.getMaxUsagePercent(headers) + "";
    }

    protected boolean isIgnorablePermissionError(FieldList request, Exception ex) throws AdsConfigException {
        // The error counts as ignorable only when IgnorePermissionErrors is true (it defaults to
        // false) and the exception message contains the missing-permissions phrase.
        if (StringUtils.toBoolean(request.get("IgnorePermissionErrors"), false)) {
            String errMsg = StringUtils.getMessage(ex);
            if (StringUtils.contains(errMsg, "cannot be loaded due to missing permissions", true)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void finish(JobContext context) throws AdsConfigException {
        // The name stays empty until computeMaxCallPercentage has run, so no usage property is
        // written if loadData never got that far.
        if (!StringUtils.isNullOrEmpty(maxCallPercentageName)) {
            context.setOutputProperty(maxCallPercentageName, maxCallPercentageValue);
        }
        context.flushResults();
    }

    @Override
    public void setRequests(ArrayList<FieldList> requests) throws AdsConfigException {
        for (FieldList req: requests) {
            // Every extraParams entry is set on each request before that request is added to
            // results.
            Enumeration keys = extraParams.keys();
            while (keys.hasMoreElements()) {
                String param = (String) keys.nextElement();
                req.set(param, extraParams.get(param));
            }

            results.add(req);
        }
    }


    public void setRepeatPath(String repeatPath) {
        this.dataPath = repeatPath;
    }

    public void addNextPagePath(String path) {
        this.nextPagePaths.add(path);
    }

    public void addRelativePath(String path) {
        this.relativePaths.add(path);
    }

    public void addMapping(String path, String name) {
        mappedPaths.put(path, name);
    }

    /**
     * These listener callbacks have empty bodies and ignore their events.
     */
    @Override
    public void onConnected(int code, String description) {};

    @Override
    public void onConnectionStatus(String event, int code, String description) {};

    @Override
    public void onDisconnected(int code, String description) {};

    @Override
    public void onEndTransfer(int direction) {};

    @Override
    public void onError(int code, String description) {};

    @Override
    public void writeError(int code, String description, String source) {};

    @Override
    public void onRedirect(String location, boolean[] accept) {};

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {};

    @Override
    public void onServerCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept) {};

    @Override
    public void onSslStatus(String message) {};

    @Override
    public void onStartTransfer(int direction) {};

    @Override
    public void onHeader(String field, String value) {};

    // marks the response as failed on HTTP status codes of 400 and above
    @Override
    public void onStatus(String httpVersion, int statusCode, String description) {
        if (statusCode >= 400) {
            hasError = true;
        }
    }
    
    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {};

}
