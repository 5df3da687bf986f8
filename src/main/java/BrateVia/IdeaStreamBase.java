/*
 * Gathers input in pending and turns whole blocks out through process. process copies each block
 * into buffer, applies CBC chaining around the subclass's transform, and drops the finished bytes
 * from pending. update processes blocks only when autoFlush is set. doFinal pads when encrypting,
 * processes the rest, checks and strips the padding when decrypting, then resets the chain to the
 * IV.
 */
package BrateVia;

/**
 * Block processing shared by the IDEA streams: ECB (mode 0) or CBC (mode 1) chaining,
 * PKCS#5 padding (padding 1) or none (0). A subclass transforms {@link #buffer} in place.
 * autoFlush: update returns each finished block (else all output comes from doFinal).
 * closeOnEnd: after doFinal the stream is closed (else it starts again at the IV).
 */
abstract class IdeaStreamBase implements CipherProcessor
{
  protected byte[] buffer;
  protected boolean autoFlush;
  protected boolean closeOnEnd;

  private final int blockLen;
  private final int mode;
  private final int padding;
  private final byte[] iv;
  /**
   * The previous ciphertext block in CBC mode; it starts at the IV.
   */
  private byte[] chain;
  private final OutputBuffer pending = new OutputBuffer();
  private boolean closed;

  IdeaStreamBase(byte[] iv, int blockLen, int ivLen, int mode, int padding, int blockSize)
  {
    // blockSize is given in bits, so with 8-byte blocks only 64 is accepted.
    if (blockSize != blockLen * 8)
      throw new CryptoException(105, "Unsupported block size: " + blockSize + " bits.");
    if (mode != 0 && mode != 1)
      throw new CryptoException(101, "Unsupported cipher mode: " + mode + ".");
    if (mode == 1 && (iv == null || iv.length != ivLen))
      throw new CryptoException(105, "The IV must be " + ivLen + " bytes.");
    this.blockLen = blockLen;
    this.mode = mode;
    this.padding = padding;
    // The IV is cloned so that later changes to the caller's array do not reach it; ECB keeps no
    // IV.
    this.iv = (mode == 1 ? iv.clone() : null);
    this.chain = this.iv;
    this.buffer = new byte[blockLen];
  }

  /** Transforms the block in {@link #buffer}. */
  protected abstract void transform() throws Exception;

  /** True in the encrypting stream. */
  protected boolean isEncrypting()
  {
    return false;
  }

  public byte[] update(byte[] data, int offset, int len) throws CryptoException
  {
    if (closed)
      throw new CryptoException(101, "The cipher stream is closed.");
    pending.append(data, offset, len);
    if (!autoFlush)
      return AbstractRandom.EMPTY_BYTES;
    // Decryption with padding keeps the last block back: it holds the padding.
    int keep = (!isEncrypting() && padding == 1) ? 1 : 0;
    int blocks = pending.length() / blockLen;
    // The last block is held back only when the input ends exactly on a block boundary. When
    // decrypting with padding, 16 pending bytes give 1 block now, and 19 give 2 blocks with 3
    // bytes left over.
    if (pending.length() % blockLen == 0)
      blocks -= keep;
    // With nothing pending, blocks is 0 - 1 = -1, which is raised to 0.
    return process(Math.max(blocks, 0));
  }

  public byte[] doFinal() throws CryptoException
  {
    if (closed)
      throw new CryptoException(101, "The cipher stream is closed.");
    if (isEncrypting() && padding == 1)
    {
      // Always adds between 1 and blockLen bytes. 5 pending bytes get three bytes of value 3, and
      // 8 pending bytes get a whole block of 8s, so the decrypter always finds padding.
      int n = blockLen - pending.length() % blockLen;
      for (int i = 0; i < n; i++)
        pending.append(new byte[] { (byte)n });
    }
    if (pending.length() % blockLen != 0)
      throw new CryptoException(105, "The data is not a whole number of blocks.");
    byte[] out = process(pending.length() / blockLen);
    if (!isEncrypting() && padding == 1)
    {
      // The last byte gives the pad length. It must lie between 1 and blockLen, fit in the output,
      // and match every pad byte; for example, an ending of 03 03 03 drops three bytes.
      int n = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
      boolean ok = n >= 1 && n <= blockLen && n <= out.length;
      for (int i = 1; ok && i <= n; i++)
        ok = (out[out.length - i] & 0xFF) == n;
      if (!ok)
        throw new CryptoException(105, "Bad padding.");
      out = MathUtils.copyRange(out, 0, out.length - n);
    }
    closed = closeOnEnd;
    // Resetting the chain lets a stream that stays open start a new message from the IV.
    chain = iv;
    return out;
  }

  private byte[] process(int blocks) throws CryptoException
  {
    byte[] in = pending.getBytes();
    byte[] out = new byte[blocks * blockLen];
    for (int b = 0; b < blocks; b++)
    {
      System.arraycopy(in, b * blockLen, buffer, 0, blockLen);
      // A copy of the input block; when decrypting, this ciphertext becomes the next chain value.
      byte[] saved = buffer.clone();
      if (mode == 1 && isEncrypting())
        xor(buffer, chain);
      try
      {
        transform();
      }
      catch (Exception e)
      {
        throw new CryptoException(101, EdiException.describe(e));
      }
      if (mode == 1)
      {
        if (isEncrypting())
          saved = buffer.clone();
        else
          xor(buffer, chain);
        chain = saved;
      }
      System.arraycopy(buffer, 0, out, b * blockLen, blockLen);
    }
    // Leaves only the unprocessed tail in pending.
    pending.setData(MathUtils.copyRange(in, out.length, in.length - out.length));
    return out;
  }

  private static void xor(byte[] a, byte[] b)
  {
    for (int i = 0; i < a.length; i++)
      a[i] ^= b[i];
  }
}
