/*
 * Prepares OAuth authorization request parameters and passes them to an authorization step.
 * initialize first runs the shared base setup. It then fills requestParams from job parameters and
 * connection settings. The scope is picked in this order: an explicit Scope job parameter, else
 * the connection's Scope, else a built-in default that depends on whether client credentials are
 * configured and on the connection name. Finally it adds the version, the authorization URL and
 * scope copies, then runs AuthorizationStep with the same map.
 */
package BrateVia;

public class FacebookAdsOAuth extends BaseGraphApiSource implements Executable {

	@Override
	public String configureSensitiveAttributes() {
		return "";
	}

	@Override
	public void initialize(JobContext context) throws AdsConfigException {
		// The steps below read this.connection and add to this.requestParams, so the shared
		// initialization runs before them.
		initializeWith(context, false);

		if (!StringUtils.isEmpty(context.getParam("callbackurl"))) {
			this.requestParams.put("callback_url", context.getParam("callbackurl"));
		}

		if (!StringUtils.isEmpty(context.getParam("Scope"))) {
			this.requestParams.put("Scope", context.getParam("Scope"));
		} else if (StringUtils.isEmpty(this.connection.get("Scope"))) {
			// With neither client id nor secret set, a redirect flow is used: State carries the
			// caller's CallbackUrl or a local default, CallbackUrl is replaced by a fixed redirect
			// URL, and the scope goes only into oauthparam:scope, leaving Scope unset.
			if (StringUtils.isEmpty(this.connection.get("oauthclientid")) && StringUtils.isEmpty(this.connection.get("oauthclientsecret"))) {
				if (StringUtils.isEmpty(context.getParam("CallbackUrl"))) {
					this.requestParams.put("State", "http://localhost:33333");
				} else {
					this.requestParams.put("State", context.getParam("CallbackUrl"));
				}
				this.requestParams.put("CallbackUrl", "https://oauth.provider.example/oauth/");
				this.requestParams.put("oauthparam:scope", "public_profile,email,read_insights,ads_read,business_management,pages_show_list,pages_read_engagement,pages_manage_ads,pages_manage_posts,pages_read_user_content");
			} else if (StringUtils.isEqual(this.connection.getName(), "Facebook")) {
				this.requestParams.put("Scope", "user_birthday,user_photos,user_videos,user_likes,user_hometown,user_location,user_tagged_places,read_insights,publish_pages,business_management,instagram_basic,instagram_manage_insights");
			} else {
				this.requestParams.put("Scope", "read_insights,pages_manage_ads,pages_manage_metadata,pages_read_engagement,ads_read,business_management");
			}
		} else {
			this.requestParams.put("Scope", this.connection.get("Scope"));
		}
		this.requestParams.put("auth_type", context.getParam("AuthType"));
		this.requestParams.put("OAuthVersion", "2.0");
		// formatUrl fills the %1$s placeholder from requestParams before the dialog path is
		// appended.
		this.requestParams.put("OAuthAuthorizationUrl", formatUrl("https://www.facebook.com/v%1$s/", this.requestParams) + "dialog/oauth");
		this.requestParams.put("param:scope", this.requestParams.get("Scope"));
		// Only an explicit Scope job parameter is mirrored into oauthparam:scope, so scopes taken
		// from the connection or from the credentialed defaults reach only Scope and param:scope.
		if (!StringUtils.isEmpty(context.getParam("Scope"))) {
			this.requestParams.put("oauthparam:scope", this.requestParams.get("Scope"));
		}
		if (!StringUtils.isEmpty(context.getParam("AuthType"))) {
			this.requestParams.put("oauthparam:auth_type", this.requestParams.get("AuthType"));
		}
		// Runs with the finished map, so any parameter change has to happen before this call.
		this.context.run(new AuthorizationStep(), this.requestParams);
	}
}
