/*
 * Builds the driver's metadata tables as rows of plain Objects. find picks a row of TABLES by
 * name, columns turns its third entry into typed ReportColumns, and rows fills it by reading each
 * MetadataType listed in its second entry. The per-type method lays each value out in the same
 * order as the spec's columns, so the two must change together. Keys and foreign keys come from
 * column flags and each column's references property.
 */
package BrateVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's sys_ tables: their columns, and their rows made from the connection's listings, by the MetadataType of
 * the rows (the JDBC listings of FacebookAdsDatabaseMetaData read the same rows). A column that references another
 * table's column (the attr's references="Table.Column", or "Table" for its key) makes a foreign key.
 */
public class SystemTables
{
	/** Each table: its name, the MetadataType of its rows, its columns (NAME, NAME:i integer, NAME:b boolean). */
	private static final String[][] TABLES = {
		{ "sys_catalogs", "Catalogs", "CatalogName" },
		{ "sys_schemas", "Schemas", "CatalogName,SchemaName" },
		{ "sys_tables", "Tables", "CatalogName,SchemaName,TableName,TableType,Description,IsUpdateable:b" },
		{ "sys_views", "Views", "CatalogName,SchemaName,TableName,TableType,Description,IsUpdateable:b" },
		{ "sys_tablecolumns", "Columns", "CatalogName,SchemaName,TableName,ColumnName,DataTypeName,DataType:i,Length:i,DisplaySize:i,"
				+ "NumericPrecision:i,NumericScale:i,IsNullable:b,Description,Ordinal:i,IsAutoIncrement:b,IsGeneratedColumn:b,IsHidden:b,"
				+ "IsArray:b,IsReadOnly:b,IsKey:b,ColumnType" },
		{ "sys_procedures", "Procedures", "CatalogName,SchemaName,ProcedureName,Description,ProcedureType" },
		{ "sys_procedureparameters", "SpParameters", "CatalogName,SchemaName,ProcedureName,ColumnName,Direction:i,DataTypeName,DataType:i,"
				+ "Length:i,NumericPrecision:i,NumericScale:i,IsNullable:b,IsRequired:b,IsArray:b,Description,Ordinal:i" },
		{ "sys_primarykeys", "PrimaryKeys", "CatalogName,SchemaName,TableName,ColumnName,KeySeq:i,KeyName" },
		{ "sys_foreignkeys", "ImportedForeignKeys,ExportedForeignKeys", "CatalogName,SchemaName,TableName,ColumnName,PrimaryKeyName,"
				+ "ForeignKeyName,ReferencedCatalogName,ReferencedSchemaName,ReferencedTableName,ReferencedColumnName,ForeignKeyType" },
		{ "sys_keycolumns", "Indexes", "CatalogName,SchemaName,TableName,ColumnName,IsKey:b,IsForeignKey:b,PrimaryKeyName,ForeignKeyName,"
				+ "ReferencedCatalogName,ReferencedSchemaName,ReferencedTableName,ReferencedColumnName" } };

	/** The system table of the name (its row of TABLES), or null. */
	public static String[] find(String name)
	{
		for (String[] t : TABLES)
		{
			if (t[0].equalsIgnoreCase(name)) return t;
		}
		return null;
	}

	/** The columns of a spec: NAME, NAME:i (integer) or NAME:b (boolean), separated by commas. */
	public static ReportColumn[] columns(String spec)
	{
		String[] names = spec.split(",");
		ReportColumn[] columns = new ReportColumn[names.length];
		for (int i = 0; i < names.length; i++)
		{
			String[] n = names[i].split(":");
			// Only a suffix of exactly i gives INTEGER and any other suffix gives BOOLEAN, so
			// IsNullable:b becomes BOOLEAN while CatalogName stays VARCHAR.
			columns[i] = ReportColumnImpl.of(n[0], n.length == 1 ? Types.VARCHAR : n[1].equals("i") ? Types.INTEGER : Types.BOOLEAN);
		}
		return columns;
	}

