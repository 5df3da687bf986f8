package BrateVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base query for this source. It checks the connection, picks a cache mode, and builds the result
 * through one of several paths: schema-only, table function, paged, auto-cache, or the subclass's
 * executeQuery.
 */
public abstract class FacebookBaseQuery extends BaseMetaQuery {
  /**
   * 0 means not chosen yet, and resolveCacheMode then replaces it with 1 or 2. A non-zero value
   * set through setCacheMode is kept.
   */
  protected int cacheMode = 0;

  public void setCacheMode(int cacheMode) {
    this.cacheMode = cacheMode;
  }

  @Override
  protected void checkRequiredFlags() throws Exception {
    // These checks apply only when bit 2 of flags() is set. A missing settings object is reported
    // before a disconnected one.
    if ((flags() & 2) > 0) {
      if (settings == null) {
        throw ErrorFactory.create(240);
      }
      else if (!settings.isConnected()) {
        throw ErrorFactory.create(201);
      }
    }
  }

  @Override
  public void prepareExecution() throws Exception {
    super.prepareExecution();
    // Fields are loaded only when the settings report none yet.
    if (!settings.hasFields()) {
      ensureFields();
    }
    if (selectInto && request.getType() == SelectType.SELECTINTO) {
      reject(512, "SELECTINTO");
    }
  }

  @Override
  public void resolveCacheMode() throws Exception {
    if (cacheMode == 0) {
      // Mode 2 needs both no cache clause on the request and the "autocache" connection flag;
      // anything else gives mode 1.
      cacheMode = (request.getCache() == null && connection.getBoolean("autocache", false) ? 2
          : 1);
    }
    
    // Invalidation runs for every request with FROM expressions, whatever mode was chosen and
    // before the base resolution.
    if (request.getFrom() != null && request.getFrom().getExpressions() != null) {
      new CacheInvalidator().invalidate(request);
    }
    if (!cache.isActive()) {
      super.resolveCacheMode();
    }
  }

