/*
 * Maps query expressions to the report columns they refer to, and builds plain select statements
 * that list a set of columns. A provider is created with an array of columns. On the first
 * getTable call it groups them into an index keyed by lower-case table name. Each lookup then
 * picks a table name from the expression or the given reference, searches that group by alias or
 * column name, and falls back to the group of columns with no table. The static methods turn
 * column definitions into columns and columns into select specifications.
 */
package BrateVia;

import java.util.Hashtable;
import java.util.List;

public class SchemaTableProvider extends ColumnResolver {

    private Hashtable<String, ColumnList> tables;

    private ReportColumn[] sourceTables;

    /**
     * When true, lookups match by the expression's alias even for named expressions.
     */
    private boolean bindToCursor;

    public SchemaTableProvider(ReportColumn[] tables) {
        this.sourceTables = tables;
        this.bindToCursor = false;
    }

    public void setBindToCursor(boolean bind) {
        this.bindToCursor = bind;
    }

    @Override
    public ReportColumn getTable(TableRef tableRef, Expression expr) throws Exception {
        // The index is built on first use from sourceTables, and findTable relies on it having
        // been built here.
        if (tables == null) {
            tables = indexTablesByName(sourceTables);
        }

        String tableName = null;
        TableRef tRef = expr.getTableRef();

        // The expression's own table reference is used only when it has an alias; otherwise the
        // reference passed in is used, and for that one the alias is preferred over the name.
        if (tRef == null || StringUtils.isNullOrEmpty(tRef.getAlias())) {
            tRef = tableRef;
        }

        if (tRef != null) {
            tableName = tRef.getAlias();
            if (StringUtils.isNullOrEmpty(tableName)) {
                tableName = tRef.getName();
            }
        }

        // With no table name, or when the named table has no matching column, the search goes to
        // the shared fallback group; for example, alias t with no match under t is retried there.
        if (StringUtils.isNullOrEmpty(tableName)) {
            return findTable("__no_table_ref_#cdata", expr);
        }

        ReportColumn t = findTable(tableName, expr);

        if (t == null) {
            t = findTable("__no_table_ref_#cdata", expr);
        }

        return t;
    }

    public static ReportColumn[] loadTablesFromDefinitions(ConnectionConfig config, String tableRef, List<FieldList> fields) throws Exception {
        String ourTableName = null;

        // Takes the first TableName that is not null; an empty one, or none at all, falls back to
        // tableRef.
        for (int i = 0; i < fields.size() && ourTableName == null; ++i) {
            ourTableName = (fields.get(i)).get("TableName");
        }

        if (StringUtils.isNullOrEmpty(ourTableName)) {
            ourTableName = tableRef;
        }

        ReportColumn[] columns = new ColumnDefinitionReader(config, null).readColumns(ourTableName, fields, false);
        ReportColumn[] tables = new ReportColumn[columns.length];

        for (int i = 0; i < columns.length; i++) {
            ReportColumn c = columns[i];

            String cName = c.getProperty("BaseColumnName");
            if (cName == null) {
                cName = c.getColumnName();
            }

            // Each new column keeps its position i as its index and holds the original column,
            // with its table name in both table positions and BaseColumnName preferred over the
            // column name.
            tables[i] = ColumnFactory.create(i, c.getTableName(), c.getTableName(), cName, c.getColumnName(), c);
        }

        return tables;
    }

    public static QueryExpression buildSchema(ReportColumn[] columns, TableRef ourTableRef, boolean filterAvailable, BaseStatement baseStatement) throws Exception {
        if (columns == null || columns.length <= 0) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Unable to get schema.");
        }
        SelectItemList selectList = new SelectItemList();

        for (int i = 0; i < columns.length; ++i) {
            ReportColumn currentColumn = columns[i];
            // Equivalent to filterAvailable && !isAvailable(): unavailable columns are skipped
            // only when filtering is asked for.
            if (filterAvailable && (!filterAvailable || !currentColumn.isAvailable())) {
                continue;
            }

            String itemName = currentColumn.getItemName();
            Expression expr = null;

            TableRef tRef = null;
            // Without a base statement, the item has no table reference and uses the plain column
            // name.
            if (baseStatement != null) {
                if (!StringUtils.isNullOrEmpty(currentColumn.getTableName())) {
                    TableRef tmpTableRef = baseStatement.findTableRef(currentColumn.getTableName());
                    if (tmpTableRef != null) {
                        tRef = TableRef.of(tmpTableRef.getAlias()).build();
                    }
                }

                if (!StringUtils.isNullOrEmpty(itemName)) {
                    expr = baseStatement.findExpression(currentColumn.getTableName(), itemName);
                }
            }

            NamedExpression namedItem;
            // An expression found by item name supplies its column name, and the item name is
            // passed along too; otherwise the column's own name is used.
            if (expr != null) {
                namedItem = new NamedExpression(tRef, expr.getColumnName(), itemName);
            } else {
                namedItem = new NamedExpression(tRef, currentColumn.getColumnName());
            }

            selectList.add(namedItem);
        }

