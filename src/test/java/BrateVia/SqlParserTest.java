package BrateVia;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SqlParserTest {

    /**
     * Returns only the parsed statement and drops the query wrapper around it, so the checks below
     * see the statement type directly.
     */
    private static BaseStatement parse(String sql) throws Exception {
        return SqlParser.parse(sql).getStatement();
    }

    // the text written back parses to the same statement
    private static void roundTrips(BaseStatement s) throws Exception {
        // Only text is compared. A clause the writer leaves out is missing from both sides and
        // goes unnoticed; what this catches is written text that the parser reads back
        // differently.
        assertEquals(s.toString(), parse(s.toString()).toString());
    }

    @Test
    public void parsesASelectWithEveryClause() throws Exception {
        // One statement covers bracketed names with spaces, a doubled quote inside a string, a
        // named @p and a positional ? parameter, and both LIMIT and OFFSET.
        SqlQuery q = SqlParser.parse("SELECT DISTINCT a, t.b AS x, COUNT(*), UPPER([c d]) n, -1.5 * 2 FROM dbo.[Ad Sets] t"
                + " WHERE a = 1 AND (b <> 'it''s' OR c IS NOT NULL) AND d NOT IN (1, 2) AND e BETWEEN 1 AND 5"
                + " AND f LIKE 'a%' AND NOT g = @p AND h >= ? GROUP BY a ORDER BY a DESC, 2 LIMIT 10 OFFSET 5;");
        assertEquals(StatementType.SELECT, q.getKind());
        SelectQuery s = (SelectQuery) q.getSelect();
        assertTrue(s.isDistinct());
        assertEquals("Ad Sets", s.getTableName());
        assertEquals("dbo", s.getTableRef().getSchema());
        assertEquals("t", s.getTableRef().getName());
        assertEquals(5, s.getColumns().size());
        assertEquals("x", s.getColumns().get(1).getLabel());
        assertEquals("t", ((NamedExpression) s.getColumns().get(1)).getTable().getName());
        assertTrue(s.getColumns().get(2) instanceof FunctionStatement);
        assertEquals("n", s.getColumns().get(3).getAlias());
        assertTrue(s.getColumns().get(4) instanceof ExprStatement);
        // Parameters are kept in the order they occur, so @p comes first and the ? after it
        // reports index 1.
        assertEquals("p", q.getParameters().get(0).getName());
        assertEquals(1, q.getParameters().get(1).getIndex());
        assertEquals(SortDirection.Desc, s.getSortItems().get(0).getDirection());
        assertEquals(10, q.getLimit().getRowCount());
        assertEquals(5, s.getOptions().getOffset());
        // AND chains nest to the left, so the last condition (h >= ?) is the right operand of the
        // outermost AndCondition.
        AndCondition where = (AndCondition) s.getCriteria();
        ComparisonStatement last = (ComparisonStatement) where.getRight();
        assertEquals(">=", last.getOperatorName());
        assertEquals("h", last.getLeftName());
        roundTrips(s);
    }

    @Test
    public void parsesSubqueriesInFromAndIn() throws Exception {
        SelectStatement s = SqlParser.parse("SELECT s.Id FROM (SELECT Id FROM Campaigns) AS s WHERE s.Id IN (SELECT Id FROM Ads)").getSelectStatement();
        assertTrue(s.getSourceTable().isDerived());
        assertEquals("Campaigns", s.getSourceTable().getQuery().getTableName());
        assertTrue(((InCondition) s.getCriteria()).getRight() instanceof ListSource);
        assertTrue(s.hasSubqueries());
        roundTrips(s);
    }

    @Test
    public void parsesDataStatementsAndExec() throws Exception {
        DataStatement ins = (DataStatement) parse("INSERT INTO [Ads] (Name, Budget) VALUES ('a', ?)");
        assertTrue(ins instanceof InsertQuery);
        assertEquals("Ads", ins.getTableName());
        // The literal is written back with its quotes.
        assertEquals("'a'", SqlWriter.value(((NamedExpression) ins.getExpressions().get(0)).getTypeInfo()));
        // A ? in VALUES has no value until it is bound.
        assertTrue(((NamedExpression) ins.getExpressions().get(1)).isUndetermined());
        assertEquals(StatementType.UPSERT, SqlParser.parse("UPSERT INTO Ads (Id) VALUES ('1')").getType());
        DataStatement upd = (DataStatement) parse("UPDATE Ads SET Name = 'b', Budget = Budget + 1 WHERE Id = '7'");
        assertEquals(2, upd.getExpressions().size());
        // asString gives the value of '7' without its quotes.
        assertEquals("7", ((ComparisonStatement) upd.getCriteria()).getValue().asString(null));
        DataStatement del = (DataStatement) parse("DELETE FROM Ads WHERE Id = 3");
        assertEquals(QueryKind.DELETE, SqlParser.parse(del.toString()).getKind());
        ExecuteStatement exec = (ExecuteStatement) parse("EXECUTE CreateAdInsightsReport @Name = 'r', @Level = 'ad'");
        assertEquals("CreateAdInsightsReport", exec.getProcedureName());
        // The name is matched without regard to case: "level" finds @Level.
        assertEquals("Level", exec.findExpression(null, "level").getName());
        for (BaseStatement s : Arrays.asList(ins, upd, del, exec)) {
            roundTrips(s);
        }
    }

    @Test
    public void parsesTheSpecialStatements() throws Exception {
        CheckCache cc = (CheckCache) parse("CHECKCACHE Ads AGAINST (SELECT * FROM Campaigns) WITH REPAIR SKIP DELETED START '2024-01-01'");
        assertEquals("Campaigns", cc.resolveTarget().getName());
        assertTrue(cc.isRepair() && cc.isSkipDeleted() && !cc.isSkipModified());
        assertTrue(cc.getStartStatement() instanceof LiteralStatement);
        assertEquals("tx1", ((CommitStatement) parse("COMMIT tx1")).getTransactionName());
        CreateSchemaStatement cs = (CreateSchemaStatement) parse("CREATE SCHEMA IF NOT EXISTS [My Views]");
        assertTrue(cs.isIfNotExists());
        assertEquals("My Views", cs.getSchemaName());
        assertEquals("GET me", ((NativeExecuteStatement) parse("NativeExecute 'GET me'")).getNativeStatement());
        roundTrips(cs);
    }

    @Test
    public void rejectsBadStatements() {
        // Each string fails for its own reason: no column list, one value for two columns, an
        // extra token after the name, a WHERE with no condition, an unsupported statement, an
        // unterminated string, an unknown SKIP option, and an EXEC argument with no name.
        for (String sql : new String[] { "SELECT FROM Ads", "INSERT INTO Ads (a, b) VALUES (1)", "COMMIT a b",
                "SELECT a FROM t WHERE", "ALTER TABLE t", "SELECT 'open", "CHECKCACHE Ads SKIP NOTHING", "EXEC p 'x'" }) {
            try {
                SqlParser.parse(sql);
                // fail throws AssertionError, which is not an AdsConfigException, so a statement
                // that parses escapes the catch and fails the test.
                fail(sql);
            } catch (AdsConfigException e) {
                assertNotNull(e.getMessage());
            }
        }
    }
}
