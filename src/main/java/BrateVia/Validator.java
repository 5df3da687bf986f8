package BrateVia;

import java.util.List;

/** Static checks over statement nodes. */
public final class Validator {
    private Validator() {
    }

    /** True when the clause is constant (the flag asks for case-sensitive comparison). */
    public static boolean canEvaluate(Clause clause, boolean caseSensitive) {
        return clause instanceof Condition ? ((Condition) clause).matches(caseSensitive)
                : clause instanceof AbstractValue && ((AbstractValue) clause).isConstant();
    }

    public static ValueType evaluate(Clause clause, boolean caseSensitive) {
        if (clause instanceof Condition) {
            return ((Condition) clause).toRange(caseSensitive);
        }
        return clause instanceof AbstractValue ? ((AbstractValue) clause).getValueType() : ValueType.empty();
    }

    /** Adds to target the items of source that the matcher matches. */
    public static <T> void filter(Iterable<? extends T> source, List<T> target, Matcher<? super T> matcher) {
        for (T item : source) {
            if (matcher.compare(item) == 0) {
                target.add(item);
            }
        }
    }

    /** The named tables a statement reads, its derived tables and subqueries included. */
    public static TableRefList getTableRefs(BaseStatement statement) throws Exception {
        final TableRefList tables = new TableRefList();
        new TreeWalker() {
            @Override
            protected TableRef visitTerm(TableRef t) throws Exception {
                if (!t.isDerived()) {
                    tables.add(t);
                }
                return super.visitTerm(t);
            }
        }.walk(statement);
        return tables;
    }

    public static ExpressionList collectTables(BaseStatement statement) throws Exception {
        ExpressionList list = new ExpressionList();
        list.addAll(getTableRefs(statement));
        return list;
    }

    /** True for the name of no table. */
    public static boolean isDummyTable(String name) {
        return StringUtils.isEmpty(name);
    }

    /** True when the expression reads no column. */
    public static boolean isTableFree(Expression expression) throws Exception {
        final boolean[] column = new boolean[1];
        new TreeWalker() {
            @Override
            protected Expression visitExpression(Expression e) throws Exception {
                column[0] |= e instanceof NamedExpression || e instanceof StarExpression;
                return super.visitExpression(e);
            }
        }.visitExpression(expression);
        return !column[0];
    }
}
