package BrateVia;

/** A statement as one branch of QueryBranches. */
public interface QueryPart {
}
