/*
 * Represents a two-operand arithmetic, concatenation or bitwise-AND node in an expression tree,
 * and folds it to a value when both operands are constant. getValueType delegates to the static
 * compute, which keeps strings for concatenation and turns operands into doubles for arithmetic.
 */
package BrateVia;

import java.sql.Types;

public final class BinaryOperation extends AbstractValue
{
    private final Operator operator;
    private final AbstractValue left;
    private final AbstractValue right;

    public BinaryOperation(Operator operator, AbstractValue left, AbstractValue right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }
    
    public Operator getOperator()
    {
        return operator;
    }
  
    public String getSymbol()
    {
    	// Gives null for any operator not in this list.
    	if(Operator.PLUS == operator)
    		return "+";
    	else if(Operator.MINUS == operator)
    		return "-";
    	else if(Operator.MULTIPLY == operator)
    		return "*";
    	else if(Operator.DIVIDE == operator)
    		return "/";
    	else if(Operator.MODULUS == operator)
    		return "%";
    	else if(Operator.CONCAT == operator)
    		return "||";
    	else if(Operator.BitwiseAND == operator)
    		return "&";
    	else
    		return null;	
    }
    
    @Override
    public boolean isConstant()
    {
        // A missing operand makes the node non-constant, so getValueType returns a null value
        // without calling compute.
        if ((left == null) || (right == null))
        {
            return false;
        }

        return left.isConstant() && right.isConstant();
    }

    public static ValueType compute(Operator operator,
        ValueType leftType, ValueType rightType)
    {
        // A null type or NULL data type on either side yields a null value before the operator is
        // checked.
        if ((leftType == null) || (DataType.NULL == leftType.getType()))
        {
            return ValueType.nullValue();
        }
        else if ((rightType == null) || (DataType.NULL == rightType.getType()))
        {
            return ValueType.nullValue();
        }
        else
        {
        	String leftString = leftType.asString(null);
        	String rightString = rightType.asString(null);

            // PLUS concatenates only when both sides are STRING: strings 2 and 3 give 23, but a
            // string 2 and a number 3 give 5.0.
            if (Operator.CONCAT == operator)
            {
              return new ValueType(DataType.STRING, leftString + rightString);
            }
            else if ((Operator.PLUS == operator)
              && (leftType.getType() == DataType.STRING)
              && (rightType.getType() == DataType.STRING))
            {
              return new ValueType(DataType.STRING, leftString + rightString);
            }
            else
            {
                // Text that does not parse counts as 0.0, so a string abc plus a number 4 gives
                // 4.0.
                double left = 0.0;
                try {
                	left = (StringUtils.toDouble(leftString, 0.0));
                } catch (Exception e) {
                    // ignore
                }

                double right = 0.0;
                try {
                	right = (StringUtils.toDouble(rightString, 0.0));
                } catch (Exception e) {
                    // ignore
                }

                double result = 0.0;
                if (Operator.PLUS == operator)
                {
                    result = (left + right);
                }
                else if (Operator.MINUS == operator)
                {
                    result = (left - right);
                }
                else if (Operator.MODULUS == operator)
                {
                    // Unlike DIVIDE, a zero right operand does not throw here; the double
                    // remainder is NaN.
                    result = (left % right);
                }
                else if (Operator.MULTIPLY == operator)
                {
                    result = (left * right);
                }                
                else if (Operator.DIVIDE == operator)
                {
                    if (right == 0.0) {
                        throw new RuntimeException(Messages.localize("Divide by zero."));
                    }
                    result = (left / right);
                }
                else if (Operator.BitwiseAND == operator)
                {
                    // Both sides are truncated to long first: 6.9 & 3.2 becomes 6 & 3, giving 2.0.
                    result = (double) (((long) left) & ((long) right));
                }

                // Every numeric result is typed DOUBLE, including the bitwise one; an operator
                // matching none of the branches gives 0.0.
                return new ValueType(Types.DOUBLE, result, null);
            }
        }
    }

    @Override
    public ValueType getValueType()
    {
        if (isConstant())
        {
            return compute(operator, left.getValueType(),
                right.getValueType());
        }
        else
        {
            return ValueType.nullValue();
        }
    }

    @Override
    public Object clone()
    {
        // The copy shares the same operand objects instead of cloning them.
        return new BinaryOperation(operator, left, right);
    }

    @Override
    protected void copyFrom(AbstractValue from)
    {
    }

	public AbstractValue getLeft()
	{
		return left;
	}

    public AbstractValue getRight()
    {
    	return right;
    }
}
