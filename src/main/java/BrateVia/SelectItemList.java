package BrateVia;

/** The projection of a select. */
public class SelectItemList extends ExpressionList {
}
