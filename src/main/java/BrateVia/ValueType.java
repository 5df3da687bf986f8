package BrateVia;

import java.math.BigDecimal;

/** A typed value: the kind, the value (String, Long, Double, Boolean, …) and the text it was written as. */
public class ValueType {
    private final DataType type;
    private final Object value;
    private final String text;

    public ValueType(DataType type, Object value) {
        this(type, value, null);
    }

    public ValueType(int sqlType, Object value, String text) {
        this(DataType.fromSqlType(sqlType), value, text);
    }

    public ValueType(DataType type, Object value, String text) {
        // A null value becomes type NULL so that getType agrees with isNull; UNDEFINED and GENERAL
        // are kept because they carry no value. For example, new ValueType(INTEGER, null) has type
        // NULL.
        this.type = value == null && type != DataType.UNDEFINED && type != DataType.GENERAL ? DataType.NULL : type;
        this.value = convert(type, value);
        this.text = text;
    }

    public static ValueType nullValue() {
        return new ValueType(DataType.NULL, null);
    }

    public static ValueType empty() {
        return new ValueType(DataType.UNDEFINED, null);
    }

    public static ValueType undefined() {
        return empty();
    }

    public static ValueType getGeneral() {
        return new ValueType(DataType.GENERAL, null);
    }

    /**
     * The boxed integer classes are tested before Number, so Integer 5 becomes INTEGER 5L while
     * any other Number, such as a BigDecimal, becomes DOUBLE. An object of an unlisted class is
     * stored as its toString text.
     */
    public static ValueType of(Object value) {
        if (value instanceof ValueType) {
            return (ValueType) value;
        } else if (value == null) {
            return nullValue();
        } else if (value instanceof Boolean) {
            return new ValueType(DataType.BOOLEAN, value);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new ValueType(DataType.INTEGER, value);
        } else if (value instanceof Number) {
            return new ValueType(DataType.DOUBLE, value);
        } else if (value instanceof java.util.Date || value instanceof java.time.temporal.Temporal) {
            return new ValueType(DataType.DATETIME, value);
        }
        return new ValueType(DataType.STRING, value.toString());
    }

    private static Object convert(DataType type, Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString().trim();
        switch (type) {
            case BOOLEAN:
                // Text counts as true only when it is "true" in any case or "1"; anything else,
                // such as "yes", gives false.
                return value instanceof Boolean ? value : Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
            case INTEGER:
                // Text is read through BigDecimal, so "12.0" gives 12. "12.5", or a value outside
                // the long range, throws ArithmeticException, and non-numeric text throws
                // NumberFormatException.
                return value instanceof Long ? value : value instanceof Number ? ((Number) value).longValue() : new BigDecimal(s).longValueExact();
            case DOUBLE:
                return value instanceof Double ? value : value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(s);
            case STRING:
                return value.toString();
            default:
                return value;
        }
    }

    public DataType getType() {
        return type;
    }

    public DataType getKind() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    /** The value itself: a value needs no further evaluation. */
    public ValueType evaluate() {
        return this;
    }

    public String asString(String def) {
        if (value == null) {
            return def;
        } else if (value instanceof Double) {
            double d = (Double) value;
            // Whole doubles below 1e15 in magnitude print without a fraction, so 3.0 gives "3".
            // Values such as 2.5 and 1e20 keep Double.toString's "2.5" and "1.0E20".
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
        }
        return value.toString();
    }

    public boolean toBoolean(boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        } else if (value == null) {
            return def;
        }
        String s = value.toString().trim();
        // Only "true"/"1" and "false"/"0" are recognized, the words in any case; any other text
        // yields def.
        return "true".equalsIgnoreCase(s) || "1".equals(s) ? true : "false".equalsIgnoreCase(s) || "0".equals(s) ? false : def;
    }

    public double toDouble(double def) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? def : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True when this is the boolean value given. */
    public boolean matches(boolean b) {
        // Passing !b as the default means an unreadable value can never count as a match.
        return type == DataType.BOOLEAN && value != null && toBoolean(!b) == b;
    }

    /** The text the value was written as, else the value. */
    public Object getIdentifier() {
        return text != null ? text : asString("NULL");
    }

    @Override
    public String toString() {
        return asString("NULL");
    }
}
