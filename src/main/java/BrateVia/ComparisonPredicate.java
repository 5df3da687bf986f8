package BrateVia;

/** A comparison built with an Operator (Operator.IN with a Subquery). */
public class ComparisonPredicate extends ComparisonStatement {
    public ComparisonPredicate(AbstractValue left, Operator operator, AbstractValue right) {
        super(left, ComparisonOperator.valueOf(operator.name()), right);
    }
}
