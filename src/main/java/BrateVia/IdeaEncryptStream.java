/*
 * Encrypts through IdeaStreamBase with 8-byte blocks and an 8-byte IV. It hands out each finished
 * block from update and closes after doFinal, using subkeys expanded once here.
 */
package BrateVia;

class IdeaEncryptStream extends IdeaStreamBase
{
  private short key[] = new short[52];

  IdeaEncryptStream(byte[] ukey, byte[] iv, int mode, int padding, int blockSize)
  {
    super(iv, 8, 8, mode, padding, blockSize);

    IdeaCore.expandKey(ukey, key);
    this.autoFlush = true;
    this.closeOnEnd = true;
  }

  @Override
  protected boolean isEncrypting()
  {
    return true;
  }

  @Override
  protected void transform() throws Exception
  {
    IdeaCore.encryptBlocks(buffer, key);
  }
}
