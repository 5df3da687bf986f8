package BrateVia;

/**
 * The authorization URL of GetOAuthAuthorizationURL: OAuthAuthorizationUrl with client_id, redirect_uri (CallbackUrl,
 * else callback_url), response_type=code, the oauthparam:* values, scope (Scope) and state (State) unless those gave
 * them; written as the row's URL.
 */
public class AuthorizationStep implements Executable
{
	public String configureSensitiveAttributes()
	{
		return "";
	}

	@Override
	public void execute(JobContext context) throws AdsConfigException
	{
		FieldList in = context.getInputs();
		UrlBuilder url = new UrlBuilder(in.get("OAuthAuthorizationUrl"));
		url.addParameter("client_id", StringUtils.orDefault(in.get("client_id"), ""));
		url.addParameter("redirect_uri", StringUtils.orDefault(in.get("CallbackUrl"), StringUtils.orDefault(in.get("callback_url"), "")));
		url.addParameter("response_type", "code");
		java.util.Set<String> given = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String name : in.keysMatching("oauthparam:*"))
		{
			String param = name.substring("oauthparam:".length());
			if (!StringUtils.isEmpty(in.get(name)) && given.add(param)) url.addParameter(param, in.get(name));
		}
		if (!given.contains("scope") && !StringUtils.isEmpty(in.get("Scope"))) url.addParameter("scope", in.get("Scope"));
		if (!given.contains("state") && !StringUtils.isEmpty(in.get("State"))) url.addParameter("state", in.get("State"));
		context.setOutput("URL", url.toString());
		context.writeRow();
	}
}
