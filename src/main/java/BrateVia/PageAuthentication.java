package BrateVia;

/** GraphApiParams under the name some callers use; they authenticate as a page with the connection in place of a context. */
public class PageAuthentication extends GraphApiParams
{
	/** Puts the token of the AuthenticateAsPage page into the request's values, looked up in a context of the connection. */
	public static void authenticatePage(ConnectionConfig connection, ConnectionConfig settings, RequestParams request) throws AdsConfigException
	{
		ApiJob context = new ApiJob();
		context.setAttribute("connection", connection);
		authenticatePage(context, settings, request);
	}
}
