package BrateVia;

/** RequestContext under the name its callers use to run handlers, and as an HTTP client (new RequestExecutor()). */
public class RequestExecutor extends JobContext
{
	public RequestExecutor()
	{
	}

	public RequestExecutor(RequestContext parent, FieldList inputs)
	{
		super(parent, inputs);
	}

	/**
	 * Runs an insights request for the schema generator: its rows hold each value of the metric under the names the
	 * generator reads, value (value_&lt;key&gt; for an object's keys), not under values_value as the handler names them.
	 */
	public FieldList[] executeRequest(InsightsRequestHandler handler, FieldList inputs) throws AdsConfigException
	{
		FieldList[] rows = super.executeRequest(handler, inputs);
		for (int i = 0; i < rows.length; i++)
		{
			FieldList row = new FieldList();
			for (String n : rows[i].getNames())
			{
				for (int k = 0; k < rows[i].count(n); k++) row.add(n.startsWith("values_") ? n.substring(7) : n, rows[i].getAt(n, k));
			}
			rows[i] = row;
		}
		return rows;
	}
}
