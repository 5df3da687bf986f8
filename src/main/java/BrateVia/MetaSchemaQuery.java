/*
 * Answers a meta query about the connected source's schema. prepare converts the query text, and
 * execute then takes one of two paths. In insights mode it runs the converted query directly
 * through a schema runner. Otherwise it runs it as a read-only SELECT against seven working
 * tables, which are built on a pooled connection whenever they are found missing. Those tables are
 * filled with rows for tables, views, their columns and primary keys, procedures and their
 * parameters, and imported foreign keys. Rows refer to each other through bracketed qualified ids,
 * so a column's ParentId equals its table's Id. prepare must run before execute, because it sets
 * the query field that both paths read.
 */
package BrateVia;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetaSchemaQuery extends BaseMetaQuery {

    /**
     * Shared writer used only by tableName to quote table names; it is created on the first call
     * that needs it.
     */
    private static SqlWriter sqlWriter;

    /**
     * Names of the working tables that hold the flattened metadata; each is paired with a column
     * definition array below and created by createTables.
     */
    private static String tablesTableName = "asys_tables";
    private static String tableColumnsTableName = "asys_tablecolumns";
    private static String constraintsTableName = "asys_constraints";
    private static String constraintColumnsTableName = "asys_constraintcolumns";
    private static String proceduresTableName = "asys_procedures";
    private static String procedureParamsTableName = "asys_procedureparameters";
    private static String foreignKeysTableName = "asys_foreignkeys";

    /**
     * All seven working tables, walked in this order to drop each one when running the meta query
     * fails.
     */
    protected static String[] systemTableNames = {
            tablesTableName,
            tableColumnsTableName,
            proceduresTableName,
            procedureParamsTableName,
            constraintsTableName,
            constraintColumnsTableName,
            foreignKeysTableName
    };

    private static ColumnDefinition[] constraintColumnsDef = new ColumnDefinition[] {
        column("Id", "VARCHAR", false, 200),
        column("ConstraintId", "VARCHAR", false, 200),
        column("ColumnId", "VARCHAR", false, 200)
    };

    /**
     * Constraint rows are written for primary keys by addPrimaryKeys and for foreign keys by
     * addForeignKey; ConstraintType receives either PRIMARY KEY or FOREIGN KEY.
     */
    private static ColumnDefinition[] constraintsDef = new ColumnDefinition[] {
        column("Id", "VARCHAR", false, 200),
        column("TableName", "VARCHAR", false, 200),
        column("ConstraintName", "VARCHAR", false, 200),
        column("ConstraintType", "VARCHAR", false, 40)
    };

    /**
     * Filled by addParameterRow, where Direction receives only IN or INOUT.
     */
    private static ColumnDefinition[] procedureParamsDef = new ColumnDefinition[] {
        column("Id", "VARCHAR", false, 200),
        column("ParentId", "VARCHAR", false, 200),
        column("CatalogName", "VARCHAR", false, 200),
        column("SchemaName", "VARCHAR", false, 200),
        column("ProcedureName", "VARCHAR", false, 200),
        column("ParameterName", "VARCHAR", false, 200),
        column("Ordinal", "INTEGER", false, 200),
        column("Direction", "VARCHAR", false, 10),
        column("DataType", "VARCHAR", false, 200),
        column("Scale", "INTEGER", false, 200)
    };

    /**
     * Filled by addProcedureRow; ProcedureType is PROCEDURE for every row written from
     * addProcedureMetadata.
     */
    private static ColumnDefinition[] proceduresDef = new ColumnDefinition[] {
        column("Id", "VARCHAR", false, 200),
        column("CatalogName", "VARCHAR", false, 200),
        column("SchemaName", "VARCHAR", false, 200),
        column("ProcedureName", "VARCHAR", false, 200),
        column("ProcedureType", "VARCHAR", false, 200)
    };

    /**
     * Filled by addColumnRow; the INTEGER flag columns receive Boolean values and Scale receives
     * SqlTypes.sizeOf of the column's SQL type.
     */
    private static ColumnDefinition[] columnsDef = new ColumnDefinition[] {
        column("Id", "VARCHAR", false, 200),
        column("ParentId", "VARCHAR", false, 200),
        column("CatalogName", "VARCHAR", false, 200),
        column("SchemaName", "VARCHAR", false, 200),
        column("ColumnName", "VARCHAR", false, 200),
        column("Ordinal", "INTEGER", false, 0),
        column("IsNullable", "INTEGER", false, 0),
        column("DataType", "VARCHAR", false, 200),
        column("IsDbGenerated", "INTEGER", false, 0),
        column("IsOwnedByDB", "INTEGER", false, 0),
        column("Scale", "INTEGER", false, 0)
    };

    /**
     * Filled by addTableRow for every table and view; Id is the bracketed catalog, schema and
     * table name.
     */
    private static ColumnDefinition[] tablesDef = new ColumnDefinition[] {
        column("Id", "VARCHAR", false, 200),
        column("TableName", "VARCHAR", false, 200),
        column("TableType", "VARCHAR", false, 200),
        column("CatalogName", "VARCHAR", false, 200),
        column("SchemaName", "VARCHAR", false, 200)
    };

    /**
     * Filled by addForeignKey; ToColumnId is the referenced column and FromColumnId the
     * referencing one, both as bracketed four-part ids.
     */
    private static ColumnDefinition[] foreignKeysDef = new ColumnDefinition[] {
            column("Id", "VARCHAR", false, 200),
            column("ToColumnId", "VARCHAR", false, 200),
            column("FromColumnId", "VARCHAR", false, 200),
            column("ConstraintId", "VARCHAR", false, 200),
            column("Ordinal", "INTEGER", false, 200)
    };

    /**
     * Converter chosen on the first prepare call and reused by later prepare calls on the same
     * instance.
     */
    private MetaQueryConverter metaQuery = null;
    /**
     * Converted query text set by prepare and read by both execution paths.
     */
    private String query = null;

    @Override
    public void prepare() throws Exception {
        super.prepare();
        String text = request.getDefinition().getText();
        SqlStatement stmt = SqlStatement.parse(text);
        // A null parse tree means the text is not a valid statement, so preparation stops with a
        // statement error before any conversion.
        if (stmt.getParseTree() == null) {
            throw StatementErrors.create(ErrorCategory.STMT, "The '{0}' is invalid meta query.", request.getDefinition().getText());
        }
        // Whether the insights or the default converter is used depends on the job definition's
        // insights flag at the time of the first prepare.
        if (metaQuery == null) {
            if (jobContext.getDefinition().isInsights()) {
                metaQuery = new InsightsMetaQueryConverter(jobContext);
            } else {
                metaQuery = new DefaultMetaQueryConverter(jobContext);
            }
        }
        query = metaQuery.convert(text);
    }

    @Override
    public ResultCursor execute() throws Exception {
        // Insights mode sends the converted query straight to the schema runner; the other mode
        // runs it against the working tables, which may have to be built first.
        if (jobContext.getDefinition().isInsights()) {
            return runDirectQuery();
        } else {
            return runMetaQuery();
        }
    }

    private ResultCursor runMetaQuery() throws Exception {
        // The working tables live on this pooled connection, so they are created, filled and
        // queried through the same one.
        DbConnection connection = jobContext.getDatabase().getPool().acquire();
        try {
            // Builds and fills the working tables before the query runs, unless the tables and
            // table-columns tables already exist.
            createMetaTables(connection);
            if (connection != null) {
                preparedStatement = connection.prepare(new ExecuteRequest(
                        new SqlStatement(query, null, StatementType.SELECT), 1, null));
                preparedStatement.setReadOnly(true);
                return connection.execute(preparedStatement, params, 0);
            }
        } catch (Exception e) {
            // On any failure every working table is dropped, so the next run finds them missing
            // and rebuilds them from scratch. A failed drop is swallowed so the remaining tables
            // are still tried; afterwards the transaction is rolled back and the original error
            // rethrown.
            for (int i = 0; i < systemTableNames.length; i++) {
                StatementHandle h = null;
                ResultCursor c = null;
                try {
                    h = connection.prepare(new ExecuteRequest(new SqlStatement(
                            "DROP TABLE " + tableName(TableRef.builder(systemTableNames[i]).build()), null, StatementType.DROP), 1));
                    c = connection.execute(h, null, 0);
                } catch (Exception x) {
                } finally {
                    // The cursor is closed before its statement handle in each iteration, whether
                    // or not the drop succeeded.
                    if (c != null)
                        c.close();
                    if (h != null)
                        h.close();
                }
            }
            connection.rollback();
            throw e;
        }
        // Reached only when the connection is null: an empty result with no columns and no rows.
        return new InMemoryResult(jobContext, null).setData(new ReportColumn[0], new Vector<Vector>()).build();
    }

    private ResultCursor runDirectQuery() throws Exception {
        // The converted text is parsed again here because the runner is given a parsed statement
        // rather than text.
        SqlStatement stmt = SqlStatement.parse(query);
        SchemaQueryRunner runner = new SchemaQueryRunner();
        runner.setContext(jobContext);
        runner.statement = stmt;
        runner.maxRows = 1;
        return runner.run(params);
    }

    private void createMetaTables(DbConnection connection) throws Exception {
        // When both checked tables exist, the stored rows are queried as they are and nothing is
        // refreshed.
        if (!tablesExist(connection)) {
            createTables(connection);

            SchemaContext schemaContext = jobContext.getSchemaContext();

            // Hidden tables are left out; catalog expansion and table sorting follow the job
            // options, both defaulting to true.
            TableSearchOptions options = new TableSearchOptions();
            options.includeHidden = false;
            options.expandCatalogs = jobContext.getOption(ConfigKey.ExpandCatalogSchemas, true);
            options.sortTables = jobContext.getOption(ConfigKey.SortTables, true);
            ReportDefinition[] tableDefs = jobContext.listTables(null, null, null, options);
            for (int idx = 0; idx < tableDefs.length; idx++) {
                String table = tableDefs[idx].getName();
                String catalog = tableDefs[idx].getCatalog();
                String schema = tableDefs[idx].getSchema();
                String type = tableDefs[idx].getType();

                // Key information is requested so that addPrimaryKeys can see which columns are
                // primary keys; derived columns are left out.
                ColumnOptions columnOptions = new ColumnOptions();
                columnOptions.includeMetadata = true;
                columnOptions.includeDerived = false;
                columnOptions.includeKeys = true;
                columnOptions.showApiCallColumn = jobContext.getBoolean("ShowAPICallColumn", false);
                addTableMetadata(connection, catalog, schema, table, type, new ColumnList(jobContext.getColumns(catalog, schema, table, columnOptions)).load(table, false, schemaContext));
            }

            TableSearchOptions tsOptions = new TableSearchOptions();
            tsOptions.includeHidden = false;
            tsOptions.expandCatalogs = jobContext.getOption(ConfigKey.ExpandCatalogSchemas, true);
            tsOptions.sortTables = jobContext.getOption(ConfigKey.SortTables, true);
            // Views take the same path as tables and land in the same working tables, told apart
            // only by their TableType value.
            ReportDefinition[] viewDefs = jobContext.listViews(null, null, null, tsOptions);
            for (int idx = 0; idx < viewDefs.length; idx++) {
                String view = viewDefs[idx].getName();
                String catalog = viewDefs[idx].getCatalog();
                String schema = viewDefs[idx].getSchema();
                String type = viewDefs[idx].getType();

                ColumnOptions columnOptions = new ColumnOptions();
                columnOptions.includeMetadata = true;
                columnOptions.includeDerived = false;
                columnOptions.includeKeys = true;
                columnOptions.showApiCallColumn = jobContext.getBoolean("ShowAPICallColumn", false);
                addTableMetadata(connection, catalog, schema, view, type, new ColumnList(jobContext.getColumns(catalog, schema, view, columnOptions)).load(view, false, schemaContext));
            }

            // Each name returned by listTableNames is passed to listProcedures, and one procedure
            // row plus its deduplicated parameters is written per name.
            TableNameList procDefs = jobContext.listTableNames(null, null, null);
            for (int idx = 0; idx < procDefs.count(); idx++) {
                String procedure = procDefs.getName(idx);
                String catalog = procDefs.getCatalog(idx);
                String schema = procDefs.getSchema(idx);
                addProcedureMetadata(connection, catalog, schema, procedure, jobContext.listProcedures(catalog, schema, procedure));
            }

            // Foreign keys are added last, from a separate query rather than from the per-table
            // column lists.
            addForeignKeys(connection);
        }
    }

    private boolean tablesExist(DbConnection connection) throws Exception {
        // Only two of the seven tables are checked, so the other five are taken to be present
        // whenever these two are.
        return TableChecker.exists(connection, TableRef.builder(tablesTableName).build())
                && TableChecker.exists(connection, TableRef.builder(tableColumnsTableName).build());
    }

    private void createTables(DbConnection connection) throws Exception {
        // Each call drops any existing table of the same name before creating it, so all seven
        // tables come out empty.
        createTable(connection, tableRef(tablesTableName), tablesDef);
        createTable(connection, tableRef(tableColumnsTableName), columnsDef);
        createTable(connection, tableRef(proceduresTableName), proceduresDef);
        createTable(connection, tableRef(procedureParamsTableName), procedureParamsDef);
        createTable(connection, tableRef(constraintsTableName), constraintsDef);
        createTable(connection, tableRef(constraintColumnsTableName), constraintColumnsDef);
        createTable(connection, tableRef(foreignKeysTableName), foreignKeysDef);
    }

    private void createTable(DbConnection connection, TableRef table, ColumnDefinition[] columns) throws Exception {
        if (TableChecker.exists(connection, table)) {
            // executeInsert runs any single statement; here it runs a DROP.
            executeInsert(connection, "DROP TABLE " + tableName(table), null);
        }

        // The CREATE TABLE text is generated by the SQL writer from the column definitions; the
        // length set by column() is carried in each definition's description field.
        CreateTableStatement stmt = new CreateTableStatement(null);
        stmt.setTable(table);
        SqlList<ColumnDefinition> def = new SqlList<ColumnDefinition>();
        for (int idx = 0; idx < columns.length; idx++) {
            def.add(columns[idx]);
        }
        stmt.setColumns(def);

        SqlWriter sqlWriter = SqlWriter.create();
        sqlWriter.write(stmt);
        executeInsert(connection, sqlWriter.toSql(), null);
    }

    private void addTableMetadata(DbConnection connection, String catalog, String schema, String table, String type, ColumnList columns) throws Exception {
        // The table row goes in first, then one row per column, then the primary key constraints;
        // each column row's ParentId equals the Id written here.
        addTableRow(connection, catalog, schema, table, type);

        for (int i = 0; i < columns.count(); i++) {
            addColumnRow(connection, table, columns, i);
        }

        // Primary keys
        addPrimaryKeys(connection, table, columns);
    }

    /**
     * Writes one constraint row and one constraint-column row per primary key column, so a
     * two-column key yields two separate constraints with different names. For catalog c, schema
     * s, table t and column id, the name is pk_c_s_t_id, TableName is [c][s][t] and ColumnId is
     * [c][s][t][id].
     */
    private void addPrimaryKeys(DbConnection connection, String table, ColumnList columns) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.count(); i++) {
            if (columns.isPrimaryKey(i)) {
                // The insert text is rebuilt for each key column; its @p0 to @p3 placeholders are
                // filled by p0 to p3 below.
                String constraintTableSql = buildInsertSql(tableRef(constraintsTableName), buildColumnList(constraintsDef));
                ParameterList params = new ParameterList();
                // The builder is shared across key columns, so it is cleared before each name is
                // built.
                sb.setLength(0);
                sb.append("pk_").append(columns.getCatalog(i)).append("_").append(columns.getSchema(i)).append("_").append(columns.getTable(i)).append("_").append(columns.getName(i));
                String constraintName = sb.toString();
                params.add(new SqlParameter("p0", Types.VARCHAR, constraintName));
                params.add(new SqlParameter("p1", Types.VARCHAR, joinQualifiedName(new String[]{columns.getCatalog(i), columns.getSchema(i), columns.getTable(i)})));
                // The generated name serves as both the Id and the ConstraintName.
                params.add(new SqlParameter("p2", Types.VARCHAR, constraintName));
                params.add(new SqlParameter("p3", Types.VARCHAR, "PRIMARY KEY"));
                executeInsert(connection, constraintTableSql, params);
                // The list is emptied and reused for the constraint-column insert, whose Id and
                // ConstraintId are both the constraint name.
                params.clear();

                // Constraint columns
                String tableColumnTableSql = buildInsertSql(tableRef(constraintColumnsTableName), buildColumnList(constraintColumnsDef));
                params.add(new SqlParameter("p0", Types.VARCHAR, constraintName));
                params.add(new SqlParameter("p1", Types.VARCHAR, constraintName));
                params.add(new SqlParameter("p2", Types.VARCHAR, joinQualifiedName(new String[]{columns.getCatalog(i), columns.getSchema(i), columns.getTable(i), columns.getName(i)})));
                executeInsert(connection, tableColumnTableSql, params);
            }
        }
    }

    /**
     * Writes one asys_tablecolumns row for column i. Id is the four-part bracketed id, such as
     * [c][s][t][id], and ParentId is the three-part one, [c][s][t], built the same way as the
     * asys_tables Id.
     */
    private void addColumnRow(DbConnection connection, String table, ColumnList columns, int i) throws Exception {
        int type;
        String tableColumnTableSql = buildInsertSql(tableRef(tableColumnsTableName), buildColumnList(columnsDef));
        type = columns.getSqlType(i);
        ParameterList params = new ParameterList();
        params.add(new SqlParameter("p0", Types.VARCHAR, joinQualifiedName(new String[]{columns.getCatalog(i), columns.getSchema(i), columns.getTable(i), columns.getName(i)})));
        params.add(new SqlParameter("p1", Types.VARCHAR, joinQualifiedName(new String[]{columns.getCatalog(i), columns.getSchema(i), columns.getTable(i)})));
        params.add(new SqlParameter("p2", Types.VARCHAR, columns.getCatalog(i)));
        params.add(new SqlParameter("p3", Types.VARCHAR, columns.getSchema(i)));
        params.add(new SqlParameter("p4", Types.VARCHAR, columns.getName(i)));
        params.add(new SqlParameter("p5", Types.INTEGER, Integer.valueOf(columns.getOrdinal(i))));
        // Boolean flags are bound under INTEGER parameter types for IsNullable, IsDbGenerated and
        // IsOwnedByDB.
        params.add(new SqlParameter("p6", Types.INTEGER, Boolean.valueOf(columns.isNullable(i))));
        // SQL types that sqlTypeName does not list are recorded as varchar.
        params.add(new SqlParameter("p7", Types.VARCHAR, sqlTypeName(columns.getSqlType(i), "varchar")));
        params.add(new SqlParameter("p8", Types.INTEGER, Boolean.valueOf(isIdentityColumn(i, columns))));
        params.add(new SqlParameter("p9", Types.INTEGER, Boolean.valueOf(columns.isDbOwned(i))));
        // Scale is filled from SqlTypes.sizeOf for the column's SQL type, read once into type
        // above.
        params.add(new SqlParameter("p10", Types.INTEGER, Integer.valueOf(SqlTypes.sizeOf(type))));
        executeInsert(connection, tableColumnTableSql, params);
    }

    /**
     * Writes one asys_tables row. With an empty catalog, schema dbo and table Orders, the Id is
     * [dbo][Orders], because joinQualifiedName skips empty parts.
     */
    private void addTableRow(DbConnection connection, String catalog, String schema, String table, String type) throws Exception {
        String tableTableSql = buildInsertSql(tableRef(tablesTableName), buildColumnList(tablesDef));
        ParameterList params = new ParameterList();
        String id = joinQualifiedName(new String[]{catalog, schema, table});
        params.add(new SqlParameter("p0", Types.VARCHAR, id));
        params.add(new SqlParameter("p1", Types.VARCHAR, table));
        params.add(new SqlParameter("p2", Types.VARCHAR, type));
        params.add(new SqlParameter("p3", Types.VARCHAR, catalog));
        params.add(new SqlParameter("p4", Types.VARCHAR, schema));
        executeInsert(connection, tableTableSql, params);
    }

    public void addProcedureMetadata(DbConnection connection, String catalog, String schema, String procedure, ProcedureList procedures) throws Exception {
        // One procedure row of type PROCEDURE is written per call, before its parameters.
        addProcedureRow(connection, catalog, schema, procedure, "PROCEDURE");

        // Keeps one parameter per name, preferring a non-input direction over an input one
        Hashtable htParams = new Hashtable();
        // Names are compared upper-cased. If @Id is IN at index 0 and @ID is INOUT at index 3,
        // index 3 replaces 0; a later IN never replaces an earlier entry, whatever that entry's
        // direction.
        for (int idx = 0; idx < procedures.count(); idx++) {
            String paramName = procedures.getParamName(idx).toUpperCase();
            if (htParams.containsKey(paramName)) {
                int existingDirection = procedures.getDirection(((Integer)htParams.get(paramName)).intValue());
                int direction = procedures.getDirection(idx);
                if (existingDirection == ProcedureList.IN && direction != ProcedureList.IN) {
                    htParams.put(paramName, idx);
                }
            } else {
                htParams.put(paramName, idx);
            }
        }

        // Hashtable key order is unspecified, so parameter rows are inserted in no fixed order;
        // the Ordinal column carries each parameter's position.
        Enumeration params = htParams.keys();
        while (params.hasMoreElements()) {
            addParameterRow(connection, procedure, procedures, ((Integer)htParams.get(params.nextElement())).intValue());
        }
    }

    private void addParameterRow(DbConnection connection, String procedure, ProcedureList procedures, int i) throws Exception {
        String paramTableSql = buildInsertSql(tableRef(procedureParamsTableName), buildColumnList(procedureParamsDef));
        ParameterList params = new ParameterList();
        // Id comes from the specific name at index i; ParentId is the bracketed catalog, schema
        // and procedure id, built the same way as the asys_procedures Id.
        params.add(new SqlParameter("p0", Types.VARCHAR, procedures.getSpecificName(i)));
        params.add(new SqlParameter("p1", Types.VARCHAR, joinQualifiedName(new String[]{procedures.getCatalog(i), procedures.getSchema(i), procedures.getProcedureName(i)})));
        params.add(new SqlParameter("p2", Types.VARCHAR, procedures.getCatalog(i)));
        params.add(new SqlParameter("p3", Types.VARCHAR, procedures.getSchema(i)));
        params.add(new SqlParameter("p4", Types.VARCHAR, procedures.getProcedureName(i)));
        params.add(new SqlParameter("p5", Types.VARCHAR, procedures.getParamName(i)));
        // The ordinal is bound as a string under an INTEGER parameter type.
        params.add(new SqlParameter("p6", Types.INTEGER, procedures.getOrdinal(i) + ""));
        // Any direction other than IN is recorded as INOUT.
        params.add(new SqlParameter("p7", Types.VARCHAR, procedures.getDirection(i) == ProcedureList.IN ? "IN" : "INOUT"));
        int type = procedures.getSqlType(i);
        params.add(new SqlParameter("p8", Types.VARCHAR, sqlTypeName(procedures.getSqlType(i), "varchar")));
        params.add(new SqlParameter("p9", Types.INTEGER, Integer.valueOf(SqlTypes.sizeOf(type))));
        executeInsert(connection, paramTableSql, params);
    }

    private void addProcedureRow(DbConnection connection, String catalog, String schema, String procedure, String type) throws Exception {
        String procedureTableSql = buildInsertSql(tableRef(proceduresTableName), buildColumnList(proceduresDef));
        ParameterList params = new ParameterList();
        // The Id is built by the same bracketed join that parameter rows use for their ParentId.
        String id = joinQualifiedName(new String[]{catalog, schema, procedure});
        params.add(new SqlParameter("p0", Types.VARCHAR, id));
        params.add(new SqlParameter("p1", Types.VARCHAR, catalog));
        params.add(new SqlParameter("p2", Types.VARCHAR, schema));
        params.add(new SqlParameter("p3", Types.VARCHAR, procedure));
        params.add(new SqlParameter("p4", Types.VARCHAR, type));
        executeInsert(connection, procedureTableSql, params);
    }

    /**
     * Writes three rows for one foreign-key column: an asys_foreignkeys row, a FOREIGN KEY
     * constraint row on the referencing table, and a constraint-column row for the referencing
     * column. The key name id fills the foreign-key Id and ConstraintId, the constraint Id and
     * name, and the constraint-column Id, so a multi-column key repeats the same id in each table.
     */
    private void addForeignKey(DbConnection connection, String id, String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkCatalog, String pkSchema, String pkTable, String pkColumn, int ordinal) throws Exception {
        String tableTableSql = buildInsertSql(tableRef(foreignKeysTableName), buildColumnList(foreignKeysDef));
        ParameterList params = new ParameterList();
        params.add(new SqlParameter("p0", Types.VARCHAR, id));
        // ToColumnId points at the referenced column and FromColumnId at the referencing column.
        params.add(new SqlParameter("p1", Types.VARCHAR, joinQualifiedName(new String[]{pkCatalog, pkSchema, pkTable, pkColumn})));
        params.add(new SqlParameter("p2", Types.VARCHAR, joinQualifiedName(new String[]{fkCatalog, fkSchema, fkTable, fkColumn})));
        params.add(new SqlParameter("p3", Types.VARCHAR, id));
        params.add(new SqlParameter("p4", Types.INTEGER, Integer.valueOf(ordinal)));
        executeInsert(connection, tableTableSql, params);

        // Insert constraint
        String constraintTableSql = buildInsertSql(tableRef(constraintsTableName), buildColumnList(constraintsDef));
        ParameterList params1 = new ParameterList();
        params1.add(new SqlParameter("p0", Types.VARCHAR, id));
        params1.add(new SqlParameter("p1", Types.VARCHAR, joinQualifiedName(new String[]{fkCatalog, fkSchema, fkTable})));
        params1.add(new SqlParameter("p2", Types.VARCHAR, id));
        params1.add(new SqlParameter("p3", Types.VARCHAR, "FOREIGN KEY"));
        executeInsert(connection, constraintTableSql, params1);
        params1.clear();

        String constraintColumnTableSql = buildInsertSql(tableRef(constraintColumnsTableName), buildColumnList(constraintColumnsDef));
        params1.add(new SqlParameter("p0", Types.VARCHAR, id));
        params1.add(new SqlParameter("p1", Types.VARCHAR, id));
        params1.add(new SqlParameter("p2", Types.VARCHAR, joinQualifiedName(new String[]{fkCatalog, fkSchema, fkTable, fkColumn})));
        executeInsert(connection, constraintColumnTableSql, params1);
    }

    private void addForeignKeys(DbConnection connection) throws Exception {
        ResultCursor cursor = null;
        try {
            int keyNameIdx = -1;
            int fkCatalogIdx = -1;
            int fkSchemaIdx = -1;
            int fkTableNameIdx = -1;
            int fkColumnNameIdx = -1;
            int pkCatalogIdx = -1;
            int pkSchemaIdx = -1;
            int pkTableNameIdx = -1;
            int pkColumnNameIdx = -1;

            // The source is queried through the job context, not through the working connection,
            // and only imported keys are read.
            cursor = query("SELECT * FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'", new ParameterList());
            // Result columns are located by case-insensitive name; a name that is not found leaves
            // its index at -1, and that value stays null in every row.
            ReportColumn[] cols = cursor.getColumns();
            if (cols != null) {
                for (int i = 0; i < cols.length; i++) {
                    ReportColumn col = cols[i];
                    if (StringUtils.equalsIgnoreCase("CatalogName", col.getName())) {
                        fkCatalogIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("SchemaName", col.getName())) {
                        fkSchemaIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("TableName", col.getName())) {
                        fkTableNameIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("ColumnName", col.getName())) {
                        fkColumnNameIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("ReferencedCatalogName", col.getName())) {
                        pkCatalogIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("ReferencedSchemaName", col.getName())) {
                        pkSchemaIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("ReferencedTableName", col.getName())) {
                        pkTableNameIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("ReferencedColumnName", col.getName())) {
                        pkColumnNameIdx = i;
                    } else if (StringUtils.equalsIgnoreCase("ForeignKeyName", col.getName())) {
                        keyNameIdx = i;
                    }
                }
            }
            // The ordinal counts rows across all keys, starting at 0, rather than per key: three
            // rows get 0, 1 and 2 whatever keys they belong to.
            int ordinal = 0;
            while (cursor.next()) {
                String keyName = null;
                String pkCatalog = null;
                String pkSchema = null;
                String pkTable = null;
                String pkColumnName = null;
                String fkCatalog = null;
                String fkSchema = null;
                String fkTable = null;
                String fkColumn = null;
                if (keyNameIdx != -1) {
                    keyName = (String)cursor.getValue(keyNameIdx);
                }
                if (fkCatalogIdx != -1) {
                    fkCatalog = (String)cursor.getValue(fkCatalogIdx);
                }
                if (fkSchemaIdx != -1) {
                    fkSchema = (String)cursor.getValue(fkSchemaIdx);
                }
                if (fkTableNameIdx != -1) {
                    fkTable = (String)cursor.getValue(fkTableNameIdx);
                }
                if (fkColumnNameIdx != -1) {
                    fkColumn = (String)cursor.getValue(fkColumnNameIdx);
                }
                if (pkCatalogIdx != -1) {
                    pkCatalog = (String)cursor.getValue(pkCatalogIdx);
                }
                if (pkSchemaIdx != -1) {
                    pkSchema = (String)cursor.getValue(pkSchemaIdx);
                }
                if (pkTableNameIdx != -1) {
                    pkTable = (String)cursor.getValue(pkTableNameIdx);
                }
                if (pkColumnNameIdx != -1) {
                    pkColumnName = (String)cursor.getValue(pkColumnNameIdx);
                }
                addForeignKey(connection, keyName, fkCatalog, fkSchema, fkTable, fkColumn, pkCatalog, pkSchema, pkTable, pkColumnName, ordinal++);
            }
        } finally {
            // The cursor is closed even when an insert fails part way through.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Runs any single statement, including DROP and CREATE TABLE, with optional parameters. The
     * result cursor and then the handle are closed in finally, whether or not execution throws.
     */
    private void executeInsert(DbConnection con, String sql, ParameterList params) throws Exception {
        StatementHandle hStmt = null;
        ResultCursor c = null;
        try {
            hStmt = con.prepare(new ExecuteRequest(SqlStatement.parse(sql), 1, null, null));
            c = con.execute(hStmt, params, 0);
        } finally {
            if (c != null) {
                c.close();
            }
            if (hStmt != null) {
                hStmt.close();
            }
        }
    }

    private ResultCursor query(String sql, ParameterList params) throws Exception {
        // Runs the SQL as a new SqlQuery in the job context with the given parameters and returns
        // its cursor open.
        return new SqlQuery().create(jobContext, 1, sql).run(params);
    }

    private TableRef tableRef(String tableName) {
        return TableRef.builder(tableName).build();
    }

    /**
     * Wraps each part that StringUtils.isEmpty does not flag in square brackets and joins them:
     * {c, s, t} gives [c][s][t], and {empty, s, t} gives [s][t].
     */
    private static String joinQualifiedName(String[] qualifiedName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < qualifiedName.length; i++) {
            if (!StringUtils.isEmpty(qualifiedName[i])) {
                sb.append("[").append(qualifiedName[i]).append("]");
            }
        }
        return sb.toString();
    }

    /**
     * Treats a column as generated when the column list reports it as either DB-generated or
     * computed; the result fills IsDbGenerated.
     */
    private static boolean isIdentityColumn(int i, ColumnList columns) throws AdsConfigException {
        boolean isComputed = columns.isComputed(i);
        if (columns.isDbGenerated(i)) {
            return true;
        }
        if (isComputed) {
            return true;
        }
        return false;
    }

    /**
     * Quotes a table name with the shared writer, creating that writer on the first call.
     */
    private static String tableName(TableRef table) throws Exception {
        if (sqlWriter == null) {
            sqlWriter = SqlWriter.create();
        }
        return sqlWriter.quoteTable(table);
    }

    /**
     * Builds one column definition; a nonzero length is stored as text in description, so 200
     * becomes "200", while 0 leaves description unset.
     */
    private static ColumnDefinition column(String name, String sqlType, boolean isPrimaryKey, int length) {
        ColumnDefinition cd = new ColumnDefinition();
        cd.name = name;
        cd.sqlType = sqlType;
        cd.primaryKey = isPrimaryKey;
        if (length != 0)
            cd.description = "" + length;
        return cd;
    }

    private static SqlList<Expression> buildColumnList(ColumnDefinition[] columns) {
        SqlList<Expression> columnList = new SqlList<Expression>();
        for (int i = 0; i < columns.length; i++) {
            columnList.add(new NamedExpression(columns[i].name, new LiteralStatement("@p" + i)));
        }
        return columnList;
    }

    /**
     * Generates INSERT text for the table from the name and placeholder pairs, using a fresh SQL
     * writer.
     */
    private static String buildInsertSql(TableRef table, SqlList<Expression> columnList) throws Exception {
        InsertQuery stmt = new InsertQuery(null);
        stmt.setTable(table);
        stmt.setValues(columnList);
        SqlWriter sql = SqlWriter.create();
        sql.write(stmt);

        return sql.toSql();
    }

    /**
     * Maps a java.sql.Types code to a type name; any code not listed returns the fallback passed
     * in, which both callers here give as varchar.
     */
    private static String sqlTypeName(int sqlType, String typeName) throws AdsConfigException {
        switch (sqlType) {
            case Types.VARCHAR: typeName = "varchar"; break;
            case Types.INTEGER: typeName = "int"; break;
            case Types.BOOLEAN: typeName = "bool"; break;
            case Types.FLOAT: typeName = "float"; break;
            case Types.DOUBLE: typeName = "real"; break;
            case Types.DECIMAL: typeName = "decimal"; break;
            case Types.TIMESTAMP: typeName = "datetime"; break;
            case Types.TIME: typeName = "time"; break;
            case Types.DATE: typeName = "date"; break;
            case Types.BIGINT: typeName = "bigint"; break;
            case Types.TINYINT: typeName = "tinyint"; break;
            case Types.SMALLINT: typeName = "smallint"; break;
            case Types.BINARY: typeName = "binary"; break;
            case 66647: typeName = "uuid"; break;
            default:
                break;
        }
        return typeName;
    }
}
