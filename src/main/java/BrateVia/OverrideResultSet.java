/*
 * Wraps another ResultSource: row movement, null checks, counts, options and closing go straight
 * to it, while column metadata is reshaped and values are converted. getColumns builds the column
 * array once and caches it. It matches each delegate column by name against the column definitions
 * and overrides, which can change the type, key flag, precision, length and scale. A type change
 * records a conversion for that column index. It then widens text and binary columns that exceed
 * the export limits. getValue and getValueAt read the conversion table. Before getColumns has run
 * the table is null, so values come back from the delegate unconverted.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** Decorator applying column definitions and overrides to the columns of a result source. */
public class OverrideResultSet extends ResultSource {
	private ColumnOverrides overrides;
	private ItemList<ColumnDefinition> columnSpecs;
	/**
	 * Cache filled by the first getColumns call and returned unchanged afterwards.
	 */
	private ReportColumn[] columns;
	private ResultSource delegate;
	/**
	 * Created only when a definition changes a column's type. Indexed by delegate column position.
	 */
	private ConversionTable conversions;
	/**
	 * When true, every column is rebuilt and its primary-key flag is cleared.
	 */
	private boolean ignoreOverrides;
	private FormatOptions options;
	private ConversionContext defaultFormat;

	public OverrideResultSet(ResultSource source, ColumnOverrides list, ItemList<ColumnDefinition> columns, FormatOptions resultExportOptions, boolean ignoreOverrides) {
		delegate = source;
		overrides = list;
		this.columnSpecs = columns;
		this.columns = null;
		this.options = resultExportOptions;
		this.ignoreOverrides = ignoreOverrides;
	}

	@Override
	public boolean next() throws Exception
	{
		return delegate.next();
	}

	@Override
	public boolean wasNull() throws Exception
	{
		return delegate.wasNull();
	}

	@Override
	public boolean isNullAt(int column) throws Exception
	{
		return delegate.isNullAt(column);
	}

	@Override
	public void close() throws Exception
	{
		delegate.close();
	}

	@Override
	public ReportColumn[] getColumns() throws Exception {
		if (columns == null) {
			// With neither definitions nor overrides, the delegate's columns are kept as they are,
			// though the length limits below still apply.
			if (overrides == null && columnSpecs == null) {
				columns = delegate.getColumns();
			} else {
				List result = new ArrayList();
				ReportColumn[] col = delegate.getColumns();

				for (int i = 0; i < col.length; i++) {
					ReportColumn column = col[i];

					ColumnDefinition schemaCol = findColumnSpec(column.getName());

					ReportColumn override = null;

					if (overrides != null) {
						override = overrides.containsKey(column.getName()) ? overrides.get(column.getName()) : null;
					}

					// A column passes through unchanged only when no definition names it, any
					// override agrees on the key flag, and ignoreOverrides is false. An override
					// affects only the key flag.
					if (schemaCol == null &&
							(override == null || column.isPrimaryKey() == override.isPrimaryKey()) &&
							!ignoreOverrides) {
						result.add(column);
						continue;
					}

					// Precedence for the key flag: the definition, then the override, then the
					// original. ignoreOverrides forces the flag to false.
					boolean isPrimaryKey = column.isPrimaryKey();

					if (schemaCol != null) {
						isPrimaryKey = schemaCol.primaryKey;
					} else if (override != null) {
						isPrimaryKey = override.isPrimaryKey();
					}

					if(ignoreOverrides) {
						isPrimaryKey = false;
					}

					List headers = HeaderPairs.toHeaderList(column);
					int sqlType = column.getType();

					// A type change happens only when the definition names a SQL type whose code
					// differs from the delegate's. The handler converts from the original type to
					// the new one, and the column's headers gain IsSpecifiedColumnDataType=true.
					if (schemaCol != null &&
							!StringUtils.isEmpty(schemaCol.sqlType) &&
							sqlType != TypeCodes.codeOf(schemaCol.sqlType)) {
						sqlType = TypeCodes.codeOf(schemaCol.sqlType);

						if (conversions == null) {
							conversions = new ConversionTable(col.length);
						}

						conversions.set(i, sqlType, HandlerFactory.createHandler(column.getType(), sqlType, defaultFormatter()));
						headers.add("IsSpecifiedColumnDataType");
						headers.add("true");
					}

					int precision = column.getPrecision();
					int length = column.getMaxLength();
					int scale = column.getScale();

					// Numeric types get precision and length 255, and the definition's description
					// is read as the scale (default 0). For other types the description sets both
					// precision and length: for example, "50" on a VARCHAR gives 50 and 50. For
					// these, defaultValue sets the scale.
					if (TypeUtils.isNumeric(sqlType)) {
						precision = 255;
						length = 255;

						if (schemaCol != null && !StringUtils.isEmpty(schemaCol.description)) {
							scale = StringUtils.parseInt(schemaCol.description, 0);
						}
					} else {
						if (schemaCol != null && !StringUtils.isEmpty(schemaCol.description)) {
							precision = StringUtils.parseInt(schemaCol.description, 255);
							length = StringUtils.parseInt(schemaCol.description, 255);
						}

						if (schemaCol != null && !StringUtils.isEmpty(schemaCol.defaultValue)) {
							scale = StringUtils.parseInt(schemaCol.defaultValue, 0);
						}
					}

					result.add(new ReportColumnImpl(column.getLabel(), column.getSourceName(), column.getAlias(), column.getFormat(), column.getDescription(), column.getName(), column.getRemarks(), sqlType, column.getTypeName(), precision, length, scale, column.isReadOnly(), column.isWritable(), column.isSearchable(), column.isCaseSensitive(), column.isSigned(), isPrimaryKey, column.isAutoIncrement(), column.getComment(), column.getCollation(), headers));
				}

				columns = (ReportColumn[]) result.toArray(new ReportColumnImpl[result.size()]);

			}

			// Non-key VARCHAR, CHAR and CLOB columns wider than maxTextLength are rebuilt with
			// precision Integer.MAX_VALUE. For example, with a limit of 4000 a precision of 8000
			// becomes MAX_VALUE, while 255 stays as it is.
			if (options.maxTextLength > 0) {

				List result = new ArrayList<ReportColumnImpl>();

				for (ReportColumn column : columns) {
					if (column.getType() == java.sql.Types.VARCHAR || column.getType() == java.sql.Types.CHAR || column.getType() == java.sql.Types.CLOB) {
						if (column.isPrimaryKey() || column.getPrecision() <= options.maxTextLength) {
							result.add(column);
						} else {
							result.add(new ReportColumnImpl(column.getLabel(), column.getSourceName(), column.getAlias(), column.getFormat(), column.getDescription(), column.getName(), column.getRemarks(), column.getType(), column.getTypeName(), Integer.MAX_VALUE, column.getMaxLength(), column.getScale(), column.isReadOnly(), column.isWritable(), column.isSearchable(), column.isCaseSensitive(), column.isSigned(), column.isPrimaryKey(), column.isAutoIncrement(), column.getComment(), column.getCollation(), HeaderPairs.toHeaderList(column)));
						}
					} else {
						result.add(column);
					}
				}

				columns = (ReportColumn[]) result.toArray(new ReportColumnImpl[result.size()]);

			}

			// Non-key BINARY and VARBINARY columns are treated the same way against
			// maxBinaryLength.
			if (options.maxBinaryLength > 0) {
				List result = new ArrayList<ReportColumnImpl>();

				for (ReportColumn column : columns) {

					if (column.getType() == java.sql.Types.BINARY || column.getType() == java.sql.Types.VARBINARY) {

						if (column.isPrimaryKey() || column.getPrecision() <= options.maxBinaryLength) {
							result.add(column);
						} else {
							result.add(new ReportColumnImpl(column.getLabel(), column.getSourceName(), column.getAlias(), column.getFormat(), column.getDescription(), column.getName(), column.getRemarks(), column.getType(), column.getTypeName(), Integer.MAX_VALUE, column.getMaxLength(), column.getScale(), column.isReadOnly(), column.isWritable(), column.isSearchable(), column.isCaseSensitive(), column.isSigned(), column.isPrimaryKey(), column.isAutoIncrement(), column.getComment(), column.getCollation(), HeaderPairs.toHeaderList(column)));
						}
					} else {
						result.add(column);
					}
				}

				columns = (ReportColumn[]) result.toArray(new ReportColumnImpl[result.size()]);

			}
		}

		return columns;
	}

