package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

/** Parses an RFC 3161 TSTInfo written here with EncodingBuffer. */
public class TstInfoParserTest {

   /**
    * Writes the parts back to back, then wraps them in the given tag with its length header.
    */
   private static byte[] tlv(int tag, byte[]... parts) {
      EncodingBuffer b = new EncodingBuffer();
      for (byte[] p : parts) {
         b.write(p);
      }
      b.wrapInTag(tag);
      return b.toByteArray();
   }

   private static byte[] oid(String oid) {
      EncodingBuffer b = new EncodingBuffer();
      b.writeOid(oid);
      return b.toByteArray();
   }

   /**
    * With full false, only the required fields are built: version, policy, message imprint, serial
    * number and genTime.
    */
   private static byte[] tstInfo(boolean full) {
      byte[] hash = new byte[32];
      hash[0] = 7;
      byte[] head = tlv(0x30, tlv(0x02, new byte[] { 1 }), oid("1.2.3.4.1"),
            tlv(0x30, tlv(0x30, oid("2.16.840.1.101.3.4.2.1")), tlv(0x04, hash)),
            tlv(0x02, new byte[] { 0x01, 0x00 }), tlv(0x18, "20240102030405Z".getBytes()));
      if (!full) {
         return head;
      }
      // Drops the two-byte SEQUENCE header so the required fields can be reused inside a longer
      // SEQUENCE. This holds only while the body is under 128 bytes, where DER uses a one-byte
      // length.
      byte[] body = MathUtils.copyRange(head, 2, head.length - 2);
      return tlv(0x30, body,
            tlv(0x30, tlv(0x02, new byte[] { 1 }), tlv(0x80, new byte[] { 0x01, (byte) 0xF4 })),
            tlv(0x01, new byte[] { (byte) 0xFF }), tlv(0x02, new byte[] { 0x12, 0x34 }),
            tlv(0xA0, tlv(0x86, "http://tsa.example".getBytes())),
            tlv(0xA1, tlv(0x30, oid("2.5.29.37"), tlv(0x01, new byte[] { (byte) 0xFF }), tlv(0x04, new byte[] { 5 }))));
   }

   @Test
   public void parsesTheRequiredFields() {
      TstInfoParser p = new TstInfoParser();
      byte[] der = tstInfo(false);
      // parse returns the number of bytes consumed, here the whole input.
      assertEquals(der.length, p.parse(der, 0));
      assertEquals(1, p.version.getVersion());
      assertEquals("1.2.3.4.1", p.policy.oid);
      assertEquals("2.16.840.1.101.3.4.2.1", p.messageImprint.hashAlgorithm.oid);
      assertEquals(7, p.messageImprint.hashedMessage.value[0]);
      assertEquals(256, p.serialNumber.value.intValue());
      assertEquals("20240102030405Z", p.genTime.getText());
      assertNull(p.accuracy);
      assertFalse(p.ordering);
   }

   @Test
   public void parsesTheOptionalFields() {
      TstInfoParser p = new TstInfoParser();
      byte[] der = tstInfo(true);
      assertEquals(der.length, p.parse(der, 0));
      assertEquals(1, p.accuracy.seconds);
      assertEquals(500, p.accuracy.millis);
      assertTrue(p.ordering);
      assertEquals(0x1234, p.nonce.value.intValue());
      assertEquals(0x86, p.tsa.name.tag);
      assertEquals("http://tsa.example", p.tsa.name.getText());
      assertEquals("2.5.29.37", p.extensions.oids.get(0));
      assertTrue(p.extensions.critical.get(0));
   }

   @Test
   public void rejectsAWrongTagAndTrailingData() {
      byte[] der = tstInfo(false);
      // Tag 0x31 is a SET where a SEQUENCE is required.
      der[0] = 0x31;
      try {
         new TstInfoParser().parse(der, 0);
         fail();
      } catch (EdiException e) {
         assertEquals(220, e.getCode());
      }
      // der differs from the original only in its first byte, so its length still fits the
      // unaltered encoding.
      byte[] body = MathUtils.copyRange(tstInfo(false), 2, der.length - 2);
      try {
         // A NULL element after genTime is not a TSTInfo field and must be reported as unexpected
         // data.
         new TstInfoParser().parse(tlv(0x30, body, tlv(0x05, new byte[0])), 0);
         fail();
      } catch (EdiException e) {
         assertTrue(e.getMessage().contains("Unexpected data"));
      }
   }
}
