package BrateVia;

/** What a cursor is opened on: the request, its options, the columns it gives (null: all) and its parameters. */
public class CursorRequest
{
	final QueryRequest request;
	final java.util.List<String> options;
	final String[] outputs;
	final ParameterList params;

	public CursorRequest(QueryRequest request, java.util.List<String> options, String[] outputs, ParameterList params)
	{
		this.request = request;
		this.options = options;
		this.outputs = outputs;
		this.params = params;
	}
}
