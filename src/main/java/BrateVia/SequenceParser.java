package BrateVia;

import java.nio.charset.StandardCharsets;

/** Any one element, kept as its tag and content octets (e.g. a GeneralizedTime, an OCTET STRING). */
class SequenceParser extends Asn1Element
{
   byte[] value;

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      this.value = contents(c);
      return this.contentEnd;
   }

   /** The contents as text, for the string and time types. */
   String getText()
   {
      return new String(this.value, StandardCharsets.ISO_8859_1);
   }
}
