/*
 * Turns a DER object identifier into dotted text. For an AlgorithmIdentifier sequence, it reads
 * the OID and skips whatever follows it.
 */
package BrateVia;

/**
 * An OBJECT IDENTIFIER (tag 0x06), or an AlgorithmIdentifier SEQUENCE (0x30) whose
 * OID it reads and whose parameters it skips.
 */
class AlgorithmParser extends Asn1Element
{
   String oid;

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      if (this.tag == 0x30) {
         // The first inner element must be an OID. Returning contentEnd skips any parameters after
         // it.
         AlgorithmParser inner = new AlgorithmParser();
         inner.expectedTag = 0x06;
         inner.parse(c, offset);
         this.oid = inner.oid;
         return this.contentEnd;
      }
      if (this.tag != 0x06) {
         throw error("Not an object identifier");
      }
      StringBuilder s = new StringBuilder();
      long v = 0;
      for (int i = offset; i < this.contentEnd; i++) {
         v = (v << 7) | (c[i] & 0x7F);
         if ((c[i] & 0x80) == 0) {
            if (s.length() == 0) {
               // The first value packs two arcs: 42 gives 1.2, and anything from 80 up gives 2
               // plus the rest. So bytes 2A 86 48 decode as 1.2.840.
               int first = (int) Math.min(v / 40, 2);
               s.append(first).append('.').append(v - 40L * first);
            } else {
               s.append('.').append(v);
            }
            v = 0;
         }
      }
      this.oid = s.toString();
      return this.contentEnd;
   }
}
