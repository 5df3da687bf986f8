/*
 * Holds an error's category, code and message. The Builder fills a working instance field by
 * field, and build copies it, so later setter calls don't change a detail already built.
 */
package BrateVia;

/** The category, code and message of one error, before it becomes an exception. */
public class ErrorDetail
{
	private ErrorCategory category;
	private int code;
	private String message;

	public ErrorDetail(ErrorCategory category, String message)
	{
		// Code 0 stands for "no code given".
		this(category, 0, message);
	}

	public ErrorDetail(ErrorCategory category, int code, String message)
	{
		this.category = category;
		this.code = code;
		this.message = message;
	}

	public ErrorCategory getCategory()
	{
		return category;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public static class Builder
	{
		/**
		 * Starts as CORE with code 0 and a null message until a setter changes them.
		 */
		private ErrorDetail detail = new ErrorDetail(ErrorCategory.CORE, 0, null);

		public Builder category(ErrorCategory category) { detail.category = category; return this; }
		public Builder code(int code) { detail.code = code; return this; }
		public Builder message(String message) { detail.message = message; return this; }
		/**
		 * Bean-style setters that do the same as the fluent ones. setResourceBundle stores the
		 * message text.
		 */
		public void setCategory(ErrorCategory category) { category(category); }
		public void setErrorCode(int code) { code(code); }
		public void setResourceBundle(String message) { message(message); }

		public ErrorDetail build()
		{
			return new ErrorDetail(detail.category, detail.code, detail.message);
		}
	}
}
