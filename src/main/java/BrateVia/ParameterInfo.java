/*
 * Holds one statement parameter's state: setValue stores a value with its SQL type and marks it
 * set, while clear drops the value but keeps the last type.
 */
package BrateVia;

import java.sql.ParameterMetaData;
import java.sql.Types;

/** One parameter of a prepared or callable statement: its name, SQL type, mode and value. */
public class ParameterInfo
{
	private String name;
	/**
	 * Stays VARCHAR and IN until setValue or setMode changes it.
	 */
	private int sqlType = Types.VARCHAR;
	private int mode = ParameterMetaData.parameterModeIn;
	private Object value;
	private boolean set;

	public ParameterInfo(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
	public int getSqlType() { return sqlType; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public Object getValue() { return value; }
	public boolean isSet() { return set; }

	public void setValue(Object value, int sqlType)
	{
		this.value = value;
		this.sqlType = sqlType;
		this.set = true;
	}

	public void clear()
	{
		this.value = null;
		this.set = false;
	}
}