	/** The rows of the system table. */
	public static List<Object[]> rows(ProviderConnection c, String[] table) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// Each listed type is read with no name filter and appended in order, so sys_foreignkeys
		// holds all imported rows first, then all exported ones.
		for (String type : table[1].split(",")) rows.addAll(rows(c, MetadataType.valueOf(type), null));
		return rows;
	}

	/** Rows of the type, in the shape of its system table; of the table (or procedure) of the name only, when given. */
	public static List<Object[]> rows(ProviderConnection c, MetadataType type, String name) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		String cat = c.getCatalog();
		switch (type)
		{
		case Catalogs:
			rows.add(new Object[] { cat });
			break;
		case Schemas:
			// The views schema is offered only when the connection has views, and either schema is
			// listed only if the connection reports it browsable.
			for (String schema : new String[] { c.getSchema(), c.getViews() != null ? c.getViewsSchema() : null })
			{
				if (schema != null && c.browsable(schema)) rows.add(new Object[] { cat, schema });
			}
			break;
		case Tables: case Views:
			for (ReportDefinition t : c.tables(name))
			{
				// Tables lists every definition, Views only those of type VIEW; IsUpdateable is
				// true just for type TABLE.
				if (type == MetadataType.Tables || "VIEW".equals(t.getType()))
					rows.add(new Object[] { cat, t.getSchema(), t.getName(), t.getType(), t.getDescription(), "TABLE".equals(t.getType()) });
			}
			break;
		case Columns:
			for (ReportDefinition t : c.tables(name))
			{
				int ordinal = 0;
				for (ReportColumn col : c.columns(t))
				{
					boolean pseudo = StringUtils.toBoolean(col.getProperty("IsPseudoColumn"), false);
					// Length falls back to precision when no positive max length is set, and the
					// same value fills both Length and DisplaySize.
					int length = col.getMaxLength() > 0 ? col.getMaxLength() : col.getPrecision();
					// A column is nullable unless it is a primary key or required; ordinals start
					// at 1 per table, and IsGeneratedColumn marks read-only key columns.
					rows.add(new Object[] { cat, t.getSchema(), t.getName(), col.getName(), col.getTypeName(), col.getType(), length, length, col.getPrecision(), col.getScale(), !col.isPrimaryKey() && !required(col), col.getDescription(), ++ordinal,
						col.isAutoIncrement(), col.isPrimaryKey() && col.isReadOnly(), false, false, col.isReadOnly(), col.isPrimaryKey(),
						pseudo ? "PSEUDOCOLUMN" : "REGULAR" });
				}
			}
			break;
		case Procedures:
			for (ReportDefinition p : c.procedures(name)) rows.add(new Object[] { cat, p.getSchema(), p.getName(), p.getDescription(), "PROCEDURE" });
			break;
		case SpParameters:
			for (ReportDefinition p : c.procedures(name))
			{
				ProcedureList params = new ProcedureList().add(p);
				for (int i = 0; i < params.count(); i++)
				{
					ReportColumn col = params.getParameter(i);
					// Parameters come from a ProcedureList over this one procedure; IsNullable is
					// simply the negation of IsRequired.
					rows.add(new Object[] { cat, p.getSchema(), p.getName(), col.getName(), params.getDirection(i), col.getTypeName(), col.getType(),
						col.getMaxLength() > 0 ? col.getMaxLength() : col.getPrecision(), col.getPrecision(), col.getScale(), !required(col), required(col), false, col.getDescription(), params.getOrdinal(i) });
				}
			}
			break;
		case PrimaryKeys:
			for (ReportDefinition t : c.tables(name))
			{
				int seq = 0;
				for (ReportColumn col : c.columns(t))
				{
					// KeySeq counts only key columns, from 1 within each table, and all keys of a
					// table share the name PK_ plus the table name.
					if (col.isPrimaryKey()) rows.add(new Object[] { cat, t.getSchema(), t.getName(), col.getName(), ++seq, "PK_" + t.getName() });
				}
			}
			break;
		case ImportedForeignKeys: case ExportedForeignKeys: case Indexes: // Indexes: the key columns (sys_keycolumns)
			// Exported keys scan every table, because the name filters on the referenced table
			// rather than the referencing one, which is checked per row below.
			for (ReportDefinition t : c.tables(type == MetadataType.ExportedForeignKeys ? null : name))
			{
				for (ReportColumn col : c.columns(t))
				{
					// With no reference, r is three nulls so an Indexes row can still read its
					// referenced parts; a referencing column gets a key name such as
					// FK_Orders_CustomerId.
					String[] ref = reference(c, col), r = ref == null ? new String[3] : ref;
					String fk = ref == null ? null : "FK_" + t.getName() + "_" + col.getName();
					// Indexes rows cover key and referencing columns alike; foreign-key rows name
					// the referenced key PK_ plus the referenced table.
					if (type == MetadataType.Indexes && (col.isPrimaryKey() || ref != null))
						rows.add(new Object[] { cat, t.getSchema(), t.getName(), col.getName(), col.isPrimaryKey(), ref != null,
							col.isPrimaryKey() ? "PK_" + t.getName() : null, fk, ref == null ? null : cat, r[0], r[1], r[2] });
					else if (ref != null && type == MetadataType.ImportedForeignKeys)
						rows.add(new Object[] { cat, t.getSchema(), t.getName(), col.getName(), "PK_" + r[1], fk, cat, r[0], r[1], r[2], "FOREIGNKEY_TYPE_IMPORT" });
					else if (ref != null && type == MetadataType.ExportedForeignKeys && (name == null || name.equalsIgnoreCase(r[1])))
						rows.add(new Object[] { cat, r[0], r[1], r[2], "PK_" + r[1], fk, cat, t.getSchema(), t.getName(), col.getName(), "FOREIGNKEY_TYPE_EXPORT" });
				}
			}
			break;
		default:
			break;
		}
		return rows;
	}

	private static boolean required(ReportColumn column)
	{
		return StringUtils.toBoolean(column.getProperty("required"), false);
	}

	/** The schema, table and column the column references, or null. */
	private static String[] reference(ProviderConnection c, ReportColumn column) throws Exception
	{
		String ref = column.getProperty("references");
		if (StringUtils.isEmpty(ref)) return null;
		// The last dot splits table from column: Orders.CustomerId gives table Orders and key
		// CustomerId, while plain Orders leaves the key to be found.
		int dot = ref.lastIndexOf('.');
		String table = dot < 0 ? ref : ref.substring(0, dot), key = dot < 0 ? null : ref.substring(dot + 1), schema = c.getSchema();
		// Each table the provider returns overwrites schema and table, so the last match wins;
		// with none, the given name and the connection's schema stay.
		for (ReportDefinition t : c.getProvider().getColumns(null, null, table, null))
		{
			schema = t.getSchema();
			table = t.getName();
			// The first primary-key column found fills key and later columns and tables leave it;
			// key stays null if none is a key.
			for (int i = 0; key == null && i < t.getColumns().length; i++) key = t.getColumns()[i].isPrimaryKey() ? t.getColumns()[i].getName() : null;
		}
		return new String[] { schema, table, key };
	}
}
