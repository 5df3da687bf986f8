/*
 * Flattens an error into a list of ErrorInfo records, outermost first. The query methods search
 * these records by source or code, and visit and formatErrorRecords report them in order. An
 * UnderlyingException supplies its own records. Any other Throwable is wrapped in one, and its
 * cause chain is recorded instead.
 */
package cdata.jdbc.facebookads;

import BrateVia.ErrorInfo;
import BrateVia.UnderlyingException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's SQLException: it keeps one ErrorInfo record for each error in the chain,
 * from the outermost to the first cause.
 */
public class FacebookAdsSQLException extends SQLException implements IDriverSQLException
{
	private final List<ErrorInfo> records = new ArrayList<ErrorInfo>();
	private final UnderlyingException underlying;

	public FacebookAdsSQLException(Throwable error)
	{
		super(error.getMessage(), error);
		if (error instanceof UnderlyingException)
		{
			underlying = (UnderlyingException) error;
			records.addAll(underlying.getRecords());
		}
		else
		{
			underlying = new UnderlyingException(error.getMessage(), error);
			// At most 32 causes are recorded, which also ends a cyclic cause chain. Each record is
			// built from a cause's message and simple class name, with code 0.
			for (Throwable t = error; t != null && records.size() < 32; t = t.getCause())
			{
				records.add(new ErrorInfo(t.getMessage(), t.getClass().getSimpleName(), 0, t.getCause()));
			}
		}
	}

	@Override
	public int getErrorCode()
	{
		// With no records the code is 0; otherwise it is the outermost record's code.
		return records.isEmpty() ? 0 : records.get(0).getErrorCode();
	}

	public boolean containsErrorSource(String source)
	{
		for (ErrorInfo r : records)
		{
			if (source != null && source.equalsIgnoreCase(r.getSource())) return true;
		}
		return false;
	}

	public int getErrorCodeFromSource(String source)
	{
		for (ErrorInfo r : records)
		{
			if (source != null && source.equalsIgnoreCase(r.getSource())) return r.getErrorCode();
		}
		// A return of -1 means no record has that source, which keeps it apart from a record whose
		// code is 0.
		return -1;
	}

	public boolean containsErrorCode(int code)
	{
		for (ErrorInfo r : records)
		{
			if (r.getErrorCode() == code) return true;
		}
		return false;
	}

	/** The first record's property: Message, Source or Code. */
	public String findErrorProperty(String key)
	{
		for (ErrorInfo r : records)
		{
			// Keys are lowered first, so "Message" and "message" both work. "code" is always
			// present, so asking for it returns the outermost record's code whenever a record
			// exists.
			String value = properties(r).get(key.toLowerCase());
			if (value != null) return value;
		}
		return null;
	}

	public String formatErrorRecords()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < records.size(); i++)
		{
			ErrorInfo r = records.get(i);
			text.append('[').append(i).append("] ").append(r.getSource()).append(' ').append(r.getErrorCode())
				.append(": ").append(r.getMessage()).append("\n");
		}
		return text.toString();
	}

	/** Hands the summary, then each record from the top, to an IDriverExceptionVisitor. */
	public void visit(Object visitor) throws Exception
	{
		IDriverExceptionVisitor v = (IDriverExceptionVisitor) visitor;
		v.exceptionInfo(getMessage());
		for (int i = 0; i < records.size(); i++)
		{
			ErrorInfo r = records.get(i);
			// Each record is passed with its index counted from the top, an empty string and its
			// properties map.
			v.nextRecordFromTop(r.getSource(), i, r.getMessage(), "", properties(r));
		}
	}

	public UnderlyingException unwrap()
	{
		return underlying;
	}

	private static Map<String, String> properties(ErrorInfo r)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (r.getMessage() != null) map.put("message", r.getMessage());
		if (r.getSource() != null) map.put("source", r.getSource());
		map.put("code", String.valueOf(r.getErrorCode()));
		return map;
	}
}
