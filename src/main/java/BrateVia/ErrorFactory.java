/*
 * Builds AdsConfigException, ChainedException and RetryableException values from a category, code
 * and message, filling {n} placeholders with format. Most methods reduce to create(ErrorDetail),
 * which makes an exception with no cause. create(Exception, category) passes the driver's own
 * exceptions through unchanged, so one is never wrapped twice. The rest are aliases that forward
 * to these, or that set the retry delay and call count on an existing exception.
 */
package BrateVia;

/**
 * Makes the driver's exceptions. ExceptionFactory, ApiErrors, ErrorBuilder, ParseErrors,
 * StatementErrors, QueryErrors and ExceptionHelper are the same factory under other names.
 */
public class ErrorFactory
{
	/** Replaces {0}, {1}, … with the arguments. */
	public static String format(String pattern, Object... args)
	{
		String text = pattern;
		// Each placeholder is replaced wherever it occurs, in index order, so an argument whose
		// text contains "{1}" is itself replaced in the next step. Placeholders without an
		// argument stay as written: format("{0} of {2}", 3, null) gives "3 of {2}".
		for (int i = 0; args != null && i < args.length; i++)
		{
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	public static AdsConfigException create(int code)
	{
		String message;
		switch (code)
		{
		case 201: message = "The connection is not open."; break;
		case 240: message = "The connection has no settings."; break;
		// Any other code gets a generic message. All codes here are CORE.
		default: message = "Error " + code + ".";
		}
		return create(new ErrorDetail(ErrorCategory.CORE, code, message));
	}

	public static AdsConfigException create(String pattern, Object... args)
	{
		// Pattern messages without a category are STMT, with code 0.
		return create(new ErrorDetail(ErrorCategory.STMT, format(pattern, args)));
	}

	public static AdsConfigException create(String source, String pattern, Object[] args)
	{
		// Uses the source-and-message constructor, so no ErrorDetail or code is attached.
		return new AdsConfigException(source, format(pattern, args));
	}

	public static AdsConfigException create(ErrorCategory category, String pattern, Object... args)
	{
		return create(new ErrorDetail(category, format(pattern, args)));
	}

	public static AdsConfigException create(ErrorCategory category, int code, String pattern, Object... args)
	{
		return create(new ErrorDetail(category, code, format(pattern, args)));
	}

	public static AdsConfigException createWithCode(ErrorCategory category, int code, String message)
	{
		return create(new ErrorDetail(category, code, message));
	}

	public static AdsConfigException createWithCause(ErrorCategory category, String pattern, Throwable cause, Object... args)
	{
		// The cause is kept, and the code is 0.
		return new AdsConfigException(new ErrorDetail(category, format(pattern, args)), cause);
	}

	public static AdsConfigException create(ErrorDetail detail)
	{
		return new AdsConfigException(detail, null);
	}

	public static AdsConfigException toException(ErrorDetail detail)
	{
		return create(detail);
	}

	public static AdsConfigException error(String message)
	{
		return create(new ErrorDetail(ErrorCategory.STMT, message));
	}

	public static AdsConfigException error(String pattern, Object... args)
	{
		return create(new ErrorDetail(ErrorCategory.STMT, format(pattern, args)));
	}

	/** The driver's exception as it is, or the error wrapped in one of the given category. */
	public static AdsConfigException create(Exception e, ErrorCategory category)
	{
		if (e instanceof AdsConfigException)
		{
			return (AdsConfigException) e;
		}
		// String.valueOf turns a null message into the text "null".
		return new AdsConfigException(new ErrorDetail(category, String.valueOf(e.getMessage())), e);
	}

	public static AdsConfigException fromException(Exception e, ErrorCategory category)
	{
		return create(e, category);
	}

	public static AdsConfigException wrap(Exception e, ErrorCategory category)
	{
		return create(e, category);
	}

	public static AdsConfigException wrap(Exception e)
	{
		// Without a category, wrapped errors are CORE.
		return create(e, ErrorCategory.CORE);
	}

	public static ChainedException wrap(Exception e, ErrorDetail detail)
	{
		// This and the next three methods are identical: the detail with e as its cause.
		return new ChainedException(detail, e);
	}

	public static ChainedException wrap(ErrorDetail detail, Exception e)
	{
		return new ChainedException(detail, e);
	}

	public static ChainedException wrapWithDetail(Exception e, ErrorDetail detail)
	{
		return new ChainedException(detail, e);
	}

	public static ChainedException extend(Exception e, ErrorDetail detail)
	{
		return new ChainedException(detail, e);
	}

	public static RetryableException createRetryable(ErrorDetail detail)
	{
		return new RetryableException(detail);
	}

	public static void setRetryDelay(AdsConfigException e, int millis)
	{
		// Changes the given exception in place and returns nothing.
		e.setRetryDelay(millis);
	}

	public static void setCallCount(AdsConfigException e, int callCount)
	{
		e.setCallCount(callCount);
	}

	public static boolean isAdsException(Exception e)
	{
		return e instanceof AdsConfigException;
	}
}
