/*
 * The operators a comparison condition can carry, each with the SQL text it prints. NONE has an
 * empty symbol.
 */
package BrateVia;

/** Comparison operators; getSymbol is the SQL form (words in lower case). */
public enum ComparisonOperator implements FilterOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    IS("is"), IS_NOT("is not"), IN("in"), NOT_IN("not in"), LIKE("like"), NOT_LIKE("not like"),
    BETWEEN("between"), NOT_BETWEEN("not between"), CONTAINS("contains"), NONE("");

    private final String symbol;

    ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
