package BrateVia;

import java.util.TreeMap;

/** Columns that replace a result's columns of the same name (names ignore case). */
public class ColumnOverrides extends TreeMap<String, ReportColumn>
{
	public ColumnOverrides()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
