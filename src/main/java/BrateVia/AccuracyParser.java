package BrateVia;

/** An Accuracy: SEQUENCE { seconds INTEGER OPTIONAL, millis [0] OPTIONAL, micros [1] OPTIONAL }. */
class AccuracyParser extends Asn1Element
{
   int seconds;
   int millis;
   int micros;

   public AccuracyParser()
   {
      expectedTag = 0x30;
   }

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      int off = offset;
      // Each part is looked for only after the ones before it, in the SEQUENCE's order. An absent
      // part keeps 0, the same as an explicit zero.
      if (hasMore(c, off) && this.tagAt(c, off) == 0x02) {
         IntegerParser p = new IntegerParser();
         off = p.parse(c, off);
         this.seconds = p.value.intValue();
      }
      if (hasMore(c, off) && this.tagAt(c, off) == 0x80) {
         // millis and micros carry the context tags 0x80 and 0x81 in place of the INTEGER tag, so
         // the parser is given that tag.
         IntegerParser p = new IntegerParser(0x80);
         off = p.parse(c, off);
         this.millis = p.value.intValue();
      }
      if (hasMore(c, off) && this.tagAt(c, off) == 0x81) {
         IntegerParser p = new IntegerParser(0x81);
         off = p.parse(c, off);
         this.micros = p.value.intValue();
      }
      return this.finish(c, off);
   }
}
