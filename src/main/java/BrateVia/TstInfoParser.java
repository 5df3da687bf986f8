package BrateVia;

/**
 * Parses a DER sequence with fixed leading elements and optional trailing ones.
 */
class TstInfoParser extends Asn1Element
{
   VersionParser versionReader  = new VersionParser();
   AlgorithmParser algorithmReader  = new AlgorithmParser();
   MessageImprintParser certificateReader  = new MessageImprintParser();
   IntegerParser dataReader   = new IntegerParser();
   SequenceParser sequenceReader  = new SequenceParser();
   AccuracyParser attributesParser;
   boolean flagSet = false;
   IntegerParser keyParser;
   GeneralNameParser extensionsParser;
   ExtensionsParser contextParser;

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

      off = this.versionReader.parse(c, off);
      off = this.algorithmReader.parse(c, off);

      off = this.certificateReader.parse(c, off);
      off = this.dataReader.parse(c, off);

      off = this.sequenceReader.parse(c, off);
      if (hasMore(c, off) && this.tagAt(c, off) == 0x30) {

         this.attributesParser = new AccuracyParser();
         off = this.attributesParser.parse(c, off);
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0x01) {
         off += 2; // Skip tag and length

         this.flagSet = c[off++] == (byte) 0xFF;
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0x02) {
         this.keyParser = new IntegerParser();
         off = this.keyParser.parse(c, off);
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0xA0) {
         this.extensionsParser = new GeneralNameParser();
         off = this.extensionsParser.parse(c, off);
      }

      if (hasMore(c, off) && this.tagAt(c, off) == 0xA1) {
         this.contextParser = new ExtensionsParser();
         off = this.contextParser.parse(c, off);
      }

      return this.finish(c, off);
   }
}