        // The statement selects from the alias of ourTableRef, and every other clause is left null
        // or false.
        String tableName = ourTableRef.getAlias();
        return new SelectSpecification(
                selectList, 
                null, 
                null, 
                null, 
                null, 
                false, 
                TableRef.of(tableName).build(), 
                null, 
                false, 
                null, 
                null, 
                false, 
                null);
    }

    public static QueryStatement buildSchemaFromTable(ColumnList t, String tableName, boolean filterAvailable) throws Exception {
        // Runs the ref-aware version with no base statement, so every item is a plain column name
        // without a table reference.
        return buildSchemaFromTableWithRefs(t, tableName, filterAvailable, null);
    }

    public static QueryStatement buildSchemaFromTableWithRefs(ColumnList t, String tableName, boolean filterAvailable, BaseStatement baseStatement) throws Exception {
        if (t.isEmpty()) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Unable to get schema.");
        }

        SelectItemList selectList = new SelectItemList();

	for (int i = 0; i < t.size(); i++) {
            if (filterAvailable && (!filterAvailable || !t.isAvailable(i))) {
                continue;
            }

            String itemName = t.getItemName(i);
            Expression expr = null;

            TableRef tRef = null;
            if (baseStatement != null) {
                if (!StringUtils.isNullOrEmpty(t.getTableName(i))) {
                    TableRef tmpTableRef = baseStatement.findTableRef(t.getTableName(i));
                    if (tmpTableRef != null) {
                        tRef = TableRef.of(tmpTableRef.getAlias()).build();
                    }
                }

                if (!StringUtils.isNullOrEmpty(itemName)) {
                    expr = baseStatement.findExpression(t.getTableName(i), itemName);
                }
            }

            NamedExpression namedItem;
            if (expr != null) {
                namedItem = new NamedExpression(tRef, expr.getColumnName(), itemName);
            } else {
                namedItem = new NamedExpression(tRef, t.getColumnName(i));
            }

            selectList.add(namedItem);
	}
        
        // Unlike buildSchema, the FROM table is built from tableName as given, and the
        // specification is wrapped in a QueryStatement.
        SelectSpecification spec = new SelectSpecification(selectList, null, null, null, null, false, TableRef.of(tableName).build(), null, false, null, null, false, null);

	return new QueryStatement(spec);
    }

    private static Hashtable<String, ColumnList> indexTablesByName(ReportColumn[] tables) {
	Hashtable<String, ColumnList> index = new Hashtable();
        
        // Null input gives an empty index, so every later lookup finds nothing.
        if (tables == null) {
            return index;
        }

	for (int i = 0; i < tables.length; i++) {
            ReportColumn tbl = tables[i];
            String tableName = tbl.getBaseTableName();
            // columns without a table are grouped under a shared fallback key
            String tableNameKey = StringUtils.isNullOrEmpty(tableName) ? "__no_table_ref_#cdata" : tableName.toLowerCase();
            
            ColumnList list = null;
            
            if (index.containsKey(tableNameKey)) {
                list = index.get(tableNameKey);
            } else {
                list = new ColumnList();
                index.put(tableNameKey, list);
                
                // The internal table name is registered only when a group is first created, so
                // only the first column of each table adds that second key; both keys share one
                // list.
                String itn = tbl.getProperty("InternalTableName");
                if (!StringUtils.isNullOrEmpty(itn)) {
                    index.put(itn.toLowerCase(), list);
                }
            }
            
            list.add(tbl);
        }
        
	return index;
    }

    private ReportColumn findTable(String tableNameString, Expression expr) throws Exception {
        // Keys were lower-cased when indexed, so lookups ignore letter case.
        tableNameString = tableNameString.toLowerCase();
        ColumnList list = null;
        
        if (tables.containsKey(tableNameString)) {
            list = tables.get(tableNameString);
        }
        
        if (list != null) {
            int ndx;

            // Alias matching applies when binding to a cursor or when the expression is not a
            // NamedExpression, and even then only if the alias is non-empty.
            boolean valueMatch = bindToCursor;
            if (!valueMatch && !(expr instanceof NamedExpression)) {
                valueMatch = true;
            }

            String colAlias = expr.getAlias();

	    if (valueMatch && !StringUtils.isNullOrEmpty(colAlias)) {
                ndx = list.indexOf(null, colAlias);
            } else {
                ndx = list.indexOf(expr.getColumnName(), null);
            }

            // A missing group or column gives null, which getTable answers by trying the fallback
            // group.
            if (ndx > -1) {
                return list.get(ndx);
            }
        }
        
	return null;
    }

}
