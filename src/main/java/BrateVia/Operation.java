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
}
