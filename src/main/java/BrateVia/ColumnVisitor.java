/*
 * Adds one column to the builder for each projection term it is given. The table's definition is
 * loaded on the first visit and kept for later terms. A named term with no matching column becomes
 * VARCHAR when the builder is flexible or there is no definition; otherwise the builder records an
 * error and gets no column for it.
 */
package BrateVia;

import java.sql.Types;

/** Gives each term of a projection its column for a schema-only result: a table's column, all of them for *, else a value's type. */
public class ColumnVisitor
{
	private final DatabaseConnection connection;
	private final SelectStatement select;
	private Schema table;

	public ColumnVisitor(DatabaseConnection connection, SelectStatement select)
	{
		this.connection = connection;
		this.select = select;
	}

	public void visit(Expression e, ColumnSchemaBuilder schema) throws Exception
	{
		// The lookup is tried again on each visit while it returns null, and never for a derived
		// source.
		if (table == null && select.getSourceTable() != null && !select.getSourceTable().isDerived()) table = ScriptEngine.load(select.getTableName(), connection);
		if (e instanceof StarExpression)
		{
			// Without a definition, * adds nothing.
			for (ReportColumn c : table == null ? new ReportColumn[0] : table.getAllColumns()) schema.add(c);
		}
		else if (e instanceof NamedExpression && !(e instanceof TableRef))
		{
			ReportColumn c = table == null ? null : table.get(e.getColumnName());
			// An aliased term gets a new column at the builder's current position, with the table
			// column's definition under the alias as label.
			if (c != null) schema.add(e.hasAlias() ? ColumnFactory.create(schema.getTable().size(), table.getName(), null, c.getName(), e.getLabel(), c) : c);
			else if (schema.isFlexible() || table == null) schema.add(ReportColumnImpl.of(e.getLabel(), Types.VARCHAR));
			else schema.fail(ErrorFactory.create(ErrorCategory.STMT, "The column {0} is not a column of {1}.", e.getColumnName(), table.getName()));
		}
		else
		{
			ValueType v = e.isConstant() ? e.getValueType() : null;
			boolean count = e instanceof FunctionStatement && e.getName().equalsIgnoreCase("COUNT");
			// Only constant terms carry a value type, so a non-constant term other than COUNT,
			// such as a + b, is VARCHAR; a constant 5 of kind INTEGER gives BIGINT.
			int type = count ? Types.INTEGER : v == null ? Types.VARCHAR : v.getKind() == DataType.INTEGER ? Types.BIGINT : v.getKind() == DataType.DOUBLE ? Types.DOUBLE
					: v.getKind() == DataType.BOOLEAN ? Types.BOOLEAN : Types.VARCHAR;
			schema.add(ReportColumnImpl.of(e.getLabel(), type));
		}
	}
}
