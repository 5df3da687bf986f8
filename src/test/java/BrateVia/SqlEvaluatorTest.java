package BrateVia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SqlEvaluatorTest {
    private static final String[] COLUMNS = { "Id", "Name", "Spend", "Status" };
    /**
     * Every value is a string, and Spend is null in row 3.
     */
    private static final List<Object[]> ROWS = Arrays.asList(
            new Object[] { "1", "Alpha", "10.5", "ACTIVE" },
            new Object[] { "2", "beta", "3", "PAUSED" },
            new Object[] { "3", "Gamma", null, "ACTIVE" },
            new Object[] { "4", "Delta", "7", "ACTIVE" });

    private static List<Object[]> run(String sql, Object... params) throws Exception {
        return new SqlEvaluator(SqlParser.parse(sql).getSelect(), COLUMNS).setParameters(Arrays.asList(params), null).run(ROWS);
    }

    private static List<Object> column(List<Object[]> rows, int i) {
        List<Object> values = new ArrayList<Object>();
        for (Object[] r : rows) {
            values.add(r[i]);
        }
        return values;
    }

    @Test
    public void filtersWithParametersAndThreeValuedLogic() throws Exception {
        // Spend compares as a number (10.5 and 7 exceed 5, "3" does not), and 'active' matches
        // ACTIVE because comparison ignores case by default.
        assertEquals(Arrays.asList("1", "4"), column(run("SELECT Id FROM Ads WHERE Spend > ? AND Status = 'active'", 5), 0));
        // For row 3, NOT over a null comparison is unknown, so that row passes only through IS
        // NULL.
        assertEquals(Arrays.asList("2", "3"), column(run("SELECT Id FROM Ads WHERE NOT Spend > 5 OR Spend IS NULL"), 0));
        // '%ta' matches beta and Delta; Id as text compares equal to the numbers in the list.
        assertEquals(Arrays.asList("2", "4"), column(run("SELECT Id FROM Ads WHERE Name LIKE '%ta' AND Id NOT IN (1, 3)"), 0));
        assertEquals(Arrays.asList("1", "2"), column(run("SELECT Id FROM Ads WHERE Id BETWEEN 1 AND 2 AND Spend <> 7"), 0));
        SqlEvaluator named = new SqlEvaluator(SqlParser.parse("SELECT * FROM Ads WHERE Name = @name").getSelect(), COLUMNS);
        // Both the parameter name and its value match regardless of case.
        assertTrue(named.setParameters(null, Collections.singletonMap("@NAME", "GAMMA")).matches(ROWS.get(2)));
        assertFalse(new SqlEvaluator(SqlParser.parse("SELECT * FROM Ads WHERE Name = 'gamma'").getSelect(), COLUMNS)
                .setCaseSensitive(true).matches(ROWS.get(2)));
    }

    @Test
    public void ordersLimitsAndProjects() throws Exception {
        // The non-null Spends 10.5, 3 and 7 double to 21, 6 and 14; descending, with the first row
        // skipped, this leaves Delta and beta.
        List<Object[]> rows = run("SELECT Name AS n, Spend * 2 AS s FROM Ads WHERE Spend IS NOT NULL ORDER BY s DESC LIMIT 2 OFFSET 1");
        assertEquals(Arrays.asList("Delta", "beta"), column(rows, 0));
        // 7 * 2 stays an integer.
        assertEquals(14L, ((Number) rows.get(0)[1]).longValue());
        // ORDER BY 1 means the first column, and the text is ordered ignoring case, so beta falls
        // between Alpha and Delta.
        assertEquals(Arrays.asList("Alpha", "beta", "Delta", "Gamma"), column(run("SELECT Name FROM Ads ORDER BY 1"), 0));
        // Null sorts first, then the numbers 3, 7, 10.5; as text "10.5" would come before "3".
        assertEquals(Arrays.asList("3", "2", "4", "1"), column(run("SELECT * FROM Ads ORDER BY Spend"), 0));
        assertEquals(Arrays.asList("2", "4", "3", "1"), column(run("SELECT * FROM Ads ORDER BY Status DESC, Id DESC"), 0));
        // * expands to the given column names, and an unquoted alias after an expression becomes
        // its label.
        assertEquals(Arrays.asList("Id", "Name", "Spend", "Status", "up"),
                Arrays.asList(new SqlEvaluator(SqlParser.parse("SELECT *, UPPER(Name) up FROM Ads").getSelect(), COLUMNS).getLabels()));
        assertEquals(Arrays.asList("ACTIVE", "PAUSED"), column(run("SELECT DISTINCT Status FROM Ads ORDER BY Status"), 0));
    }

    @Test
    public void groupsAndAggregates() throws Exception {
        // ACTIVE holds rows 1, 3 and 4: COUNT(Spend) skips the null, SUM is 10.5 + 7 = 17.5 and
        // MAX(Name) is Gamma; PAUSED, with one row, is dropped by HAVING.
        List<Object[]> rows = run("SELECT Status, COUNT(*), COUNT(Spend), SUM(Spend), MAX(Name) FROM Ads GROUP BY Status HAVING COUNT(*) > 1");
        assertEquals(1, rows.size());
        assertArrayEquals(new Object[] { "ACTIVE", 3L, 2L, 17.5, "Gamma" }, rows.get(0));
        // An aggregate over no rows still gives one row with 0.
        assertEquals(0L, run("SELECT COUNT(*) FROM Ads WHERE Id = 9").get(0)[0]);
    }

    @Test
    public void runsOverMapRows() throws Exception {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("id", "1");
        a.put("clicks", 5);
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        b.put("id", "2");
        b.put("CLICKS", 50);
        // Without a column list, map keys are matched ignoring case ("clicks", "CLICKS"); row a
        // fails with 5 clicks.
        List<Object[]> rows = new SqlEvaluator(SqlParser.parse("SELECT Id FROM t WHERE Clicks >= 10").getSelect()).runMaps(Arrays.asList(a, b));
        assertEquals(Arrays.asList("2"), column(rows, 0));
    }

    @Test
    public void reportsWhatItCannotEvaluate() throws Exception {
        // An unknown column, a ? with no value, a subquery, a negative LIMIT and an unknown
        // function each give an AdsConfigException.
        for (String sql : new String[] { "SELECT Nope FROM Ads", "SELECT Id FROM Ads WHERE Id = ?", "SELECT Id FROM Ads WHERE Id IN (SELECT Id FROM x)",
                "SELECT Id FROM Ads LIMIT -1", "SELECT FOO(Id) FROM Ads" }) {
            try {
                run(sql);
                fail(sql);
            } catch (AdsConfigException e) {
                assertNotNull(e.getMessage());
            }
        }
    }
}
