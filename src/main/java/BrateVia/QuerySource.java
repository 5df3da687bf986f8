package BrateVia;

/** What a query reads: a table reference. */
public interface QuerySource {
}
