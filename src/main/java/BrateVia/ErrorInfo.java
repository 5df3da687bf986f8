/*
 * Carries one error's message, source, numeric code and cause; fields are set only through the
 * constructor and read through getters.
 */
package BrateVia;

public class ErrorInfo
{
    private String source;
    private int errorCode;
    private String message;
    private Throwable cause;

    public ErrorInfo()
    {
    	// Default instance: every reference null and code 0.
    	this( null, null, 0, null );
    }
    
    public ErrorInfo( String message, String source, int errorCode, Throwable cause )
	{
		super();
		this.message = message;
		this.source = source;
		this.errorCode = errorCode;
		this.cause = cause;
	}

	public String getMessage()
	{
		return message;
	}
	
	public Throwable getCause()
	{
		return cause;
	}

	public String getSource()
	{
		return source;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

}
