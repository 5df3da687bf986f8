/*
 * Holds one OAuth client's settings and its issued token, and hands out a usable access token
 * through requestAccessToken. Depending on what is held and on InitiateOAuth, that call keeps the
 * token, refreshes it, exchanges an OAuthVerifier code, asks for client credentials, or runs a
 * browser sign-in. Every token request goes through tokenRequest and post, a form POST whose JSON
 * answer replaces the token fields. The sign-in starts a local HttpServer, opens the authorization
 * URL, and blocks in awaitCode on this object's monitor until handleCallback, on the server's
 * thread, stores a code or error and calls notifyAll. Each new token's JWT payload is decoded at
 * once, and the Jwt getters walk it by path.
 */
package BrateVia;

import cdata.jdbc.facebookads.IOAuthTokenRefresh;
import cdata.jdbc.facebookads.ITokenStoreFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * An OAuth 2.0 client for the Graph API. Token requests are POSTed to the token URL
 * ({base}oauth/access_token): the code exchange, then the long-lived exchange (fb_exchange_token)
 * of a short-lived token, and refresh (fb_exchange_token of the refresh token, which for Facebook is
 * the last long-lived token), unless an IOAuthTokenRefresh is given. InitiateOAuth (OFF, REFRESH,
 * GETANDREFRESH) and OAuthVerifier are read from the context. The browser sign-in opens the
 * authorization URL with the authorizeComponent (a Consumer of the URL) or the desktop browser, and a
 * local callback server receives ?code=…&amp;state=….
 */
public class OAuthClient {

    protected static final byte[] EMPTY_CERT_STORE = new byte[0];
    /** Error codes: no access token to be had; a failed token request; a failed sign-in; a bad JWT path. */
    public static final int NO_TOKEN = 816, TOKEN_REQUEST_FAILED = 151, SIGN_IN_FAILED = 152, BAD_JWT_PATH = 153;

    /**
     * Read by setting() only, for InitiateOAuth and OAuthVerifier; the other settings arrive
     * through the setters.
     */
    private final OAuthContext context;
    /**
     * Either a Consumer of the authorization URL, or anything else, which sends launchBrowser to
     * the desktop browser.
     */
    private final Object browser;
    /**
     * When set, refresh() passes the token fields to it instead of posting a token request.
     */
    private IOAuthTokenRefresh tokenRefresh;
    private String clientId, clientSecret, scope, authorizationUrl, tokenUrl, grantType, state, returnUrl, callbackUrl;
    private String authorizationTokenType, passwordGrantUsername, webServerHost, webServerResponse, webServerFailedResponse;
    /**
     * receivedCode and receivedError are written by the callback server's thread and read by
     * awaitCode, both under this object's monitor. codeVerifier lives from authorizationUrl until
     * the code exchange that sends it.
     */
    private String refreshToken, issuedAccessToken, jwtPayload, jwtXPath, transferredRequest, codeVerifier, receivedCode, receivedError;
    /**
     * Lifetime in seconds and issue time in epoch milliseconds; if either is 0, the expiry is
     * unknown.
     */
    private long expiresIn, issuedAt;
    private boolean allowExpiredToken, usePkce, includeEmptyRedirectUri, reuseWebServer, webServerSslEnabled, keepTransferred;
    private int pkceChallengeEncoding, browserResponseTimeout, webServerPort, sslProvider, timeout;
    private final List<OAuthParam> params = new ArrayList<>();
    private WebServerCertificate webServerCertificate;
    /**
     * Non-null exactly while the callback server runs. startWebServer and stopWebServer keep this
     * true.
     */
    private HttpServer server;

    /** task: the OAuthContext the settings are read from; authorizeComponent: a Consumer of the authorization URL, or null for the desktop browser. */
    public OAuthClient(Object task, Object authorizeComponent) {
        // A task that is not an OAuthContext becomes a lookup that returns null for every name, so
        // setting() falls back to its defaults.
        context = task instanceof OAuthContext ? (OAuthContext) task : name -> null;
        browser = authorizeComponent;
        // Defaults live in clear() so that reset() restores the same values.
        clear();
    }

