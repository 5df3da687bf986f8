package BrateVia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Runs a parsed SELECT over rows held in memory: WHERE, GROUP BY with COUNT/SUM/AVG/MIN/MAX, HAVING, the
 * projection, DISTINCT, ORDER BY, OFFSET and LIMIT. Rows are Object[] in the order of the column names
 * given (or maps by column name); names are matched ignoring case and the table qualifier. Comparisons
 * are numeric when both sides are numbers (or numeric text), else textual, ignoring case unless
 * setCaseSensitive(true); a comparison with NULL is unknown, and WHERE keeps only true rows.
 */
public final class SqlEvaluator {
    private final SelectStatement query;
    private String[] columns;
    private final Map<String, Integer> index = new LinkedHashMap<String, Integer>();
    private boolean caseSensitive;

    public SqlEvaluator(SelectStatement query, String... columns) {
        this.query = query;
        setColumns(columns);
    }

    private void setColumns(String[] names) {
        columns = names;
        index.clear();
        for (int i = 0; names != null && i < names.length; i++) {
            // With names that differ only in case, the first one wins.
            index.putIfAbsent(names[i].toLowerCase(), i);
        }
    }

    /** Binds the query's ? parameters by position and @name ones by name. */
    public SqlEvaluator setParameters(List<?> positional, Map<String, ?> named) {
        query.bindParameters(positional, named);
        return this;
    }