	@Override
	public Object getValue(int column) throws Exception
	{
		// The column's current type comes from getColumns, so it is the new type after an
		// override. The default handler asks the delegate for the value in that type directly. Any
		// other handler converts the delegate's raw value.
		if (conversions != null) {
			ReportColumn[] cols = getColumns();
			Conversion ce = conversions.get(column, cols[column].getType());

			if (ce != null) {
				if (HandlerFactory.defaultHandler.equals(ce)) {
					return delegate.getValueAt(column, cols[column].getType());
				} else {
					return ce.convert(delegate.getValue(column), options);
				}
			}
		}

		return delegate.getValue(column);
	}

	@Override
	public Object getValueAt(int column, int sqlType) throws Exception
	{
		// The caller chooses the type here. A default or missing handler defers to the delegate.
		if (conversions != null) {
			Conversion ce = conversions.get(column, sqlType);

			if (ce != null && !HandlerFactory.defaultHandler.equals(ce)) {
				return ce.convert(delegate.getValue(column), options);
			}
		}

		return delegate.getValueAt(column, sqlType);
	}

	@Override
	public int getColumnCount()
	{
		return delegate.getColumnCount();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return delegate.getRowCount();
	}

	@Override
	public void setOptions(ReadOptions options)
	{
		delegate.setOptions(options);
	}

	/**
	 * Returns the column definition matching the given name.
	 *
	 * @param name name of the column
	 * @return column definition matching the input name, null otherwise
	 */
	private ColumnDefinition findColumnSpec(String name) {
		// Matches names ignoring case, and the first match wins. Returns null when there is no
		// definition list.
		if (this.columnSpecs != null) {
			for (ColumnDefinition col : columnSpecs) {
				if (StringUtils.equalsIgnoreCase(name, col.name)) {
					return col;
				}
			}
		}

		return null;
	}

	/** @return Default format for conversion handlers. */
	private ConversionContext defaultFormatter() {
		// Copied once from ConversionContext.DEFAULT and shared by every handler this instance
		// creates.
		if (defaultFormat == null) {
			defaultFormat = ConversionContext.DEFAULT.copy();
		}
		return defaultFormat;
	}
}
