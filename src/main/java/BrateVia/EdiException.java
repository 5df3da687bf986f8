package BrateVia;

/** The library's unchecked exception: an error code and a message. */
public class EdiException extends RuntimeException
{
	private final int code;

	public EdiException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public EdiException(String message)
	{
		this(-1, message);
	}

	public int getCode()
	{
		return code;
	}

	/** The message of an error, or its class name when it has none. */
	public static String describe(Throwable e)
	{
		String msg = e.getMessage();
		return (msg == null || msg.length() == 0) ? e.getClass().getName() : msg;
	}
}
