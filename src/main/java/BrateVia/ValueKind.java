/*
 * Exposes the DataType constants as interface fields, so ValueKind.STRING is the very same
 * instance as DataType.STRING.
 */
package BrateVia;

/** DataType under the name some callers use. */
public interface ValueKind {
    DataType NULL = DataType.NULL;
    DataType UNDEFINED = DataType.UNDEFINED;
    DataType GENERAL = DataType.GENERAL;
    DataType STRING = DataType.STRING;
    DataType INTEGER = DataType.INTEGER;
    DataType DOUBLE = DataType.DOUBLE;
    DataType BOOLEAN = DataType.BOOLEAN;
    DataType DATETIME = DataType.DATETIME;
}