    /** The OAuth settings of a connection, with an access token got as its InitiateOAuth asks. */
    public static OAuthSettings fromConnection(ConnectionConfig settings) {
        return fromConnection(settings, null, null);
    }

    /** As fromConnection(settings), with the caller's token store factory and token refresh (either may be null). */
    public static OAuthSettings fromConnection(ConnectionConfig settings, ITokenStoreFactory factory, IOAuthTokenRefresh refresh) {
        // The connection's getProperty serves as the settings lookup.
        OAuthSettings oauth = new OAuthSettings((OAuthContext) settings::getProperty, null, null);
        oauth.getTokenStore().connect(factory, refresh);
        return oauth;
    }

    public OAuthContext getContext() {
        return context;
    }

    private void clear() {
        // Strings start empty rather than null because the flow tests them with isEmpty.
        clientId = clientSecret = scope = authorizationUrl = tokenUrl = state = returnUrl = callbackUrl = "";
        passwordGrantUsername = refreshToken = issuedAccessToken = jwtPayload = transferredRequest = "";
        grantType = "CODE";
        authorizationTokenType = "Bearer";
        webServerHost = "127.0.0.1";
        webServerResponse = "<html><body>Authorization completed. You may close this window.</body></html>";
        webServerFailedResponse = "<html><body>Authorization failed. You may close this window.</body></html>";
        jwtXPath = "/json";
        expiresIn = issuedAt = 0;
        allowExpiredToken = usePkce = includeEmptyRedirectUri = reuseWebServer = webServerSslEnabled = keepTransferred = false;
        // 1 gives the plain PKCE challenge; authorizationUrl switches to S256 only for 2.
        pkceChallengeEncoding = 1;
        browserResponseTimeout = webServerPort = sslProvider = 0;
        // Token requests wait up to 60 seconds each to connect and to read, unless changed.
        timeout = 60;
        params.clear();
        webServerCertificate = null;
        codeVerifier = null;
    }

    /** Back to the defaults: settings, tokens, and the callback server stopped. */
    public void reset() {
        // Stops the server first, because clear() leaves the server field alone.
        stopWebServer();
        clear();
    }

    /** Forgets the tokens: the next access token is got anew, as InitiateOAuth allows. */
    public void resetToken() {
        // A zero lifetime and issue time make the expiry unknown, and the empty token makes
        // requestAccessToken get a new one.
        setIssuedAccessToken("", 0, 0);
        refreshToken = "";
    }

    /** Ends the sign-in's session: the callback server stops and a code or verifier in waiting is dropped. */
    public void clearSession() {
        stopWebServer();
        synchronized (this) {
            // Cleared under the monitor because handleCallback writes these fields from the
            // server's thread.
            receivedCode = receivedError = null;
        }
        codeVerifier = null;
    }

