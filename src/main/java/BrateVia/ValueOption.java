package BrateVia;

/** An allowed value of a ValueHolder. */
class ValueOption {
}
