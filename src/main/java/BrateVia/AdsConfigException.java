package BrateVia;

/**
 * The driver's checked exception: a message with the source that raised it,
 * an error code and a category. ApiException and ServiceException are the same type.
 */
public class AdsConfigException extends UnderlyingException
{
	private String source;
	private int code;
	private ErrorCategory category = ErrorCategory.CORE;
	private int retryDelay;
	private int callCount;

	public AdsConfigException(String source, String message)
	{
		super(message);
		this.source = source;
	}

	public AdsConfigException(ErrorDetail detail, Throwable cause)
	{
		super(detail.getMessage(), cause);
		this.source = detail.getCategory().name();
		this.code = detail.getCode();
		this.category = detail.getCategory();
	}

	public String getSource()
	{
		return source;
	}

	public int getCode()
	{
		return code;
	}

	public ErrorCategory getCategory()
	{
		return category;
	}

	public int getRetryDelay()
	{
		return retryDelay;
	}

	void setRetryDelay(int retryDelay)
	{
		this.retryDelay = retryDelay;
	}

	public int getCallCount()
	{
		return callCount;
	}

	void setCallCount(int callCount)
	{
		this.callCount = callCount;
	}

	@Override
	public ErrorInfo getErrorInfo()
	{
		return new ErrorInfo(getMessage(), source, code, getCause());
	}
}
