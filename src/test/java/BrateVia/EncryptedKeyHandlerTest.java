package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncryptedKeyHandlerTest {

    /**
     * The xenc11 prefix is declared on KeyDerivationMethod itself, not on the root, so the handler
     * must pick up namespaces declared on nested elements.
     */
    private static final String XML = "<xenc:EncryptedKey xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\""
        + " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:dsig11=\"http://www.w3.org/2009/xmldsig11#\">"
        + "<xenc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#kw-aes256\"/>"
        + "<ds:KeyInfo><xenc:AgreementMethod Algorithm=\"http://www.w3.org/2009/xmlenc11#ECDH-ES\">"
        + "<xenc11:KeyDerivationMethod xmlns:xenc11=\"http://www.w3.org/2009/xmlenc11#\""
        + " Algorithm=\"http://www.w3.org/2009/xmlenc11#ConcatKDF\"><xenc11:ConcatKDFParams>"
        + "<ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/></xenc11:ConcatKDFParams>"
        + "</xenc11:KeyDerivationMethod><xenc:OriginatorKeyInfo><ds:KeyValue><dsig11:ECKeyValue>"
        + "<dsig11:NamedCurve URI=\"urn:oid:1.2.840.10045.3.1.7\"/><dsig11:PublicKey>BAEC</dsig11:PublicKey>"
        + "</dsig11:ECKeyValue></ds:KeyValue></xenc:OriginatorKeyInfo><xenc:RecipientKeyInfo><ds:X509Data>"
        + "<ds:X509IssuerSerial><ds:X509IssuerName>CN=CA</ds:X509IssuerName><ds:X509SerialNumber>42</ds:X509SerialNumber>"
        + "</ds:X509IssuerSerial></ds:X509Data></xenc:RecipientKeyInfo></xenc:AgreementMethod></ds:KeyInfo>"
        + "</xenc:EncryptedKey>";

    @Test
    public void readsTheKeyAgreement() {
        // The second constructor argument may be null here.
        EncryptedKeyHandler h = new EncryptedKeyHandler(XML, null);
        h.parse();
        KeyAgreementInfo k = h.keyData;
        assertEquals("http://www.w3.org/2001/04/xmlenc#kw-aes256", k.encryptionAlgorithm);
        assertEquals("http://www.w3.org/2009/xmlenc11#ECDH-ES", k.agreementAlgorithm);
        assertEquals("http://www.w3.org/2009/xmlenc11#ConcatKDF", k.kdfAlgorithm);
        assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", k.digestAlgorithm);
        assertEquals("urn:oid:1.2.840.10045.3.1.7", k.namedCurve);
        // The public key is kept as the element's text, not decoded.
        assertEquals("BAEC", k.originatorPublicKey);
        assertEquals("CN=CA", k.issuerName);
        assertEquals("42", k.serialNumber);
    }

    @Test
    public void namespacesDeclaredOnElementsAreFound() {
        XmlElementNamespaces ns = new XmlElementNamespaces();
        EncryptedKeyHandler h = new EncryptedKeyHandler("<a xmlns:p=\"urn:p\"><b xmlns:q=\"urn:q\" q:x=\"1\"/></a>", null);
        // Applied before parse so that the declarations are recorded while the document is read.
        ns.applyTo(h);
        h.parse();
        OutputBuffer uri = new OutputBuffer();
        // q is found although it is declared on the child b, not on a.
        assertTrue(ns.findInNamespaces("q", uri));
        assertEquals("urn:q", uri.getValue());
        assertFalse(ns.findInNamespaces("r", uri));
        // Adding the same prefix twice still leaves one used entry.
        ns.addUsed("p");
        ns.addUsed("p");
        assertTrue(ns.isUsed("p") && ns.usedCount() == 1);
        ns.removeUsed("p");
        assertFalse(ns.isUsed("p"));
    }

    @Test(expected = EdiException.class)
    public void malformedXmlIsAnError() {
        // The unclosed root makes parse throw EdiException.
        new EncryptedKeyHandler("<a>", null).parse();
    }
}
