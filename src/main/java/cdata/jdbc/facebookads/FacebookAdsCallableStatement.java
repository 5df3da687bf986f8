package cdata.jdbc.facebookads;

import BrateVia.AdsConfigException;
import BrateVia.ConnectionInitializer;
import BrateVia.DriverPreparedStatement;
import BrateVia.DriverUtil;
import BrateVia.ParameterInfo;
import BrateVia.ProcedureExecutor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's CallableStatement: {call Proc(?, …)} or EXEC Proc @name = ?, … runs a stored procedure.
 * Parameters set by name are passed as @name = value; the procedure's output row is read by the getters.
 */
public class FacebookAdsCallableStatement extends DriverPreparedStatement implements CallableStatement
{
	private final String procedure;
	private ResultSet output;

	public FacebookAdsCallableStatement(String sql, ConnectionInitializer connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		// The superclass gets the form with named arguments; the procedure name is read from the
		// plain EXEC form.
		super(named(toExec(sql), connection), connection, resultSetType, resultSetConcurrency, resultSetHoldability, 0);
		String exec = toExec(sql).trim();
		String rest = exec.substring(exec.indexOf(' ') + 1).trim();
		// The name runs up to white space or '('. Example: "EXEC GetReport @A = ?" gives
		// "GetReport".
		this.procedure = rest.split("[\\s(]", 2)[0];
	}

	/** EXEC Proc a, b, … with each argument named after the procedure's inputs, in their order: EXEC Proc @In1 = a, …. */
	private static String named(String exec, ConnectionInitializer connection) throws SQLException
	{
		String[] parts = exec.trim().split("\\s+", 3);
		// parts holds EXEC, the name and the argument text. With no arguments, or when the first
		// one is already named, the text is kept as it is.
		if (parts.length < 3 || parts[2].startsWith("@")) return exec;
		java.util.List<String> inputs = new java.util.ArrayList<String>();
		// Only IN columns are kept, in the order the metadata lists them.
		try (ResultSet columns = connection.getConnection().getMetaData().getProcedureColumns(null, null, parts[1], "%"))
		{
			while (columns.next())
			{
				if (columns.getInt("COLUMN_TYPE") == DatabaseMetaData.procedureColumnIn) inputs.add(columns.getString("COLUMN_NAME"));
			}
		}
		java.util.List<String> args = new java.util.ArrayList<String>();
		int start = 0;
		char quote = 0;
		// Splits on commas outside quotes. One extra pass reads a comma past the end so the last
		// argument is added. Example: "'a,b', 2" gives "'a,b'" and "2".
		for (int i = 0; i <= parts[2].length(); i++)
		{
			char c = i < parts[2].length() ? parts[2].charAt(i) : ',';
			if (quote != 0) { if (c == quote) quote = 0; }
			else if (c == '\'' || c == '"') quote = c;
			else if (c == ',') { args.add(parts[2].substring(start, i).trim()); start = i + 1; }
		}
		// Fewer arguments than inputs is allowed; the later inputs are simply not named.
		if (args.size() > inputs.size())
		{
			try
			{
				// An unknown procedure fails here with the same error EXEC would give, before the
				// count error. The connection must be a FacebookAdsConnection.
				ProcedureExecutor.find(parts[1], ((FacebookAdsConnection) connection).getSettings()); // as EXEC, an error when there is no such procedure
			}
			catch (AdsConfigException e)
			{
				throw DriverUtil.toSQLException(e);
			}
			throw new SQLException("The procedure " + parts[1] + " takes " + inputs.size() + " parameters.", "07001");
		}
		StringBuilder text = new StringBuilder("EXEC ").append(parts[1]);
		// Example: EXEC Proc 1, 'x' with inputs A and B becomes EXEC Proc @A = 1, @B = 'x'.
		for (int i = 0; i < args.size(); i++) text.append(i == 0 ? " @" : ", @").append(inputs.get(i)).append(" = ").append(args.get(i));
		return text.toString();
	}

