package BrateVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The context that a script operation or a request handler runs in: its inputs (the script's
 * attributes), the objects handed to it (connection, query, parameters, …), and its output rows.
 * JobContext, RequestExecutor and ApiJob are the same context under the names their callers use;
 * a context is made as an ApiJob, so each name can be cast to it.
 * A row written with writeRow goes to the context's Operation, when it has one, else to its rows.
 * A handler runs in a child context with a copy of the given inputs. new RequestExecutor() also
 * serves as the HTTP client of the JSON handlers: execute(HttpConnection, method).
 */
public class RequestContext implements ServiceRequest
{
	protected final RequestContext parent;
	protected FieldList inputs;
	protected FieldList output = new FieldList();
	protected final Map<String, Object> objects = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	protected Operation operation;
	protected final List<FieldList> rows = new ArrayList<FieldList>();
	protected final List<String[]> messages = new ArrayList<String[]>();
	protected final FieldList outputProperties = new FieldList();
	protected final List<FieldList> pending = new ArrayList<FieldList>();
	private String lastResponse;

	public RequestContext()
	{
		this(null, new FieldList());
	}

	/** A context whose inputs are the given item; objects not set on it are looked up in the parent. */
	public RequestContext(RequestContext parent, FieldList inputs)
	{
		this.parent = parent;
		this.inputs = inputs != null ? inputs : new FieldList();
	}

	public RequestContext getParent()
	{
		return parent;
	}

	/** A context like this one with a copy of its request (values and query), which keeps them when this one's request changes. */
	public RequestContext copy()
	{
		FieldList request = copyOf(inputs);
		request.setQuery(inputs.getQuery());
		RequestContext copy = new ApiJob(parent, request);
		copy.objects.putAll(objects);
		copy.operation = operation;
		return copy;
	}

	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

	/** The context of the request the thread serves (made so with makeCurrent), or null. */
	public static RequestContext current() { return CURRENT.get(); }
	public void makeCurrent() { CURRENT.set(this); }

	/** The response item (object "_response"), and other items handed to the context such as "_httpheaders". */
	public ResponseRow getResponse() { return (ResponseRow) getObject("_response"); }
	public DataItem getTable(String name) { return (DataItem) getObject(name); }

	// Inputs: the script's attributes, as the operation sees them.

	public FieldList getInputs() { return inputs; }
	public String getInput(String name) { return inputs.get(name); }
	public String getValue(String name) { return inputs.get(name); }
	public String getParam(String name) { return inputs.get(name); }
	public String getParameter(String name) { return inputs.get(name); }
	public String getProperty(String name) { return inputs.get(name); }
	public String getString(String name) { return inputs.get(name); }
	public String getValueAt(String name, int index) { return inputs.getAt(name, index); }
	public String getPropertyAt(String name, int index) { return inputs.getAt(name, index); }
	public String getPropertyItem(String name, int index) { return inputs.getAt(name, index); }
	public String getIndexedProperty(String name, int index) { return inputs.getAt(name, index); }
	public int getCount(String name) { return inputs.count(name); }
	public int getPropertyCount(String name) { return inputs.count(name); }
	public void setParam(String name, String value) { inputs.set(name, value); }
	public void setProperty(String name, String value) { inputs.set(name, value); }
	public FieldList getParams() { return inputs; }
	public FieldList getFieldList() { return inputs; }
	public FieldList getFields() { return inputs; }
	public FieldList getRequest() { return inputs; }
	public FieldList getValues() { return inputs; }
	public FieldList getRelation() { return inputs; }

	/** A copy of the inputs, for a request to add its own values to. */
	public FieldList getParameters()
	{
		FieldList copy = new FieldList();
		copy.addAll(inputs);
		return copy;
	}

	// Objects handed to the operation.

	/** An object set on this context or a parent. */
	public Object getObject(String name)
	{
		Object value = objects.get(name);
		return value == null && parent != null ? parent.getObject(name) : value;
	}

	/** An object, else the input of that name; typed as the caller takes it. */
	@SuppressWarnings("unchecked")
	public <T> T getAttribute(String name)
	{
		Object value = getObject(name);
		return (T) (value != null ? value : inputs.get(name));
	}

	public void setAttribute(String name, Object value)
	{
		if (value == null) objects.remove(name);
		else objects.put(name, value);
	}

	/** The connection's settings. */
	public ConnectionConfig getConnection()
	{
		return (ConnectionConfig) getObject("connection");
	}

	/** The connection's settings as an item; not URL, the API's base (ParamUtil.baseUrl), which a request would take for its own URL. */
	public FieldList getSettings()
	{
		FieldList settings = new FieldList();
		if (getConnection() != null) settings.load(getConnection());
		settings.remove("URL");
		return settings;
	}

	public FieldList newFieldList() { return new FieldList(); }
	public FieldList newParams() { return new FieldList(); }

