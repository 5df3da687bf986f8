package BrateVia;

/** Arithmetic and logical operators; IN is the operator of a ComparisonPredicate over a subquery. */
public enum Operator {
    PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT, BitwiseAND, And, Or, IN
}
