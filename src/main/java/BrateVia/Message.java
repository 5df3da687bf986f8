package BrateVia;

/**
 * A message of the binary protocol: one byte of message type, then the body.
 * A received message is decoded on first use.
 */
abstract class Message
{
  private int type;
  private boolean pendingDecode;
  private byte[] data = EmptyBytes.EMPTY;
  private int pos;

  /** Text built by toString(). */
  protected OutputBuffer text = new OutputBuffer();

  protected void initialize(int type, boolean pendingDecode)
  {
    this.type = type;
    this.pendingDecode = pendingDecode;
  }

  protected abstract void encodeBody(OutputBuffer message) throws EdiException;

  protected abstract void decodeBody() throws EdiException;

  /** Returns the whole message. */
  public byte[] encode() throws EdiException
  {
    decodeIfNeeded();
    OutputBuffer message = new OutputBuffer();
    writeInt(message, type, 1);
    encodeBody(message);
    return message.toByteArray();
  }

  /** Takes a received message; its body is decoded when first read. */
  public void decode(byte[] message) throws EdiException
  {
    if (message.length < 1 || (message[0] & 0xFF) != type)
      throw new EdiException(1010, "Not a message of type " + type + ".");
    data = message;
    pendingDecode = true;
  }

  protected void decodeIfNeeded() throws EdiException
  {
    if (pendingDecode)
    {
      pendingDecode = false;
      pos = 1;
      decodeBody();
    }
  }

  /** Writes value as size bytes, big-endian. */
  protected void writeInt(OutputBuffer message, int value, int size)
  {
    byte[] b = new byte[size];
    for (int i = size - 1; i >= 0; i--, value >>>= 8)
      b[i] = (byte)value;
    message.append(b);
  }

  protected void writeString(OutputBuffer message, String value)
  {
    message.append(value);
  }

  /** Reads size bytes as a big-endian unsigned number. */
  protected int readInt(int size) throws EdiException
  {
    if (pos + size > data.length)
      throw new EdiException(1010, "Message too short.");
    int value = 0;
    for (int i = 0; i < size; i++)
      value = (value << 8) | (data[pos++] & 0xFF);
    return value;
  }

  /** Reads length bytes of text into out; -1 reads up to the end of the message. */
  protected void readString(OutputBuffer out, int length) throws EdiException
  {
    if (length < 0)
      length = data.length - pos;
    if (pos + length > data.length)
      throw new EdiException(1010, "Message too short.");
    out.append(data, pos, length);
    pos += length;
  }

  @Override
  public String toString()
  {
    text.clear();
    text.append("Message type: " + type);
    return text.getString();
  }
}
