/*
 * Stores an IN test as a comparison whose operator carries the NOT: NOT_IN or IN. clone recovers
 * the flag from that operator. The right side is either a CompositeStatement of listed values or a
 * single value.
 */
package BrateVia;

import java.util.Arrays;
import java.util.List;

/** expression [NOT] IN (values) */
public class InCondition extends ComparisonStatement {
    public InCondition(AbstractValue expression, boolean not, AbstractValue values) {
        super(expression, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, values);
    }

    public AbstractValue getExpression() {
        return getLeft();
    }

    /** The listed values, or the one source of a subquery. */
    public List<AbstractValue> getValues() {
        // A CompositeStatement on the right is split into its children. Any other right side, such
        // as a subquery, comes back as a one-element list.
        return getRight() instanceof CompositeStatement ? Arrays.asList(((CompositeStatement) getRight()).getChildren())
                : Arrays.asList(getRight());
    }

    @Override
    public Object clone() {
        return new InCondition(getLeft(), getOperator() == ComparisonOperator.NOT_IN, getRight());
    }
}