	/** The JDBC escape {call Proc(args)} (or {? = call …}) as EXEC Proc args; other SQL stays as it is. */
	static String toExec(String sql)
	{
		String s = sql.trim();
		if (s.startsWith("{") && s.endsWith("}"))
		{
			s = s.substring(1, s.length() - 1).trim();
			// Drops the return-value marker up to '='.
			if (s.startsWith("?")) s = s.substring(s.indexOf('=') + 1).trim();
			if (s.regionMatches(true, 0, "call ", 0, 5))
			{
				s = s.substring(5).trim();
				int open = s.indexOf('(');
				// Example: "{? = call Proc(?, ?)}" becomes "EXEC Proc ?, ?". A body without "call
				// " just gets EXEC in front.
				if (open > 0) s = s.substring(0, open).trim() + " " + s.substring(open + 1, s.lastIndexOf(')')).trim();
			}
			return "EXEC " + s;
		}
		return s;
	}

	/** The index of a named parameter, added on first use. */
	private int indexOf(String name) throws SQLException
	{
		// A leading '@' is dropped and names match without case, so "@Id" and "id" are the same
		// parameter.
		String key = name.startsWith("@") ? name.substring(1) : name;
		for (int i = 0; i < parameters.size(); i++)
		{
			if (parameters.get(i).getName().equalsIgnoreCase(key)) return i + 1;
		}
		// A new name goes after every existing entry, so the positional '?' markers keep positions
		// 1 to n. Indexes are 1-based.
		parameters.add(new ParameterInfo(key));
		return parameters.size();
	}

	private void bind(String name) throws SQLException
	{
		indexOf(name);
	}

	private void registered(Object parameter) throws SQLException
	{
		// Only names are recorded; an int index is boxed to Integer and is ignored.
		if (parameter instanceof String) indexOf((String) parameter);
	}

	/** The SQL with the parameters set by name added as @name = ?. */
	private String statementText()
	{
		StringBuilder text = new StringBuilder(sql);
		// With fewer than three tokens the SQL has no arguments yet, so the first named one
		// follows a space, not ", ". Example: "EXEC Proc ?" with B set becomes "EXEC Proc ?, @B =
		// ?".
		boolean first = sql.trim().split("\\s+", 3).length < 3;
		// Every '?' character in the text counts as a marker. Entries past the markers are named
		// ones, and those never set are left out.
		for (int i = countMarkersOf(sql); i < parameters.size(); i++)
		{
			ParameterInfo p = parameters.get(i);
			if (!p.isSet()) continue;
			text.append(first ? " " : ", ").append('@').append(p.getName()).append(" = ?");
			first = false;
		}
		return text.toString();
	}

	private static int countMarkersOf(String sql)
	{
		int count = 0;
		for (int i = 0; i < sql.length(); i++) if (sql.charAt(i) == '?') count++;
		return count;
	}

	private java.util.List<ParameterInfo> setParameters()
	{
		java.util.List<ParameterInfo> set = new java.util.ArrayList<ParameterInfo>();
		for (int i = 0; i < parameters.size(); i++)
		{
			// Must select the same entries in the same order as statementText, so each '?' gets
			// its own value.
			if (i < countMarkersOf(sql) || parameters.get(i).isSet()) set.add(parameters.get(i));
		}
		return set;
	}

	@Override
	public boolean execute() throws SQLException
	{
		// Cleared so the next getter reads the first row of the new result.
		output = null;
		return run(statementText(), setParameters());
	}

	@Override
	public ResultSet executeQuery() throws SQLException
	{
		if (!execute()) throw new SQLException("The procedure " + procedure + " did not return a result set.", "07005");
		return resultSet;
	}

	@Override
	public int executeUpdate() throws SQLException
	{
		execute();
		// A missing update count (negative) is reported as 0.
		return Math.max(updateCount, 0);
	}

	/** The procedure's output row; the parameter is only checked. */
	private ResultSet out(Object parameter) throws SQLException
	{
		// The first getter after a run moves to the first row, and later getters read that same
		// row. No result gives HY010, and no row gives 02000.
		if (output == null)
		{
			if (resultSet == null) throw new SQLException("The procedure has not been run.", "HY010");
			output = resultSet;
			if (!output.next()) throw new SQLException("The procedure returned no output.", "02000");
		}
		return output;
	}

