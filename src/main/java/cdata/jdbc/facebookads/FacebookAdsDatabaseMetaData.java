package cdata.jdbc.facebookads;

import BrateVia.InMemoryResult;
import BrateVia.ReportColumn;
import BrateVia.ReportColumnImpl;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's facts, and its listings of tables, columns, procedures and keys as result sets.
 */
public class FacebookAdsDatabaseMetaData implements DatabaseMetaData
{
	static final String VERSION = "1.0";
	static final String CATALOG = "FacebookAds", SCHEMA = "FacebookAds";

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
			cols[i] = ReportColumnImpl.of(n[0], n.length == 1 ? Types.VARCHAR : n[1].equals("i") ? Types.INTEGER : Types.BOOLEAN);
		}
		return connection.newResultSet(new InMemoryResult(connection, null).setData(cols, rows).build(), connection, false);
	}

	private static List<List<Object>> rows(Object[]... values)
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] row : values) rows.add(java.util.Arrays.asList(row));
		return rows;
	}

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
	public ResultSet getProcedures(String a0, String a1, String a2) throws SQLException { return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE:i,SPECIFIC_NAME", rows()); }
	public ResultSet getProcedureColumns(String a0, String a1, String a2, String a3) throws SQLException { return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:i,DATA_TYPE:i,TYPE_NAME,PRECISION:i,LENGTH:i,SCALE:i,RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME", rows()); }
	public ResultSet getTables(String a0, String a1, String a2, String[] a3) throws SQLException { return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows()); }
	public ResultSet getSchemas() throws SQLException { return listing("TABLE_SCHEM,TABLE_CATALOG", rows(new Object[] { SCHEMA, CATALOG })); }
	public ResultSet getCatalogs() throws SQLException { return listing("TABLE_CAT", rows(new Object[] { CATALOG })); }
	public ResultSet getTableTypes() throws SQLException { return listing("TABLE_TYPE", rows(new Object[] { "TABLE" }, new Object[] { "VIEW" })); }
	public ResultSet getColumns(String a0, String a1, String a2, String a3) throws SQLException { return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:i,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows()); }
	public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getPrimaryKeys(String a0, String a1, String a2) throws SQLException { return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:i,PK_NAME", rows()); }
	public ResultSet getImportedKeys(String a0, String a1, String a2) throws SQLException { return listing("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:i,UPDATE_RULE:i,DELETE_RULE:i,FK_NAME,PK_NAME,DEFERRABILITY:i", rows()); }
	public ResultSet getExportedKeys(String a0, String a1, String a2) throws SQLException { return listing("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:i,UPDATE_RULE:i,DELETE_RULE:i,FK_NAME,PK_NAME,DEFERRABILITY:i", rows()); }
	public ResultSet getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws SQLException { return listing("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:i,UPDATE_RULE:i,DELETE_RULE:i,FK_NAME,PK_NAME,DEFERRABILITY:i", rows()); }
	public ResultSet getTypeInfo() throws SQLException { return listing("TYPE_NAME,DATA_TYPE:i,PRECISION:i,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:i,CASE_SENSITIVE:b,SEARCHABLE:i,UNSIGNED_ATTRIBUTE:b,FIXED_PREC_SCALE:b,AUTO_INCREMENT:b,LOCAL_TYPE_NAME,MINIMUM_SCALE:i,MAXIMUM_SCALE:i,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,NUM_PREC_RADIX:i", rows()); }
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
	public ResultSet getSchemas(String a0, String a1) throws SQLException { return listing("TABLE_SCHEM,TABLE_CATALOG", rows(new Object[] { SCHEMA, CATALOG })); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public ResultSet getClientInfoProperties() throws SQLException { return listing("NAME", rows()); }
	public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException { return listing("NAME", rows()); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
