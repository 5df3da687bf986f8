package BrateVia;

/** Visits the parts of a statement (BaseStatement.accept). */
public interface Visitor {
    void visitTable(TableRef ref) throws Exception;

    void visitQuery(BaseStatement query) throws Exception;

    void visitExpression(Expression expression) throws Exception;

    void visitCondition(Condition condition) throws Exception;

    /** A statement nested in the visited one (a derived table or a subquery). */
    void visitNode(QueryNode node) throws Exception;
}
