/*
 * Maps a parsed statement node to its kind by testing its class in a fixed order; data statements
 * take the kind named by their keyword.
 */
package BrateVia;

/** The kind of a parsed statement (QueryKind names the same constants). */
public enum StatementType implements QueryKind {
    SELECT, INSERT, UPSERT, UPDATE, DELETE, EXEC, CHECKCACHE, COMMIT, CREATE, DROP, NATIVEEXECUTE;

    public static StatementType of(BaseStatement statement) {
        if (statement instanceof SelectStatement) return SELECT;
        // Enum.valueOf matches the keyword exactly, so a keyword that is not one of these constant
        // names throws IllegalArgumentException.
        if (statement instanceof DataStatement) return valueOf(((DataStatement) statement).getKeyword());
        if (statement instanceof ExecuteStatement) return EXEC;
        if (statement instanceof CheckCache) return CHECKCACHE;
        if (statement instanceof CommitStatement) return COMMIT;
        if (statement instanceof CreateSchemaStatement || statement instanceof CreateTableStatement) return CREATE;
        if (statement instanceof DropTableStatement) return DROP;
        // Any other statement class yields null.
        return statement instanceof NativeExecuteStatement ? NATIVEEXECUTE : null;
    }
}
