/*
 * Decrypts stream data with IDEA, expanding the user key once at construction and applying it to
 * each buffer in transform().
 */
package BrateVia;

class IdeaDecryptStream extends IdeaStreamBase
{
  private short key[] = new short[52];

  IdeaDecryptStream(byte[] ukey, byte[] data, int suffixlen,
      int headerlen, int footerlen)
  {
    super(data, 8, 8, suffixlen, headerlen, footerlen);

    IdeaCore.expandKey(ukey, key);
    this.autoFlush = true;
    this.closeOnEnd = true;
  }

  @Override
  protected void transform() throws Exception
  {
    IdeaCore.decryptBlocks(buffer, key);
  }
}
