package BrateVia;

/**
 * What an XML-Encryption EncryptedKey says of its key agreement (AgreementMethod) and key derivation.
 */
class KeyAgreementInfo
{
   public String encryptionAlgorithm;
   public String agreementAlgorithm;
   public String kdfAlgorithm;
   public String digestAlgorithm;
   public String prfAlgorithm;
   public String hkdfSalt;
   public String hkdfInfo;
   public int keyLength;
   public String originatorPublicKey;
   public String namedCurve;
   public String issuerName;
   public String serialNumber;
}
