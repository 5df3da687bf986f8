package BrateVia;

/**
 * One DER element: parse reads its tag and length, checks the tag against expectedTag
 * (-1: any) and hands the contents to parseContents, which returns the offset after them.
 */
abstract class Asn1Element
{
   protected int expectedTag = -1;
   protected int tag;
   protected int contentStart;
   protected int contentEnd;

   public int parse(final byte[] c, final int offset)
   {
      if (offset >= c.length) {
         throw error("Missing element");
      }
      this.tag = c[offset] & 0xFF;
      if (this.expectedTag >= 0 && this.tag != this.expectedTag) {
         throw error("Expected tag 0x" + Integer.toHexString(this.expectedTag) + ", found 0x" + Integer.toHexString(this.tag));
      }
      int off = offset + 1;
      int len = c[off++] & 0xFF;
      if (len > 0x80 && len <= 0x84) {
         int n = len & 0x7F;
         len = 0;
         for (int i = 0; i < n; i++) {
            len = (len << 8) | (c[off++] & 0xFF);
         }
      } else if (len >= 0x80) {
         throw error("Unsupported length");
      }
      if (len < 0 || off + len > c.length) {
         throw error("Length past the end of the data");
      }
      this.contentStart = off;
      this.contentEnd = off + len;
      return parseContents(c, off);
   }

   protected abstract int parseContents(final byte[] c, final int offset);

   protected boolean hasMore(final byte[] c, final int off)
   {
      return off < this.contentEnd;
   }

   protected int tagAt(final byte[] c, final int off)
   {
      return c[off] & 0xFF;
   }

   /** Checks that the contents were read to their end; returns the offset after them. */
   protected int finish(final byte[] c, final int off)
   {
      if (off != this.contentEnd) {
         throw error("Unexpected data inside the element");
      }
      return off;
   }

   protected byte[] contents(final byte[] c)
   {
      return MathUtils.copyRange(c, this.contentStart, this.contentEnd - this.contentStart);
   }

   protected EdiException error(String message)
   {
      return new EdiException(220, "ASN.1 error in " + getClass().getSimpleName() + ": " + message + ".");
   }
}