	/** The Graph API base (v{version}/ of the Graph or Marketing API) for the inputs. */
	public String getBaseUrl()
	{
		FieldList attrs = getSettings();
		attrs.addAll(inputs);
		String version = StringUtils.toBoolean(attrs.get("IsMarketingAPI"), false) ? attrs.get("MarketingAPIVersion") : attrs.get("GraphAPIVersion");
		return ParamUtil.baseUrl(String.format(ParamUtil.GRAPH_URL, version), this);
	}

	/** A service of the context: "language.service" reads and writes the items of the script language. */
	public Object getService(String name)
	{
		return "language.service".equalsIgnoreCase(name) ? new LanguageService(this) : null;
	}

	// Running handlers: a handler runs in a child context with a copy of the inputs.

	/** Runs the handler with the inputs; its rows go to the operation. */
	public void execute(Executable handler, FieldList inputs, Operation operation, FieldList output) throws AdsConfigException
	{
		ApiJob child = new ApiJob(this, copyOf(inputs));
		child.setOperation(operation);
		handler.run(child);
		child.flushResults();
	}

	public void execute(Executable handler, FieldList inputs) throws AdsConfigException
	{
		executeRequest(handler, inputs);
	}

	/** Runs the handler with the inputs and returns the rows it wrote. */
	public FieldList[] executeRequest(Executable handler, FieldList inputs) throws AdsConfigException
	{
		ApiJob child = new ApiJob(this, copyOf(inputs));
		handler.run(child);
		child.flushResults();
		return child.getRows().toArray(new FieldList[0]);
	}

	/** Runs the handler with the inputs; its rows go to this context's operation. */
	public void run(Executable handler, FieldList inputs) throws AdsConfigException
	{
		execute(handler, inputs, operation, null);
	}

	public FieldList[] executeRelation(Executable handler, FieldList inputs) throws AdsConfigException { return executeRequest(handler, inputs); }
	public FieldList[] executeQuery(Executable handler, FieldList inputs) throws AdsConfigException { return executeRequest(handler, inputs); }
	public FieldList[] fetchRecords(Executable handler, FieldList inputs) throws AdsConfigException { return executeRequest(handler, inputs); }

	private static FieldList copyOf(RequestParams values)
	{
		FieldList copy = new FieldList();
		copy.addAll(values);
		return copy;
	}

	// The context as an HTTP client.

	/** Sends the request; returns the response body, or throws the API's error (the body is kept as the last response). */
	public String execute(HttpConnection connection, String method) throws AdsConfigException
	{
		lastResponse = null;
		String body = connection.send(method);
		if (connection.getStatus() >= 400)
		{
			lastResponse = body;
			throw ParamUtil.toApiError(connection.getStatus(), body);
		}
		return body;
	}

	/** The body of the last failed response. */
	public String getLastRequest() { return lastResponse; }
	public String getLastError() { return lastResponse; }

	/** Sends the request with its method (HttpConnection.getMethod). */
	public String send(HttpConnection connection) throws AdsConfigException
	{
		return execute(connection, connection.getMethod());
	}

	// Output.

	public void setOperation(Operation operation) { this.operation = operation; }
	public FieldList getOutputRow() { return output; }
	public void setOutput(String name, String value) { output.set(name, value); }
	/** A value that each row written from now on carries, rows waiting to be written too. */
	public void setOutputProperty(String name, String value) { outputProperties.set(name, value); }

	/** A row that waits to be written until flushResults. */
	public void addResult(FieldList row) { pending.add(row); }

	/** Sends the output row to the operation, or keeps it in the rows, and starts a new one. */
	public void writeRow() throws AdsConfigException
	{
		FieldList row = output;
		output = new FieldList();
		send(row);
	}

	private void send(FieldList row) throws AdsConfigException
	{
		for (String name : outputProperties.getNames())
		{
			if (!row.has(name)) row.set(name, outputProperties.get(name));
		}
		if (operation != null) operation.addRow(row);
		else rows.add(row);
	}

	/** Writes the rows waiting, then the output row if it holds anything. */
	public void flushResults() throws AdsConfigException
	{
		List<FieldList> waiting = new ArrayList<FieldList>(pending);
		pending.clear();
		for (FieldList row : waiting) send(row);
		if (output.getNames().length > 0) writeRow();
	}


	/**
	 * The op is done: its output row, with the values of its inputs and the attributes it set on this context
	 * (bytes as Base64) where it has none of the name, is written. commit and save are its other names.
	 */
	public void complete() throws AdsConfigException
	{
		for (String name : inputs.getNames()) if (!output.has(name)) output.set(name, inputs.get(name));
		for (Map.Entry<String, Object> e : objects.entrySet())
		{
			Object v = e.getValue();
			if (!output.has(e.getKey())) output.set(e.getKey(), v instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) v) : String.valueOf(v));
		}
		writeRow();
	}

	public void commit() throws AdsConfigException { complete(); }
	public void save() throws AdsConfigException { complete(); }
	public List<FieldList> getRows() { return rows; }

	public void addMessage(String name, String text) { messages.add(new String[] { name, text }); }
	public List<String[]> getMessages() { return messages; }
}
