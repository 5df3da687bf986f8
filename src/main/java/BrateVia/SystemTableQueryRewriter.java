/*
 * Rewrites SQL text by replacing each fixed system-table SELECT it contains with text a subclass
 * supplies through mapSystemTable. Subclasses get the request object at construction and can use
 * joinQuoted to build quoted, comma-separated value lists for their replacements.
 */
package BrateVia;

abstract class SystemTableQueryRewriter implements SqlRewriter {

    /**
     * The exact statements searched for; their order is the order in which replacements are
     * applied.
     */
    private static final String[] SYSTEM_TABLE_QUERIES;

    static {
        SYSTEM_TABLE_QUERIES = new String[] {
            "SELECT * FROM ASYS_TABLES",
            "SELECT * FROM ASYS_VIEWS",
            "SELECT * FROM ASYS_TABLECOLUMNS",
            "SELECT * FROM ASYS_VIEWCOLUMNS",
            "SELECT * FROM ASYS_PROCEDURES",
            "SELECT * FROM ASYS_FUNCTIONS",
            "SELECT * FROM ASYS_PROCEDUREPARAMETERS",
            "SELECT * FROM ASYS_FUNCTIONPARAMETERS",
            "SELECT * FROM ASYS_CONSTRAINTS",
            "SELECT * FROM ASYS_CHECKCONSTRAINTS",
            "SELECT * FROM ASYS_CONSTRAINTCOLUMNS",
            "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS",
            "SELECT * FROM ASYS_FOREIGNKEYS",
            "SELECT * FROM ASYS_VIEWCONSTRAINTS",
            "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS",
            "SELECT * FROM ASYS_VIEWFOREIGNKEYS"
        };
    }

    /**
     * Held for subclasses; nothing in this class reads it.
     */
    protected ApiRequest connection;

    public SystemTableQueryRewriter(ApiRequest connection) {
        this.connection = connection;
    }

    @Override
    public String rewriteQuery(String sqlText) {
        // Each check runs on text already changed by earlier entries, so a replacement could
        // itself be matched by a later entry.
        for (int i = 0; i < SYSTEM_TABLE_QUERIES.length; i++) {
            if (StringUtils.contains(sqlText, SYSTEM_TABLE_QUERIES[i], true)) {
                String queryReplacement = mapSystemTable(SYSTEM_TABLE_QUERIES[i]);
                sqlText = StringUtils.replace(sqlText, SYSTEM_TABLE_QUERIES[i], queryReplacement);
            }
        }
            
        return sqlText;
    }
    
    /**
     * Receives one entry of SYSTEM_TABLE_QUERIES and returns the text that replaces it.
     */
    protected abstract String mapSystemTable(String systemTable);

    protected static String joinQuoted(String[] values) {
        // Null or empty input returns null rather than an empty string, so callers must handle
        // null.
        if (values == null || values.length == 0) {
            return null;
        }
        
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < values.length; i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            // Values are wrapped as they are, so {"a", "b"} becomes 'a', 'b'.
            text.append("'").append(values[i]).append("'");
        }
        
        return text.toString();
    }
    
}
