package BrateVia;

/** A rule on a ValueHolder's value. */
class ValidationRule {
}
