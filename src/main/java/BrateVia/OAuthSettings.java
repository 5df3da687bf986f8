/*
 * Extends the OAuth client with a token store, a reset policy, web-server certificate settings and
 * a name-based property interface. applySettings ties these together: it copies the store's values
 * into the client, requests an access token, prefixes it with Bearer and writes the issued tokens
 * back to the store. oauthProperty reads or writes one setting per named property and hands
 * unknown names to the base class. Log calls are forwarded with an [OAuth] prefix to the callback,
 * if one was given.
 */
package BrateVia;

public class OAuthSettings extends OAuthClient {

    
    private OAuthLogger callback;
    private OAuthTokenStore tokenStore;
    /**
     * Starts true, is set true again by reset, and can be read or written through the
     * OAuthAutomaticRefresh property.
     */
    private boolean autoRefresh;
    private String accessToken;
    private boolean tokenExpired;
    private int certStoreType;
    /**
     * Kept as raw bytes; the OAuthWebServerCertStore property converts them to and from text.
     */
    private byte[] certStore;
    private String certStorePassword;
    private String certSubject;

    public OAuthSettings(Object task, Object authorizeComponent, Object callback) {
        super(task, authorizeComponent);
        autoRefresh = true;
        certStoreType = 0;
        certStore = EMPTY_CERT_STORE;
        certStorePassword = "";
        certSubject = "";
        tokenExpired = false;

        // A callback of any other type is dropped, and log calls then produce nothing.
        if (callback instanceof OAuthLogger) {
            this.callback = (OAuthLogger) callback;
        }

        accessToken = "";
        // The store is built with a reference back to these settings.
        tokenStore = new OAuthTokenStore(this);
        autoRefresh = true;
    }

    
    public void setClientCredentials(String clientId, String clientSecret, String scope) {
        // Runs reset first, so the new id, secret and scope are stored on top of a freshly reset
        // client and store.
        reset();
        tokenStore.setClientId(clientId);
        tokenStore.setClientSecret(clientSecret);
        tokenStore.setScope(scope);
    }

