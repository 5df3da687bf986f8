package BrateVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The context that a script operation or a request handler runs in: its inputs (the script's
 * attributes), the objects handed to it (connection, query, parameters, …), and its output rows.
 * JobContext, RequestExecutor and ApiJob are the same context under the names their callers use;
 * a context is made as an ApiJob, so each name can be cast to it.
 * A row written with writeRow goes to the context's Operation, when it has one, else to its rows.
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

	/** The inputs as a table of first values, names in lower case. */
	public Hashtable<String, String> getValues()
	{
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (String name : inputs.getNames())
		{
			if (inputs.get(name) != null) values.put(name.toLowerCase(), inputs.get(name));
		}
		return values;
	}

	// Objects handed to the operation.

	/** An object set on this context or a parent. */
	public Object getObject(String name)
	{
		Object value = objects.get(name);
		return value == null && parent != null ? parent.getObject(name) : value;
	}

	/** An object, else the input of that name. */
	public Object getAttribute(String name)
	{
		Object value = getObject(name);
		return value != null ? value : inputs.get(name);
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

	/** The connection's settings as an item. */
	public FieldList getSettings()
	{
		FieldList settings = new FieldList();
		if (getConnection() != null) settings.load(getConnection());
		return settings;
	}

	public FieldList newFieldList() { return new FieldList(); }
	public FieldList newParams() { return new FieldList(); }

	// Output.

	public void setOperation(Operation operation) { this.operation = operation; }
	public FieldList getOutputRow() { return output; }
	public void setOutput(String name, String value) { output.set(name, value); }
	public void setOutputProperty(String name, String value) { output.set(name, value); }

	/** Sends the output row to the operation, or keeps it in the rows, and starts a new one. */
	public void writeRow() throws AdsConfigException
	{
		FieldList row = output;
		output = new FieldList();
		if (operation != null) operation.addRow(row);
		else rows.add(row);
	}

	/** Writes the output row if it holds anything. */
	public void flushResults() throws AdsConfigException
	{
		if (output.getNames().length > 0) writeRow();
	}

	public List<FieldList> getRows() { return rows; }

	public void addMessage(String name, String text) { messages.add(new String[] { name, text }); }
	public List<String[]> getMessages() { return messages; }
}
