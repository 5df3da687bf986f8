package BrateVia;

/** The [0] EXPLICIT GeneralName naming the TSA: kept as the name's tag and contents. */
class GeneralNameParser extends Asn1Element
{
   SequenceParser name = new SequenceParser();

   public GeneralNameParser()
   {
      expectedTag = 0xA0;
   }

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      return this.finish(c, this.name.parse(c, offset));
   }
}