    /** The access token: the one held while it is valid, else one got as InitiateOAuth allows. */
    public String requestAccessToken(boolean forceRefresh) {
        // The mode defaults to REFRESH when the setting is absent or empty, and is compared in
        // upper case.
        String mode = setting("InitiateOAuth", "REFRESH").toUpperCase();
        // A token with an unknown expiry counts as unexpired. For example, a token issued at
        // 1,000,000 ms with expires_in 3600 is expired from 4,600,000 ms on.
        boolean expired = forceRefresh || (getTokenExpiresAt() > 0 && System.currentTimeMillis() >= getTokenExpiresAt());
        if (!issuedAccessToken.isEmpty() && !expired) {
            return issuedAccessToken;
        }
        if (!mode.equals("OFF")) {
            String verifier = setting("OAuthVerifier", "");
            // Choices run in this order. A held token or refresh token is refreshed first. Failing
            // that, an OAuthVerifier code is exchanged. Only under GETANDREFRESH is a new token
            // fetched: by client credentials for grant type CLIENT, otherwise by the browser
            // sign-in. Under REFRESH with nothing held and no verifier, nothing is requested.
            if (!issuedAccessToken.isEmpty() || !refreshToken.isEmpty()) {
                refresh();
            } else if (!verifier.isEmpty()) {
                exchangeCode(verifier, callbackUrl);
            } else if (mode.equals("GETANDREFRESH") && grantType.equalsIgnoreCase("CLIENT")) {
                tokenRequest("grant_type=client_credentials");
            } else if (mode.equals("GETANDREFRESH")) {
                signIn();
            }
            // The token is empty here when no branch ran or when a custom refresh returned none;
            // failed requests have already thrown.
            if (!issuedAccessToken.isEmpty()) {
                return issuedAccessToken;
            }
        }
        // An expired token is still returned when allowed, including under OFF.
        if (!issuedAccessToken.isEmpty() && allowExpiredToken) {
            return issuedAccessToken;
        }
        throw new EdiException(NO_TOKEN, issuedAccessToken.isEmpty() ? "No OAuth access token: set OAuthAccessToken, or InitiateOAuth=GETANDREFRESH to sign in."
                : "The OAuth access token has expired.");
    }

    private void refresh() {
        logInfo(2, "Refreshing the access token.");
        if (tokenRefresh == null) {
            // With no custom refresh, the refresh token (or the access token when there is none)
            // is traded through fb_exchange_token, and tokenRequest then replaces both tokens.
            tokenRequest("grant_type=fb_exchange_token&fb_exchange_token=" + enc(refreshToken.isEmpty() ? issuedAccessToken : refreshToken));
            return;
        }
        // The custom refresh receives the four token fields as strings, keyed by their setting
        // names.
        Map<String, String> in = new HashMap<>();
        in.put("OAuthAccessToken", issuedAccessToken);
        in.put("OAuthRefreshToken", refreshToken);
        in.put("OAuthExpiresIn", "" + expiresIn);
        in.put("OAuthTokenTimestamp", "" + issuedAt);
        Map<String, String> out;
        try {
            out = tokenRefresh.refreshToken(in);
        } catch (Exception e) {
            throw new EdiException(TOKEN_REQUEST_FAILED, "The OAuth token refresh failed: " + EdiException.describe(e));
        }
        String lifetime = out.get("OAuthExpiresIn"), at = out.get("OAuthTokenTimestamp");
        // A missing or empty lifetime means unknown (0), and a missing timestamp is taken as now.
        // Long.parseLong throws NumberFormatException on a value that is not a number.
        setIssuedAccessToken(out.get("OAuthAccessToken"), MathUtils.isNullOrEmpty(lifetime) ? 0 : Long.parseLong(lifetime),
                MathUtils.isNullOrEmpty(at) ? System.currentTimeMillis() : Long.parseLong(at));
        // The old refresh token is kept unless the result names a new one.
        if (out.containsKey("OAuthRefreshToken")) {
            refreshToken = out.get("OAuthRefreshToken");
        }
    }

    /** The code exchange, then the long-lived exchange when the token lives less than a day. */
    private void exchangeCode(String code, String redirect) {
        logInfo(2, "Exchanging the authorization code for an access token.");
        // redirect_uri is left out only when the redirect is empty and IncludeEmptyRedirectUri is
        // off. code_verifier is sent only when authorizationUrl created one for PKCE.
        tokenRequest("grant_type=authorization_code&code=" + enc(code)
                + (redirect.isEmpty() && !includeEmptyRedirectUri ? "" : "&redirect_uri=" + enc(redirect))
                + (codeVerifier == null ? "" : "&code_verifier=" + enc(codeVerifier)));
        // The verifier is used once, so it is dropped after the exchange.
        codeVerifier = null;
        // For example, expires_in 3600 (under 86400) with a client secret triggers the second
        // request; expires_in 0 (unknown) or 5184000 does not.
        if (expiresIn > 0 && expiresIn < 86400 && !clientSecret.isEmpty()) {
            logInfo(2, "Exchanging the short-lived access token for a long-lived one.");
            tokenRequest("grant_type=fb_exchange_token&fb_exchange_token=" + enc(issuedAccessToken));
        }
    }

