/*
 * Implements IDEA on 8-byte blocks, changing the buffer in place. expandKey turns a 16-byte key
 * into 52 16-bit subkeys. encryptBlocks runs each block through eight rounds and a final output
 * step with those subkeys, and decryptBlocks runs the same routine with the subkeys inverted.
 * Words are read big-endian, and any tail shorter than 8 bytes is left untouched.
 */
package BrateVia;

/** The IDEA block cipher (64-bit blocks, 128-bit key, 8.5 rounds). */
class IdeaCore
{
  /** Expands a 16-byte key into the 52 encryption subkeys. */
  static void expandKey(byte[] ukey, short[] key)
  {
    if (ukey == null || ukey.length != 16)
      throw new CryptoException(105, "IDEA needs a 128-bit key.");
    int[] k = new int[52];
    // The first eight subkeys are the key bytes taken in big-endian pairs.
    for (int i = 0; i < 8; i++)
      k[i] = ((ukey[2 * i] & 0xFF) << 8) | (ukey[2 * i + 1] & 0xFF);
    for (int i = 8; i < 52; i++)
    {
      // Each later group of eight is the previous 128 bits rotated left by 25. The index offsets
      // (7/6, 7/14, 15/14) differ at the group's last two words because the rotation wraps across
      // the group boundary.
      if ((i & 7) < 6)
        k[i] = ((k[i - 7] & 127) << 9 | k[i - 6] >> 7) & 0xFFFF;
      else if ((i & 7) == 6)
        k[i] = ((k[i - 7] & 127) << 9 | k[i - 14] >> 7) & 0xFFFF;
      else
        k[i] = ((k[i - 15] & 127) << 9 | k[i - 14] >> 7) & 0xFFFF;
    }
    for (int i = 0; i < 52; i++)
      key[i] = (short)k[i];
  }

  static void encryptBlocks(byte[] buf, short[] key)
  {
    for (int off = 0; off + 8 <= buf.length; off += 8)
      cipher(buf, off, key);
  }

  /** Decrypts with the encryption subkeys, inverting them first. */
  static void decryptBlocks(byte[] buf, short[] key)
  {
    short[] dk = invertKey(key);
    for (int off = 0; off + 8 <= buf.length; off += 8)
      cipher(buf, off, dk);
  }

  private static void cipher(byte[] b, int off, short[] key)
  {
    int x1 = word(b, off), x2 = word(b, off + 2), x3 = word(b, off + 4), x4 = word(b, off + 6);
    int k = 0;
    // Each round uses six subkeys, so eight rounds use 48 and the output step uses the last four.
    for (int r = 0; r < 8; r++)
    {
      x1 = mul(x1, key[k++]);
      x2 = (x2 + (key[k++] & 0xFFFF)) & 0xFFFF;
      x3 = (x3 + (key[k++] & 0xFFFF)) & 0xFFFF;
      x4 = mul(x4, key[k++]);
      // The old x3 and x2 are saved so the middle words can swap after mixing.
      int s3 = x3;
      x3 = mul(x3 ^ x1, key[k++]);
      int s2 = x2;
      x2 = mul(((x2 ^ x4) + x3) & 0xFFFF, key[k++]);
      x3 = (x3 + x2) & 0xFFFF;
      x1 ^= x2;
      x4 ^= x3;
      x2 ^= s3;
      x3 ^= s2;
    }
    put(b, off, mul(x1, key[k++]));
    // The second and third words are written as x3 and x2, which undoes the swap the last round
    // made.
    put(b, off + 2, x3 + (key[k++] & 0xFFFF));
    put(b, off + 4, x2 + (key[k++] & 0xFFFF));
    put(b, off + 6, mul(x4, key[k]));
  }

  private static short[] invertKey(short[] ek)
  {
    short[] dk = new short[52];
    int p = 52, e = 0;
    // Builds the decryption subkeys in reverse order. Multiply keys become their inverses mod
    // 65537 and add keys become their negations, while the two mixing keys of each round are
    // copied as they are. The add keys trade places in the middle rounds but not in the first and
    // last.
    int t1 = inv(ek[e++]), t2 = -ek[e++], t3 = -ek[e++];
    dk[--p] = (short)inv(ek[e++]);
    dk[--p] = (short)t3;
    dk[--p] = (short)t2;
    dk[--p] = (short)t1;
    for (int j = 1; j < 8; j++)
    {
      t1 = ek[e++];
      dk[--p] = ek[e++];
      dk[--p] = (short)t1;
      t1 = inv(ek[e++]);
      t2 = -ek[e++];
      t3 = -ek[e++];
      dk[--p] = (short)inv(ek[e++]);
      dk[--p] = (short)t2;
      dk[--p] = (short)t3;
      dk[--p] = (short)t1;
    }
    t1 = ek[e++];
    dk[--p] = ek[e++];
    dk[--p] = (short)t1;
    t1 = inv(ek[e++]);
    t2 = -ek[e++];
    t3 = -ek[e++];
    dk[--p] = (short)inv(ek[e++]);
    dk[--p] = (short)t3;
    dk[--p] = (short)t2;
    dk[--p] = (short)t1;
    return dk;
  }

  /** Multiplication modulo 65537, where 0 stands for 65536. */
  private static int mul(int a, int b)
  {
    a &= 0xFFFF;
    b &= 0xFFFF;
    if (a == 0)
      return (65537 - b) & 0xFFFF;
    if (b == 0)
      return (65537 - a) & 0xFFFF;
    long p = (long)a * b;
    int lo = (int)(p & 0xFFFF), hi = (int)(p >>> 16);
    // Uses 65536 ≡ -1 (mod 65537), so p = hi·65536 + lo ≡ lo - hi, adding 1 when the result would
    // go negative. Example: a = b = 256 gives p = 65536, lo = 0, hi = 1, and (0 - 1 + 1) & 0xFFFF
    // = 0, which stands for 65536.
    return (lo - hi + (lo < hi ? 1 : 0)) & 0xFFFF;
  }

  /** Inverse modulo 65537 (x^65535); 0 and 1 are their own inverses. */
  private static int inv(int x)
  {
    x &= 0xFFFF;
    if (x <= 1)
      return x;
    long r = 1, b = x;
    // 65537 is prime, so x^65535 = x^-1 by Fermat. Squaring-and-multiply computes it in 16 steps.
    for (int e = 65535; e > 0; e >>= 1, b = b * b % 65537)
      if ((e & 1) != 0)
        r = r * b % 65537;
    return (int)r;
  }

  private static int word(byte[] b, int off)
  {
    return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
  }

  private static void put(byte[] b, int off, int v)
  {
    b[off] = (byte)(v >> 8);
    b[off + 1] = (byte)v;
  }
}
