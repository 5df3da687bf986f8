package BrateVia;

/** A certificate with its key (not yet used by Pkcs7Processor). */
class CertKeyInfo {
}