    private void tokenRequest(String grant) {
        // The client id and secret ride in the form body of every token request.
        Map<?, ?> json = post(tokenUrl, grant + "&client_id=" + enc(clientId) + "&client_secret=" + enc(clientSecret));
        Object token = json.get("access_token"), lifetime = json.get("expires_in"), refresh = json.get("refresh_token");
        if (token == null) {
            throw new EdiException(TOKEN_REQUEST_FAILED, "The OAuth token response has no access_token.");
        }
        // The issue time is the local clock when the response arrives.
        setIssuedAccessToken(token.toString(), lifetime == null ? 0 : Long.parseLong(lifetime.toString()), System.currentTimeMillis());
        // With no refresh_token in the response, the access token itself is kept as the refresh
        // token, which refresh() later trades.
        refreshToken = refresh == null ? token.toString() : refresh.toString();
    }

    private Map<?, ?> post(String url, String body) {
        if (keepTransferred) {
            // Only a text copy of the request, for getTransferredRequest; the POST itself is built
            // below.
            transferredRequest = "POST " + url + "\r\nContent-Type: application/x-www-form-urlencoded\r\n\r\n" + body;
        }
        int status;
        String text;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The timeout is in seconds; 0 yields 0 ms, which HttpURLConnection treats as no
            // limit.
            c.setConnectTimeout(timeout * 1000);
            c.setReadTimeout(timeout * 1000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = c.getResponseCode();
            // Error statuses carry their body on the error stream, which can be null; a null
            // stream is read as an empty body.
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new EdiException(TOKEN_REQUEST_FAILED, "The OAuth token request failed: " + EdiException.describe(e));
        }
        Object parsed;
        // A body that is not JSON is treated as an empty map, so the status check below still
        // reports it with the raw text.
        try {
            parsed = JsonReader.read(text);
        } catch (IllegalArgumentException e) {
            parsed = null;
        }
        Map<?, ?> json = parsed instanceof Map ? (Map<?, ?>) parsed : Collections.emptyMap();
        Object error = json.get("error");
        // A success status whose body holds an error member is treated as a failure too.
        if (status >= 400 || error != null) {
            // The message comes from error.message when error is an object, else
            // error_description, else error as text, else the status and raw body.
            String msg = error instanceof Map ? JsonReader.text(((Map<?, ?>) error).get("message"))
                    : json.containsKey("error_description") ? JsonReader.text(json.get("error_description"))
                    : error != null ? JsonReader.text(error) : "HTTP " + status + " " + text;
            throw new EdiException(TOKEN_REQUEST_FAILED, "The OAuth token request failed: " + msg);
        }
        return json;
    }

    /** The browser sign-in: the callback server, the authorization URL opened, the code awaited and exchanged. */
    private void signIn() {
        // With no port set, the callback URL's port is used. URI.getPort returns -1 when the URL
        // has none, and that is raised to 0 so a free port is picked.
        if (webServerPort == 0 && !callbackUrl.isEmpty()) {
            webServerPort = Math.max(0, URI.create(callbackUrl).getPort());
        }
        startWebServer();
        // This must follow startWebServer, so that with port 0 the redirect names the port the
        // server actually bound.
        String redirect = callbackUrl.isEmpty() ? "http://" + webServerHost + ":" + getWebServerPort() + "/" : callbackUrl;
        String code;
        try {
            synchronized (this) {
                // Clearing before the browser opens stops an answer from an earlier sign-in from
                // counting as this one.
                receivedCode = receivedError = null;
            }
            launchBrowser(authorizationUrl(redirect));
            code = awaitCode();
        } finally {
            // The finally block stops the server even when the launch or the wait throws, unless
            // ReuseWebServer keeps it.
            if (!reuseWebServer) {
                stopWebServer();
            }
        }
        // The exchange runs outside the try, so the server is already stopped when the token
        // request goes out.
        exchangeCode(code, redirect);
    }

