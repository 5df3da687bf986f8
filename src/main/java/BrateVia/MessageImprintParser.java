package BrateVia;

/** A MessageImprint: SEQUENCE { hashAlgorithm AlgorithmIdentifier, hashedMessage OCTET STRING }. */
class MessageImprintParser extends Asn1Element
{
   AlgorithmParser hashAlgorithm = new AlgorithmParser();
   SequenceParser hashedMessage = new SequenceParser();

   public MessageImprintParser()
   {
      expectedTag = 0x30;
      hashedMessage.expectedTag = 0x04;
   }

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      int off = this.hashAlgorithm.parse(c, offset);
      off = this.hashedMessage.parse(c, off);
      return this.finish(c, off);
   }
}
