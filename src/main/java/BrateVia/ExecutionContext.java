package BrateVia;

import java.util.Vector;

/** The script context as the engine makes it: every name of ScriptContext can be cast to it. */
public class ExecutionContext extends ProcessingContext
{
	public ExecutionContext(ColumnMetadata definition, RequestContext parent, ScriptItem input, Operation output)
	{
		super(definition, parent, input, output);
	}

	// What api:cache (FeedCache) uses: the feed's header and item, raw output, the file service, a log, and the rows
	// pushed while it records them.
	private final FeedItem header = new FeedItem(), item = new FeedItem();
	private Object outputFilter;
	public final ScriptLog log = new ScriptLog();
	Vector<FieldList> recording;

	public FeedItem getHeader() { return header; }
	public FeedItem getItem() { return item; }
	@Override
	public ScriptItem getOutput() { return current; }
	public void setOutputFilter(Object filter) { outputFilter = filter; }
	public Object getService(String name) { return "file.service".equalsIgnoreCase(name) ? new LocalFileService() : null; }

	public void addItem(FeedItem item) throws AdsConfigException
	{
		FieldList row = new FieldList();
		row.addAll(item);
		pushRow(row);
	}

	@Override
	public void pushRow(FieldList row) throws AdsConfigException
	{
		if (recording != null) recording.add(row);
		super.pushRow(row);
	}
}
