/*
 * Walks a condition tree depth first and gathers every NamedExpression it reaches into a list, in
 * visiting order and with repeats kept. collectItem dispatches on the runtime type of each value
 * and hands conditions, sections and table blocks to the matching helper, and these recurse back
 * through collectItem. A null child or a type no branch lists adds nothing, since instanceof is
 * false for null.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for collecting all the named expressions of an entire condition tree.
 */
class TreeCollector
{
    public static List<Expression> collectTerminals(final Condition tree)
    {
        final List<Expression> terminals = new ArrayList<Expression>();
        collectFromCondition(terminals, tree);
        return terminals;
    }
    
    /**
     * Only NamedExpression nodes become terminals; blocks and wrappers are looked through, and
     * other expressions contribute nothing.
     */
    private static void collectNode(final List<Expression> terminals, final Expression node)
    {
        if (node instanceof BlockStatement)
        {
            for (final AbstractValue n : ((BlockStatement)node).getItems())
            {
                collectItem(terminals, n);
            }
        }
        else if (node instanceof NestedExpression || node instanceof AliasExpression)
        {
            collectNode(terminals, node.getOperand());
        }
        else if (node instanceof NamedExpression)
        {
            terminals.add(node);
        }
    }
    
    private static void collectFromBlock(final List<Expression> terminals, final TableRef block)
    {
        collectFromSection(terminals, block.getSection());
        final ScoreClause scoreClause = block.getScoreClause();
        // The block's conditions are visited only when a score clause exists; without one only the
        // section is walked.
        if (scoreClause != null)
        {
            collectItem(terminals, scoreClause.getLeft());
            collectItem(terminals, scoreClause.getRight());
            for (final AbstractValue n2 : block.getConditions().getValues())
            {
                collectItem(terminals, n2);
            }
        }
    }
    
    private static void collectFromSection(final List<Expression> terminals, final Section section)
    {
        if (section instanceof OptionsSection)
        {
            final OptionsSection options = (OptionsSection)section;
            collectItem(terminals, options.getFirstValue());
            collectItem(terminals, options.getSecondValue());
        }
        else if (section instanceof SelectSection)
        {
            final SelectSection select = (SelectSection)section;
            // Columns, then WHERE, then each table, which fixes the order of terminals in the
            // result.
            for (final Expression selectColumn : select.getColumns())
            {
                collectNode(terminals, selectColumn);
            }
            collectItem(terminals, select.getWhere());
            for (final TableRef block : select.getTables())
            {
                collectFromBlock(terminals, block);
            }
        }
    }
    
    /**
     * Expression is tested first, so any value that is an Expression goes to collectNode even if
     * it also matches a later type.
     */
    private static void collectItem(final List<Expression> terminals, final AbstractValue item)
    {
        if (item instanceof Expression)
        {
            collectNode(terminals, (Expression)item);
        }
        else if (item instanceof ListSource)
        {
            collectItem(terminals, ((ListSource)item).getSource());
        }
        else if (item instanceof BinaryOperation)
        {
            collectItem(terminals, ((BinaryOperation)item).getLeft());
            collectItem(terminals, ((BinaryOperation)item).getRight());
        }
        else if (item instanceof Condition)
        {
            collectFromCondition(terminals, (Condition)item);
        }
        else if (item instanceof CompositeStatement)
        {
            for (final AbstractValue element : ((CompositeStatement)item).getElements())
            {
                collectItem(terminals, element);
            }
        }
    }
    
    private static void collectFromCondition(final List<Expression> terminals, final Condition item)
    {
        if (item instanceof ComparisonCondition)
        {
            final ComparisonCondition cp = (ComparisonCondition)item;
            collectItem(terminals, cp.getLeft());
            collectItem(terminals, cp.getRight());
        }
        else if (item instanceof BooleanExpressionWrapper)
        {
            collectItem(terminals, ((BooleanExpressionWrapper)item).getExpression());
        }
        else if (item instanceof InCondition)
        {
            final InCondition in = (InCondition)item;
            // Only the tested expression is walked; the values of the IN list are not.
            collectItem(terminals, in.getExpression());
        }
        else if (item instanceof WhenCondition)
        {
            final WhenCondition when = (WhenCondition)item;
            collectItem(terminals, when.getExpression());
            ListSource listSource;
            // A null skips the list; any non-null value must be a ListSource for the cast to
            // succeed.
            if ((listSource = (ListSource)when.getValues()) != null)
            {
                collectItem(terminals, listSource.getSource());
            }
        }
        else if (item instanceof IfThenElseCondition)
        {
            final IfThenElseCondition ite = (IfThenElseCondition)item;
            // With no test, neither test nor alternative is visited. A hint of "PREDICT TRUE" in
            // any case skips the alternative: hint "predict true" with test a = b collects a, b
            // and the result, nothing from the alternative. The result is always visited.
            if (ite.getTest() != null)
            {
                collectItem(terminals, ite.getTest());
                if (!StringUtils.equalsIgnoreCase("PREDICT TRUE", ite.getHint()))
                {
                    collectItem(terminals, ite.getAlternative());
                }
            }
            collectItem(terminals, ite.getResult());
        }
    }
}
