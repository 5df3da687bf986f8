/*
 * Builds request parameters for Graph API calls from connection settings, and resolves single
 * settings for queries and page access tokens. applyConnectionParams reads the connection from the
 * request context and applies its configuration and OAuth setup. It then copies each non-blank
 * setting into the request parameters, filling defaults for the two API versions. The resolve
 * helpers fall back from query values to connection keys to prefixed or persisted keys. The
 * page-token helpers work through the connection's token cache and AccessTokenInjector.
 */
package BrateVia;

public class GraphApiParams {

    public static void applyConnectionParams(RequestContext context, RequestParams requestParams)
            throws ApiException {
        // The context attribute "connection" must hold a ConnectionConfig, or the cast fails.
        ConnectionConfig connection = (ConnectionConfig) context.getAttribute("connection");
        requestParams.put("useCDataCallback", "true");
        ConfigReader.applyConfig(requestParams, connection);
        // OAuth setup receives the connection, the request parameters and fixed client values.
        OAuthHelper.configure(
                connection,
                requestParams,
                "n4gZg5gEc9qeauIfmEpYsQ==",
                "kE52Q84xukBTg1+WWqXeq6XGhvN5tGrVWWT0p0jnpeuqMRfVsG9X5tunq0uPofjU",
                "https://localhost:33333/");

        // Masking is on when the setting is absent. It appends both token names to the existing
        // list of sensitive URL parameters.
        if (StringUtils.toBoolean(connection.get("MaskAccessToken"), true)) {
            requestParams.put(
                    "sensitiveurlparams",
                    requestParams.get("sensitiveurlparams") + ",access_token,refresh_token");
            requestParams.put("sensitiveresponseattributes", "access_token,refresh_token");
        }

        if (!(StringUtils.isBlank(connection.get("UseManagedSecurityAPI")))) {
            requestParams.put("UseManagedSecurityAPI", connection.get("UseManagedSecurityAPI"));
        }

        // Both API versions fall back to a built-in default when the connection leaves them blank.
        if (!(StringUtils.isBlank(connection.get("GraphAPIVersion")))) {
            requestParams.put("GraphAPIVersion", connection.get("GraphAPIVersion"));
        } else {
            requestParams.put("GraphAPIVersion", "23.0");
        }

        if (!(StringUtils.isBlank(connection.get("MarketingAPIVersion")))) {
            requestParams.put("MarketingAPIVersion", connection.get("MarketingAPIVersion"));
        } else {
            requestParams.put("MarketingAPIVersion", "23.0");
        }

        // Stored under "AccessToken", the key that authenticatePage replaces and storePageToken
        // reads.
        if (!(StringUtils.isBlank(connection.get("OAuthAccessToken")))) {
            requestParams.put("AccessToken", connection.get("OAuthAccessToken"));
        }

        if (!(StringUtils.isBlank(connection.get("UseAppsecretProof")))) {
            requestParams.put("UseAppsecretProof", connection.get("UseAppsecretProof"));
        }

        if (!(StringUtils.isBlank(connection.get("Target")))) {
            requestParams.put("Target", connection.get("Target"));
        }

        if (!(StringUtils.isBlank(connection.get("AccountID")))) {
            requestParams.put("AccountID", connection.get("AccountID"));
        }
        // A TimeIncrement already present in the request takes precedence over the connection's.
        if ((!StringUtils.isBlank(connection.get("TimeIncrement")))
                && (StringUtils.isBlank(requestParams.get("TimeIncrement")))) {
            requestParams.put("TimeIncrement", connection.get("TimeIncrement"));
        }

        // A true IgnorePermissionErrors is copied. Otherwise a non-blank IgnorePermissionsErrors
        // value is copied, even when IgnorePermissionErrors was set to false. Neither happens if
        // the request already has a value.
        if ((StringUtils.toBooleanOr(connection.get("IgnorePermissionErrors"), false))
                && (StringUtils.isBlank(requestParams.get("IgnorePermissionErrors")))) {
            requestParams.put("IgnorePermissionErrors", connection.get("IgnorePermissionErrors"));
        } else if ((!StringUtils.isBlank(connection.get("IgnorePermissionsErrors")))
                && (StringUtils.isBlank(requestParams.get("IgnorePermissionErrors")))) {
            requestParams.put("IgnorePermissionErrors", connection.get("IgnorePermissionsErrors"));
        }

        if (!(StringUtils.isBlank(connection.get("SearchTerms")))) {
            requestParams.put("SearchTerms", connection.get("SearchTerms"));
        }
    }

