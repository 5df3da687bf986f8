/*
 * Pulls key-agreement parameters out of an EncryptedKey XML fragment into keyData as parse events
 * arrive. startElement raises a flag for each recognised element and reads Algorithm or URI
 * attributes when the element opens, while endElement clears the flag and reads the element's text
 * via getText when it closes. Together the flags act as an ancestor path: a value is stored only
 * when the expected enclosing elements are open, so a PublicKey outside ECKeyValue, for example,
 * is ignored. Elements are matched on the local name alone, so namespace prefixes play no part.
 */
package BrateVia;

class EncryptedKeyHandler extends XmlElementHandler
{
   /**
    * Holds the extracted values; a field is left as KeyAgreementInfo initialises it when its
    * element never appears, and a later matching element overwrites an earlier one.
    */
   public KeyAgreementInfo keyData = new KeyAgreementInfo();
   
   /**
    * Each flag is a plain boolean rather than a depth counter, so if an element name nests inside
    * itself, closing the inner one clears the flag while the outer one is still open.
    */
   private boolean inEncryptedKey = false;
   private boolean inEncryptionMethod = false;
   private boolean inKeyInfo = false;
   private boolean inAgreementMethod = false;
   private boolean inKeyDerivation = false;
   private boolean inConcatKdf = false;
   private boolean inHkdf = false;
   private boolean inOriginatorKeyInfo = false;
   private boolean inKeyValue = false;
   private boolean inEcKeyValue = false;

   private boolean inRecipientKeyInfo = false;
   private boolean inX509Data = false;
   private boolean inX509IssuerSerial = false;

   /**
    * Construct a EncryptedKeyHandler
    */
   public EncryptedKeyHandler(Object node, Object parent) {
      super(node, parent);
   }

   @Override
   public void endElement(String namespaceURI,
                               String localName,
                               String qName, boolean empty)
   {
      // Text-valued elements are read here rather than in startElement because their content is
      // only complete once the closing tag is seen.
      if (localName.equals("EncryptedKey"))
      {
         inEncryptedKey = false;
      }
      else
      if (localName.equals("EncryptionMethod"))
      {
         inEncryptionMethod = false;
      }
      else
      if (localName.equals("KeyInfo"))
      {
         inKeyInfo = false;
      }
      else
      if (localName.equals("AgreementMethod"))
      {
         inAgreementMethod = false;
      }
      else
      if (localName.equals("KeyDerivationMethod"))
      {
         inKeyDerivation = false;
      }
      else
      if (localName.equals("ConcatKDFParams"))
      {
         inConcatKdf = false;
      }
      else
      if (localName.equals("HKDFParams"))
      {
         inHkdf = false;
      }
      else
      if (localName.equals("Salt"))
      {
         // Salt, Info and KeyLength check only the HKDFParams flag, not the outer EncryptedKey and
         // AgreementMethod path that the other fields require.
         if (inHkdf) keyData.hkdfSalt = this.getText();
      }
      else
      if (localName.equals("Info"))
      {
         if (inHkdf) keyData.hkdfInfo = this.getText();
      }
      else
      if (localName.equals("KeyLength"))
      {
         if (inHkdf) keyData.keyLength = Utils.toInt(this.getText());
      }
      else
      if (localName.equals("OriginatorKeyInfo"))
      {
         inOriginatorKeyInfo = false;
      }
      else
      if (localName.equals("KeyValue"))
      {
         inKeyValue = false;
      }
      else
      if (localName.equals("ECKeyValue"))
      {
         inEcKeyValue = false;
      }
      else
      if (localName.equals("PublicKey"))
      {
         if (inEncryptedKey && inKeyInfo && inAgreementMethod
             && inOriginatorKeyInfo && inKeyValue && inEcKeyValue)
         {
            keyData.originatorPublicKey = this.getText();            
         }
      }
      else
      if (localName.equals("DEREncodedKeyValue"))
      {
         // This branch shares originatorPublicKey with the ECKeyValue PublicKey branch and needs
         // fewer open ancestors; when both appear, whichever element closes last wins.
         if (inEncryptedKey && inKeyInfo && inAgreementMethod
               && inOriginatorKeyInfo)
         {
            keyData.originatorPublicKey = this.getText();            
         }          
      }
      else
      if (localName.equals("RecipientKeyInfo"))
      {
         inRecipientKeyInfo = false;
      }
      else
      if (localName.equals("X509Data"))
      {
         inX509Data = false;
      }
      else
      if (localName.equals("X509IssuerSerial"))
      {
         inX509IssuerSerial = false;
      }
      else
      if (localName.equals("X509IssuerName"))
      {
         // The issuer name and serial number are taken only from an X509IssuerSerial under
         // RecipientKeyInfo, so certificate data elsewhere in KeyInfo is skipped.
         if (inEncryptedKey && inKeyInfo && inAgreementMethod
             && inRecipientKeyInfo && inX509Data && inX509IssuerSerial)
         {
            keyData.issuerName = this.getText();
         }
      }
      else
      if (localName.equals("X509SerialNumber"))
      {
         if (inEncryptedKey && inKeyInfo && inAgreementMethod
             && inRecipientKeyInfo && inX509Data && inX509IssuerSerial)
         {
            keyData.serialNumber = this.getText();
         }
      }
   }

