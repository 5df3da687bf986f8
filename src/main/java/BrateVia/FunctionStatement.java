/*
 * Represents a call in a parsed SQL expression, with the name and arguments held by
 * BlockStatement. COUNT, SUM, AVG, MIN and MAX count as aggregates. A call is constant only when
 * it is not an aggregate and all of its arguments are constant, and only a constant call takes its
 * value type from SqlEvaluator.
 */
package BrateVia;

import java.util.List;

/** A function call; its children are the arguments. */
public class FunctionStatement extends BlockStatement {
    private static final String AGGREGATES = ",COUNT,SUM,AVG,MIN,MAX,";

    public FunctionStatement(String name, List<AbstractValue> arguments) {
        super(name, arguments);
    }

    public List<AbstractValue> getArguments() {
        return getChildren();
    }

    public boolean isAggregate() {
        // The commas around the name match whole names only. "max" becomes ",MAX," and is found,
        // while "MAXX" becomes ",MAXX," and is not.
        return AGGREGATES.contains("," + getName().toUpperCase() + ",");
    }

    @Override
    public boolean isConstant() {
        if (isAggregate()) {
            return false;
        }
        for (AbstractValue v : getChildren()) {
            if (!v.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ValueType getValueType() {
        // Only constant calls go to SqlEvaluator.constant; any other call gets the general type.
        return isConstant() ? SqlEvaluator.constant(this, false) : ValueType.getGeneral();
    }

    @Override
    public Object clone() {
        FunctionStatement copy = new FunctionStatement(getName(), new ItemList<AbstractValue>(getChildren()));
        // Copies the alias, which the constructor does not take.
        copy.setAlias(getAlias());
        return copy;
    }
}
