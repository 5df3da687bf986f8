package BrateVia;

import java.util.Hashtable;

/**
 * The token request of GetOAuthAccessToken and RefreshOAuthAccessToken: POSTs to OAuthAccessTokenUrl, with client_id
 * and client_secret, the code exchange of the Verifier (else oauthverifier, else the connection's OAuthVerifier;
 * callback_url is its redirect_uri) or, given an OAuthRefreshToken, the fb_exchange_token of it. The token is read
 * into the context (oauthaccesstoken, ExpiresIn) and handed to the operation (a TokenHandler's readAccessToken and
 * storeRefreshToken); the context that asked for it gets oauthaccesstoken and ExpiresIn too.
 */
public class AuthRequest implements Executable
{
	public String configureSensitiveAttributes()
	{
		return "client_secret,code,fb_exchange_token";
	}

	@Override
	public void execute(JobContext context) throws AdsConfigException
	{
		FieldList in = context.getInputs();
		String code = StringUtils.orDefault(in.get("Verifier"), in.get("oauthverifier"));
		if (StringUtils.isEmpty(code) && context.getConnection() != null) code = context.getConnection().get("OAuthVerifier");
		String grant;
		if (!StringUtils.isEmpty(code)) grant = "grant_type=authorization_code&code=" + StringUtils.urlEncode(code) + "&redirect_uri=" + StringUtils.urlEncode(StringUtils.orDefault(in.get("callback_url"), ""));
		else if (!StringUtils.isEmpty(in.get("OAuthRefreshToken"))) grant = "grant_type=fb_exchange_token&fb_exchange_token=" + StringUtils.urlEncode(in.get("OAuthRefreshToken"));
		else throw ErrorFactory.create(ErrorCategory.OAUTH, "An access token needs a Verifier (the code the authorization URL gave) or an OAuthRefreshToken.");
		HttpRequest request = new HttpRequest(in, ParamUtil.getProxySettings(context));
		request.setUrl(in.get("OAuthAccessTokenUrl"));
		request.setContentType("application/x-www-form-urlencoded");
		request.setSecure(true);
		HttpConnection post = new HttpConnection(request);
		post.setBody(grant + "&client_id=" + StringUtils.urlEncode(StringUtils.orDefault(in.get("client_id"), "")) + "&client_secret="
				+ StringUtils.urlEncode(StringUtils.orDefault(in.get("client_secret"), "")));
		String response = new RequestExecutor().send(post);
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("/json/access_token", "oauthaccesstoken");
		mapping.put("/json/expires_in", "ExpiresIn");
		JsonResponseParser parser = new JsonResponseParser(context);
		parser.setOperation(context.operation);
		parser.parse(response, mapping, "/json", false);
		for (String name : new String[] { "oauthaccesstoken", "ExpiresIn" })
		{
			if (in.has(name) && context.getParent() != null) context.getParent().setProperty(name, in.get(name));
		}
	}
}
