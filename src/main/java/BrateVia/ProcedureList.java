package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** The parameters of procedures: each its procedure, name, direction (1 in, 4 out), position and SQL type. */
public class ProcedureList
{
	public static final int IN = 1, OUT = 4;

	private final List<Object[]> params = new ArrayList<Object[]>();

	/** Adds the procedure's inputs (IN) then its output columns (OUT). */
	public ProcedureList add(ReportDefinition procedure)
	{
		int ordinal = 0;
		for (ReportColumn c : procedure.getColumns())
		{
			boolean in = StringUtils.toBoolean(c.getProperty("IsPseudoColumn"), false);
			params.add(new Object[] { procedure.getCatalog(), procedure.getSchema(), procedure.getName(), c, in ? IN : OUT, ++ordinal });
		}
		return this;
	}

	public int count() { return params.size(); }
	public String getCatalog(int i) { return (String) params.get(i)[0]; }
	public String getSchema(int i) { return (String) params.get(i)[1]; }
	public String getProcedureName(int i) { return (String) params.get(i)[2]; }
	public ReportColumn getParameter(int i) { return (ReportColumn) params.get(i)[3]; }
	public String getParamName(int i) { return getParameter(i).getName(); }
	public int getDirection(int i) { return (Integer) params.get(i)[4]; }
	public int getOrdinal(int i) { return (Integer) params.get(i)[5]; }
	public int getSqlType(int i) { return getParameter(i).getType(); }

	/** The parameter's name qualified by its procedure's: [catalog][schema][procedure][parameter]. */
	public String getSpecificName(int i)
	{
		return "[" + getCatalog(i) + "][" + getSchema(i) + "][" + getProcedureName(i) + "][" + getParamName(i) + "]";
	}
}
