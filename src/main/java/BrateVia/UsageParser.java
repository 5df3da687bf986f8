package BrateVia;

import java.util.Map;

/** Reads one of the Graph API's usage headers (JSON) into a call count and a usage percentage (-1 when unknown). */
public abstract class UsageParser
{
	protected final RequestContext context;
	protected int callCount = -1;
	protected double usagePercent = -1;

	public UsageParser(RequestContext context)
	{
		this.context = context;
	}

	public void parse(String header) throws AdsConfigException
	{
		Object document;
		try
		{
			document = JsonReader.read(header);
		}
		catch (IllegalArgumentException e)
		{
			throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The usage header is not JSON: {0}", header);
		}
		if (document instanceof Map) read((Map<?, ?>) document);
	}

	/** Takes the counts of the header's object. */
	protected abstract void read(Map<?, ?> usage);

	/** Counts the fields (percentages) of one usage object: the highest is the usage, the named one the call count. */
	protected void count(Map<?, ?> usage, String callField, String... fields)
	{
		for (String field : fields)
		{
			double value = StringUtils.toDouble(JsonReader.text(usage.get(field)), -1);
			usagePercent = Math.max(usagePercent, value);
			if (field.equals(callField)) callCount = Math.max(callCount, (int) value);
		}
	}

	public int getCallCount() { return callCount; }
	public double getUsagePercent() { return usagePercent; }
}
