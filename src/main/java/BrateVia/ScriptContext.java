package BrateVia;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of a running script: its items (_input and the ones api:call gives), the current item,
 * the context that holds the objects handed to the script (connection, query, parameters), where
 * the output rows go, and where in the script it stands. ProcessingContext and ExecutionContext are
 * the same type; the engine makes an ExecutionContext, so each name can be cast to it. It is also
 * the visitor that runs keywords (KeywordNode).
 */
public class ScriptContext implements KeywordVisitor
{
	protected final ColumnMetadata definition;
	protected final RequestContext parent;
	protected final Map<String, ScriptItem> items = new TreeMap<String, ScriptItem>(String.CASE_INSENSITIVE_ORDER);
	protected ScriptItem current;
	protected final Operation output;
	protected String location;
	protected final Deque<Object> tags = new ArrayDeque<Object>();

	public ScriptContext(ColumnMetadata definition, RequestContext parent, ScriptItem input, Operation output)
	{
		this.definition = definition;
		this.parent = parent;
		this.output = output;
		items.put("_input", current = input);
	}

	public ColumnMetadata getDefinition() { return definition; }
	public RequestContext getParent() { return parent; }
	public Object getObject(String name) { return parent.getObject(name); }
	public ConnectionConfig getConnection() { return (ConnectionConfig) parent.getObject("connection"); }

	/** The item of the name, or null. */
	public ScriptItem getItem(String name) { return items.get(name); }
	public void setItem(String name, ScriptItem item) { items.put(name, item); }
	public ScriptItem getCurrentItem() { return current; }
	public void setCurrentItem(ScriptItem item) { current = item; }

	/** Sends a row to the script's output. */
	public void pushRow(FieldList row) throws AdsConfigException { output.addRow(row); }

	public void setLocation(String location) { this.location = location; }
	public String getLocation() { return location; }
	public void enterTag(ScriptTag tag) { tags.push(tag); }
	public void exitTag(ScriptTag tag) { tags.remove(tag); }
	public void push(ScriptTag tag) { enterTag(tag); }
	public void pop(ScriptTag tag) { exitTag(tag); }

	/** A tag failed: the error goes on to the script's caller as it is. */
	public void onTagError(ScriptTag tag, AdsConfigException error) { }

	// Running keywords.
	public void setPosition(String position) { setLocation(position); }
	public void enter(KeywordNode node) { tags.push(node); }
	public void leave(KeywordNode node) { tags.remove(node); }
	public void onError(KeywordNode node, ApiException error) { }
	public KeywordOutput getOutput() { return current; }
	public KeywordOutput createOutput() { return new ScriptItem(); }

	public void invoke(String op, KeywordOutput input, ScriptElement body, Operation output, String item) throws ApiException
	{
		FieldList inputs = new FieldList();
		inputs.addAll((RequestParams) input);
		try
		{
			ScriptEngine.call(this, op, inputs, body, output, item);
		}
		catch (AdsConfigException e)
		{
			throw KeywordParam.asApi(e);
		}
	}
}
