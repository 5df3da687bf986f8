package BrateVia;

/** The resolved value of an Expression (Expression.resolve): a node, or a literal of a kind. */
public final class ValueRange {
    static final ValueRange UNRESOLVED = new ValueRange(null, null, null);

    private final AbstractValue value;
    private final DataType type;
    private final String literal;

    ValueRange(AbstractValue value, DataType type, String literal) {
        this.value = value;
        this.type = type;
        this.literal = literal;
    }

    public boolean isResolved() {
        return type != null;
    }

    public boolean isNull() {
        return type == DataType.NULL;
    }

    public AbstractValue getValue() {
        return value;
    }

    public DataType getDataType() {
        return type;
    }

    public String getLiteral() {
        return literal;
    }

    /** Orders two resolved values (nulls and unresolved values first), text as text; the context may be null. */
    public int compare(ValueRange other, ConnectionContext context) {
        boolean caseSensitive = context != null && context.isCaseSensitive();
        if (type == DataType.STRING && other.type == DataType.STRING) {
            return caseSensitive ? literal.compareTo(other.literal) : literal.compareToIgnoreCase(other.literal);
        }
        Object a = isResolved() ? new ValueType(type, literal).getValue() : null;
        Object b = other.isResolved() ? new ValueType(other.type, other.literal).getValue() : null;
        return SqlEvaluator.compare(a, b, caseSensitive);
    }
}
