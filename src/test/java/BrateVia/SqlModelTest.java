package BrateVia;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.List;

import org.junit.Test;

/** The first-commit expression classes working on the parsed model. */
public class SqlModelTest {

    private static SelectStatement select(String sql) throws Exception {
        return SqlParser.parse(sql).getSelect();
    }

    @Test
    public void validatorRejectsColumnsThatNoTableHas() throws Exception {
        // Both s.a and the bare a resolve through the subquery's select list, ORDER BY included.
        new QueryValidator().visitQuery(select("SELECT s.a, a FROM (SELECT a FROM t) s ORDER BY a"));
        // A column of a plain table is not checked, only one of a subquery.
        new QueryValidator().visitQuery(select("SELECT x.anything FROM Ads x"));
        // A column the subquery lacks, an ORDER BY column found nowhere, and an unknown alias are
        // each rejected.
        for (String sql : new String[] { "SELECT b FROM (SELECT a FROM t) s", "SELECT a FROM (SELECT a FROM t) s ORDER BY zz",
                "SELECT q.a FROM (SELECT a FROM t) s" }) {
            try {
                select(sql).accept(new QueryValidator());
                fail(sql);
            } catch (AdsConfigException e) {
                assertTrue(e.getMessage().startsWith("Unknown column"));
            }
        }
    }

    private static Restriction bound(ComparisonOperator op, Object value) {
        return new Restriction(new ExprStatement(new LiteralStatement(ValueType.of(value)), null), op, RestrictionOrigin.Predicate);
    }

    @Test
    public void restrictionsOnOneColumnCombine() throws Exception {
        // The tighter bound wins, and "3" is taken as an integer under Types.INTEGER.
        Restriction[] r = bound(ComparisonOperator.SMALLER, 5).split(bound(ComparisonOperator.SMALLER, "3"), Types.INTEGER, null);
        assertEquals(1, r.length);
        assertEquals("3", SqlWriter.value(r[0].toRange()));
        // > 5 and < 3 cannot both hold, so no restriction is left.
        r = bound(ComparisonOperator.BIGGER, 5).split(bound(ComparisonOperator.SMALLER, 3), Types.INTEGER, null);
        assertEquals(0, r.length);
        // >= 3 and <= 3.0 meet at one value, so they become = 3, marked as derived by value
        // propagation.
        r = bound(ComparisonOperator.BIGGER_EQUAL, 3).split(bound(ComparisonOperator.SMALLER_EQUAL, 3.0), Types.DOUBLE, null);
        assertEquals(ComparisonOperator.EQUAL, r[0].getOperator());
        assertTrue(r[0].isAtLeast(RestrictionOrigin.ValuePropagation));
        // With Integer.MIN_VALUE as the type, two equalities are kept apart instead of combined.
        assertEquals(2, bound(ComparisonOperator.EQUAL, 1).split(bound(ComparisonOperator.EQUAL, 2), Integer.MIN_VALUE, null).length);
        // "10" < "9" as text, 9 < 10 as numbers
        r = bound(ComparisonOperator.SMALLER, "10").split(bound(ComparisonOperator.SMALLER, "9"), Types.VARCHAR, null);
        // The VARCHAR result keeps its quotes.
        assertEquals("'10'", SqlWriter.value(r[0].toRange()));
    }

    @Test
    public void constantConditionsFoldAndNotNegates() throws Exception {
        // 2 + 2 = 4 folds to true, so the NOT is a constant false held in a wrapper.
        Condition c = (Condition) select("SELECT 1 FROM t WHERE NOT 2 + 2 = 4").getCriteria();
        assertTrue(c instanceof BooleanExpressionWrapper);
        assertTrue(c.isConstant());
        assertTrue(Validator.evaluate(c, false).matches(false));
        assertFalse(((Condition) select("SELECT 1 FROM t WHERE NOT a = 4").getCriteria()).isConstant());
        // A condition on a column gives no constant range, only the empty type.
        assertEquals(ValueType.empty().getType(), ((Condition) select("SELECT 1 FROM t WHERE NOT a = 4").getCriteria()).toRange(false).getType());
        // PLUS joins strings, and any operand that is null makes the result NULL.
        assertEquals("ab", BinaryOperation.compute(Operator.PLUS, ValueType.of("a"), ValueType.of("b")).getValue());
        assertEquals(DataType.NULL, BinaryOperation.compute(Operator.MINUS, ValueType.of(1), ValueType.nullValue()).getType());
    }

    @Test
    public void treeCollectorFindsTheColumnsOfAConditionTree() throws Exception {
        // Only the column names a, b, c, d appear, in the order they are written.
        Condition where = (Condition) select("SELECT 1 FROM t WHERE NOT (a = b + 1) AND (c IN (1, 2) OR d LIKE 'x%')").getCriteria();
        StringBuilder names = new StringBuilder();
        for (Expression e : TreeCollector.collectTerminals(where)) {
            names.append(e.getName());
        }
        assertEquals("abcd", names.toString());
    }

    @Test
    public void conditionCheckerSpotsSystemTablesAndStateFunctions() throws Exception {
        ConditionChecker clean = new ConditionChecker();
        // A subquery over an ordinary table and a function such as UPPER leave the query clean.
        clean.walk(select("SELECT UPPER(a) FROM Ads WHERE b IN (SELECT Id FROM Campaigns)"));
        assertTrue(clean.isClean());
        // A sys_ table, a #TEMP table inside a subquery, and SCOPE_IDENTITY each make it unclean.
        for (String sql : new String[] { "SELECT * FROM sys_tables", "SELECT a FROM t WHERE a IN (SELECT b FROM [Ads#TEMP])",
                "SELECT SCOPE_IDENTITY() FROM t" }) {
            ConditionChecker checker = new ConditionChecker();
            checker.walk(select(sql));
            assertFalse(sql, checker.isClean());
        }
    }

    @Test
    public void visitorSeesTablesTermsAndConditions() throws Exception {
        final StringBuilder seen = new StringBuilder();
        select("SELECT a FROM t WHERE b = 1 AND c > 2").accept(new Visitor() {
            public void visitTable(TableRef ref) { seen.append("T").append(ref.getName()); }
            public void visitQuery(BaseStatement query) { seen.append("Q"); }
            public void visitExpression(Expression e) { seen.append(e.getName()); }
            public void visitCondition(Condition c) { seen.append("C"); }
            public void visitNode(QueryNode node) { seen.append("N"); }
        });
        // Query first, then its table and select list, then each condition ahead of its column;
        // the AND counts as a condition too.
        assertEquals("QTtaCCbCc", seen.toString());
        // Table references are gathered from the derived table and from the IN subquery, in the
        // order they are written.
        List<TableRef> tables = Validator.getTableRefs(select("SELECT a FROM (SELECT a FROM t1) s WHERE a IN (SELECT b FROM t2)"));
        assertEquals("t1", tables.get(0).getName());
        assertEquals("t2", tables.get(1).getName());
    }
}
