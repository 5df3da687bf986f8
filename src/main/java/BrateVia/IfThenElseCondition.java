/*
 * Holds the three parts of a conditional expression and hands them to OperandCondition through
 * operands, in the order test, result, alternative. The hint travels with the node but is not read
 * by any code here. clone builds a new node that shares the same part objects.
 */
package BrateVia;

/** test ? result : alternative, with an optional hint (not produced by the parser). */
public class IfThenElseCondition extends OperandCondition {
    private final AbstractValue test;
    private final AbstractValue result;
    private final AbstractValue alternative;
    private final String hint;

    public IfThenElseCondition(AbstractValue test, AbstractValue result, AbstractValue alternative, String hint) {
        this.test = test;
        this.result = result;
        this.alternative = alternative;
        this.hint = hint;
    }

    public AbstractValue getTest() {
        return test;
    }

    public AbstractValue getResult() {
        return result;
    }

    public AbstractValue getAlternative() {
        return alternative;
    }

    public String getHint() {
        return hint;
    }

    @Override
    protected AbstractValue[] operands() {
        return new AbstractValue[] { test, result, alternative };
    }

    @Override
    public Object clone() {
        return new IfThenElseCondition(test, result, alternative, hint);
    }
}
