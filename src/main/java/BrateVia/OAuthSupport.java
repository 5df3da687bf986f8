package BrateVia;

/** GraphApiParams under the names some operations call: the page token when AuthenticateAsPage is set. */
public class OAuthSupport extends GraphApiParams
{
	public static boolean isEnabled(ConnectionConfig connection) throws AdsConfigException
	{
		return isAuthenticateAsPage(connection);
	}

	public static void applySettings(RequestContext context, ConnectionConfig connection, RequestParams requestParams) throws AdsConfigException
	{
		authenticatePage(context, connection, requestParams);
	}
}
