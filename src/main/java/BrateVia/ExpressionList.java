/*
 * A typed ItemList of Expression terms, such as EXEC parameters.
 */
package BrateVia;

public class ExpressionList extends ItemList<Expression> {
}
