package BrateVia;

/**
 * What takes the rows that a handler writes. HandlerContainer, TokenHandler and JsonRowListener are
 * the same interface; its implementers take rows under several names, so each name passes the row
 * on to the next until the one an implementer overrides.
 */
public interface Operation
{
	default void addRow(FieldList row) throws AdsConfigException { addField(row); }
	default void addField(FieldList row) throws AdsConfigException { addRequest(row); }
	default void addRequest(FieldList row) throws AdsConfigException { addHandler(row); }
	default void addHandler(RequestParams row) throws AdsConfigException { }

	/** A reader hands its rows here before they are written; the listener may add values to them. */
	default void setRequests(java.util.ArrayList<FieldList> rows) throws AdsConfigException { }

	/** A reader is done: the rows it left in the context are written. */
	default void finish(JobContext context) throws AdsConfigException { context.flushResults(); }
}
