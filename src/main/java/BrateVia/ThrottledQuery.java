package BrateVia;

import java.util.Hashtable;
import java.util.Iterator;

public class ThrottledQuery extends FacebookBaseQuery
{
   public void prepareExecution() throws Exception
   {
      // A from clause without a where clause runs the source directly, loading it first if needed,
      // and skips the base preparation.
      if ((request.getFrom() != null) && (request.getWhere() == null))
      {
         if (!settings.isSourceLoaded())
            prepareSource();

         executeSource();
      }
      else
         super.prepareExecution();
   }

   protected void initSource() throws Exception
   {
      if (!settings.isSourceLoaded())
         loadSource();
   }

   public void resolveCacheMode() throws Exception
   {
      super.resolveCacheMode();

      // Resolve the column types of the referenced tables before execution

      if ((!session.isMetadataMode())&&
         ((request.getFrom() != null)||
          (request.getGroupBy() != null)||
          (request.getOrderBy() != null)||
          (request.getHaving() != null)||
          (request.getLimit() != null)||
          (request.getDistinct() != null)))
      {
         new ContextSetup(context).apply(request);
         Stage rootStage = getRootStage();
         Hashtable dataTypeMap = new Hashtable ();

         // Walks the stage chain and resolves columns only at the first ColumnResolver. The break
         // stops the walk whether or not resolution failed.
         while (rootStage != null)
         {
            if (rootStage instanceof ColumnResolver)
            {
               try
               {
                  ColumnResolver resolver = new ColumnResolver(context, null);
                  TableRefList refList = Validator.getTableRefs(request.getStatement());

                  if (refList != null)
                  {
                     Iterator iter = refList.iterator();

                     while (iter.hasNext())
                     {
                        TableRef tableRef = (TableRef)iter.next();
                        // The map is keyed by table name alone, so a later reference with the same
                        // name replaces an earlier one. Tables whose columns come back null are
                        // left out.
                        ReportColumn[] columns = resolver.resolveColumns(tableRef.getCatalog(),
                                                                tableRef.getSchema(),
                                                                tableRef.getTableName(),
                                                                null);
                        if (columns != null)
                           dataTypeMap.put(tableRef.getTableName(), new ColumnSet(columns));
                     }
                  }
               }
               catch (Exception e)
               {
                  // Failures are ignored
               }

               break;
            }

            // Continue with the next stage
            rootStage = rootStage.getNext();
         }

         // Runs even when nothing was resolved, with an empty map.
         new SchemaApplier(context, dataTypeMap).apply(request);
      }
   }

   /**
    * Gets a table row of project values for the given group of data.
    * @param data the data table of one group
    * @return a table row of project values
    */
   protected Row projectRow(Row data) throws Exception
   {
      Row row = super.projectRow(data);

      // Apply schema to the row

      context.getSchemaHandler().apply(sourceTable, request, row);
      return row;
   }

   /**
    * Executes the query and returns a result table.
    * @return a result table
    */
   protected Row executeQuery() throws Exception
   {
      int cacheSize = getFetchSize();
      Stage rootStage = getRootStage();

      // A new stage is built when none exists, when there is no cursor, or when the current stage
      // belongs to a query with a different name (compared ignoring case). Otherwise fetching
      // resumes from the existing stage at offset.
      if ((stage == null)||
          (cursor == null)||
          (!StringUtils.equalsIgnoreCase(stage.getRequest().getQuery().getName(), request.getName())))
      {
         // Prepare the query to get the data

         RequestBuilder builder = new RequestBuilder(request, getParams(), null, null);
         Hashtable outAttributes = new Hashtable ();
         outAttributes.put("DataMetadata", dataMetadata());
         builder.setAttributes(outAttributes);
         stage = createStage(rootStage, builder);
      }

      return rootStage.fetch(stage, offset, cacheSize);
   }

   /** Rewrites the query; returns true if it was modified */
   public boolean rewriteQuery() throws Exception
   {
      boolean modified = false;
      // Captured before any rewrite so the reference check below can detect a replaced statement.
      BaseStatement oldStatement = request.getStatement();

      // Fix from clause case

      fixFromClauseCase(request);

      // Expand asterisk column references

      boolean expandAsterisk = (sourceTable != null)&&
                               (!StringUtils.isEmpty(sourceTable.getName()))&&
                               (!sourceTable.isVirtual())&&
                               context.getBoolean(ConfigKey.ExpandAsteriskColumn, false)&&
                               (!session.isMetadataMode());

      if (expandAsterisk)
      {
         Query rewrite = AsteriskExpander.expand(request, this);

         if (!rewrite.equals(request))
         {
            modified = true;
            updateQuery(rewrite);
         }
      }

      // Matching is case sensitive only when QueryEngineMode equals "CaseSensitive", ignoring
      // case.
      boolean caseSensitive = StringUtils.equalsIgnoreCase("CaseSensitive", settings.getProperty("QueryEngineMode"));

      if (canEvaluateCriteria(caseSensitive))
      {
         // Determine if a criteria always return TRUE/FALSE

         ValueType criteriaType = Validator.evaluate(request.getFrom().getTableRef(), caseSensitive);

         if ((criteriaType.getKind() == ValueKind.BOOLEAN))
         {
            // A criteria that is always false sets status 2. One that is always true is removed
            // from the from clause.
            if (!criteriaType.matches(true))
               status = 2;
            else
            {
               request.getFrom().setCondition(null);
               updateQuery(request);
               modified = true;
            }
         }
      }

      // A from clause whose row count is 0 also sets status 2.
      if ((request.getFrom() != null)&&(request.getFrom().getRowCount() == 0))
         status = 2;

      // Compared by reference, so only a new statement object causes the source to reload.
      if (oldStatement != request.getStatement())
      {
         // The statement changed, so the source is reloaded

         modified = true;
         loadSource();
      }

      // super.rewriteQuery() comes first in the expression, so it runs even when modified is
      // already true.
      return (super.rewriteQuery()||modified);
   }

   // Returns false if the query has a from clause without a usable join source
   // and queries without a table are not supported
   public boolean isQueryAllowed()
   {
      // Defaults to false. Without this setting, a from clause with no join, or with a join on a
      // dummy table, is rejected.
      boolean queryWithoutTable = context.getBoolean(ConfigKey.SupportNoTableQuery, false);

      if ((!session.isMetadataMode())&&
          (!queryWithoutTable)&&
          (request.getFrom() != null)&&
          ((request.getFrom().getJoin() == null)||
           (Validator.isDummyTable(request.getFrom().getJoin().getName()))))
      {
         return false;
      }

      return true;
   }

   /**
    * Returns true if the query support criteria evaluation
    */
   private boolean canEvaluateCriteria(boolean caseSensitive)
   {
      // Enabled unless the setting is explicitly false.
      if (!context.getBoolean(ConfigKey.AllowEvaluateCriteria, true))
         return false;

      FromClause from = request.getFrom();

      if ((from == null)||
          (from.getTableRef() == null))
         return false;

      Join join = from.getJoin();
      // A virtual join table turns evaluation off.
      if ((join != null)&&(join.getTableRef() != null))
      {
         if (join.getTableRef().isVirtual())
            return false;
      }

      return Validator.canEvaluate(from.getTableRef(), caseSensitive);
   }
}
