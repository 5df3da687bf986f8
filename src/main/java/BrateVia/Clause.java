package BrateVia;

/** A node of a statement that can be copied; every AbstractValue is one (through Copyable). */
public interface Clause {
    Object clone();
}
