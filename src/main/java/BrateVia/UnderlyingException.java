package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** The driver's own exception under an SQLException: its records, from the outermost error to the first cause. */
public class UnderlyingException extends Exception
{
	public UnderlyingException(String message)
	{
		super(message);
	}

	public UnderlyingException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ErrorInfo getErrorInfo()
	{
		return new ErrorInfo(getMessage(), getClass().getSimpleName(), 0, getCause());
	}

	public List<ErrorInfo> getRecords()
	{
		List<ErrorInfo> records = new ArrayList<ErrorInfo>();
		for (Throwable t = this; t != null; t = t.getCause())
		{
			records.add(t instanceof UnderlyingException ? ((UnderlyingException) t).getErrorInfo()
					: new ErrorInfo(t.getMessage(), t.getClass().getSimpleName(), 0, t.getCause()));
			if (t.getCause() == t) break;
		}
		return records;
	}
}
