package BrateVia;

/** A value (literal, parameter, arithmetic, condition) used where a term is expected, as in a projection. */
public class ExprStatement extends Expression {
    private final AbstractValue statement;

    public ExprStatement(AbstractValue statement, String alias) {
        super(SqlWriter.value(statement), alias, alias != null);
        this.statement = statement;
    }

    public AbstractValue getStatement() {
        return statement;
    }

    @Override
    public boolean isConstant() {
        return statement.isConstant();
    }

    @Override
    public ValueType getValueType() {
        return statement.getValueType();
    }

    @Override
    public Object clone() {
        ExprStatement copy = new ExprStatement(statement, getAlias());
        copy.copyFrom(this);
        return copy;
    }
}
