package BrateVia;

import java.util.Arrays;
import java.util.List;

/** Names with a meaning of their own to the driver. */
final class SqlNames {
    private static final List<String> CONNECTION_STATE_FUNCTIONS = Arrays.asList("SCOPE_IDENTITY", "LAST_INSERT_ID", "IDENTITY");

    private SqlNames() {
    }

    /** The driver's own tables (sys_tables, sys_tablecolumns, …). */
    static boolean isSystemName(String name) {
        return name != null && name.toLowerCase().startsWith("sys_");
    }

    /** Temporary tables: Name#TEMP. */
    static boolean isTemporaryName(String name) {
        return name != null && name.toUpperCase().endsWith("#TEMP");
    }

    /** Functions that read the connection's state rather than the data. */
    static boolean isRestrictedFunction(String name) {
        return name != null && CONNECTION_STATE_FUNCTIONS.contains(name.toUpperCase());
    }
}
