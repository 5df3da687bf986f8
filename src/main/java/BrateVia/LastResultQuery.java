/*
 * Answers a SELECT from rows held in the connection's result cache rather than from the data
 * source. When the SupportLastResultQuery feature is off, executeStatement checks whether the
 * first cached row holds a value for every selected column. If any is missing, it sets
 * needsRefetch and rewrites the statement so it also draws from a lookup on that row's key
 * columns. createCursor then takes one of three paths: it runs the statement through a
 * ProviderQuery when the feature is on, reruns it through the parent class when needsRefetch is
 * set, or otherwise wraps the cached rows in a CachedResultCursor. executeStatement must run
 * before createCursor for needsRefetch to have any effect.
 */
package BrateVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class LastResultQuery extends ThrottledQuery {

  // Instance Variables
  private boolean needsRefetch = false;

  
  // Methods

  @Override
  public void executeStatement() throws Exception {

    // The checks and the rewrite below run only while the feature is disabled. With the feature
    // enabled, this method does nothing, and createCursor passes the statement to a ProviderQuery.
    if (connection.isEnabled(Feature.SupportLastResultQuery, false) == false) {
      
      super.executeStatement();
      this.validateStatement();
  
      // Find the cached table definition for the query.
      TableDefinition queryDefinition = null;
      String tableName = (this.targetTable == null) ? null : targetTable.getName();
  
      if (tableDefinitions != null && tableName != null) {
  
        // Table definitions are keyed by lowercased name, so "Orders" and "orders" find the same
        // entry.
        String tableKey = tableName.toLowerCase();
        if (tableDefinitions.containsKey(tableKey)) {
          queryDefinition = tableDefinitions.get(tableKey);
        }
      }
  
      SelectClause selectStmt = statement.getSelect();
      if (selectStmt != null && selectStmt.isQuery()) {
  
        List<RequestParams> cachedRows = getCachedRows();
  
        if (cachedRows != null && cachedRows.size() > 0) {
  
          // Only the first cached row is checked, so gaps in later rows never set needsRefetch.
          RequestParams cachedRow = cachedRows.get(0);
  
          // Check whether the first cached row holds a value for every selected column.
          if (queryDefinition != null && statement.getSelect().getColumns().size() > 0) {
  
            for (Expression column : statement.getSelect().getColumns()) {
  
              // A null value marks the column as missing, while an empty string counts as present.
              // For example, selecting Id and Name against a row holding only Id sets the flag at
              // Name and stops the loop.
              String columnValue = cachedRow.get(column.getName());
  
              if (columnValue == null) {
  
                // The cached results lack this column, need to re-fetch the row.
                this.needsRefetch = true;
                break;
              }
            }
  
            if (needsRefetch) {
  
              // Build a SELECT statement on the key columns of the cached row.
              ParsedStatement keyLookupStmt = buildKeyLookupQuery(tableName, queryDefinition, cachedRow);
  
              // Combine the current SELECT with the key lookup statement.
              CompoundBuilder containerBuilder = CompoundBuilder.create();
              // The current select becomes an inner part of the compound statement, and the key
              // lookup's source is added beside it.
              selectStmt.setTopLevel(false);
              containerBuilder.addStatement((QueryNode)selectStmt);
              containerBuilder.addSource(keyLookupStmt.getSelect().getSource());
  
              // Update the current statement.
              replaceStatement(ParsedStatement.parse(containerBuilder.build()));
            }
          }
          else {
            // Thrown whenever no table definition was found or the select lists no columns.
            throw ErrorFactory.create(ErrorCategory.STMT, "The table '{0}' was not found in the metadata database.", new Object[] {tableName});
          }
        }
      }
    }
  }
  

  /**
   * The flag set in executeStatement picks the path here only when the feature is disabled.
   */
  @Override
  public ResultCursor createCursor() throws Exception {

    ResultCursor cursor = null;

    if (connection.isEnabled(Feature.SupportLastResultQuery, false)) {

      // Create a query that runs against the connection's provider.
      ProviderQuery providerQuery = new ProviderQuery();
      providerQuery.setStatement(statement);
      providerQuery.setConnection(connection);
      providerQuery.setParameters(getParameters());
      providerQuery.run();

      cursor = providerQuery.createCursor();
    }
    else {

      // Re-run the query when the cached rows lacked some of the selected columns.
      if (this.needsRefetch) {

        // The parent class runs the statement that executeStatement rewrote.
        cursor = super.createCursor();
      }
      else {

        // Get the cached data.
        List<RequestParams> rows;

        if (connection.getResultCache() != null) {
          rows = getCachedRows();
        }
        else {
          // Without a result cache, the cursor gets an empty list and so returns no rows.
          rows = new ArrayList<RequestParams>();
        }

        // If the statement has nested queries it needs to be recompiled for the connector.
        ParsedStatement recompiledStmt = statement;

        if (statement.getSelect() != null) {
          if (statement.getSelect().hasSubqueries()) {

            // Statements with subqueries are qualified before the cursor is built. Other
            // statements are used as they stand.
            recompiledStmt = StatementQualifier.qualify(statement, this);
          }
        }

        // Create the cursor and set the column info.
        CachedResultCursor cachedCursor = new CachedResultCursor(connection, recompiledStmt.getQuery(), rows);
        // The table definitions give the cursor its column information for the cached rows.
        cachedCursor.setTableDefinitions(tableDefinitions);

        cursor = cachedCursor;
      }
    }

    return cursor;
  }


  /**
   * Rows for the target table are preferred, then the last rows cached, then all rows. Null is
   * returned only when the connection has no cache.
   */
  private List<RequestParams> getCachedRows() throws Exception {

    String tableName = (targetTable == null) ? null : targetTable.getName();

    List<RequestParams> rows = null;
    ResultCache cache = connection.getResultCache();

    if (cache != null) {

      if (targetTable != null && StringUtils.isNullOrEmpty(tableName) == false) {
        rows = cache.getTableRows(tableName);
      }
      else {
        rows = cache.getLastRows();
      }
    }

    // This also covers a table or last-rows lookup that returned null.
    if (rows == null && cache != null) {
      rows = cache.getAllRows();
    }

    return rows;
  }
  

  // Static Methods

  private static ParsedStatement buildKeyLookupQuery(String tableName, TableDefinition queryDefinition, RequestParams cachedRow)
    throws AdsConfigException {

    // Builds a query whose WHERE clause ANDs one equality per key column, using the cached row's
    // values. For example, keys Id (INTEGER) 42 and Code (VARCHAR) O'Neil give SELECT * FROM [T]
    // WHERE [Id] = 42 AND [Code] = 'O''Neil'.
    StringBuilder queryBuf = new StringBuilder();

    queryBuf.append("SELECT * FROM [").append(tableName).append("] WHERE ");

    boolean addAnd = false;

    for (int col = 0; col < queryDefinition.getColumnCount(); col++) {

      if (queryDefinition.isKeyColumn(col)) {

        if (addAnd) {
          queryBuf.append(" AND ");
        }

        String primaryKey = queryDefinition.getColumnName(col);
        queryBuf.append("[").append(primaryKey).append("] = ");

        boolean quote = true;
        int colType = queryDefinition.getColumnType(col);

        // Numeric and boolean values are written bare. All other types, such as text and dates,
        // are quoted.
        switch (colType) {
          case Types.TINYINT:
          case Types.BIGINT:
          case Types.DECIMAL:
          case Types.INTEGER:
          case Types.SMALLINT:
          case Types.FLOAT:
          case Types.DOUBLE:
          case Types.BOOLEAN:
            quote = false;
            break;
          default:
            quote = true;
            break;
        }

        String primaryKeyValue = cachedRow.get(primaryKey);

        // A key with no value in the cached row cannot be matched, so the lookup fails here.
        if (StringUtils.isNullOrEmpty(primaryKeyValue)) {

          throw ErrorFactory.create(ErrorCategory.STMT,
              "Unable to retrieve the inserted key '{0}', the data source does not support this functionality.",
              new Object[] {primaryKey});
        }

        if (quote == false) {
          queryBuf.append(primaryKeyValue);
        }
        else {
          // Single quotes inside the value are doubled so the literal stays intact.
          queryBuf.append("'").append(primaryKeyValue.replace("'", "''")).append("'");
        }

        addAnd = true;
      }
    }

    return ParsedStatement.parse(queryBuf.toString());
  }
}