    public static String getSearchTerms(ConnectionConfig connection, BaseStatement query)
            throws ApiException {
        return resolveParam(connection, query, "SearchTerms");
    }

    public static String getTarget(ConnectionConfig connection, BaseStatement query)
            throws ApiException {
        return resolveParam(connection, query, "Target");
    }

    public static String getAccountId(ConnectionConfig connection, BaseStatement query)
            throws ApiException {
        return resolveParam(connection, query, "AccountID");
    }

    /**
     * Looks in the query's params, then the query's value, then the connection key, then the
     * connection key prefixed with "_", and returns "" if all are blank. For example, Target with
     * no query value, a blank Target and "_Target" set to x returns x.
     */
    public static String resolveParam(ConnectionConfig connection, BaseStatement query, String param)
            throws ApiException {
        String serviceFoundParam = "";
        String privateParam = "_" + param;
        if (query != null) {
            serviceFoundParam = ConfigReader.readParam(query.getParams(), param);
            if (StringUtils.isBlank(serviceFoundParam)) {
                serviceFoundParam = ConfigReader.readParam(query.getValue(), param);
            }
        }

        if (StringUtils.isBlank(serviceFoundParam)) {
            if (!StringUtils.isBlank(connection.get(param))) {
                serviceFoundParam = connection.get(param);
            }
        }
        if (StringUtils.isBlank(serviceFoundParam)) {
            if (!StringUtils.isBlank(connection.get(privateParam))) {
                serviceFoundParam = connection.get(privateParam);
            }
        }

        return serviceFoundParam;
    }

    public static String getOAuthAccessToken(ConnectionConfig connection) throws ApiException {
        // Prefers the explicit OAuthAccessToken, then the persisted one, otherwise returns "".
        String accessTokenAttribute = "";
        if (!StringUtils.isBlank(connection.get("OAuthAccessToken"))) {
            accessTokenAttribute = connection.get("OAuthAccessToken");
        } else if (!StringUtils.isBlank(connection.get("_persist_oauthaccesstoken"))) {

            accessTokenAttribute = connection.get("_persist_oauthaccesstoken");
        }
        return accessTokenAttribute;
    }

    public static String getPageTokenExpiry(ConnectionConfig connection) throws AdsConfigException {
        // Returns "old" when no persisted expiry exists. A non-numeric stored value makes
        // Long.parseLong throw NumberFormatException.
        String pageTokenExpiryAttribute = "old";
        if (!StringUtils.isBlank(connection.get("_persist_page_access_token_expires"))) {
            pageTokenExpiryAttribute = AccessTokenInjector.cacheState(Long.parseLong(connection
                    .get("_persist_page_access_token_expires")));
        }
        return pageTokenExpiryAttribute;
    }

    protected static boolean isAuthenticateAsPage(ConnectionConfig connection) throws ApiException {
        boolean authenticateAsPage = false;
        // Any non-blank value, including "false", turns page authentication on.
        if (!StringUtils.isBlank(connection.get("AuthenticateAsPage"))) {
            authenticateAsPage = true;
        }
        return authenticateAsPage;
    }

    protected static void authenticatePage(RequestContext context, ConnectionConfig connection,
            RequestParams requestParams) throws AdsConfigException {
        // replaces the access token with the one resolved for the configured page
        String pageIdOrName = connection.get("AuthenticateAsPage");
        PageTokenResolver pageResolver = new PageTokenResolver();
        // The context must be a JobContext and the parameters a FieldList for these casts to
        // succeed.
        String token = pageResolver.resolvePageToken((JobContext) context, (FieldList) requestParams, pageIdOrName);
        requestParams.put("AccessToken", token);
    }

    public static void storePageToken(RequestContext context, ConnectionConfig connection,
            RequestParams requestParams) throws AdsConfigException {
        // The connection must be a CachedConnectionConfig. One injector is kept per user access
        // token, created on first use and reused afterwards.
        TokenCache cache = ((CachedConnectionConfig) connection).getTokenCache();
        String userAccessToken = requestParams.get("AccessToken");
        if (AccessTokenInjector.shouldAuthenticate(userAccessToken, connection)) {
            AccessTokenInjector injector = (AccessTokenInjector) cache.get(userAccessToken);
            if (injector == null) {
                injector = new AccessTokenInjector();
                cache.put(userAccessToken, injector);
            }
            injector.injectAccessToken((JobContext) context, (FieldList) requestParams);
        }
    }
}
