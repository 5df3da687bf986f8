package BrateVia;

/** StatementType under the name some callers use. */
public interface QueryKind {
    StatementType SELECT = StatementType.SELECT;
    StatementType INSERT = StatementType.INSERT;
    StatementType UPDATE = StatementType.UPDATE;
    StatementType DELETE = StatementType.DELETE;
}
