package cdata.jdbc.facebookads;

import BrateVia.DriverUtil;
import BrateVia.InMemoryResult;
import BrateVia.MetadataType;
import BrateVia.ProviderConnection;
import BrateVia.ReportColumn;
import BrateVia.ReportColumnImpl;
import BrateVia.SqlTypes;
import BrateVia.SystemTables;

import java.sql.*;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The driver's facts, and its listings of tables, columns, procedures and keys as result sets: their rows are those of
 * the driver's sys_ tables (SystemTables, by MetadataType), chosen by the JDBC patterns (% any run, _ one character,
 * \ escapes one; case ignored).
 */
public class FacebookAdsDatabaseMetaData implements DatabaseMetaData
{
	static final String VERSION = "1.0";
	static final String CATALOG = ProviderConnection.CATALOG, SCHEMA = ProviderConnection.SCHEMA;

	private final FacebookAdsConnection connection;
	private final String url;

	FacebookAdsDatabaseMetaData(FacebookAdsConnection connection, String url)
	{
		this.connection = connection;
		this.url = url;
	}

	/** A listing: its columns, given as NAME or NAME:i (integer) or NAME:b (boolean), and its rows. */
	ResultSet listing(String columns, List<List<Object>> rows) throws SQLException
	{
		String[] names = columns.split(",");
		ReportColumn[] cols = new ReportColumn[names.length];
		for (int i = 0; i < names.length; i++)
		{
			String[] n = names[i].split(":");
			// No suffix gives VARCHAR, "i" gives INTEGER, and any other suffix gives BOOLEAN.
			// Example: "KEY_SEQ:i" is an integer column.
			cols[i] = ReportColumnImpl.of(n[0], n.length == 1 ? Types.VARCHAR : n[1].equals("i") ? Types.INTEGER : Types.BOOLEAN);
		}
		// The row values must follow the order of the names in columns.
		return connection.newResultSet(new InMemoryResult(connection, null).setData(cols, rows).build(), connection, false);
	}