   @Override
   public void startElement(String namespaceURI,
                                 String localName,
                                 String qName,
                                 boolean empty)
   {
      if (localName.equals("EncryptedKey"))
      {
         inEncryptedKey = true;
      }
      else
      if (localName.equals("EncryptionMethod"))
      {
         inEncryptionMethod = true;
         if (inEncryptedKey)
         {
            // EncryptionMethod is recorded whenever it sits anywhere inside an open EncryptedKey,
            // since the flags do not require a direct child.
            keyData.encryptionAlgorithm = getAttribute("Algorithm");
         }
      }
      else
      if (localName.equals("KeyInfo"))
      {
         inKeyInfo = true;
      }
      else
      if (localName.equals("AgreementMethod"))
      {
         inAgreementMethod = true;
         if (inEncryptedKey && inKeyInfo)
         {
            keyData.agreementAlgorithm = getAttribute("Algorithm");
         }
      }
      else
      if (localName.equals("KeyDerivationMethod"))
      {
         inKeyDerivation = true;
         if (inEncryptedKey && inKeyInfo && inAgreementMethod)
         {
            keyData.kdfAlgorithm = getAttribute("Algorithm");
         }
      }
      else
      if (localName.equals("ConcatKDFParams"))
      {
         inConcatKdf = true;
      }
      else
      if (localName.equals("HKDFParams"))
      {
         inHkdf = true;
      }
      else
      if (localName.equals("PRF"))
      {
         if (inHkdf) keyData.prfAlgorithm = getAttribute("Algorithm");
      }
      else
      if (localName.equals("DigestMethod"))
      {
         // The digest is recorded only under ConcatKDFParams, while HKDF parameters go through the
         // PRF branch above, which checks inHkdf alone.
         if (inEncryptedKey && inKeyInfo && inAgreementMethod
             && inKeyDerivation && inConcatKdf)
         {
            keyData.digestAlgorithm = getAttribute("Algorithm");
         }
      }
      else
      if (localName.equals("OriginatorKeyInfo"))
      {
         inOriginatorKeyInfo = true;
      }
      else
      if (localName.equals("KeyValue"))
      {
         inKeyValue = true;
      }
      else
      if (localName.equals("ECKeyValue"))
      {
         inEcKeyValue = true;
      }
      else
      if (localName.equals("NamedCurve"))
      {
         if (inEncryptedKey && inKeyInfo && inAgreementMethod
             && inOriginatorKeyInfo && inKeyValue && inEcKeyValue)
         {
            // The curve identifier comes from the URI attribute of NamedCurve, so it is captured
            // on the start tag and needs no closing event.
            keyData.namedCurve = getAttribute("URI");
         }
      }
      else
      if (localName.equals("RecipientKeyInfo"))
      {
         inRecipientKeyInfo = true;
      }
      else
      if (localName.equals("X509Data"))
      {
         inX509Data = true;
      }
      else
      if (localName.equals("X509IssuerSerial"))
      {
         inX509IssuerSerial = true;
      }
   }
}
