/*
 * Kinds of FROM sources; TableRef reports only SimpleTable and NestedQuery.
 */
package BrateVia;

public enum TableKind {
    SimpleTable, NestedQuery, NestedJoin, TVF, Pivot
}
