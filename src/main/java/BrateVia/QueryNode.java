package BrateVia;

/** A statement as a node of a query tree. */
public interface QueryNode {
}
