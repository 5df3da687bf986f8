/*
 * Holds a parsed EXEC statement. The procedure name is the base statement's tableName, and
 * StatementParser.parseExec fills the separate parameter list.
 */
package BrateVia;

/** EXEC|EXECUTE procedure [@name = value, …]; the parameters are NamedExpression(name, value). */
public class ExecuteStatement extends BaseStatement {
    ExpressionList parameters = new ExpressionList();

    public ExecuteStatement(ParseContext context) {
        super(context);
    }

    public ExecuteStatement(TokenStream tokens, ParseContext context) throws Exception {
        super(context);
        StatementParser.parseExec(this, tokens);
    }

    public String getProcedureName() {
        return tableName;
    }

    @Override
    public ExpressionList getExpressions() {
        return parameters;
    }

    @Override
    public Object clone() {
        // The copy starts with a null context, and copyFrom then takes the source's state.
        ExecuteStatement copy = new ExecuteStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        // A fresh list lets the copy's parameters change apart from the source's, though the
        // expressions themselves are shared.
        parameters = new ExpressionList();
        parameters.addAll(((ExecuteStatement) source).parameters);
    }
}