  @Override
  public QueryResult buildResult() throws Exception {
    boolean useSchemaOnly = FlagChecker.isSet(flags);
    if (useSchemaOnly) {
      // Only an ExecSp table function is handled here. Other table functions, or a null result
      // from executeStoredProcedure, fall through to the data paths below.
      if (isTableValuedSource(request.getFrom())) {
        // We check for the schema only flag and only do this when collecting the schema
        if (request.getFrom() != null && request.getFrom().getSource() != null && StringUtils.equals("ExecSp", request.getFrom().getSource().getTable())) {
          QueryResult result = executeStoredProcedure();
          if (result != null)
            return result;
        }
      }
      // Without SupportSchemaOnlyQuery the schema is built from the projection
      else if (!connection.getOption(ConnectionOption.SupportSchemaOnlyQuery, false)) {
        // Schema-only query without a table name: return an empty result shaped by the projection
        if (request.getFrom() != null && request.getFrom().getName().equals("")) {
          // Every FROM expression must be table-free, since there is no table to take a schema
          // from.
          ExpressionList list = request.getFrom().getExpressions();
          for (Expression ex : list) {
            if (!Validator.isTableFree(ex)) {
              throw ErrorBuilder.create(ErrorCategory.STMT, "The table name is not specified.");
            }
          }

          // An empty result with no columns gives ResultSource something to evaluate the
          // projection against, so column types come from the expressions alone.
          QueryResult dummy = new ResultBuilder(connection, null).withRows(new ReportColumn[] {}, new Vector<>()).build();

          SourceOptions options = new SourceOptions(connection, null, new ReportColumn[] {});
          options.setOption(ConnectionOption.SourceResolvesFunctions, "Disable");

          ResultSource qr = new ResultSource(connection, request.getSelect(), dummy);
          qr.setSchema(new SchemaTableProvider(dummy.getColumns()));
          qr.setOptions(options);
          qr.setFlag(false);
          qr.open();

          return qr;
        }

        QueryRequest req = request;

        ColumnSchemaBuilder schemaInfo = new ColumnSchemaBuilder(connection.getOption(ConnectionOption.FlexibleSchema, false));
        schemaInfo.setSchema(req.getSelect().getTableSchema());
        // The settings' schema options are applied after the select's table schema.
        schemaInfo.setSchema(settings.getSchemaOptions());

        ExpressionList expressions = req.getSelect().getProjection();
        ColumnVisitor visitor = createVisitor(connection, req.getSelect());
        for (int i = 0; i < expressions.size(); i++) {
          Expression ex = expressions.get(i);
          visitor.visit(ex, schemaInfo);
          // The first expression that records an error stops the loop.
          if (schemaInfo.getError() != null) {
            throw schemaInfo.getError();
          }
        }

        // executeSp is assigned only by executeStoredProcedure. When it is null, the built schema
        // comes back with zero rows.
        if (executeSp == null) {
          return new ResultBuilder(settings, null).withRows(schemaInfo.getTable().toArray(), new Vector<>())
              .build();
        }
        return new ResultBuilder(connection, null).execute(request, schemaInfo.getTable(), null, executeSp);
      }
    }

    // Table functions go to the cursor only when no cache is active; with an active cache they
    // fall through.
    if (!cache.isActive() && usesExecSp(request)) {
      CursorSource exec = new CursorFactory(settings, connection.getExecutor());
      cursor = exec.open(new CursorRequest(request, getOptions(), null, null));

      return exec.read(cursor, name, getColumns());
    }
    else if (pagedQuery) {
      QueryRequest req = getQueryRequest();
      CacheQuery query = new CacheQuery(connection, req.getSelect(), new ArrayList<>());
      query.setPageSize(pageSize);

      return new ResultBuilder(connection, query).withSource(new OdataBuilder(), req.getSelect(),
          true).build();
    }
    else {
      // Queries touching the user-views schema (default name "UserViews") never take the
      // auto-cache path.
      String tableName = settings.getProperty("UserViewsSchemaName");
      if (StringUtils.isEmpty(tableName)) {
        tableName = "UserViews";
      }

      TableNameMatcher matcher = new TableNameMatcher(tableName);

      matcher.process(request);

      if (!useSchemaOnly && !matcher.wasMatched() && cacheMode == 2) {
        ExpressionList tables = Validator.collectTables(request.getSelect());

        // Every referenced table is loaded into the cache before the query runs against it. Any
        // failure becomes one statement error carrying the cause's description.
        try {
          for (int i = 0; i < tables.size(); i++) {
            TableRef ref = (TableRef) tables.get(i);
            populateCache(ref);
          }
        }
        catch (Exception e) {
          throw ErrorBuilder.createWithCause(ErrorCategory.STMT,
              "AutoCache execution failed. Please delete the cache data or disable AutoCache and try again. Error:{0}", e,
              StringUtils.describe(e));
        }

        CacheQueryBuilder builder = new CacheQueryBuilder();
        // The cache builder runs the clone, so this.request stays unchanged for mapping columns
        // back below.
        QueryRequest queryRequest = (QueryRequest) request.clone();
        QueryBuilder qbuilder = QueryBuilder.create(connection.getDialect(), null, null);

        int N = tables.size();
        Hashtable<String, String> columnNames = new Hashtable<>();
        Hashtable<String, ReportColumn> columnTable = new Hashtable<>();
        CacheIndex index = new CacheIndex();
        // collecting table columns
        for (int i = 0; i < N; i++) {
          TableRef ref = (TableRef) tables.get(i);
          Schema schema = ParamUtil.readSchema(connection, ref.getCatalog(), ref.getSchema(), ref.getTable());
          int M = schema.getColumnCount();
          for (int j = 0; j < M; j++) {
            ReportColumn col = schema.getColumn(j);
            // Keys are generated against columnNames as it grows, so the same column name in two
            // tables gets distinct aliases within identifierLimit. Case is folded when the dialect
            // is not case sensitive.
            String aliasedName = CacheKeyGenerator.generateKey(columnNames, ref, col.getName(), qbuilder.identifierLimit,
                !qbuilder.caseSensitive);
            // Lookup key has the normalized form "table[column]"; for a table T and column Id it
            // is "T[Id]".
            columnNames.put(StringUtils.normalizeKey(ref.getFullName() + "[" + col.getName() + "]"), aliasedName);
            columnTable.put(aliasedName, col);
            index.addColumn(ref.getCatalog(), ref.getSchema(), ref.getTable(), col.getName());
            index.addAlias(ref.getCatalog(), ref.getSchema(), ref.getTable(), col.getName(), aliasedName);
          }
        }
        index.setQuery(queryRequest);
        CacheOptions cacheOptions = new CacheOptions();
        cacheOptions.setMode(1);
        cacheOptions.setQuery(queryRequest);
        builder.setSettings(settings);
        builder.setQuery(queryRequest);
        builder.setMode(1);
        builder.prepare();
        builder.setRecordSink(connection.getCacheConnection(false));
        QueryResult result = builder.execute(this.name);
        ReportColumn[] originalColumns = result.getColumns();
        ReportColumn[] newColumns = new ReportColumn[originalColumns.length];

        QueryRequest requestForSourceRewrite = this.request;
        
        if (this.request.getFrom() != null) {
          if (this.request.getFrom().needsRewrite()) {
            requestForSourceRewrite = SourceRewriter.rewrite(this.request, this);
          }
        }

        ExpressionList mappingExpressions = requestForSourceRewrite.getSelect().getProjection();

        // Relies on the cached result having one column per projection expression, in the same
        // order.
        for (int i = 0; i < originalColumns.length; i++) {
          Expression ref = mappingExpressions.get(i);
          ReportColumn col = originalColumns[i];
          ReportColumn refCol = columnTable.get(col.getName());
          // A result column with no cached-table counterpart, such as a computed expression, keeps
          // its own column data and gets no table name.
          if (refCol == null) {
            String beautifiedName = ref.hasAlias() ? ref.getAlias() : ref.getName();
            newColumns[i] = ColumnFactory.create(i, null, null, ref.getName(), beautifiedName, col);
          }
          else {
            String beautifiedName = ref.hasAlias() ? ref.getAlias() : ref.getName();
            // The qualifier's alias takes precedence over the table name, so columns report the
            // name used in the query.
            String alias = ref.getQualifier() == null ? refCol.getTableName() : ref.getQualifier().getAlias();
            newColumns[i] = ColumnFactory.create(i, refCol.getTableName(), alias, ref.getName(), beautifiedName, refCol);
          }
        }
        // we know that originalColumns.length equals newColumns.length
        return new CachedResult(connection, result, newColumns);
      }
      else {
        return executeQuery();
      }
    }
  }

