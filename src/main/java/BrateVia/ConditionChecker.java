/*
 * Walks a query tree and notes whether it names a system or temporary table, or calls a block
 * whose name is a restricted function. Subqueries and table functions are not checked by name. A
 * matched node is returned without walking below it. isClean is true only if neither was found,
 * and the flags are never reset.
 */
package BrateVia;

class ConditionChecker extends TreeWalker {
    public boolean isClean() {
        return (!(matchedSpecialTable) && !(matchedFunction));
    }

    @Override
    protected TableRef visitTerm(TableRef tableRef) throws Exception {
        // Only plain named tables are checked by name; other terms go to the default walk.
        if ((tableRef != null) && !(tableRef.isSubquery())
                && !(tableRef.isTableFunction())) {
            String name = tableRef.getName();

            if (SqlNames.isSystemName(name) || SqlNames.isTemporaryName(name)) {
                matchedSpecialTable = true;

                return tableRef;
            }
        }

        return super.visitTerm(tableRef);
    }

    @Override
    protected Expression visitExpression(Expression expression)
        throws Exception {
        if ((expression instanceof BlockStatement)
                && SqlNames.isRestrictedFunction(
                    ((BlockStatement) expression).getName())) {
            matchedFunction = true;

            return expression;
        }

        return super.visitExpression(expression);
    }

    private boolean matchedSpecialTable = false;
    private boolean matchedFunction = false;
}