    private String authorizationUrl(String redirect) {
        // When the URL already has a query, the parameters are joined to it with & instead of ?.
        StringBuilder u = new StringBuilder(authorizationUrl).append(authorizationUrl.contains("?") ? '&' : '?')
                .append("client_id=").append(enc(clientId)).append("&redirect_uri=").append(enc(redirect)).append("&response_type=code");
        if (!scope.isEmpty()) {
            u.append("&scope=").append(enc(scope));
        }
        if (!state.isEmpty()) {
            u.append("&state=").append(enc(state));
        }
        // Reset so that a sign-in without PKCE sends no stale verifier in exchangeCode.
        codeVerifier = null;
        if (usePkce) {
            // 32 random bytes encode to a 43-character unpadded base64url verifier.
            byte[] b = new byte[32];
            new SecureRandom().nextBytes(b);
            codeVerifier = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
            String challenge = codeVerifier;
            // Any encoding other than 2 sends the verifier itself as a plain challenge.
            if (pkceChallengeEncoding == 2) {
                try {
                    challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                            MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
                } catch (GeneralSecurityException e) {
                    throw new EdiException(SIGN_IN_FAILED, EdiException.describe(e));
                }
            }
            u.append("&code_challenge=").append(challenge).append("&code_challenge_method=").append(pkceChallengeEncoding == 2 ? "S256" : "plain");
        }
        // Extra parameters go last, with both name and value URL-encoded.
        for (OAuthParam p : params) {
            u.append('&').append(enc(p.getName())).append('=').append(enc(p.getValue()));
        }
        return u.toString();
    }

