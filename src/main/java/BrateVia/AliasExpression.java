/*
 * Wraps an operand expression under an alias. clone rebuilds one from the current operand and
 * alias.
 */
package BrateVia;

/** An expression given another name. */
public class AliasExpression extends NestedExpression {
    public AliasExpression(Expression operand, String alias) {
        super(operand, alias);
    }

    @Override
    public Object clone() {
        return new AliasExpression(getOperand(), getAlias());
    }
}
