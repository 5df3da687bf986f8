/*
 * Parses a DER SEQUENCE (tag 0x30): five required elements in a fixed order, then optional ones
 * recognised only by the tag at the current offset. Each parser returns the offset just past what
 * it consumed. When their element is absent, the optional parsers stay null and ordering stays
 * false. The checks run in a fixed order, so an optional element is picked up only if it appears
 * in that order.
 */
package BrateVia;

/**
 * Parses a DER sequence with fixed leading elements and optional trailing ones.
 */
class TstInfoParser extends Asn1Element
{
   VersionParser version  = new VersionParser();
   AlgorithmParser policy  = new AlgorithmParser();
   MessageImprintParser messageImprint  = new MessageImprintParser();
   IntegerParser serialNumber   = new IntegerParser();
   SequenceParser genTime  = new SequenceParser();
   AccuracyParser accuracy;
   boolean ordering = false;
   IntegerParser nonce;
   GeneralNameParser tsa;
   ExtensionsParser extensions;

   /**
    * Constructor
    *
    */
   public TstInfoParser()
   {
      expectedTag = 0x30;
   }

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      int off = offset;

      off = this.version.parse(c, off);
      off = this.policy.parse(c, off);

      off = this.messageImprint.parse(c, off);
      off = this.serialNumber.parse(c, off);

      off = this.genTime.parse(c, off);
      if (hasMore(c, off) && this.tagAt(c, off) == 0x30) {

         this.accuracy = new AccuracyParser();
         off = this.accuracy.parse(c, off);
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0x01) {
         // This relies on DER encoding a BOOLEAN with a one-byte length and one content byte; only
         // 0xFF sets ordering to true.
         off += 2; // Skip tag and length

         this.ordering = c[off++] == (byte) 0xFF;
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0x02) {
         this.nonce = new IntegerParser();
         off = this.nonce.parse(c, off);
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0xA0) {
         this.tsa = new GeneralNameParser();
         off = this.tsa.parse(c, off);
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0xA1) {
         this.extensions = new ExtensionsParser();
         off = this.extensions.parse(c, off);
      }

      // finish receives the offset just after the last element that was parsed.
      return this.finish(c, off);
   }
}