    @SuppressWarnings("unchecked")
    private void launchBrowser(String url) {
        logInfo(2, "Opening the browser at " + url);
        // A Consumer receives the URL, and the desktop is not touched.
        if (browser instanceof Consumer) {
            ((Consumer<String>) browser).accept(url);
            return;
        }
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                throw new IOException("no desktop browser");
            }
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException | RuntimeException e) {
            throw new EdiException(SIGN_IN_FAILED, "Cannot open a browser (" + EdiException.describe(e) + "). Open " + url
                    + " and set OAuthVerifier to the code it returns.");
        }
    }

    private synchronized String awaitCode() {
        // For example, a 120-second limit waits until now plus 120000 ms, while 0 waits without a
        // limit.
        long end = browserResponseTimeout > 0 ? System.currentTimeMillis() + browserResponseTimeout * 1000L : Long.MAX_VALUE;
        try {
            // The loop re-checks after each wake-up, because wait can return early, and recomputes
            // the time left.
            while (receivedCode == null && receivedError == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new EdiException(SIGN_IN_FAILED, "No answer from the browser sign-in within " + browserResponseTimeout + " seconds.");
                }
                // wait releases the monitor, so handleCallback can set the fields and call
                // notifyAll.
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new EdiException(SIGN_IN_FAILED, "The browser sign-in was interrupted.");
        }
        if (receivedError != null) {
            throw new EdiException(SIGN_IN_FAILED, "The browser sign-in failed: " + receivedError);
        }
        return receivedCode;
    }

    /** The callback: ?code=…&amp;state=… (or ?error=…&amp;error_description=…) from the authorization server's redirect. */
    private void handleCallback(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        // Pairs without '=' or with an empty name are skipped; names and values are URL-decoded as
        // UTF-8.
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // error_description is preferred over error as the failure text.
        String code = q.get("code"), error = q.containsKey("error_description") ? q.get("error_description") : q.get("error");
        if (code == null && error == null) {
            // Requests with neither a code nor an error get 404 and leave the waiting sign-in
            // untouched.
            x.sendResponseHeaders(404, -1);
        } else if (error == null && !returnUrl.isEmpty()) {
            x.getResponseHeaders().add("Location", returnUrl);
            x.sendResponseHeaders(302, -1);
        } else {
            byte[] b = (error == null ? webServerResponse : webServerFailedResponse).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
        }
        // The response is finished before the waiting thread is woken.
        x.close();
        if (code != null || error != null) {
            synchronized (this) {
                // An error drops any code sent with it, so awaitCode throws.
                receivedCode = error == null ? code : null;
                receivedError = error;
                notifyAll();
            }
        }
    }

    /** Starts the local callback server on WebServerHost:WebServerPort (0 = a free port), HTTPS when WebServerSSLEnabled. */
    public void startWebServer() {
        // Calling this while the server runs does nothing, so signIn can reuse a kept server.
        if (server != null) {
            return;
        }
        try {
            // Port 0 lets the system choose a free port, which getWebServerPort then reports.
            InetSocketAddress at = new InetSocketAddress(webServerHost, webServerPort);
            if (webServerSslEnabled) {
                if (webServerCertificate == null) {
                    throw new EdiException(SIGN_IN_FAILED, "The HTTPS callback server needs a certificate (OAuthWebServerCertSubject).");
                }
                HttpsServer s = HttpsServer.create(at, 0);
                s.setHttpsConfigurator(new HttpsConfigurator(webServerCertificate.createSslContext()));
                server = s;
            } else {
                server = HttpServer.create(at, 0);
            }
            // Every path goes to handleCallback, so the redirect may use any path on this host and
            // port.
            server.createContext("/", this::handleCallback);
            server.start();
        } catch (IOException | GeneralSecurityException e) {
            // Dropping the reference keeps isWebServerActive false after a failed start.
            server = null;
            throw new EdiException(SIGN_IN_FAILED, "Cannot start the OAuth callback server: " + EdiException.describe(e));
        }
    }

    public void stopWebServer() {
        if (server != null) {
            // Stops at once, without waiting for exchanges in progress.
            server.stop(0);
            server = null;
        }
    }

    public boolean isWebServerActive() {
        return server != null;
    }

    /** The bound port while the callback server runs, else the setting. */
    public int getWebServerPort() {
        return server != null ? server.getAddress().getPort() : webServerPort;
    }

    public void setWebServerPort(int webServerPort) {
        this.webServerPort = webServerPort;
    }

    /** Holds an issued token: its lifetime in seconds and issue time in epoch ms (0 = unknown). */
    public void setIssuedAccessToken(String token, long expiresIn, long issuedAt) {
        issuedAccessToken = token == null ? "" : token;
        this.expiresIn = expiresIn;
        this.issuedAt = issuedAt;
        // A token with three dot-separated parts is read as a JWT, and its middle part is
        // base64url-decoded as the payload.
        String[] parts = issuedAccessToken.split("\\.");
        String payload = "";
        if (parts.length == 3) {
            try {
                payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // A part that is not valid base64url leaves no payload, and the Jwt getters then
                // throw.
                payload = "";
            }
        }
        jwtPayload = payload;
    }

    public String getIssuedAccessToken() {
        return issuedAccessToken;
    }

    /** When the token expires, epoch ms; 0 = unknown. */
    public long getTokenExpiresAt() {
        // For example, issuedAt 1,000,000 and expiresIn 3600 give 1,000,000 + 3,600,000 =
        // 4,600,000. If either is 0, the result is 0.
        return expiresIn > 0 && issuedAt > 0 ? issuedAt + expiresIn * 1000 : 0;
    }

    /** The token's lifetime in seconds as issued; 0 = unknown. */
    public long getAccessTokenExpiration() {
        return expiresIn;
    }

    public void setTokenRefresh(IOAuthTokenRefresh tokenRefresh) {
        this.tokenRefresh = tokenRefresh;
    }

    // ---- the JWT payload of the issued token, walked by a JsonReader path such as /json/sub or /json/roles/0 ----

    public String getJwtPayload() {
        return jwtPayload;
    }

    public String getJwtXPath() {
        return jwtXPath;
    }

    public void setJwtXPath(String path) {
        // The path is checked against the current payload at once and restored if it finds
        // nothing, so an empty payload rejects every path.
        String old = jwtXPath;
        jwtXPath = path;
        try {
            jwtNode();
        } catch (EdiException e) {
            jwtXPath = old;
            throw e;
        }
    }

    private Object jwtNode() {
        Object n;
        try {
            // The payload is parsed again on each call; a parse failure and a missing element both
            // end in BAD_JWT_PATH.
            n = jwtPayload.isEmpty() ? null : JsonReader.find(JsonReader.read(jwtPayload), JsonReader.segments(jwtXPath));
        } catch (IllegalArgumentException e) {
            n = null;
        }
        if (n == null) {
            throw new EdiException(BAD_JWT_PATH, "No JWT element at " + jwtXPath);
        }
        return n;
    }

    private static String text(Object n) {
        // Objects and arrays come back as compact JSON, and scalars as their text.
        return n instanceof Map || n instanceof List ? JsonReader.format(n, false, false) : String.valueOf(JsonReader.text(n));
    }

    private static List<?> children(Object n) {
        // An object's children are its entries in the map's iteration order, an array's are its
        // elements, and a scalar has none.
        return n instanceof Map ? new ArrayList<>(((Map<?, ?>) n).entrySet()) : n instanceof List ? (List<?>) n : Collections.emptyList();
    }

    public String getJwtXText() {
        return text(jwtNode());
    }

    public String getJwtSubTree() {
        return JsonReader.format(jwtNode(), false, false);
    }

    public int getJwtChildCount() {
        return children(jwtNode()).size();
    }

    public String getJwtChildName(int ix) {
        Object c = children(jwtNode()).get(ix);
        // Object children are named by their key, and array children by their index, such as 0.
        return c instanceof Map.Entry ? ((Map.Entry<?, ?>) c).getKey().toString() : "" + ix;
    }

    public String getJwtChildXText(int ix) {
        Object c = children(jwtNode()).get(ix);
        return text(c instanceof Map.Entry ? ((Map.Entry<?, ?>) c).getValue() : c);
    }

    public String getJwtElement() {
        // For example, /json/roles/0 gives 0.
        return jwtXPath.substring(jwtXPath.lastIndexOf('/') + 1);
    }

    public String getJwtParent() {
        // For example, /json/roles/0 gives /json/roles; a path without '/' gives the empty string.
        return jwtXPath.substring(0, Math.max(0, jwtXPath.lastIndexOf('/')));
    }

    // ---- settings ----

    private String setting(String name, String def) {
        String v = context.getProperty(name);
        // Values are trimmed, and null or empty means the default.
        return MathUtils.isNullOrEmpty(v) ? def : v.trim();
    }

    private static String enc(String s) {
        // Null encodes as empty, and spaces become + as in form encoding.
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Reads or writes a setting that no subclass handles: none here. */
    public String oauthProperty(ParameterSet ps) {
        throw new EdiException(100, "Unknown setting: " + ps.getName());
    }

    public void addParam(String name, String value) {
        params.add(new OAuthParam(name, value));
    }

    public List<OAuthParam> getParams() {
        // Returns the list itself, so a caller's changes reach the next authorization URL.
        return params;
    }

    public void setAllowExpiredToken(boolean allowExpiredToken) {
        this.allowExpiredToken = allowExpiredToken;
    }

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    /** CODE (the code flow) or CLIENT (client_credentials, an app token). */
    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setState(String state) {
        this.state = state;
    }

    /** Where the callback server sends the browser after a code arrives (else it shows WebServerResponse). */
    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        // Null is stored as empty, which requestAccessToken reads as no refresh token.
        this.refreshToken = refreshToken == null ? "" : refreshToken;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public boolean isUsePkce() {
        return usePkce;
    }

    public void setUsePkce(boolean usePkce) {
        this.usePkce = usePkce;
    }

    /** 1 = plain, 2 = S256. */
    public int getPkceChallengeEncoding() {
        return pkceChallengeEncoding;
    }

    public void setPkceChallengeEncoding(int pkceChallengeEncoding) {
        this.pkceChallengeEncoding = pkceChallengeEncoding;
    }

    public String getAuthorizationTokenType() {
        return authorizationTokenType;
    }

    public void setAuthorizationTokenType(String authorizationTokenType) {
        this.authorizationTokenType = authorizationTokenType;
    }

    /** Seconds to wait for the browser sign-in's callback; 0 = no limit. */
    public int getBrowserResponseTimeout() {
        return browserResponseTimeout;
    }

    public void setBrowserResponseTimeout(int browserResponseTimeout) {
        this.browserResponseTimeout = browserResponseTimeout;
    }

    /** Whether the code exchange sends redirect_uri= when there is no callback URL. */
    public boolean isIncludeEmptyRedirectUri() {
        return includeEmptyRedirectUri;
    }

    public void setIncludeEmptyRedirectUri(boolean includeEmptyRedirectUri) {
        this.includeEmptyRedirectUri = includeEmptyRedirectUri;
    }

    public String getPasswordGrantUsername() {
        return passwordGrantUsername;
    }

    public void setPasswordGrantUsername(String passwordGrantUsername) {
        this.passwordGrantUsername = passwordGrantUsername;
    }

    /** Whether the callback server keeps running after a sign-in. */
    public boolean isReuseWebServer() {
        return reuseWebServer;
    }

    public void setReuseWebServer(boolean reuseWebServer) {
        this.reuseWebServer = reuseWebServer;
    }

    public String getWebServerFailedResponse() {
        return webServerFailedResponse;
    }

    public void setWebServerFailedResponse(String webServerFailedResponse) {
        this.webServerFailedResponse = webServerFailedResponse;
    }

    public String getWebServerHost() {
        return webServerHost;
    }

    public void setWebServerHost(String webServerHost) {
        this.webServerHost = webServerHost;
    }

    public String getWebServerResponse() {
        return webServerResponse;
    }

    public void setWebServerResponse(String webServerResponse) {
        this.webServerResponse = webServerResponse;
    }

    public void setWebServerCertificate(WebServerCertificate webServerCertificate) {
        this.webServerCertificate = webServerCertificate;
    }

    public boolean isWebServerSslEnabled() {
        return webServerSslEnabled;
    }

    public void setWebServerSslEnabled(boolean webServerSslEnabled) {
        this.webServerSslEnabled = webServerSslEnabled;
    }

    /** The TLS provider setting (0 = automatic); the JDK's is the one used. */
    public int getSslProvider() {
        return sslProvider;
    }

    public void setSslProvider(int sslProvider) {
        this.sslProvider = sslProvider;
    }

    /** The last token request as sent, kept while TransferredRequest is On. */
    public String getTransferredRequest() {
        return transferredRequest;
    }

    public void setTransferredRequest(boolean on) {
        keepTransferred = on;
        if (!on) {
            // Switching this off also drops the stored request.
            transferredRequest = "";
        }
    }

    /** Seconds for token requests (0 = no limit). */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Seconds, multiplied by 1000 for the connection's connect and read timeouts.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void logWithPrefix(int level, String prefix, String msg) {
    }

    public void logInfo(int level, String msg) {
    }

    public void logMessage(String msg) {
    }
}
