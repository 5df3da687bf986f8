package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** A result column made from a column's definition: its name and label in the result, and the table (and alias) it comes from. */
public class ColumnFactory
{
	public static ReportColumn create(int index, String table, String tableAlias, String name, String label, ReportColumn base)
	{
		List<String> headers = new ArrayList<String>(java.util.Arrays.asList("Ordinal", String.valueOf(index + 1)));
		if (table != null) headers.addAll(java.util.Arrays.asList("TableName", table));
		if (tableAlias != null) headers.addAll(java.util.Arrays.asList("TableAlias", tableAlias));
		headers.addAll(base.getHeaders());
		return new ReportColumnImpl(label, name, base.getAlias(), base.getFormat(), base.getDescription(), label, base.getRemarks(), base.getType(),
				base.getTypeName(), base.getPrecision(), base.getMaxLength(), base.getScale(), base.isReadOnly(), base.isWritable(), base.isSearchable(),
				base.isCaseSensitive(), base.isSigned(), base.isPrimaryKey(), base.isAutoIncrement(), base.getComment(), base.getCollation(), headers);
	}
}
