/*
 * Loads a connection's OAuth endpoints and client settings into its OAuthSettings owner, restores
 * any saved tokens, lets the owner get an access token, and saves the result. clearStored reuses
 * the store that connect last opened; otherwise it makes a new FileTokenStore. Each read and write
 * of the stored text happens while the store's lock for the expanded location is held, and a
 * finally block releases that lock. Failures other than EdiException surface as EdiException 154.
 */
package BrateVia;

import cdata.jdbc.facebookads.IOAuthTokenRefresh;
import cdata.jdbc.facebookads.ITokenStore;
import cdata.jdbc.facebookads.ITokenStoreFactory;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * A connection's OAuth settings and tokens. Unless InitiateOAuth=OFF, the tokens are kept between
 * connections at OAuthSettingsLocation through an ITokenStore (a FileTokenStore unless a factory is
 * given), as Java properties text: OAuthAccessToken, OAuthRefreshToken, OAuthExpiresIn (the token's
 * lifetime in seconds, 0 = unknown) and OAuthTokenTimestamp (epoch milliseconds when it was issued).
 */
public class OAuthTokenStore {

    /** The scope asked for when the connection sets none. */
    static final String DEFAULT_SCOPE = "read_insights,pages_manage_ads,pages_manage_metadata,pages_read_engagement,ads_read,business_management";

    private final OAuthSettings owner;
    private String clientId, clientSecret, scope, authorizationUrl, tokenUrl, grantType, state, returnUrl, callbackUrl;
    private String accessToken, refreshToken;
    /**
     * Expiry taken from the owner after the tokens are loaded; format treats it as epoch
     * milliseconds, and 0 means unknown.
     */
    private long expiresAt;
    /**
     * The store connect last used, or null when tokens were not kept.
     */
    private ITokenStore store;

    public OAuthTokenStore(OAuthSettings owner) {
        this.owner = owner;
        reset();
    }

    public void reset() {
        // Every setting goes back to an empty string except grantType, which goes back to CODE,
        // its default.
        clientId = clientSecret = scope = authorizationUrl = tokenUrl = state = returnUrl = callbackUrl = "";
        accessToken = refreshToken = "";
        grantType = "CODE";
        expiresAt = 0;
    }

