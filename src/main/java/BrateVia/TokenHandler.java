package BrateVia;

/** Operation under the name some implementers use; a token reader gives it its rows as readTokenList, readAccessToken and storeRefreshToken. */
public interface TokenHandler extends Operation
{
	default void setRequests(java.util.ArrayList<FieldList> rows) throws AdsConfigException { readTokenList(rows); }
	default void addHandler(RequestParams row) throws AdsConfigException { readAccessToken((FieldList) row); }
	default void finish(JobContext context) throws AdsConfigException { storeRefreshToken(context); context.flushResults(); }

	default void readTokenList(java.util.ArrayList<FieldList> tokens) throws AdsConfigException { }
	default void readAccessToken(FieldList row) throws AdsConfigException { }
	default void storeRefreshToken(JobContext context) throws AdsConfigException { }
}
