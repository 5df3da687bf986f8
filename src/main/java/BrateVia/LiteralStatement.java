package BrateVia;

/** A constant. Made from a String, it is SQL text that is written as it is (as a placeholder @p0). */
public class LiteralStatement extends AbstractValue {
    private final ValueType value;
    private final String sql;

    public LiteralStatement(ValueType value) {
        this.value = value;
        this.sql = null;
    }

    public LiteralStatement(String sql) {
        this.value = new ValueType(DataType.STRING, sql);
        this.sql = sql;
    }

    /** The SQL text this literal was made from, or null. */
    public String getSql() {
        return sql;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public ValueType getValueType() {
        return value;
    }

    @Override
    public Object clone() {
        return sql != null ? new LiteralStatement(sql) : new LiteralStatement(value);
    }

    @Override
    protected void copyFrom(AbstractValue value) {
    }

    @Override
    public String toString() {
        return SqlWriter.value(this);
    }
}
