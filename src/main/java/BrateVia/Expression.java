package BrateVia;

/**
 * A named term of a statement: a column, a function, a table, a projected value.
 * The flag "builtIn" is true when the alias was given explicitly.
 */
public abstract class Expression extends AbstractValue {
    private final String name;
    private String alias;
    private boolean builtIn;
    private ValueRange range;

    protected Expression(String name, String alias, boolean builtIn) {
        this.name = name;
        this.alias = alias;
        this.builtIn = builtIn;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    void setAlias(String alias) {
        this.alias = alias;
        this.builtIn = alias != null;
    }

    public String getLabel() {
        return getAlias() != null ? getAlias() : getName();
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public boolean hasAlias() {
        return builtIn && getAlias() != null;
    }

    public String getColumnName() {
        return getName();
    }

    /** The table that qualifies this term, if any. */
    public TableRef getTableRef() {
        return null;
    }

    public TableRef getQualifier() {
        return getTableRef();
    }

    /** The expression a wrapper holds. */
    public Expression getOperand() {
        return null;
    }

    /** The term's value; a named value's (column = value of INSERT/UPDATE/UPSERT) is the value it names. */
    @Override
    public ValueType getValue() {
        AbstractValue named = this instanceof NamedExpression ? ((NamedExpression) this).getTypeInfo() : null;
        return named != null ? named.getValueType() : getValueType();
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.getGeneral();
    }

    @Override
    protected void copyFrom(AbstractValue value) {
        range = ((Expression) value).range;
    }

    /** The resolved value of this term as a range bound (see resolve). */
    public ValueRange getRange() {
        return range != null ? range : ValueRange.UNRESOLVED;
    }

    /**
     * Resolves the value of this term for comparison as the given java.sql.Types type: its own constant
     * value, else the value the context holds under its name. Integer.MIN_VALUE keeps the value's own type.
     */
    public void resolve(int sqlType, ConnectionContext context) throws Exception {
        ValueType v = null;
        if (isConstant()) {
            v = getValueType();
        } else if (context != null && context.containsKey(getName())) {
            v = ValueType.of(context.get(getName()));
        }
        if (v == null) {
            range = ValueRange.UNRESOLVED;
        } else if (v.isNull()) {
            range = new ValueRange(null, DataType.NULL, null);
        } else {
            DataType type = sqlType == Integer.MIN_VALUE ? v.getType() : DataType.fromSqlType(sqlType);
            AbstractValue node = this instanceof ExprStatement ? ((ExprStatement) this).getStatement() : null;
            range = new ValueRange(node instanceof LiteralStatement ? null : node, type, v.asString(null));
        }
    }

    public int compareValue(Expression other) {
        return getRange().compare(other.getRange(), null);
    }

    @Override
    public String toString() {
        return SqlWriter.value(this);
    }
}