	private static List<List<Object>> rows(Object[]... values)
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] row : values) rows.add(java.util.Arrays.asList(row));
		return rows;
	}

	/** The rows of the type, as the sys_ tables give them; of the named table or procedure only when the pattern is a plain name. */
	private List<Object[]> meta(MetadataType type, String namePattern) throws SQLException
	{
		try
		{
			// A pattern containing %, _ or \ is never passed on as a name. Every row of the type
			// is fetched instead, and matching filters them afterwards. Example: "Campaign%"
			// fetches all tables, while "Campaigns" asks only for that one.
			String name = namePattern == null || namePattern.matches(".*[%_\\\\].*") ? null : namePattern;
			// Each listing opens a new ProviderConnection from the connection's settings. Any
			// failure surfaces as a SQLException.
			return SystemTables.rows(new ProviderConnection(connection.getSettings(), false), type, name);
		}
		catch (Exception e)
		{
			throw DriverUtil.toSQLException(e);
		}
	}

	/** Whether the name matches the pattern; a null pattern matches every name. */
	static boolean like(String pattern, Object name)
	{
		if (pattern == null) return true;
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			// A backslash makes the next character literal, and a backslash at the very end stands
			// for itself. Example: "a\_b" matches only "a_b", but "a_b" also matches "aXb".
			if (c == '\\' && i + 1 < pattern.length()) re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		// The whole name must match, % may span line breaks, and case is ignored. A null name
		// never matches a non-null pattern. An empty pattern matches only an empty name.
		return name != null && Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name.toString()).matches();
	}

	/** The rows whose first values match the patterns. */
	private static List<Object[]> matching(List<Object[]> rows, String... patterns)
	{
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] r : rows)
		{
			boolean match = true;
			// Patterns line up with the row's first values by position: catalog, schema, name, and
			// then column when one is given.
			for (int i = 0; i < patterns.length; i++) match &= like(patterns[i], r[i]);
			if (match) found.add(r);
		}
		return found;
	}

	/** The JDBC rows of foreign keys: pk and fk are where the primary and the foreign key's catalog, schema, table and column start. */
	private static List<List<Object>> keys(List<Object[]> rows, int pk, int fk)
	{
		List<List<Object>> keys = new ArrayList<List<Object>>();
		for (Object[] r : rows)
		{
			// pk and fk are only where each side starts; FK_NAME is always r[5] and PK_NAME always
			// r[4]. KEY_SEQ is always 1, both rules are no action, and keys are never deferrable.
			keys.add(java.util.Arrays.asList(r[pk], r[pk + 1], r[pk + 2], r[pk + 3], r[fk], r[fk + 1], r[fk + 2], r[fk + 3], 1,
					importedKeyNoAction, importedKeyNoAction, r[5], r[4], importedKeyNotDeferrable));
		}
		return keys;
	}

	/**
	 * This only casts, so the value must already be an Integer.
	 */
	private static Integer integer(Object value) { return (Integer) value; }

	public boolean allProceduresAreCallable() throws SQLException { return true; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	public String getURL() throws SQLException { return url; }
	public String getUserName() throws SQLException { return ""; }
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return true; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public String getDatabaseProductName() throws SQLException { return "FacebookAds"; }
	public String getDatabaseProductVersion() throws SQLException { return VERSION; }
	public String getDriverName() throws SQLException { return "Facebook Ads JDBC Driver"; }
	public String getDriverVersion() throws SQLException { return VERSION; }
	public int getDriverMajorVersion() { return 1; }
	public int getDriverMinorVersion() { return 0; }
	public boolean usesLocalFiles() throws SQLException { return true; }
	public boolean usesLocalFilePerTable() throws SQLException { return true; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public String getSQLKeywords() throws SQLException { return "CHECKCACHE,COMMIT,NATIVEEXECUTE,LOADMEMORY,UPSERT,EXEC"; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int a0, int a1) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	public boolean isCatalogAtStart() throws SQLException { return false; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return true; }
	public boolean supportsUnionAll() throws SQLException { return true; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	public boolean supportsTransactions() throws SQLException { return true; }
	public boolean supportsTransactionIsolationLevel(int a0) throws SQLException { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedurePattern) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] r : matching(meta(MetadataType.Procedures, procedurePattern), catalog, schemaPattern, procedurePattern))
		{
			// SPECIFIC_NAME repeats the procedure name, and every procedure is reported as
			// returning a result.
			rows.add(java.util.Arrays.asList(r[0], r[1], r[2], null, null, null, r[3], procedureReturnsResult, r[2]));
		}
		return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE:i,SPECIFIC_NAME", rows);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedurePattern, String columnPattern) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] r : matching(meta(MetadataType.SpParameters, procedurePattern), catalog, schemaPattern, procedurePattern, columnPattern))
		{
			// Parameters whose direction value r[4] is 1 are inputs, and every other value counts
			// as output. Text parameters take PRECISION and CHAR_OCTET_LENGTH from r[7]; other
			// types take PRECISION from r[8] and have no octet length.
			boolean text = integer(r[6]) == Types.VARCHAR, nullable = (Boolean) r[10];
			rows.add(java.util.Arrays.asList(r[0], r[1], r[2], r[3], integer(r[4]) == 1 ? procedureColumnIn : procedureColumnOut, r[6], r[5],
					text ? r[7] : r[8], r[7], r[9], 10, nullable ? procedureNullable : procedureNoNulls, r[13], null, null, null,
					text ? r[7] : null, r[14], nullable ? "YES" : "NO", r[2]));
		}
		return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:i,DATA_TYPE:i,TYPE_NAME,PRECISION:i,LENGTH:i,SCALE:i,RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME", rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException
	{
		List<Object[]> found = matching(meta(MetadataType.Tables, tablePattern), catalog, schemaPattern, tablePattern);
		// Rows are ordered by TABLE_TYPE, compared with case. Example: TABLE rows come before VIEW
		// rows.
		found.sort(Comparator.comparing(r -> (String) r[3]));
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] r : found)
		{
			// A null types array keeps every row, and an empty array keeps none. Types are
			// compared ignoring case.
			boolean typed = types == null;
			for (int i = 0; !typed && i < types.length; i++) typed = r[3].toString().equalsIgnoreCase(types[i]);
			if (typed) rows.add(java.util.Arrays.asList(r[0], r[1], r[2], r[3], r[4], null, null, null, null, null));
		}
		return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
	}

	public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }

	public ResultSet getCatalogs() throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] r : meta(MetadataType.Catalogs, null)) rows.add(java.util.Arrays.asList(r));
		return listing("TABLE_CAT", rows);
	}

	public ResultSet getTableTypes() throws SQLException { return listing("TABLE_TYPE", rows(new Object[] { "TABLE" }, new Object[] { "VIEW" })); }

	public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] r : matching(meta(MetadataType.Columns, tablePattern), catalog, schemaPattern, tablePattern, columnPattern))
		{
			boolean text = integer(r[5]) == Types.VARCHAR, nullable = (Boolean) r[10];
			// For text columns, COLUMN_SIZE and CHAR_OCTET_LENGTH come from r[6] and
			// DECIMAL_DIGITS is null. For other types, size comes from r[8] and digits from r[9].
			// The radix is always 10.
			rows.add(java.util.Arrays.asList(r[0], r[1], r[2], r[3], r[5], r[4], text ? r[6] : r[8], null, text ? null : r[9], 10,
					nullable ? columnNullable : columnNoNulls, r[11], null, null, null, text ? r[6] : null, r[12], nullable ? "YES" : "NO",
					null, null, null, null, (Boolean) r[13] ? "YES" : "NO", (Boolean) r[14] ? "YES" : "NO"));
		}
		return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:i,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
	}
	/**
	 * This listing never has rows, and its only column is NAME.
	 */
	public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		List<Object[]> found = matching(meta(MetadataType.PrimaryKeys, table), catalog, schema, table);
		// Keys are ordered by column name, ignoring case. Each sys_ row is passed through whole,
		// so it must already hold the six listed values in order.
		found.sort(Comparator.comparing(r -> ((String) r[3]).toLowerCase()));
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] r : found) rows.add(java.util.Arrays.asList(r));
		return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:i,PK_NAME", rows);
	}

	private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:i,UPDATE_RULE:i,DELETE_RULE:i,FK_NAME,PK_NAME,DEFERRABILITY:i";

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// Imported rows hold the foreign key side at 0 to 3 and the primary key side at 6 to 9;
		// exported rows use the reverse.
		return listing(KEY_COLUMNS, keys(matching(meta(MetadataType.ImportedForeignKeys, table), catalog, schema, table), 6, 0));
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return listing(KEY_COLUMNS, keys(matching(meta(MetadataType.ExportedForeignKeys, table), catalog, schema, table), 0, 6));
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] r : matching(meta(MetadataType.ImportedForeignKeys, foreignTable), foreignCatalog, foreignSchema, foreignTable))
		{
			// The foreign side was already matched on the first three values. The parent patterns
			// are checked against values 6 to 8, which keys reads as the primary key side.
			if (like(parentCatalog, r[6]) && like(parentSchema, r[7]) && like(parentTable, r[8])) found.add(r);
		}
		return listing(KEY_COLUMNS, keys(found, 6, 0));
	}

	public ResultSet getTypeInfo() throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int type : SqlTypes.TYPES)
		{
			// Only VARCHAR and the java.sql.Types codes from DATE (91) to TIMESTAMP (93) are
			// quoted with '.
			String name = JDBCType.valueOf(type).getName(), quote = type == Types.VARCHAR || type >= Types.DATE && type <= Types.TIMESTAMP ? "'" : null;
			// MAXIMUM_SCALE is the size of DECIMAL for DECIMAL and 0 for every other type. Every
			// type is nullable and searchable, and none is case sensitive.
			rows.add(java.util.Arrays.asList(name, type, SqlTypes.sizeOf(type), quote, quote, type == Types.VARCHAR ? "length" : type == Types.DECIMAL ? "precision,scale" : null,
					typeNullable, false, typeSearchable, false, false, false, name, 0, type == Types.DECIMAL ? SqlTypes.sizeOf(type) : 0, null, null, 10));
		}
		return listing("TYPE_NAME,DATA_TYPE:i,PRECISION:i,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:i,CASE_SENSITIVE:b,SEARCHABLE:i,UNSIGNED_ATTRIBUTE:b,FIXED_PREC_SCALE:b,AUTO_INCREMENT:b,LOCAL_TYPE_NAME,MINIMUM_SCALE:i,MAXIMUM_SCALE:i,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,NUM_PREC_RADIX:i", rows);
	}

	public ResultSet getIndexInfo(String a0, String a1, String a2, boolean a3, boolean a4) throws SQLException { return listing("NAME", rows()); }
	public boolean supportsResultSetType(int a0) throws SQLException { return true; }
	public boolean supportsResultSetConcurrency(int a0, int a1) throws SQLException { return true; }
	public boolean ownUpdatesAreVisible(int a0) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int a0) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int a0) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int a0) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int a0) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int a0) throws SQLException { return false; }
	public boolean updatesAreDetected(int a0) throws SQLException { return false; }
	public boolean deletesAreDetected(int a0) throws SQLException { return false; }
	public boolean insertsAreDetected(int a0) throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException { return listing("NAME", rows()); }
	public Connection getConnection() throws SQLException { return connection; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return true; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
	public ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public boolean supportsResultSetHoldability(int a0) throws SQLException { return true; }
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getDatabaseMajorVersion() throws SQLException { return 1; }
	public int getDatabaseMinorVersion() throws SQLException { return 0; }
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return true; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		// The catalog is at r[0] and the schema at r[1], and they are swapped here to give the
		// JDBC order TABLE_SCHEM, TABLE_CATALOG.
		for (Object[] r : matching(meta(MetadataType.Schemas, null), catalog, schemaPattern)) rows.add(java.util.Arrays.asList(r[1], r[0]));
		return listing("TABLE_SCHEM,TABLE_CATALOG", rows);
	}
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public ResultSet getClientInfoProperties() throws SQLException { return listing("NAME", rows()); }
	public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself is exposed; nothing underneath it is unwrapped.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
