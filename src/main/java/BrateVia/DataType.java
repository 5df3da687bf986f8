/*
 * Classifies values into coarse kinds; fromSqlType folds JDBC type codes into them, and isNumeric
 * tells the two number kinds apart from the rest.
 */
package BrateVia;

import java.sql.Types;

/** The kind of a value (ValueKind names the same constants). */
public enum DataType implements ValueKind {
    NULL, UNDEFINED, GENERAL, STRING, INTEGER, DOUBLE, BOOLEAN, DATETIME;

    public boolean isNumeric() {
        return this == INTEGER || this == DOUBLE;
    }

    public static DataType fromSqlType(int sqlType) {
        switch (sqlType) {
            case Types.NULL: return NULL;
            case Types.BIT: case Types.BOOLEAN: return BOOLEAN;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: return INTEGER;
            // Exact decimals (NUMERIC, DECIMAL) fall into DOUBLE as well; any code not listed,
            // such as VARCHAR, becomes STRING.
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL: return DOUBLE;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return DATETIME;
            default: return STRING;
        }
    }
}
