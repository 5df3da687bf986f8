/*
 * Builds a meta query that can ask for memory loading and, when run, executes it together with a
 * statement scoped to the current session, returning the fetched outputs.
 */
package BrateVia;

import java.util.Vector;

class GraphLoadMemoryRequest extends BaseMetaQuery {
    @Override
    public void prepareQuery() throws Exception {
        super.prepareQuery();
        if (loadMemory) {
            addOption(128, "LOADMEMORY");
        }
    }

    @Override
    public QueryResult createResult() throws Exception {
        // An empty query gets an empty result, with no columns and no rows, and the executor never
        // runs.
        if (query.isEmpty()) {
            return new MemoryLoader(query, null).withColumns(new ReportColumn[0], new Vector<Vector>()).build();
        }
        BaseStatement statement = QueryBuilder.forId(context.getSession().getId())
                .build();
        QueryHolder holder = new QueryHolder(null);
        holder.add(TableRef.forTable(statement.getTableName()).build());
        holder.add(statement);
        QueryExecutor executor = new QueryExecutor(false);
        // The executor receives the query's built form, the query itself, and then the session
        // statement.
        executor.add(query.build(false));
        executor.add(query);
        executor.add(new QueryBuilder(holder));
        executor.setMode(1);
        executor.run();

        return executor.fetch(outputs);
    }
}
