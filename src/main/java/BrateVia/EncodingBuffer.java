/*
 * Builds DER bytes in an OutputBuffer: writeTagged emits one tag-length-contents element, writeOid
 * encodes a dotted identifier as one element, and wrapInTag makes all output so far the contents
 * of one enclosing element, so nested structures are written children first and wrapped last.
 */
package BrateVia;

import java.math.BigInteger;

/** Collects DER output. */
class EncodingBuffer extends OutputBuffer {

  public void write(byte[] bytes) {
    append(bytes);
  }

  /** Writes one element: tag, definite length, contents. */
  public void writeTagged(int tag, byte[] contents) {
    append(new byte[] { (byte) tag });
    int len = contents.length;
    // Lengths below 128 take the short form of a single length byte.
    if (len < 0x80) {
      append(new byte[] { (byte) len });
    } else {
      // Long form, for example 200: toByteArray gives 00 C8, the sign byte is skipped, and the
      // output is 0x81 C8.
      byte[] n = BigInteger.valueOf(len).toByteArray();
      int skip = n[0] == 0 ? 1 : 0;
      append(new byte[] { (byte) (0x80 | (n.length - skip)) });
      append(n, skip, n.length - skip);
    }
    append(contents);
  }

  /** Makes everything written so far the contents of one element with the given tag. */
  public void wrapInTag(int tag) {
    byte[] contents = toByteArray();
    clear();
    writeTagged(tag, contents);
  }

  public void writeOid(String oid) {
    String[] parts = oid.split("\\.");
    OutputBuffer b = new OutputBuffer();
    for (int i = 1; i < parts.length; i++) {
      // The first two arcs share one value, for example 1.2.840 gives 40*1+2 = 42, then 840.
      long v = Long.parseLong(parts[i]) + (i == 1 ? 40L * Long.parseLong(parts[0]) : 0);
      int n = 0;
      for (long t = v >>> 7; t != 0; t >>>= 7) {
        n++;
      }
      // Emits 7-bit groups high first, with the top bit set on all but the last, so 840 becomes
      // 0x86 0x48.
      for (int k = n; k >= 0; k--) {
        b.append(new byte[] { (byte) (((v >>> (7 * k)) & 0x7F) | (k > 0 ? 0x80 : 0)) });
      }
    }
    writeTagged(0x06, b.toByteArray());
  }
}
