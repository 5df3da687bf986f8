package BrateVia;

import java.util.Hashtable;

/**
 * The state a feed is written in: the runtime, the request's input item (settings and column metadata)
 * and the named items, such as "_response" (always there) and "_httpheaders".
 */
public class ScriptState
{
    public final OperationRuntime runtime;
    private final DataItem input;
    private final Hashtable<String, DataItem> items = new Hashtable<String, DataItem>();

    public ScriptState(OperationRuntime runtime, DataItem input)
    {
        this.runtime = runtime;
        this.input = input;
        items.put("_response", new ResponseRow());
    }

    public DataItem getInput()
    {
        return input;
    }

    /** The input, read as the columns' metadata. */
    public FeedRecord getMetadata()
    {
        return input;
    }

    /** A named item, null when there is none. */
    public DataItem getItem(String name)
    {
        return items.get(name.toLowerCase());
    }

    public void setItem(String name, DataItem item)
    {
        items.put(name.toLowerCase(), item);
    }
}
