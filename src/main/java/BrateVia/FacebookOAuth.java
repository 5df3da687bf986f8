package BrateVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs the OAuth 2.0 authorization and may exchange the token obtained for a longer-lived one.
 */
public class FacebookOAuth extends BaseGraphApiSource implements Operation, Executable, TokenHandler {
  /**
   * Set by readAccessToken during executeRequest and sent in the exchange request below.
   */
  String accessToken = "";

  @Override
  public void configureOAuth(JobContext xc) throws AdsConfigException {
    initialize(xc);
    context = xc;

    requestParams.put("auth_type", xc.getParameter("AuthType"));

    if (!StringUtils.isEmpty(xc.getParameter("callbackurl"))) {
      requestParams.put("callback_url", xc.getParameter("callbackurl"));
    }

    // Scope precedence is the job parameter, then the connection property, then defaults that
    // depend on whether client id and secret are both absent.
    if (!StringUtils.isEmpty(xc.getParameter("Scope"))) {
      requestParams.put("Scope", xc.getParameter("Scope"));
    }
    else if (!StringUtils.isEmpty(connection.getProperty("Scope"))) {
      requestParams.put("Scope", connection.getProperty("Scope"));
    }
    else if (StringUtils.isEmpty(connection.getProperty("oauthclientid")) && StringUtils.isEmpty(connection.getProperty("oauthclientsecret"))) {
      if (StringUtils.equals(requestParams.get("authmode"), "app")) {
        requestParams.put("Scope",
            "public_profile,email,read_insights,ads_read,business_management,pages_show_list,pages_read_engagement,pages_manage_ads,pages_manage_posts,pages_read_user_content");
        requestParams.put("oauthparam:scope",
            "public_profile,email,read_insights,ads_read,business_management,pages_show_list,pages_read_engagement,pages_manage_ads,pages_manage_posts,pages_read_user_content");
      }

      // With no client id or secret, a fixed callback is used, and the caller's callback URL, or a
      // local default, is carried in State.
      if (StringUtils.isEmpty(xc.getParameter("CallbackUrl")))
        requestParams.put("State", "http://localhost:33333");
      else
        requestParams.put("State", xc.getParameter("CallbackUrl"));
      requestParams.put("callback_url", "https://oauth.connector.example/oauth/");
      requestParams.put("CallbackUrl", "https://oauth.connector.example/oauth/");
    }
    else {
      if (StringUtils.equals(connection.getName(), "Facebook"))
        requestParams.put("Scope",
            "user_birthday,user_photos,user_videos,user_likes,user_hometown,user_location,user_tagged_places,read_insights,publish_pages,business_management,instagram_basic,instagram_manage_insights");
      else
        requestParams.put("Scope",
            "read_insights,pages_manage_ads,pages_manage_metadata,pages_read_engagement,ads_read,business_management");

      if (!StringUtils.isEmpty(xc.getParameter("CallbackUrl"))) {
        requestParams.put("callback_url", xc.getParameter("CallbackUrl"));
      }
    }

    try {
      // A decoding failure is ignored and the undecoded value stays in place.
      if (!StringUtils.isEmpty(requestParams.get("Verifier"))) {
        String verifier = StringUtils.urlDecode(requestParams.get("Verifier"));
        requestParams.put("Verifier", verifier);
      }
      else if (!StringUtils.isEmpty(connection.getProperty("oauthverifier"))) {
        String verifier = StringUtils.urlDecode(connection.getProperty("oauthverifier"));
        requestParams.put("oauthverifier", verifier);
      }
    }
    catch (Exception ignored) {
    }

    requestParams.put("OAuthVersion", "2.0");
    requestParams.put("OAuthAccessTokenUrl", buildBaseUrl(requestParams) + "oauth/access_token");
    requestParams.put("OAuthAuthorizationUrl", formatUrl("https://www.facebook.com/v%1$s/", requestParams) + "dialog/oauth");

    // The lower-case "scope" parameter wins; otherwise, in app mode, the chosen Scope is sent.
    if (!StringUtils.isEmpty(xc.getParameter("scope"))) {
      requestParams.put("oauthparam:scope", xc.getParameter("scope"));
    }
    else if (StringUtils.equals(requestParams.get("authmode"), "app") && !StringUtils.isEmpty(requestParams.get("Scope"))) {
      requestParams.put("oauthparam:scope", requestParams.get("Scope"));
    }

    if (!StringUtils.isEmpty(xc.getParameter("state"))) {
      requestParams.put("oauthparam:state", xc.getParameter("state"));
    }

    try {
      requestParams.put("PushExtraOAuthParams", "false");
      executeRequest(new AuthRequest(), requestParams, this);
    }
    catch (AdsConfigException ope1) {
      throw ExceptionFactory.wrap(ope1);
    }

    // Parsed only after executeRequest, which fills requestParams with the token data.
    AccessTokenInfo token = AccessTokenInfo.parse(requestParams);
    int expires = 0;
    boolean extended = false;

    if (token.getExtras().containsKey("expires")) {
      // A non-numeric value throws NumberFormatException; when the key is absent, expires stays 0.
      expires = Integer.parseInt((String) token.getExtras().get("expires"));
    }

    // The exchange runs only when enabled (the default), the token expires in under 86400 seconds
    // (24 hours, with 0 counting as under), and both client id and secret are known.
    if (StringUtils.toBoolean(context.getParameter("Extend_Access_Token"), true) && expires < 24 * 60 * 60
        && !StringUtils.isEmpty(token.getClientId()) && !StringUtils.isEmpty(token.getClientSecret())) {
      HttpRequest r = new HttpRequest(requestParams, ParamUtil.fromContext(xc));
      r.setContentType("application/x-www-form-urlencoded");
      r.setUrl(buildBaseUrl(requestParams) + "oauth/access_token");
      r.setSecure(true);
      r.setBodyAllowed(true);
      PostRequest post = new PostRequest(r);
      post.setBody(String.format(
          "fb_exchange_token=%s&grant_type=fb_exchange_token&client_id=%s&client_secret=%s&redirect_uri=%s",
          StringUtils.urlEncode(accessToken), StringUtils.urlEncode(token.getClientId()),
          StringUtils.urlEncode(token.getClientSecret()), StringUtils.urlEncode(token.getRedirectUri())));

      HttpClient client = new HttpClient();
      String response = client.send(post);
      Hashtable<String, String> mapping = new Hashtable<>();
      mapping.put("/json/access_token", "oauthaccesstoken");
      JsonResponseParser parser = new JsonResponseParser(context);
      parser.setOperation(this);
      parser.setFlag(false);
      parser.parse(response, mapping, "/json", false);
      // 2592000 seconds is 30 days.
      context.setProperty("ExpiresIn", "2592000");
      extended = true;
    }

    Hashtable<String, String> extras = token.getExtras();

    if (null != extras && extras.size() > 0) {
      Enumeration<String> keys = extras.keys();
      while (keys.hasMoreElements()) {
        String key = keys.nextElement();
        // The original expiry is copied only when no exchange took place.
        if (key.equals("expires") && !extended)
          xc.setProperty("ExpiresIn", extras.get(key));
      }
    }

    context.save();
  }

  @Override
  public String configureSensitiveAttributes() {
    return "";
  }

  @Override
  public void readTokenList(ArrayList<FieldList> tokens) {
  }

  @Override
  public void readAccessToken(FieldList ht) throws AdsConfigException {
    accessToken = ht.get("oauthaccesstoken");
  }

  @Override
  public void storeRefreshToken(JobContext ht) throws AdsConfigException {
    // The stored refresh token is the access token value from the given parameters.
    context.setProperty("oauthrefreshtoken", ht.getParams().get("oauthaccesstoken"));
  }
}
