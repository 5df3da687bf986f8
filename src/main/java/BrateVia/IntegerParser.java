/*
 * Parses an ASN.1 INTEGER, under the universal tag or a given one, into a BigInteger.
 */
package BrateVia;

import java.math.BigInteger;

/** An INTEGER (tag 0x02, or an implicit context tag). */
class IntegerParser extends Asn1Element
{
   BigInteger value;

   public IntegerParser()
   {
      this(0x02);
   }

   public IntegerParser(int tag)
   {
      expectedTag = tag;
   }

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      if (this.contentEnd == offset) {
         throw error("Empty integer");
      }
      // Bytes read as big-endian two's complement: FF gives -1.
      this.value = new BigInteger(contents(c));
      return this.contentEnd;
   }
}
