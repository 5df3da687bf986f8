package BrateVia;

/**
 * BaseGraphApiSource as the JSON request handlers (JsonPagedDataHandler and its kind) take it: the
 * names its members are called by in those files.
 */
public abstract class BaseDataReader extends BaseGraphApiSource
{
	/**
	 * These three are set only by initialize(RequestContext). After initialize(JobContext) alone
	 * they stay null.
	 */
	protected JobContext jobContext;
	protected ConnectionConfig connectionSettings;
	protected FieldList apiContext;

	/** As initialize(JobContext); connectionSettings and apiContext are then the connection and the request's values. */
	public void initialize(RequestContext context) throws AdsConfigException
	{
		// The base initialize must run first, because connection and requestParams are copied from
		// it just after.
		initialize((JobContext) context);
		connectionSettings = connection;
		apiContext = requestParams;
	}

	/**
	 * Subclasses implement these four. The methods below only forward to them under the other
	 * names the handlers call.
	 */
	public abstract void setRepeatPath(String repeatPath);
	public abstract void addRelativePath(String path);
	public abstract void addMapping(String path, String name);
	public abstract void loadData(JobContext context, String url) throws AdsConfigException;
	public abstract String execute(FieldList request, HttpRequest httpRequest, String objectId) throws AdsConfigException;

	public void setJsonPath(String repeatPath) { setRepeatPath(repeatPath); }
	public void addSubRepeatPath(String path) { addRelativePath(path); }
	public void addStaticPath(String path, String name) { addMapping(path, name); }
	public void parseResponse(JobContext context, String url) throws AdsConfigException { loadData(context, url); }
	public void loadData(RequestContext context, String url) throws AdsConfigException { loadData((JobContext) context, url); }
	public String send(FieldList request, HttpRequest httpRequest, String objectId) throws AdsConfigException { return execute(request, httpRequest, objectId); }
	public String sendRequest(FieldList request, HttpRequest httpRequest, String objectId) throws AdsConfigException { return execute(request, httpRequest, objectId); }

	public String getBaseUrl(FieldList attrs) throws AdsConfigException { return buildBaseUrl(attrs); }
	public String getApiBaseUrl(FieldList attrs) throws AdsConfigException { return buildBaseUrl(attrs); }
	public String getBasePath(FieldList attrs) throws AdsConfigException { return buildBaseUrl(attrs); }

	/** The URL of the format for the request; a handler that keeps only jobContext (InsightsReportRequest) gets the URL override too. */
	@Override
	public String formatUrl(String format, FieldList attrs) throws AdsConfigException
	{
		// jobContext is used only when context is unset, so a context already set is never
		// replaced. The assignment lasts beyond this call.
		if (context == null) context = jobContext;
		return super.formatUrl(format, attrs);
	}

	/** The base URL for the connection's settings and the request's inputs. */
	public String getApiBase(ConnectionConfig connection) throws AdsConfigException
	{
		FieldList attrs = new FieldList();
		// The request's inputs are added after the connection's settings. Without a context, only
		// the connection's settings are used.
		attrs.load(connection);
		if (context != null) attrs.addAll(context.getInputs());
		return buildBaseUrl(attrs);
	}

	/**
	 * All five names build the same URL with the auth parameters added; none of them sends a
	 * request.
	 */
	public String addAuthParams(RequestParams attrs, String url) throws AdsConfigException { return addAuthParams(asFields(attrs), url); }
	public String buildRequestUrl(RequestParams attrs, String url) throws AdsConfigException { return addAuthParams(asFields(attrs), url); }
	public String appendFields(RequestParams attrs, String url) throws AdsConfigException { return addAuthParams(asFields(attrs), url); }
	public String appendSecurityParameters(RequestParams attrs, String url) throws AdsConfigException { return addAuthParams(asFields(attrs), url); }
	public String executeRequest(RequestParams attrs, String url) throws AdsConfigException { return addAuthParams(asFields(attrs), url); }

	public String requireParam(String name, RequestParams attrs, String command) throws AdsConfigException { return requireParam(name, asFields(attrs), command); }
	public String checkRequired(String name, RequestParams attrs, String command) throws AdsConfigException { return requireParam(name, asFields(attrs), command); }
	/**
	 * Both names convert through toEpochSeconds.
	 */
	public String formatDate(String value) throws AdsConfigException { return toEpochSeconds(value); }
	public String formatValue(String value) throws AdsConfigException { return toEpochSeconds(value); }
	/**
	 * Runs execute(returnAffectedRows).
	 */
	public void setCompleted(boolean returnAffectedRows) throws AdsConfigException { execute(returnAffectedRows); }

	/** The request's attributes kept out of logs, besides the base's. */
	public String configureSensitiveAttributes() { return ""; }

	/** The suffix of the request's path. */
	public String getPathSuffix() { return urlSuffix; }

	/**
	 * A FieldList is passed on as the same object, so changes made through it reach the caller.
	 * Any other RequestParams is copied into a new FieldList.
	 */
	private static FieldList asFields(RequestParams attrs)
	{
		if (attrs instanceof FieldList) return (FieldList) attrs;
		FieldList fields = new FieldList();
		fields.addAll(attrs);
		return fields;
	}
}
