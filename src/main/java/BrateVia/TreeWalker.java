/*
 * Visits a statement in a fixed order: its FROM table, then each select term, the criteria, and
 * for SELECTs the GROUP BY, HAVING and ORDER BY values. Derived tables and subqueries are walked
 * recursively through walk. Subclasses override visitTerm or visitExpression to collect or replace
 * nodes, as Validator does. A replacement is stored only for the FROM table and for the terms
 * themselves; results for nested expressions are discarded.
 */
package BrateVia;

import java.util.List;

/**
 * Walks a statement: its tables (visitTerm), its terms (visitExpression) and the values and conditions
 * under them, into derived tables and subqueries. What visitTerm/visitExpression return replaces the
 * node where it sits in the select's list or FROM.
 */
public class TreeWalker {
    public void walk(BaseStatement statement) throws Exception {
        // A statement with no table is not visited; setTable runs only when an override returned a
        // different object.
        TableRef table = statement.table == null ? null : visitTerm(statement.table);
        if (table != statement.table) {
            statement.setTable(table);
        }
        List<Expression> terms = statement.getExpressions();
        for (int i = 0; i < terms.size(); i++) {
            // Writes the replacement back, so the list returned by getExpressions must support
            // set.
            terms.set(i, visitExpression(terms.get(i)));
            if (terms.get(i) instanceof NamedExpression) {
                walkValue(((NamedExpression) terms.get(i)).getTypeInfo());
            }
        }
        // A null criteria does nothing, since walkValue matches no instanceof branch for null.
        walkValue(statement.getCriteria());
        // Only SELECT statements carry GROUP BY, HAVING and ORDER BY.
        if (statement instanceof SelectStatement) {
            SelectStatement q = (SelectStatement) statement;
            for (AbstractValue v : q.getGroupBy()) {
                walkValue(v);
            }
            walkValue(q.getHaving());
            for (OrderByItem o : q.getOrderBy()) {
                walkValue(o.getExpression());
            }
        }
    }

    protected TableRef visitTerm(TableRef tableRef) throws Exception {
        if (tableRef.isDerived()) {
            walk(tableRef.getQuery());
        }
        return tableRef;
    }

    protected Expression visitExpression(Expression expression) throws Exception {
        if (expression instanceof BlockStatement) {
            for (AbstractValue v : ((BlockStatement) expression).getChildren()) {
                walkValue(v);
            }
        } else if (expression instanceof ExprStatement) {
            walkValue(((ExprStatement) expression).getStatement());
        } else if (expression.getOperand() != null) {
            // Descends into the operand chain, but the result is dropped, so replacing a nested
            // operand has no effect on the tree.
            visitExpression(expression.getOperand());
        }
        return expression;
    }

    /**
     * The branches are tried in order, so a node that is an Expression always goes to
     * visitExpression first. Null and any other kind of node are ignored.
     */
    protected void walkValue(AbstractValue v) throws Exception {
        if (v instanceof Expression) {
            visitExpression((Expression) v);
        } else if (v instanceof OperandCondition) {
            for (AbstractValue o : ((OperandCondition) v).operands()) {
                walkValue(o);
            }
        } else if (v instanceof BinaryOperation) {
            walkValue(((BinaryOperation) v).getLeft());
            walkValue(((BinaryOperation) v).getRight());
        } else if (v instanceof BooleanExpressionWrapper) {
            walkValue(((BooleanExpressionWrapper) v).getExpression());
        } else if (v instanceof CompositeStatement) {
            for (AbstractValue c : ((CompositeStatement) v).getChildren()) {
                walkValue(c);
            }
        } else if (v instanceof ListSource) {
            walkValue(((ListSource) v).getSource());
        } else if (v instanceof SubqueryStatement) {
            // A subquery is walked as a whole statement, so its own FROM table reaches visitTerm.
            walk(((SubqueryStatement) v).getQuery());
        }
    }
}