  @Override
  public void setRequest(QueryRequest request) throws Exception {
    super.setRequest(request);
  }

  /**
   * Registers the table, prepares a fetch of the registry's statement, and writes the rows into
   * the cache.
   */
  private void populateCache(TableRef ref) throws Exception {
    CacheRegistry registry = CacheRegistry.instance();
    CacheRequest req = new CacheRequest(null);
    req.setTable(ref);
    registry.register(req);
    CacheFetch fetch = new CacheFetch(false);
    fetch.setSettings(settings);
    fetch.setQuery(QueryRequest.create(registry.getStatement()));
    fetch.setMode(1);
    fetch.prepare();
    // Forces a refresh when the table has no cache entries yet.
    if (settings.getCacheEntries(ref.getCatalog(), ref.getSchema(), ref.getTable()).length == 0) {
      if (fetch.meta != null)
        fetch.meta.forceRefresh = true;
    }

    // Uses 600 when the connection sets no CacheTolerance.
    fetch.cacheTolerance = connection.getInt("CacheTolerance", 600);

    // Owner and catalog come from the connection's cache info only where the metadata leaves them
    // empty.
    if (fetch.meta != null && StringUtils.isEmpty(fetch.meta.cacheOwner)) {
      fetch.meta.cacheOwner = connection.getCacheInfo().getOwner();
    }

    if (fetch.meta != null && StringUtils.isEmpty(fetch.meta.cacheCatalog)) {
      fetch.meta.cacheCatalog = connection.getCacheInfo().getCatalog();
    }

    fetch.execute(new CacheWriter());
  }

  protected QueryRequest getQueryRequest() throws Exception {
    return getQueryRequestFor(null);
  }

  /**
   * Validates the request, then returns it rewritten when its FROM needs a rewrite, or
   * this.request itself otherwise.
   */
  protected QueryRequest getQueryRequestFor(String query) throws Exception {
    validateRequest();

    QueryRequest req = this.request;
        if (this.request.getFrom() != null) {
          if (this.request.getFrom().needsRewrite()) {
            req = SourceRewriter.rewrite(this.request, this);
          }
        }

    return req;
  }

  protected abstract QueryResult executeQuery() throws Exception;

  /**
   * Only the first ExecSp argument is used, and an ExecSp call without arguments throws. Without
   * an ExecSp source, execution uses whatever executeSp already holds.
   */
  private QueryResult executeStoredProcedure() throws Exception {
    if (request.getFrom() != null) {
      TableRef source = request.getFrom().getSource();
      if (source != null) {
        if (source.isTableFunction()) {
          if (StringUtils.equals("ExecSp", source.getTable())) {
            ExpressionList parameters = source.getFunctionCall().getArguments();
            if (parameters != null && parameters.size() > 0) {
              executeSp = ExecutableFactory.create((ExecSpStatement) parameters.get(0));
            }
            else {
              throw ErrorBuilder.create(ErrorCategory.STMT, "There are no parameters specified in the ExecSP TableValueFunction.");
            }
          }
        }
      }
    }
    return ExecutableFactory.execute(settings, request, executeSp);
  }

  /**
   * Follows nested sources down to the innermost one and returns true only if that source is a
   * table function.
   */
  private static boolean isTableValuedSource(SourceNode from) {
    if (from != null) {
      TableRef ref = from.getSource();
      if (ref != null) {
        if (ref.isNested()) {
          return isTableValuedSource(ref.getNestedSource());
        }
        else if (ref.isTableFunction()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Does not descend into nested sources, and counts any table function, not only ExecSp.
   */
  private static boolean usesExecSp(QueryRequest qr) {
    if (qr.getFrom() != null) {
      TableRef source = qr.getFrom().getSource();
      if (source != null) {
        if (source.isTableFunction()) {
          return true;
        }
      }
    }
    return false;
  }

  class TableNameMatcher extends TableRefRewriter {
    private boolean matched;
    private String tableName;

    public TableNameMatcher(String tableName) {
      this.tableName = tableName;
      matched = false;
    }

    public boolean wasMatched() {
      return matched;
    }

    @Override
    protected TableRef matchTable(TableRef table) throws Exception {
      // Matches the schema part of each reference, not the table name. Base matching still runs
      // for every table.
      if (StringUtils.equals(table.getSchema(), tableName)) {
        matched = true;
      }
      return super.matchTable(table);
    }
  }
}