    public SqlEvaluator setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        return this;
    }

    /** The names of the result's columns (aliases; * gives the row's columns). */
    public String[] getLabels() {
        List<String> labels = new ArrayList<String>();
        for (Expression e : query.getColumns()) {
            if (e instanceof StarExpression) {
                labels.addAll(Arrays.asList(columns));
            } else {
                labels.add(e.getLabel());
            }
        }
        return labels.toArray(new String[0]);
    }

    /** True when the row passes the WHERE. */
    public boolean matches(Object[] row) throws AdsConfigException {
        return query.getCriteria() == null || Boolean.TRUE.equals(truth(eval(query.getCriteria(), row, null)));
    }

    public Object evaluate(AbstractValue value, Object[] row) throws AdsConfigException {
        return eval(value, row, null);
    }

    public List<Object[]> runMaps(List<? extends Map<String, ?>> rows) throws AdsConfigException {
        if (columns == null || columns.length == 0) {
            // With no columns given, every key seen becomes a column, in first-seen order.
            Set<String> names = new LinkedHashSet<String>();
            for (Map<String, ?> m : rows) {
                names.addAll(m.keySet());
            }
            setColumns(names.toArray(new String[0]));
        }
        List<Object[]> data = new ArrayList<Object[]>();
        for (Map<String, ?> m : rows) {
            Object[] r = new Object[columns.length];
            for (int i = 0; i < r.length; i++) {
                // The exact key is tried first; otherwise the first key that matches ignoring case
                // and has a non-null value fills the cell.
                r[i] = m.get(columns[i]);
                for (Map.Entry<String, ?> e : m.entrySet()) {
                    if (r[i] == null && e.getKey().equalsIgnoreCase(columns[i])) {
                        r[i] = e.getValue();
                    }
                }
            }
            data.add(r);
        }
        return run(data);
    }

    public List<Object[]> run(List<Object[]> rows) throws AdsConfigException {
        List<Object[][]> entries = new ArrayList<Object[][]>(); // { output, source row, group }
        List<List<Object[]>> groups = new ArrayList<List<Object[]>>();
        // Aggregates that appear only in ORDER BY do not make the select grouped, and then fail
        // for lack of a group.
        boolean grouped = !query.getGroupBy().isEmpty() || query.getHaving() != null;
        for (Expression e : query.getColumns()) {
            grouped |= hasAggregate(e);
        }
        Map<List<Object>, List<Object[]>> byKey = new LinkedHashMap<List<Object>, List<Object[]>>();
        for (Object[] row : rows) {
            if (!matches(row)) {
                continue;
            } else if (!grouped) {
                entries.add(new Object[][] { project(row, null), row });
                // A null group keeps groups aligned by index with entries.
                groups.add(null);
                continue;
            }
            // Groups are keyed by Java equality of the values, so NULLs group together but 1 and
            // 1.0, or 'a' and 'A', form separate groups.
            List<Object> key = new ArrayList<Object>();
            for (AbstractValue g : query.getGroupBy()) {
                key.add(eval(g, row, null));
            }
            byKey.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
        }
        // An aggregate without GROUP BY yields one row even over no input, e.g. COUNT(*) gives 0;
        // with GROUP BY, no input gives no rows.
        if (grouped && byKey.isEmpty() && query.getGroupBy().isEmpty()) {
            byKey.put(Collections.emptyList(), new ArrayList<Object[]>());
        }
        for (List<Object[]> group : byKey.values()) {
            // The first row of a group supplies the non-aggregate columns; an empty group has
            // none, so reading a column there throws.
            Object[] first = group.isEmpty() ? null : group.get(0);
            if (query.getHaving() == null || Boolean.TRUE.equals(truth(eval(query.getHaving(), first, group)))) {
                entries.add(new Object[][] { project(first, group), first });
                groups.add(group);
            }
        }
        // Sort keys are computed before sorting because eval throws a checked exception, which the
        // comparator cannot throw.
        List<Object[]> keys = new ArrayList<Object[]>();
        String[] labels = getLabels();
        for (int i = 0; i < entries.size(); i++) {
            Object[] k = new Object[query.getOrderBy().size()];
            for (int j = 0; j < k.length; j++) {
                k[j] = orderValue(query.getOrderBy().get(j).getExpression(), labels, entries.get(i), groups.get(i));
            }
            keys.add(k);
        }
        Integer[] order = new Integer[entries.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Indices are sorted rather than entries, so keys and groups stay aligned; Arrays.sort on
        // objects is stable, so ties and an empty ORDER BY keep input order.
        Arrays.sort(order, (a, b) -> {
            for (int j = 0; j < query.getOrderBy().size(); j++) {
                int c = compare(keys.get(a)[j], keys.get(b)[j], caseSensitive);
                if (c != 0) {
                    return query.getOrderBy().get(j).getDirection() == SortDirection.Desc ? -c : c;
                }
            }
            return 0;
        });
        List<Object[]> result = new ArrayList<Object[]>();
        Set<List<Object>> seen = new HashSet<List<Object>>();
        OptionsSection options = query.getOptions();
        // OFFSET is the second value and LIMIT the first; both are evaluated without a row, so
        // column references throw.
        int offset = options == null || options.getSecondValue() == null ? 0 : number(options.getSecondValue());
        int limit = options == null || options.getFirstValue() == null ? Integer.MAX_VALUE : number(options.getFirstValue());
        for (Integer i : order) {
            Object[] out = entries.get(i)[0];
            // DISTINCT compares projected rows and comes before OFFSET and LIMIT, so both count
            // only distinct rows.
            if (query.isDistinct() && !seen.add(Arrays.asList(out))) {
                continue;
            } else if (offset > 0) {
                offset--;
            } else if (result.size() < limit) {
                result.add(out);
            }
        }
        return result;
    }

    private int number(AbstractValue v) throws AdsConfigException {
        Object n = eval(v, null, null);
        BigDecimal d = toNumber(n);
        if (d == null || d.signum() < 0) {
            throw QueryErrors.create("LIMIT and OFFSET need a number that is not negative, not [{0}].", n);
        }
        // Fractions are truncated and values above Integer.MAX_VALUE are clamped, e.g. 2.9 gives
        // 2.
        return d.min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
    }

    private Object orderValue(AbstractValue x, String[] labels, Object[][] entry, List<Object[]> group) throws AdsConfigException {
        // An unqualified name that matches an output label sorts by the projected value, taking
        // the first label that matches ignoring case.
        if (x instanceof NamedExpression && ((NamedExpression) x).getSourceTable() == null) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] != null && labels[i].equalsIgnoreCase(((NamedExpression) x).getName())) {
                    return entry[0][i];
                }
            }
        } else if (x instanceof LiteralStatement && x.getValueType().getType() == DataType.INTEGER) {
            long p = (Long) x.getValueType().getValue();
            if (p < 1 || p > entry[0].length) {
                throw QueryErrors.create("ORDER BY position {0} is not in the select list.", p);
            }
            return entry[0][(int) p - 1];
        }
        // Anything else is evaluated on the source row and group, so ORDER BY may use columns that
        // are not selected.
        return eval(x, entry[1], group);
    }

    private Object[] project(Object[] row, List<Object[]> group) throws AdsConfigException {
        List<Object> out = new ArrayList<Object>();
        for (Expression e : query.getColumns()) {
            if (e instanceof StarExpression) {
                for (int i = 0; i < columns.length; i++) {
                    // Star pads short rows with NULL, and an empty group gives all NULLs.
                    out.add(row == null || i >= row.length ? null : row[i]);
                }
            } else {
                out.add(eval(e, row, group));
            }
        }
        return out.toArray();
    }

    private static boolean hasAggregate(AbstractValue v) {
        if (v instanceof FunctionStatement && ((FunctionStatement) v).isAggregate()) {
            return true;
        }
        List<AbstractValue> parts = new ArrayList<AbstractValue>();
        if (v instanceof FunctionStatement) {
            parts.addAll(((FunctionStatement) v).getArguments());
        } else if (v instanceof NestedExpression) {
            parts.add(((NestedExpression) v).getOperand());
        } else if (v instanceof IfThenElseCondition) {
            IfThenElseCondition c = (IfThenElseCondition) v;
            parts.addAll(Arrays.asList(c.getTest(), c.getResult(), c.getAlternative()));
        } else if (v instanceof BlockStatement) {
            parts.addAll(((BlockStatement) v).getChildren());
        } else if (v instanceof ExprStatement) {
            parts.add(((ExprStatement) v).getStatement());
        } else if (v instanceof BinaryOperation) {
            parts.addAll(Arrays.asList(((BinaryOperation) v).getLeft(), ((BinaryOperation) v).getRight()));
        } else if (v instanceof BooleanExpressionWrapper) {
            parts.add(((BooleanExpressionWrapper) v).getExpression());
        } else if (v instanceof OperandCondition) {
            parts.addAll(Arrays.asList(((OperandCondition) v).operands()));
        }
        for (AbstractValue p : parts) {
            if (hasAggregate(p)) {
                return true;
            }
        }
        return false;
    }

    private Object eval(AbstractValue v, Object[] row, List<Object[]> group) throws AdsConfigException {
        if (v == null || v instanceof LiteralStatement) {
            return v == null ? null : v.getValueType().getValue();
        } else if (v instanceof ParameterStatement) {
            if (!((ParameterStatement) v).isBound()) {
                throw QueryErrors.create("No value was given for the parameter {0}.", SqlWriter.value(v));
            }
            return ((ParameterStatement) v).getBoundValue();
        } else if (v instanceof FunctionStatement) {
            return function((FunctionStatement) v, row, group);
        } else if (v instanceof StarExpression) {
            throw QueryErrors.create("* can only be selected or counted.");
        } else if (v instanceof NamedExpression) {
            // Only the name is matched, so a table qualifier is ignored.
            String name = ((NamedExpression) v).getName();
            Integer i = index.get(name.toLowerCase());
            if (i == null) {
                throw QueryErrors.create("Unknown column '{0}'.", name);
            } else if (row == null) {
                throw QueryErrors.create("The column '{0}' has no row to be read from.", name);
            }
            return i < row.length ? row[i] : null;
        } else if (v instanceof ExprStatement) {
            return eval(((ExprStatement) v).getStatement(), row, group);
        } else if (v instanceof NestedExpression) {
            return eval(((NestedExpression) v).getOperand(), row, group);
        } else if (v instanceof BinaryOperation) {
            BinaryOperation b = (BinaryOperation) v;
            try {
                return BinaryOperation.compute(b.getOperator(), ValueType.of(eval(b.getLeft(), row, group)),
                        ValueType.of(eval(b.getRight(), row, group))).getValue();
            } catch (RuntimeException e) {
                throw QueryErrors.create("{0}", e.getMessage());
            }
        } else if (v instanceof BooleanExpressionWrapper) {
            Boolean b = truth(eval(((BooleanExpressionWrapper) v).getExpression(), row, group));
            return b == null ? null : !b;
        } else if (v instanceof LogicalStatement) {
            LogicalStatement l = (LogicalStatement) v;
            // AND stops on FALSE and OR on TRUE without evaluating the right side, so NULL AND
            // FALSE is FALSE while NULL AND TRUE is NULL.
            Boolean stop = l.getOperator() == Operator.And ? Boolean.FALSE : Boolean.TRUE;
            Boolean a = truth(eval(l.getLeft(), row, group));
            if (stop.equals(a)) {
                return stop;
            }
            Boolean b = truth(eval(l.getRight(), row, group));
            return stop.equals(b) ? stop : a == null || b == null ? null : !stop;
        } else if (v instanceof ComparisonStatement) {
            return comparison((ComparisonStatement) v, row, group);
        } else if (v instanceof IfThenElseCondition) {
            IfThenElseCondition c = (IfThenElseCondition) v;
            return eval(Boolean.TRUE.equals(truth(eval(c.getTest(), row, group))) ? c.getResult() : c.getAlternative(), row, group);
        } else if (v instanceof CompositeStatement || v instanceof SubqueryStatement || v instanceof ListSource) {
            throw QueryErrors.create("The list {0} is not a single value.", SqlWriter.value(v));
        } else if (v.isConstant()) {
            return v.getValueType().getValue();
        }
        throw QueryErrors.create("The expression {0} cannot be evaluated in memory.", SqlWriter.value(v));
    }

    private Boolean comparison(ComparisonStatement c, Object[] row, List<Object[]> group) throws AdsConfigException {
        ComparisonOperator op = c.getOperator();
        Object l = eval(c.getLeft(), row, group);
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
            // IS and IS NOT only test the left side for NULL; the right side is never evaluated.
            return (l == null) == (op == ComparisonOperator.IS);
        } else if (op == ComparisonOperator.IN || op == ComparisonOperator.NOT_IN
                || op == ComparisonOperator.BETWEEN || op == ComparisonOperator.NOT_BETWEEN) {
            if (!(c.getRight() instanceof CompositeStatement)) {
                throw QueryErrors.create("Subqueries cannot be evaluated in memory: {0}.", SqlWriter.value(c));
            }
            List<Object> values = new ArrayList<Object>();
            for (AbstractValue x : ((CompositeStatement) c.getRight()).getChildren()) {
                values.add(eval(x, row, group));
            }
            // A NULL left side, or a NULL BETWEEN bound, makes the result unknown.
            if (l == null || (op.name().endsWith("BETWEEN") && values.contains(null))) {
                return null;
            } else if (op.name().endsWith("BETWEEN")) {
                // Both bounds are inclusive; reversed bounds match nothing.
                boolean in = compare(l, values.get(0), caseSensitive) >= 0 && compare(l, values.get(1), caseSensitive) <= 0;
                return in == (op == ComparisonOperator.BETWEEN);
            }
            for (Object x : values) {
                // Membership uses compare, so 1 matches '1', and text matches ignoring case unless
                // case-sensitive.
                if (x != null && compare(l, x, caseSensitive) == 0) {
                    return op == ComparisonOperator.IN;
                }
            }
            // With no match, a NULL in the list makes IN and NOT IN unknown.
            return values.contains(null) ? null : op == ComparisonOperator.NOT_IN;
        }
        Object r = eval(c.getRight(), row, group);
        if (l == null || r == null) {
            return null;
        }
        switch (op) {
            case LIKE: case NOT_LIKE:
                // LIKE works on the values' text, so numbers match by their printed form.
                return like(l.toString(), r.toString()) == (op == ComparisonOperator.LIKE);
            case CONTAINS:
                return caseSensitive ? l.toString().contains(r.toString()) : l.toString().toLowerCase().contains(r.toString().toLowerCase());
            case EQUAL: return compare(l, r, caseSensitive) == 0;
            case NOT_EQUAL: return compare(l, r, caseSensitive) != 0;
            case SMALLER: return compare(l, r, caseSensitive) < 0;
            case SMALLER_EQUAL: return compare(l, r, caseSensitive) <= 0;
            case BIGGER: return compare(l, r, caseSensitive) > 0;
            case BIGGER_EQUAL: return compare(l, r, caseSensitive) >= 0;
            default: throw QueryErrors.create("The operator [{0}] cannot be evaluated.", c.getOperatorName());
        }
    }

    private boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            // % becomes .* and _ becomes ., and regex metacharacters are escaped; there is no
            // escape for a literal % or _.
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : "\\.[]{}()*+?^$|".indexOf(ch) >= 0 ? "\\" + ch : String.valueOf(ch));
        }
        // DOTALL lets % and _ span line breaks, and matches() needs the whole text, so 'a_c%'
        // matches "abcde" but not "xabc".
        int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return Pattern.compile(re.toString(), flags).matcher(text).matches();
    }

    private Object function(FunctionStatement f, Object[] row, List<Object[]> group) throws AdsConfigException {
        String name = f.getName().toUpperCase();
        List<AbstractValue> args = f.getArguments();
        if (f.isAggregate()) {
            // An aggregate needs exactly one argument and a group, so it throws in WHERE and in an
            // ungrouped select.
            if (group == null || args.size() != 1) {
                throw QueryErrors.create("The aggregate {0} needs one argument and a grouped select.", SqlWriter.value(f));
            } else if (args.get(0) instanceof StarExpression) {
                if (!name.equals("COUNT")) {
                    throw QueryErrors.create("Only COUNT takes *.");
                }
                // COUNT(*) counts every row of the group; the other aggregates skip NULL values.
                return (long) group.size();
            }
            List<Object> values = new ArrayList<Object>();
            for (Object[] r : group) {
                // The argument is evaluated per row with no group, so a nested aggregate throws.
                Object x = eval(args.get(0), r, null);
                if (x != null) {
                    values.add(x);
                }
            }
            return aggregate(name, values);
        }
        Object[] a = new Object[args.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = eval(args.get(i), row, group);
        }
        int needed = name.equals("SUBSTRING") ? 2 : name.matches("UPPER|LOWER|LEN|LENGTH|TRIM|ABS") ? 1 : 0;
        if (a.length < needed) {
            throw QueryErrors.create("Too few arguments for {0}.", name);
        } else if (name.matches("COALESCE|ISNULL|IFNULL|CONCAT")) {
            StringBuilder sb = new StringBuilder();
            for (Object x : a) {
                if (x != null && !name.equals("CONCAT")) {
                    return x;
                }
                sb.append(x == null ? "" : ValueType.of(x).asString(""));
            }
            return name.equals("CONCAT") ? sb.toString() : null;
        } else if (needed > 0 && a[0] == null) {
            return null;
        }
        String s = a.length == 0 ? "" : ValueType.of(a[0]).asString("");
        switch (name) {
            case "UPPER": return s.toUpperCase();
            case "LOWER": return s.toLowerCase();
            case "TRIM": return s.trim();
            case "LEN": case "LENGTH": return (long) s.length();
            case "ABS":
                BigDecimal n = toNumber(a[0]);
                if (n == null) {
                    throw QueryErrors.create("ABS needs a number, not [{0}].", s);
                }
                return a[0] instanceof Long || a[0] instanceof Integer ? (Object) n.abs().longValue() : n.abs().doubleValue();
            case "SUBSTRING":
                // SUBSTRING counts from 1 and its length is optional: SUBSTRING('hello', 2, 3)
                // gives start 1, end 4, "ell"; a negative length gives empty text.
                int start = Math.max(0, (int) ValueType.of(a[1]).toDouble(1) - 1);
                int end = a.length > 2 ? start + (int) ValueType.of(a[2]).toDouble(0) : s.length();
                return start >= s.length() ? "" : s.substring(start, Math.max(start, Math.min(end, s.length())));
            default:
                throw QueryErrors.create("The function {0} is not supported.", f.getName());
        }
    }

    private Object aggregate(String name, List<Object> values) throws AdsConfigException {
        if (name.equals("COUNT")) {
            return (long) values.size();
        } else if (values.isEmpty()) {
            return null;
        } else if (name.equals("MIN") || name.equals("MAX")) {
            Object best = values.get(0);
            for (Object x : values) {
                int c = compare(x, best, caseSensitive);
                best = (name.equals("MIN") ? c < 0 : c > 0) ? x : best;
            }
            return best;
        }
        BigDecimal sum = BigDecimal.ZERO;
        boolean integral = true;
        for (Object x : values) {
            BigDecimal n = toNumber(x);
            if (n == null) {
                throw QueryErrors.create("{0} needs numbers, not [{1}].", name, x);
            }
            // The sum stays a long only if every value is whole and none is a Double: 1 + 2 gives
            // 3, but 1 + 2.0 gives 3.0.
            integral &= n.stripTrailingZeros().scale() <= 0 && !(x instanceof Double);
            sum = sum.add(n);
        }
        if (name.equals("AVG")) {
            // AVG is always a double, e.g. 1 and 2 give 1.5.
            return sum.doubleValue() / values.size();
        }
        return integral ? (Object) sum.longValue() : sum.doubleValue();
    }

    static Boolean truth(Object o) {
        // NULL stays unknown instead of becoming false.
        return o == null ? null : ValueType.of(o).toBoolean(false);
    }

    static BigDecimal toNumber(Object o) {
        // Booleans are never numbers; text is trimmed first, so " 12 " reads as 12.
        if (o == null || o instanceof Boolean) {
            return null;
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Orders two values: nulls first, then numerically when both are numbers, else as text. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compare(Object a, Object b, boolean caseSensitive) {
        // NULL sorts before every value, and so comes last when sorting Desc.
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        } else if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(ValueType.of(a).toBoolean(false), ValueType.of(b).toBoolean(false));
        }
        // Numbers and numeric text compare by value: "10" is above 9, and "1.0" equals 1 because
        // compareTo ignores scale.
        BigDecimal x = toNumber(a), y = toNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        } else if (a instanceof Comparable && !(a instanceof String) && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
    }

    /** The value of a constant node as a ValueType (empty when it cannot be evaluated alone). */
    static ValueType constant(AbstractValue value, boolean caseSensitive) {
        try {
            // A fresh evaluator has no columns and no row, so a column reference or an unbound
            // parameter throws and yields the empty value.
            return ValueType.of(new SqlEvaluator(null).setCaseSensitive(caseSensitive).eval(value, null, null));
        } catch (AdsConfigException e) {
            return ValueType.empty();
        }
    }
}
