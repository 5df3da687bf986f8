/*
 * Gives the filter translator the ComparisonOperator constants under a second type name. Each
 * field refers to the same ComparisonOperator value, so comparing either name with == gives the
 * same result.
 */
package BrateVia;

/** ComparisonOperator under the name the filter translator uses. */
public interface FilterOperator {
    ComparisonOperator NONE = ComparisonOperator.NONE;
    ComparisonOperator EQUAL = ComparisonOperator.EQUAL;
    ComparisonOperator NOT_EQUAL = ComparisonOperator.NOT_EQUAL;
    ComparisonOperator SMALLER = ComparisonOperator.SMALLER;
    ComparisonOperator SMALLER_EQUAL = ComparisonOperator.SMALLER_EQUAL;
    ComparisonOperator BIGGER = ComparisonOperator.BIGGER;
    ComparisonOperator BIGGER_EQUAL = ComparisonOperator.BIGGER_EQUAL;
    ComparisonOperator IN = ComparisonOperator.IN;
    ComparisonOperator NOT_IN = ComparisonOperator.NOT_IN;
    ComparisonOperator LIKE = ComparisonOperator.LIKE;
    ComparisonOperator CONTAINS = ComparisonOperator.CONTAINS;
}
