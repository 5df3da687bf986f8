/*
 * Reads one column value and reports its SQL type. Small integer kinds are widened so that the
 * Java objects handed out match the wider types getSqlType reports, and every non-raw value goes
 * through ValueConverter with the connection context.
 */
package BrateVia;

import java.sql.Types;

public class ColumnValueReader extends AbstractColumnReader {

    public ColumnValueReader(ResultSource source, ColumnField field, ConnectionContext properties) {
        super( source, field, properties );
    }

    @Override
    protected DataValue readValue(ColumnValue value, DataValue reader) throws Exception {
        // Raw values skip conversion, but INT and SHORT objects become Long and BYTE objects
        // become Integer, so a Short 7 is stored as Long 7 and agrees with the BIGINT reported for
        // its column.
        if( value.isRaw() ) {
            Object obj = reader.getValue();
            int type = reader.getType();
            if( type == ValueConverter.IntegerKind.INT.getTypeCode() ) {
                obj = ( (Integer)obj ).longValue();
            }
            else if( type == ValueConverter.IntegerKind.SHORT.getTypeCode() ) {
                obj = ( (Short)obj ).longValue();
            }
            else if( type == ValueConverter.IntegerKind.BYTE.getTypeCode() ) {
                obj = ( (Byte)obj ).intValue();
            }
            value.setValue( obj );
        }
        else {
            value.setValue( ValueConverter.convert( value, reader, getContext() ).getValue() );
        }
        value.complete();
        return value;
    }

    @Override
    public int getSqlType() {
        int type = super.getSqlType();
        // TINYINT is reported as INTEGER and INTEGER and SMALLINT as BIGINT, mirroring the
        // widening in readValue; any other type passes through unchanged.
        switch( type ) {
            case Types.TINYINT:                // Reported as INTEGER
                return Types.INTEGER;
            case Types.INTEGER:                // Reported as BIGINT
            case Types.SMALLINT:
                return Types.BIGINT;
        }
        return type;
    }

    @Override
    public int getDecimalDigits(int type, boolean varying) {
        // The caller's varying flag is ignored: true is passed for every type except DECIMAL, and
        // the same rule holds in getColumnSize.
        return super.getDecimalDigits( type, type != Types.DECIMAL );
    }

    @Override
    public int getColumnSize(int type, int size, boolean varying) {
        return super.getColumnSize( type, size, type != Types.DECIMAL );
    }

    @Override
    public boolean supportsCustomType() {
        return true;
    }
}
