/*
 * Chooses a response handler for a type conversion. Binary SQL types converted to VARCHAR get a
 * new SpecialHandler over the source. Every other pair gets the one shared defaultHandler
 * instance.
 */
package BrateVia;

import java.sql.Types;

class HandlerFactory
{

    public static ResponseHandler defaultHandler = new PassThroughHandler();

    public static ResponseHandler createHandler(int fromType, int toType, InputSource source)
            throws Exception {
        switch (fromType) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            if (toType == Types.VARCHAR) {
                return new SpecialHandler(source);
            }
            return defaultHandler;
        default:
            return defaultHandler;
        }
    }

}
