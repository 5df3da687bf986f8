package BrateVia;

class ErrorResponse extends Message
{
	
  //
  //   Body of error response message
  //

  private int code;  // Error code
   
  private OutputBuffer reason  // Reason
                = new OutputBuffer();

	public ErrorResponse()
	{
     initialize(29, false);
     code = 0;
  }
  
  public int getCode()
  {
    decodeIfNeeded(); return code;
  }
  
  public String getReason()
  {
    decodeIfNeeded(); return reason.getString();
  }
  
  /**
   * Message encoding method.
   *
   * <P> Called by Message base class to encode message body.
   *
   *
   * @param message - reference to OutputBuffer to receive output.
   *
   * @throws EdiException
   */
  @Override
  protected void encodeBody(OutputBuffer message) throws EdiException
  {
    writeInt(message, code, 1);
    writeString(message, reason.getString());
  }

  /** Message decoding method.
   *
   * <P>Called by Message base class to decode message body.
   *
   * @throws EdiException
   */
  @Override
  protected void decodeBody() throws EdiException
  {

    // Get body of message.

    this.code = readInt(1);
    reason.clear();
    readString(reason, -1);
  }
  
	@Override
	public String toString()
	{
		super.toString();
		text.append("\r\n\t\t\tCode: ");
		text.append(this.getCode());
		text.append("\r\n\t\t\tReason: ");
		text.append(this.getReason());
		return text.getString();
	}
  
}
