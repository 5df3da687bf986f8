package BrateVia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The certificate of the OAuth callback server when it serves HTTPS: a PKCS#12 (PFX) or JKS store,
 * given as a file path (store types 2 PFX, 4 JKS) or as the store's bytes (3 PFX, 5 JKS).
 */
public class WebServerCertificate {

    private final int storeType;
    private final byte[] store;
    private final String password;
    private final String subject;

    public WebServerCertificate(int storeType, byte[] store, String password, String subject) {
        this.storeType = storeType;
        this.store = store;
        this.password = password;
        this.subject = subject;
    }

    /** A TLS context with the store's key entry whose alias or subject matches the subject ("*" or "" for the first). */
    SSLContext createSslContext() throws IOException, GeneralSecurityException {
        char[] pw = password.toCharArray();
        KeyStore ks = KeyStore.getInstance(storeType == 4 || storeType == 5 ? "JKS" : "PKCS12");
        byte[] data = storeType == 2 || storeType == 4 ? Files.readAllBytes(Paths.get(MathUtils.bytesToString(store))) : store;
        ks.load(new ByteArrayInputStream(data), pw);
        for (String alias : Collections.list(ks.aliases())) {
            if (!ks.isKeyEntry(alias)) {
                continue;
            }
            String dn = ((X509Certificate) ks.getCertificate(alias)).getSubjectX500Principal().getName();
            if (subject.isEmpty() || subject.equals("*") || alias.equalsIgnoreCase(subject) || dn.contains(subject)) {
                KeyStore one = KeyStore.getInstance("PKCS12");
                one.load(null, pw);
                one.setKeyEntry("server", ks.getKey(alias, pw), pw, ks.getCertificateChain(alias));
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(one, pw);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                return ctx;
            }
        }
        throw new GeneralSecurityException("No key entry matching '" + subject + "' in the certificate store.");
    }
}