	/**
	 * The index is a column of the output row, not the position of a parameter.
	 */
	private int column(int index) { return index; }
	/**
	 * The name without its '@' is used as the column label.
	 */
	private String column(String name) { return name.startsWith("@") ? name.substring(1) : name; }

	/**
	 * False until a getter has read the output row.
	 */
	public boolean wasNull() throws SQLException { return output != null && output.wasNull(); }

	/**
	 * Registering by index records nothing. Registering by name adds the parameter, but it is sent
	 * only once a value is set.
	 */
	public void registerOutParameter(int a0, int a1) throws SQLException { registered(a0); }
	public void registerOutParameter(int a0, int a1, int a2) throws SQLException { registered(a0); }
	public String getString(int a0) throws SQLException { return out(a0).getString(column(a0)); }
	public boolean getBoolean(int a0) throws SQLException { return out(a0).getBoolean(column(a0)); }
	public byte getByte(int a0) throws SQLException { return out(a0).getByte(column(a0)); }
	public short getShort(int a0) throws SQLException { return out(a0).getShort(column(a0)); }
	public int getInt(int a0) throws SQLException { return out(a0).getInt(column(a0)); }
	public long getLong(int a0) throws SQLException { return out(a0).getLong(column(a0)); }
	public float getFloat(int a0) throws SQLException { return out(a0).getFloat(column(a0)); }
	public double getDouble(int a0) throws SQLException { return out(a0).getDouble(column(a0)); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { return out(a0).getBigDecimal(column(a0), a1); }
	public byte[] getBytes(int a0) throws SQLException { return out(a0).getBytes(column(a0)); }
	public Date getDate(int a0) throws SQLException { return out(a0).getDate(column(a0)); }
	public Time getTime(int a0) throws SQLException { return out(a0).getTime(column(a0)); }
	public Timestamp getTimestamp(int a0) throws SQLException { return out(a0).getTimestamp(column(a0)); }
	public Object getObject(int a0) throws SQLException { return out(a0).getObject(column(a0)); }
	public BigDecimal getBigDecimal(int a0) throws SQLException { return out(a0).getBigDecimal(column(a0)); }
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { return out(a0).getObject(column(a0), a1); }
	public Ref getRef(int a0) throws SQLException { return out(a0).getRef(column(a0)); }
	public Blob getBlob(int a0) throws SQLException { return out(a0).getBlob(column(a0)); }
	public Clob getClob(int a0) throws SQLException { return out(a0).getClob(column(a0)); }
	public Array getArray(int a0) throws SQLException { return out(a0).getArray(column(a0)); }
	public Date getDate(int a0, Calendar a1) throws SQLException { return out(a0).getDate(column(a0), a1); }
	public Time getTime(int a0, Calendar a1) throws SQLException { return out(a0).getTime(column(a0), a1); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { return out(a0).getTimestamp(column(a0), a1); }
	public void registerOutParameter(int a0, int a1, String a2) throws SQLException { registered(a0); }
	public void registerOutParameter(String a0, int a1) throws SQLException { registered(a0); }
	public void registerOutParameter(String a0, int a1, int a2) throws SQLException { registered(a0); }
	public void registerOutParameter(String a0, int a1, String a2) throws SQLException { registered(a0); }
	public URL getURL(int a0) throws SQLException { return out(a0).getURL(column(a0)); }
	public void setURL(String a0, URL a1) throws SQLException { bind(a0); setURL(indexOf(a0), a1); }
	public void setNull(String a0, int a1) throws SQLException { bind(a0); setNull(indexOf(a0), a1); }
	public void setBoolean(String a0, boolean a1) throws SQLException { bind(a0); setBoolean(indexOf(a0), a1); }
	public void setByte(String a0, byte a1) throws SQLException { bind(a0); setByte(indexOf(a0), a1); }
	public void setShort(String a0, short a1) throws SQLException { bind(a0); setShort(indexOf(a0), a1); }
	public void setInt(String a0, int a1) throws SQLException { bind(a0); setInt(indexOf(a0), a1); }
	public void setLong(String a0, long a1) throws SQLException { bind(a0); setLong(indexOf(a0), a1); }
	public void setFloat(String a0, float a1) throws SQLException { bind(a0); setFloat(indexOf(a0), a1); }
	public void setDouble(String a0, double a1) throws SQLException { bind(a0); setDouble(indexOf(a0), a1); }
	public void setBigDecimal(String a0, BigDecimal a1) throws SQLException { bind(a0); setBigDecimal(indexOf(a0), a1); }
	public void setString(String a0, String a1) throws SQLException { bind(a0); setString(indexOf(a0), a1); }
	public void setBytes(String a0, byte[] a1) throws SQLException { bind(a0); setBytes(indexOf(a0), a1); }
	public void setDate(String a0, Date a1) throws SQLException { bind(a0); setDate(indexOf(a0), a1); }
	public void setTime(String a0, Time a1) throws SQLException { bind(a0); setTime(indexOf(a0), a1); }
	public void setTimestamp(String a0, Timestamp a1) throws SQLException { bind(a0); setTimestamp(indexOf(a0), a1); }
	public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException { bind(a0); setAsciiStream(indexOf(a0), a1, a2); }
	public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException { bind(a0); setBinaryStream(indexOf(a0), a1, a2); }
	public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { bind(a0); setObject(indexOf(a0), a1, a2, a3); }
	public void setObject(String a0, Object a1, int a2) throws SQLException { bind(a0); setObject(indexOf(a0), a1, a2); }
	public void setObject(String a0, Object a1) throws SQLException { bind(a0); setObject(indexOf(a0), a1); }
	public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException { bind(a0); setCharacterStream(indexOf(a0), a1, a2); }
	public void setDate(String a0, Date a1, Calendar a2) throws SQLException { bind(a0); setDate(indexOf(a0), a1, a2); }
	public void setTime(String a0, Time a1, Calendar a2) throws SQLException { bind(a0); setTime(indexOf(a0), a1, a2); }
	public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException { bind(a0); setTimestamp(indexOf(a0), a1, a2); }
	public void setNull(String a0, int a1, String a2) throws SQLException { bind(a0); setNull(indexOf(a0), a1, a2); }
	public String getString(String a0) throws SQLException { return out(a0).getString(column(a0)); }
	public boolean getBoolean(String a0) throws SQLException { return out(a0).getBoolean(column(a0)); }
	public byte getByte(String a0) throws SQLException { return out(a0).getByte(column(a0)); }
	public short getShort(String a0) throws SQLException { return out(a0).getShort(column(a0)); }
	public int getInt(String a0) throws SQLException { return out(a0).getInt(column(a0)); }
	public long getLong(String a0) throws SQLException { return out(a0).getLong(column(a0)); }
	public float getFloat(String a0) throws SQLException { return out(a0).getFloat(column(a0)); }
	public double getDouble(String a0) throws SQLException { return out(a0).getDouble(column(a0)); }
	public byte[] getBytes(String a0) throws SQLException { return out(a0).getBytes(column(a0)); }
	public Date getDate(String a0) throws SQLException { return out(a0).getDate(column(a0)); }
	public Time getTime(String a0) throws SQLException { return out(a0).getTime(column(a0)); }
	public Timestamp getTimestamp(String a0) throws SQLException { return out(a0).getTimestamp(column(a0)); }
	public Object getObject(String a0) throws SQLException { return out(a0).getObject(column(a0)); }
	public BigDecimal getBigDecimal(String a0) throws SQLException { return out(a0).getBigDecimal(column(a0)); }
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { return out(a0).getObject(column(a0), a1); }
	public Ref getRef(String a0) throws SQLException { return out(a0).getRef(column(a0)); }
	public Blob getBlob(String a0) throws SQLException { return out(a0).getBlob(column(a0)); }
	public Clob getClob(String a0) throws SQLException { return out(a0).getClob(column(a0)); }
	public Array getArray(String a0) throws SQLException { return out(a0).getArray(column(a0)); }
	public Date getDate(String a0, Calendar a1) throws SQLException { return out(a0).getDate(column(a0), a1); }
	public Time getTime(String a0, Calendar a1) throws SQLException { return out(a0).getTime(column(a0), a1); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { return out(a0).getTimestamp(column(a0), a1); }
	public URL getURL(String a0) throws SQLException { return out(a0).getURL(column(a0)); }
	public RowId getRowId(int a0) throws SQLException { return out(a0).getRowId(column(a0)); }
	public RowId getRowId(String a0) throws SQLException { return out(a0).getRowId(column(a0)); }
	public void setRowId(String a0, RowId a1) throws SQLException { bind(a0); setRowId(indexOf(a0), a1); }
	public void setNString(String a0, String a1) throws SQLException { bind(a0); setNString(indexOf(a0), a1); }
	public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException { bind(a0); setNCharacterStream(indexOf(a0), a1, a2); }
	public void setNClob(String a0, NClob a1) throws SQLException { bind(a0); setNClob(indexOf(a0), a1); }
	public void setClob(String a0, Reader a1, long a2) throws SQLException { bind(a0); setClob(indexOf(a0), a1, a2); }
	public void setBlob(String a0, InputStream a1, long a2) throws SQLException { bind(a0); setBlob(indexOf(a0), a1, a2); }
	public void setNClob(String a0, Reader a1, long a2) throws SQLException { bind(a0); setNClob(indexOf(a0), a1, a2); }
	public NClob getNClob(int a0) throws SQLException { return out(a0).getNClob(column(a0)); }
	public NClob getNClob(String a0) throws SQLException { return out(a0).getNClob(column(a0)); }
	public void setSQLXML(String a0, SQLXML a1) throws SQLException { bind(a0); setSQLXML(indexOf(a0), a1); }
	public SQLXML getSQLXML(int a0) throws SQLException { return out(a0).getSQLXML(column(a0)); }
	public SQLXML getSQLXML(String a0) throws SQLException { return out(a0).getSQLXML(column(a0)); }
	public String getNString(int a0) throws SQLException { return out(a0).getNString(column(a0)); }
	public String getNString(String a0) throws SQLException { return out(a0).getNString(column(a0)); }
	public Reader getNCharacterStream(int a0) throws SQLException { return out(a0).getNCharacterStream(column(a0)); }
	public Reader getNCharacterStream(String a0) throws SQLException { return out(a0).getNCharacterStream(column(a0)); }
	public Reader getCharacterStream(int a0) throws SQLException { return out(a0).getCharacterStream(column(a0)); }
	public Reader getCharacterStream(String a0) throws SQLException { return out(a0).getCharacterStream(column(a0)); }
	public void setBlob(String a0, Blob a1) throws SQLException { bind(a0); setBlob(indexOf(a0), a1); }
	public void setClob(String a0, Clob a1) throws SQLException { bind(a0); setClob(indexOf(a0), a1); }
	public void setAsciiStream(String a0, InputStream a1, long a2) throws SQLException { bind(a0); setAsciiStream(indexOf(a0), a1, a2); }
	public void setBinaryStream(String a0, InputStream a1, long a2) throws SQLException { bind(a0); setBinaryStream(indexOf(a0), a1, a2); }
	public void setCharacterStream(String a0, Reader a1, long a2) throws SQLException { bind(a0); setCharacterStream(indexOf(a0), a1, a2); }
	public void setAsciiStream(String a0, InputStream a1) throws SQLException { bind(a0); setAsciiStream(indexOf(a0), a1); }
	public void setBinaryStream(String a0, InputStream a1) throws SQLException { bind(a0); setBinaryStream(indexOf(a0), a1); }
	public void setCharacterStream(String a0, Reader a1) throws SQLException { bind(a0); setCharacterStream(indexOf(a0), a1); }
	public void setNCharacterStream(String a0, Reader a1) throws SQLException { bind(a0); setNCharacterStream(indexOf(a0), a1); }
	public void setClob(String a0, Reader a1) throws SQLException { bind(a0); setClob(indexOf(a0), a1); }
	public void setBlob(String a0, InputStream a1) throws SQLException { bind(a0); setBlob(indexOf(a0), a1); }
	public void setNClob(String a0, Reader a1) throws SQLException { bind(a0); setNClob(indexOf(a0), a1); }
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { return out(a0).getObject(column(a0), a1); }
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { return out(a0).getObject(column(a0), a1); }
}
