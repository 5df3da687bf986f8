package BrateVia;

import static org.junit.Assert.*;

import cdata.jdbc.facebookads.ITokenStore;
import cdata.jdbc.facebookads.ITokenStoreFactory;
import graphapi.GraphApiStub;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OAuthSettingsTest {

    private GraphApiStub stub;
    private File location;

    @Before
    public void setUp() throws Exception {
        stub = GraphApiStub.start(0);
        // A fresh directory for each test keeps tokens from leaking between tests. The file itself
        // is not created here.
        location = new File(Files.createTempDirectory("oauth").toFile(), "OAuthSettings.txt");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private ConnectionConfig connection(String more) {
        return ConnectionConfig.create("OAuthClientId=1234567890123456;OAuthClientSecret=0123456789abcdef0123456789abcdef;URL="
                + stub.baseUrl() + ";OAuthSettingsLocation=" + location + ";" + more, null);
    }

    @Test
    public void codeExchangeGivesLongLivedToken() {
        OAuthSettings oauth = OAuthSettings.fromConnection(connection("OAuthVerifier=stub-auth-code"));
        assertTrue(oauth.getIssuedAccessToken().startsWith("EAAStub"));
        // getAccessToken adds the Bearer scheme to the issued token.
        assertEquals("Bearer " + oauth.getIssuedAccessToken(), oauth.getAccessToken());
        assertEquals(5183944, oauth.getAccessTokenExpiration());
    }

    @Test
    public void storedTokenIsReusedByTheNextConnection() throws Exception {
        String token = OAuthSettings.fromConnection(connection("OAuthVerifier=stub-auth-code")).getIssuedAccessToken();
        assertTrue(new String(Files.readAllBytes(location.toPath()), "UTF-8").contains("OAuthAccessToken=" + token));
        // the code is used up at the stand-in: only the stored token can serve
        assertEquals(token, OAuthSettings.fromConnection(connection("OAuthVerifier=stub-auth-code")).getIssuedAccessToken());
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        // Issued at 1000 with a 60-second life, the token is long expired, so the connection must
        // refresh it.
        Files.write(location.toPath(), "OAuthAccessToken=EAAStubUserToken0001\nOAuthExpiresIn=60\nOAuthTokenTimestamp=1000\n".getBytes("UTF-8"));
        OAuthSettings oauth = OAuthSettings.fromConnection(connection(""));
        assertNotEquals("EAAStubUserToken0001", oauth.getIssuedAccessToken());
        // getTokenExpiresAt is in milliseconds, comparable with currentTimeMillis.
        assertTrue(oauth.getTokenExpiresAt() > System.currentTimeMillis());
    }

    @Test
    public void getAndRefreshSignsInThroughTheBrowser() {
        // Plays the browser for the sign-in URL; any failure is rethrown unchecked.
        Consumer<String> browser = url -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                assertEquals(200, c.getResponseCode()); // the stand-in's dialog redirects at once to the callback server
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        ConnectionConfig settings = connection("InitiateOAuth=GETANDREFRESH");
        OAuthSettings oauth = new OAuthSettings((OAuthContext) settings::getProperty, browser, null);
        // connect runs the sign-in. Afterwards the callback server is shut down and the settings
        // file is written.
        oauth.getTokenStore().connect(null, null);
        assertTrue(oauth.getIssuedAccessToken().startsWith("EAAStub"));
        assertFalse(oauth.isWebServerActive());
        assertTrue(location.exists());
    }

    @Test
    public void customStoreAndRefreshAreUsed() {
        Map<String, String> saved = new HashMap<>();
        // The custom store is keyed by the settings location string.
        saved.put(location.toString(), "OAuthAccessToken=old\nOAuthExpiresIn=60\nOAuthTokenTimestamp=1000\n");
        ITokenStore store = new ITokenStore() {
            public String readToken(String id) { return saved.get(id); }
            public void writeToken(String id, String text) { saved.put(id, text); }
            public void acquireLock(String id, int timeoutMillis) { }
            public void releaseLock(String id) { }
        };
        ITokenStoreFactory factory = profile -> store;
        // The payload is URL-safe Base64 between two dots, the form of a JWT.
        String jwt = "e30." + Base64.getUrlEncoder().encodeToString("{\"sub\":\"42\",\"roles\":[\"ads\"]}".getBytes()) + ".sig";
        // The refresh function receives the stored values and returns new ones, which replace the
        // expired token.
        OAuthSettings oauth = OAuthSettings.fromConnection(connection(""), factory, in -> {
            assertEquals("old", in.get("OAuthAccessToken"));
            Map<String, String> out = new HashMap<>();
            out.put("OAuthAccessToken", jwt);
            out.put("OAuthExpiresIn", "3600");
            return out;
        });
        assertEquals(jwt, oauth.getIssuedAccessToken());
        assertTrue(saved.get(location.toString()).contains("OAuthExpiresIn=3600"));
        // With a custom store the settings file is never written.
        assertFalse(location.exists());
        // Setting the XPath moves to that element; later reads return its text and its parent
        // path.
        oauth.oauthProperty(new ParameterSet("OAuthJWTXPath=/json/roles/0"));
        assertEquals("ads", oauth.oauthProperty(new ParameterSet("OAuthJWTXText")));
        assertEquals("/json/roles", oauth.oauthProperty(new ParameterSet("OAuthJWTXParent")));
    }

    @Test
    public void offWithoutTokenFails() {
        try {
            // With InitiateOAuth=OFF and no token, the connection fails with 701 and writes no
            // file.
            OAuthSettings.fromConnection(connection("InitiateOAuth=OFF"));
            fail();
        } catch (EdiException e) {
            assertEquals(701, e.getCode());
        }
        assertFalse(location.exists());
    }

    @Test
    public void badCodeReportsTheServersError() {
        try {
            OAuthSettings.fromConnection(connection("OAuthVerifier=wrong"));
            fail();
        } catch (EdiException e) {
            // The server's own error message is surfaced.
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid verification code"));
        }
    }
}
