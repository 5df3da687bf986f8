package BrateVia;

/** An X.509 Extension: SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }. */
class ExtensionEntry extends FieldElement {

  private String oid = "";
  private boolean critical = false;
  private byte[] value = AbstractRandom.EMPTY_BYTES;

  public void set(String oid, boolean critical, byte[] value) {
    this.oid = oid;
    this.critical = critical;
    this.value = value;
  }

  @Override
  public void serialize(EncodingBuffer s) throws EdiException {
    EncodingBuffer e = new EncodingBuffer();
    e.writeOid(oid);
    if (critical) {
      // DER leaves out a BOOLEAN equal to its DEFAULT (FALSE).
      e.writeTagged(0x01, new byte[] { (byte) 0xFF });
    }
    e.writeTagged(0x04, value);
    e.wrapInTag(0x30);
    s.write(e.toByteArray());
  }
}
