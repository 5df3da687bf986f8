package BrateVia;

/** A reference to a certificate store (not yet used by Pkcs7Processor). */
class KeyStoreRef {
}
