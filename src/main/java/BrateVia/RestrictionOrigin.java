package BrateVia;

/** Where a restriction comes from, weakest first. */
public enum RestrictionOrigin {
    Predicate, ValuePropagation
}