    public boolean hasClientId() {
        return !MathUtils.isNullOrEmpty(tokenStore.getClientId());
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public OAuthTokenStore getTokenStore() {
        return tokenStore;
    }

    
    @Override
    public void reset() {
        // The store, flags and token are cleared first. PKCE is switched on with challenge
        // encoding 2 only after super.reset, so these two settings hold after every reset whatever
        // the base reset does.
        tokenStore.reset();
        autoRefresh = true;
        tokenExpired = false;
        accessToken = "";
        super.reset();
        setUsePkce(true);
        setPkceChallengeEncoding(2);
    }

    /**
     * Defaults to TOKEN and is read through isTokenReset and isSessionReset.
     */
    private String resetScope = "TOKEN";

    /** What a reset clears: TOKEN (the tokens, stored ones too), SESSION (the sign-in's session), CREDENTIALS (the tokens and the sessions of the connection's transports). */
    public void setResetScope(String scope) {
        // Null or empty input falls back to TOKEN; other input is trimmed and upper-cased, so "
        // session " becomes SESSION.
        resetScope = MathUtils.isNullOrEmpty(scope) ? "TOKEN" : scope.trim().toUpperCase();
    }

    public String getResetScope() {
        return resetScope;
    }

    public boolean isTokenReset() {
        // True for every scope except SESSION, including CREDENTIALS and unrecognised values;
        // exactly one of this and isSessionReset is true.
        return !resetScope.equals("SESSION");
    }

    public boolean isSessionReset() {
        return resetScope.equals("SESSION");
    }

    @Override
    public void resetToken() {
        super.resetToken();
        // Besides the base token, this clears the Bearer string kept here and both tokens in the
        // store, then calls clearStored on the store.
        accessToken = "";
        tokenStore.setAccessToken("");
        tokenStore.setRefreshToken("");
        tokenStore.clearStored();
    }
    
    public void applySettings(boolean allowExpired) {
        // The mode picks how offline access is requested: 0 adds token_access_type=offline, 1 adds
        // access_type=offline, and 2 prepends offline_access to the scope. Any other mode adds
        // nothing.
        if (tokenStore.isOfflineAccessRequested()) {
            int accessType = tokenStore.getOfflineAccessMode();
            if (accessType == 0) {
                addParam("token_access_type", "offline");
            } else if (accessType == 1) {
                addParam("access_type", "offline");
            } else if (accessType == 2) {
                String scope = tokenStore.getScope();
                // The check stops repeated calls from adding the word twice. Scope read write
                // becomes offline_access read write once and then stays that way, because the
                // store keeps the new scope.
                if (!scope.contains("offline_access")) {
                    scope = "offline_access " + scope;
                    tokenStore.setScope(scope);
                }
            }
        }
        setAllowExpiredToken(allowExpired);
        // These client settings are reloaded from the store on each call, so values set for them
        // directly on the client are replaced.
        setAuthorizationUrl(tokenStore.getAuthorizationUrl());
        setScope(tokenStore.getScope());
        setClientId(tokenStore.getClientId());
        setClientSecret(tokenStore.getClientSecret());
        setTokenUrl(tokenStore.getTokenUrl());
        setClientSecret(tokenStore.getSecondaryClientSecret());
        setGrantType(tokenStore.getGrantType());
        setState(tokenStore.getState());
        setReturnUrl(tokenStore.getReturnUrl());
        setRefreshToken(tokenStore.getRefreshToken());
        setCallbackUrl(tokenStore.getCallbackUrl());

        try {
            // tokenExpired is false after construction and after reset.
            accessToken = requestAccessToken(tokenExpired);
        } catch (EdiException e) {
            // When expired tokens are not allowed, error code 816 from the token request is
            // reported as 701 with a not-set-or-expired message; any other failure is rethrown
            // unchanged.
            if (!allowExpired
                    && e.getCode() == 816) {
                throw new EdiException(701, "Access token is not set or expired.");
            } else {
                throw e;
            }
        }
        // Adds the scheme only once: abc becomes Bearer abc, while Bearer abc is left unchanged.
        if (!accessToken.startsWith("Bearer ")) {
            accessToken = "Bearer " + accessToken;
        }

        // Writing back keeps the store in step with what the token request refreshed or issued.
        tokenStore.setRefreshToken(getRefreshToken());
        tokenStore.setAccessToken(getIssuedAccessToken());
        tokenStore.setExpiresAt(getTokenExpiresAt());
    }

    
    public boolean isOAuthProperty(ParameterSet ps) {
        // Lists the same property names that oauthProperty tests by name.
        if (!ps.matches("OAuthAccessTokenExpiration")
                && !ps.matches("OAuthAuthorizationTokenType")
                && !ps.matches("OAuthAutomaticRefresh")
                && !ps.matches("OAuthBrowserResponseTimeout")
                && !ps.matches("OAuthIncludeEmptyRedirectURI")
                && !ps.matches("OAuthJWTPayload")
                && !ps.matches("OAuthJWTXPath")
                && !ps.matches("OAuthJWTXText")
                && !ps.matches("OAuthJWTXChildCount")
                && !ps.matches("OAuthJWTXChildName")
                && !ps.matches("OAuthJWTXChildXText")
                && !ps.matches("OAuthJWTXElement")
                && !ps.matches("OAuthJWTXParent")
                && !ps.matches("OAuthJWTXSubTree")
                && !ps.matches("OAuthParamCount")
                && !ps.matches("OAuthParamName")
                && !ps.matches("OAuthParamValue")
                && !ps.matches("OAuthPasswordGrantUsername")
                && !ps.matches("OAuthPKCEChallengeEncoding")
                && !ps.matches("OAuthReUseWebServer")
                && !ps.matches("OAuthUsePKCE")
                && !ps.matches("OAuthWebServerFailedResponse")
                && !ps.matches("OAuthWebServerHost")
                && !ps.matches("OAuthWebServerPort")
                && !ps.matches("OAuthWebServerResponse")
                && !ps.matches("OAuthWebServerCertStore")
                && !ps.matches("OAuthWebServerCertStorePassword")
                && !ps.matches("OAuthWebServerCertStoreType")
                && !ps.matches("OAuthWebServerCertSubject")
                && !ps.matches("OAuthWebServerSSLEnabled")
                && !ps.matches("OAuthWebServerActive")
                && !ps.matches("OAuthSSLProvider")
                && !ps.matches("OAuthTransferredRequest")
                && !ps.matches("OAuthTimeout")) {
            return false;
        }
        
        return true;
    }

    
    @Override
    public String oauthProperty(ParameterSet ps) {
        // This property is read-only, and the get check sits in the same condition, so a set of
        // OAuthAccessTokenExpiration falls through every branch to super.oauthProperty.
        if (ps.matches("OAuthAccessTokenExpiration") && ps.isGet()) {
            return "" + getAccessTokenExpiration();
        } else if (ps.matches("OAuthAuthorizationTokenType")) {
            if (ps.isGet()) {
                return getAuthorizationTokenType();
            } else {
                setAuthorizationTokenType(ps.getString());
            }
        } else if (ps.matches("OAuthAutomaticRefresh")) {
            if (ps.isGet()) {
                return autoRefresh ? "True" : "False";
            } else {
                autoRefresh = ps.getBoolean();
            }
        } else if (ps.matches("OAuthBrowserResponseTimeout")) {
            if (ps.isGet()) {
                return "" + getBrowserResponseTimeout();
            } else {
                setBrowserResponseTimeout(ps.getInt());
            }
        } else if (ps.matches("OAuthIncludeEmptyRedirectURI")) {
            if (ps.isGet()) {
                return isIncludeEmptyRedirectUri() ? "True" : "False";
            } else {
                setIncludeEmptyRedirectUri(ps.getBoolean());
            }
        } else if (ps.matches("OAuthJWTPayload")) {
            // The JWT properties without a set branch ignore writes and return an empty string.
            if (ps.isGet()) {
                return getJwtPayload();
            }
        } else if (ps.matches("OAuthJWTXPath")) {
            if (ps.isGet()) {
                return getJwtXPath();
            } else {
                setJwtXPath(ps.getString());
            }
        } else if (ps.matches("OAuthJWTXText")) {
            if (ps.isGet()) {
                return getJwtXText();
            }
        } else if (ps.matches("OAuthJWTXChildCount")) {
            if (ps.isGet()) {
                return "" + getJwtChildCount();
            }
        } else if (ps.matches("OAuthJWTXChildName")) {
            if (ps.isGet()) {
                int ix = ps.getIndex();
                // An index outside 0 to the child count minus one gives an empty string instead of
                // calling into the client.
                if (ix < 0 || ix >= getJwtChildCount()) {
                    return "";
                }
                return getJwtChildName(ix);
            }
        } else if (ps.matches("OAuthJWTXChildXText")) {
            if (ps.isGet()) {
                int ix = ps.getIndex();
                if (ix < 0 || ix >= getJwtChildCount()) {
                    return "";
                }
                return getJwtChildXText(ix);
            }
        } else if (ps.matches("OAuthJWTXElement")) {
            if (ps.isGet()) {
                return getJwtElement();
            }
        } else if (ps.matches("OAuthJWTXParent")) {
            if (ps.isGet()) {
                return getJwtParent();
            }
        } else if (ps.matches("OAuthJWTXSubTree")) {
            if (ps.isGet()) {
                return getJwtSubTree();
            }
        } else if (ps.matches("OAuthParamCount")) {
            if (ps.isGet()) {
                return "" + getParams().size();
            } else {
                // Setting the count only grows the list by appending blank parameters. With 1
                // present, a value of 3 adds two, while 0, negative or smaller values leave the
                // list unchanged.
                int nParams = ps.getInt();
                while (nParams > 0 && getParams().size() < nParams) {
                    getParams().add(new OAuthParam());
                }
            }
        } else if (ps.matches("OAuthParamName")) {
            int ix = ps.getIndex();
            // An index at or past the list size makes both get and set return an empty string, and
            // the set is skipped.
            if (ix >= getParams().size()) {
                return "";
            }

            if (ps.isGet()) {
                return getParams().get(ix).getName();
            } else {
                getParams().get(ix).setName(ps.getString());
            }
        } else if (ps.matches("OAuthParamValue")) {
            int ix = ps.getIndex();
            if (ix >= getParams().size()) {
                return "";
            }
            
            if (ps.isGet()) {
                return getParams().get(ix).getValue();
            } else {
                getParams().get(ix).setValue(ps.getString());
            }
        } else if (ps.matches("OAuthPasswordGrantUsername")) {
            if (ps.isGet()) {
                return getPasswordGrantUsername();
            } else {
                setPasswordGrantUsername(ps.getString());
            }
        } else if (ps.matches("OAuthPKCEChallengeEncoding")) {
            if (ps.isGet()) {
                return "" + getPkceChallengeEncoding();
            } else {
                setPkceChallengeEncoding(ps.getInt());
            }
        } else if (ps.matches("OAuthReUseWebServer")) {
            if (ps.isGet()) {
                return isReuseWebServer() ? "True" : "False";
            } else {
                setReuseWebServer(ps.getBoolean());
            }
        } else if (ps.matches("OAuthUsePKCE")) {
            if (ps.isGet()) {
                return isUsePkce() ? "True" : "False";
            } else {
                setUsePkce(ps.getBoolean());
            }
        } else if (ps.matches("OAuthWebServerFailedResponse")) {
            if (ps.isGet()) {
                return getWebServerFailedResponse();
            } else {
                setWebServerFailedResponse(ps.getString());
            }
        } else if (ps.matches("OAuthWebServerHost")) {
            if (ps.isGet()) {
                return getWebServerHost();
            } else {
                setWebServerHost(ps.getString());
            }
        } else if (ps.matches("OAuthWebServerPort")) {
            if (ps.isGet()) {
                return "" + getWebServerPort();
            } else {
                setWebServerPort(ps.getInt());
            }
        } else if (ps.matches("OAuthWebServerResponse")) {
            if (ps.isGet()) {
                return getWebServerResponse();
            } else {
                setWebServerResponse(ps.getString());
            }
        } else if (ps.matches("OAuthWebServerCertStore")) {
            if (ps.isGet()) {
                return MathUtils.bytesToString(certStore);
            } else {
                certStore = MathUtils.stringToBytes(ps.getString());
            }
        } else if (ps.matches("OAuthWebServerCertStorePassword")) {
            if (ps.isGet()) {
                return certStorePassword;
            } else {
                certStorePassword = ps.getString();
            }
        } else if (ps.matches("OAuthWebServerCertStoreType")) {
            if (ps.isGet()) {
                return "" + certStoreType;
            } else {
                certStoreType = ps.getInt();
            }
        } else if (ps.matches("OAuthWebServerCertSubject")) {
            if (ps.isGet()) {
                return certSubject;
            } else {
                // The certificate is built from the type, store and password set so far, so those
                // must be set before the subject. Changing them afterwards has no effect until the
                // subject is set again.
                certSubject = ps.getString();
                setWebServerCertificate(new WebServerCertificate(certStoreType, certStore, certStorePassword, certSubject));
            }
        } else if (ps.matches("OAuthWebServerSSLEnabled")) {
            if (ps.isGet()) {
                return isWebServerSslEnabled() ? "True" : "False";
            } else {
                setWebServerSslEnabled(ps.getBoolean());
            }
        } else if (ps.matches("OAuthWebServerActive")) {
            if (ps.isGet()) {
                return isWebServerActive() ? "True" : "False";
            } else {
                // Setting true starts the local web server and false stops it; a get reports
                // whether it is active.
                if (ps.getBoolean()) {
                    startWebServer();
                } else {
                    stopWebServer();
                }
            }
        } else if (ps.matches("OAuthSSLProvider")) {
            if (ps.isGet()) {
                return "" + getSslProvider();
            } else {
                setSslProvider(ps.getInt());
            }
        } else if (ps.matches("OAuthTransferredRequest")) {
            if (ps.isGet()) {
                return "" + getTransferredRequest();
            } else {
                // Only the text On, in any letter case, turns transferred requests on; any other
                // value turns them off.
                setTransferredRequest(MathUtils.equalsIgnoreCase(ps.getString(), "On"));
            }
        } else if (ps.matches("OAuthTimeout")) {
            if (ps.isGet()) {
                return "" + getTimeout();
            } else {
                setTimeout(ps.getInt());
            }
        } else {
            // Names not matched above are handled by the base class.
            return super.oauthProperty(ps);
        }
        // Set branches and ignored writes all end here with an empty string.
        return "";
    }

    @Override
    public void logWithPrefix(int level, String prefix, String msg) {
        // The [OAuth] tag goes in front of the caller's prefix.
        if (callback != null) {
            callback.logWithPrefix(level, "[OAuth] " + prefix, msg);
        }
    }

    @Override
    public void logInfo(int level, String msg) {
        if (callback != null) {
            callback.logInfo(level, "[OAuth] " + msg);
        }
    }

    @Override
    public void logMessage(String msg) {
        if (callback != null) {
            callback.logMessage("[OAuth] " + msg);
        }
    }
}