    /**
     * Reads the connection's OAuth properties and its stored tokens, gets an access token as
     * InitiateOAuth asks (OAuthSettings.applySettings) and stores it. Stored tokens win over the
     * OAuthAccessToken/OAuthRefreshToken properties, which seed the first connection.
     */
    public void connect(ITokenStoreFactory factory, IOAuthTokenRefresh refresh) {
        OAuthContext ctx = owner.getContext();
        owner.setClientCredentials(get(ctx, "OAuthClientId"), get(ctx, "OAuthClientSecret"),
                get(ctx, "Scope").isEmpty() ? DEFAULT_SCOPE : get(ctx, "Scope"));
        owner.setTokenRefresh(refresh);
        String version = get(ctx, "MarketingAPIVersion").isEmpty() ? "23.0" : get(ctx, "MarketingAPIVersion");
        String url = get(ctx, "URL");
        // With a URL property, the token and authorization URLs both hang off that URL, with a
        // slash added when it lacks one: URL "X" gives base "X/". Without one, the token URL and
        // the authorization URL use separate built-in hosts with the API version in the path.
        String base = url.isEmpty() ? "https://graph.facebook.com/v" + version + "/" : url.endsWith("/") ? url : url + "/";
        tokenUrl = base + "oauth/access_token";
        authorizationUrl = (url.isEmpty() ? "https://www.facebook.com/v" + version + "/" : base) + "dialog/oauth";
        callbackUrl = get(ctx, "CallbackURL");
        grantType = get(ctx, "OAuthGrantType").isEmpty() ? "CODE" : get(ctx, "OAuthGrantType");
        Properties tokens = new Properties();
        for (String name : new String[] {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"}) {
            tokens.setProperty(name, get(ctx, name));
        }
        String location = get(ctx, "OAuthSettingsLocation");
        // Tokens are kept only when InitiateOAuth is not OFF (in any letter case) and a location
        // is given. In every other case the store, id and text all stay null.
        boolean keep = !get(ctx, "InitiateOAuth").equalsIgnoreCase("OFF") && !location.isEmpty();
        try {
            String id = keep ? expand(location) : null;
            // this.store is set here too, so that clearStored later works on the same store the
            // tokens came from.
            ITokenStore store = this.store = !keep ? null : factory != null ? factory.getStore(get(ctx, "TokenStoreContext")) : new FileTokenStore();
            if (keep) {
                // The lock wait is the owner's timeout times 1000, with a floor of 1000: a timeout
                // of 0 gives 1000, and 30 gives 30000.
                store.acquireLock(id, Math.max(owner.getTimeout(), 1) * 1000);
            }
            try {
                String text = keep ? store.readToken(id) : null;
                if (!MathUtils.isNullOrEmpty(text)) {
                    Properties stored = new Properties();
                    stored.load(new StringReader(text));
                    // Stored text with neither token, such as the empty text clearStored writes,
                    // leaves the connection properties in use.
                    if (!stored.getProperty("OAuthAccessToken", "").isEmpty() || !stored.getProperty("OAuthRefreshToken", "").isEmpty()) {
                        tokens = stored;
                    }
                }
                accessToken = tokens.getProperty("OAuthAccessToken", "");
                refreshToken = tokens.getProperty("OAuthRefreshToken", "");
                // A non-numeric OAuthExpiresIn or OAuthTokenTimestamp makes toLong throw, and the
                // catch below reports that as error 154.
                owner.setIssuedAccessToken(accessToken, toLong(tokens.getProperty("OAuthExpiresIn")), toLong(tokens.getProperty("OAuthTokenTimestamp")));
                expiresAt = owner.getTokenExpiresAt();
                // The store is written only after applySettings returns. An exception from it
                // skips the write, but the lock is still released.
                owner.applySettings(false);
                if (keep) {
                    store.writeToken(id, format());
                }
            } finally {
                if (keep) {
                    store.releaseLock(id);
                }
            }
        } catch (EdiException e) {
            // Errors already reported by the driver pass through unchanged rather than being
            // wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new EdiException(154, "The OAuth token store failed: " + EdiException.describe(e));
        }
    }

    /** Empties the stored tokens (at OAuthSettingsLocation), so the next connection gets its token anew. */
    public void clearStored() {
        String location = get(owner.getContext(), "OAuthSettingsLocation");
        // Same condition as connect uses for keeping tokens; when it fails there is nothing stored
        // to clear.
        if (location.isEmpty() || get(owner.getContext(), "InitiateOAuth").equalsIgnoreCase("OFF")) {
            return;
        }
        String id = expand(location);
        ITokenStore s = store != null ? store : new FileTokenStore();
        try {
            s.acquireLock(id, Math.max(owner.getTimeout(), 1) * 1000);
            try {
                // An empty text makes the next connect fall back to the connection properties,
                // because no stored token is found.
                s.writeToken(id, "");
            } finally {
                s.releaseLock(id);
            }
        } catch (Exception e) {
            throw new EdiException(154, "The OAuth token store failed: " + EdiException.describe(e));
        }
    }

    /** The tokens as stored text (see the class comment). */
    private String format() throws java.io.IOException {
        long lifetime = owner.getAccessTokenExpiration();
        Properties p = new Properties();
        p.setProperty("OAuthAccessToken", accessToken);
        p.setProperty("OAuthRefreshToken", refreshToken);
        p.setProperty("OAuthExpiresIn", "" + lifetime);
        // The issue time is worked back from the expiry. With a lifetime of 3600 and expiresAt
        // 1700003600000, the timestamp is 1700000000000. An unknown expiry (0) gives 0.
        p.setProperty("OAuthTokenTimestamp", "" + (expiresAt > 0 ? expiresAt - lifetime * 1000 : 0));
        StringWriter w = new StringWriter();
        p.store(w, "Facebook Ads OAuth settings");
        return w.toString();
    }

    /** OAuthSettingsLocation with %APPDATA% (the user's home where unset) and the platform's separators. */
    static String expand(String location) {
        String appData = System.getenv("APPDATA");
        // On a platform whose separator is '/', backslashes become slashes, so "%APPDATA%\a\b"
        // turns into the home directory path followed by "/a/b" when APPDATA is unset.
        String s = location.replace("%APPDATA%", appData != null ? appData : System.getProperty("user.home"));
        return File.separatorChar == '/' ? s.replace('\\', '/') : s;
    }

    private static String get(OAuthContext ctx, String name) {
        String v = ctx.getProperty(name);
        // Missing properties read as "", and values are trimmed, so a property of only spaces
        // counts as empty.
        return v == null ? "" : v.trim();
    }

    private static long toLong(String s) {
        // Null or empty gives 0, which connect passes on as unknown lifetime or timestamp.
        return MathUtils.isNullOrEmpty(s) ? 0 : Long.parseLong(s.trim());
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /** The secret sent with token requests: a Facebook app has a single one, the client secret. */
    public String getSecondaryClientSecret() {
        return clientSecret;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /** Facebook has no offline-access request: long-lived tokens come from fb_exchange_token. */
    public boolean isOfflineAccessRequested() {
        return false;
    }

    public int getOfflineAccessMode() {
        // Always -1, alongside isOfflineAccessRequested returning false.
        return -1;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getState() {
        return state;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
