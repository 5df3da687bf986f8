package BrateVia;

import java.util.Hashtable;

/** What a stage is asked to read: the query, its parameters, the columns it gives (null: all), its options and attributes. */
public class RequestBuilder
{
	private final QueryRequest query;
	private final ParameterList params;
	private final String[] outputs;
	private final java.util.List<String> options;
	private Hashtable attributes = new Hashtable();

	public RequestBuilder(QueryRequest query, ParameterList params, String[] outputs, java.util.List<String> options)
	{
		this.query = query;
		this.params = params;
		this.outputs = outputs;
		this.options = options;
	}

	public QueryRequest getQuery() { return query; }
	public ParameterList getParams() { return params; }
	public String[] getOutputs() { return outputs; }
	public java.util.List<String> getOptions() { return options; }
	public Hashtable getAttributes() { return attributes; }
	public void setAttributes(Hashtable attributes) { this.attributes = attributes; }
}
