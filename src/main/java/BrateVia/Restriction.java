package BrateVia;

import java.util.Comparator;

/**
 * A restriction of an operand by a comparison operator.
 */
class Restriction extends Holder<Expression> {

    private final ComparisonOperator operator;
    private final RestrictionOrigin origin;

    public ComparisonOperator getOperator() {
        return operator;
    }

    /**
     * True when this restriction's origin orders at or after the given one.
     */
    public boolean isAtLeast( RestrictionOrigin other ) {
        return origin.compareTo( other ) >= 0;
    }

    public Restriction[] split( Restriction other, int qualifier, ConnectionContext context ) throws Exception {
        return Operation.split( this, other, qualifier, context );
    }   
    
    /**
     * Returns the value of the operand's range, or a literal statement built from the range;
     * null if the range is not resolved.
     * 
     * @return
     */
    public AbstractValue toRange() {
        // A resolved value takes precedence over the literal. A null range becomes a null literal.
        ValueRange valueRange = getOperand().getRange();
        if( !valueRange.isResolved() ) {           
            return null;
        }
        AbstractValue value = valueRange.getValue();
        if( value != null ) {
            return value;
        }
        return valueRange.isNull()? 
                new LiteralStatement( ValueType.nullValue() ) :
                new LiteralStatement( new ValueType( valueRange.getDataType(), valueRange.getLiteral(), null ) );
    }

    /**
     * Retrieve the table row index for the operator
     * 
     * @return
     */
    public int getTableIndex() {
        // The returned index selects the row and column of combineTable, so this order must match
        // the table layout. Any other operator maps to 7, whose row and column keep both
        // restrictions.
        switch( operator ) {
            case SMALLER:
                return 0;
            case SMALLER_EQUAL:
                return 1;
            case EQUAL:
                return 2;
            case BIGGER_EQUAL:
                return 3;
            case BIGGER:
                return 4;
            case IS:
                return 5;
            case IS_NOT:
                return 6;
        }
        return 7;
    }

    /**
     * Keeps both restrictions
     *
     */
    static public class Both extends Operation
    {
        /**
         * Used for every pairing with an operator outside the table, so neither restriction is
         * dropped.
         */
        public static Operation INSTANCE = new Both();

        protected Both() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return new Restriction[]{ first, second };
        }
    }

    /**
     * Keeps the first restriction only
     *
     */
    static public class KeepFirst extends Both
    {
        public static Operation INSTANCE = new KeepFirst();

        protected KeepFirst() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return new Restriction[]{ first };
        }
    }

    /**
     * Discards both restrictions
     *
     */
    static public class DiscardAll extends Discard
    {
        /**
         * Inherits the empty result of Discard. It fills the IS row, where an IS restriction
         * alongside any comparison or IS NOT yields nothing.
         */
        public static Operation INSTANCE = new DiscardAll();

        protected DiscardAll() { }

    }

    /**
     * Keeps the second restriction only
     *
     */
    static public class KeepSecond extends Both
    {
        /**
         * Fills the IS NOT row, so an IS NOT restriction gives way to a comparison or another IS
         * NOT that follows it.
         */
        public static Operation INSTANCE = new KeepSecond();

        protected KeepSecond() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return new Restriction[]{ second };
        }
    }

    /**
     * Keeps the restriction with the smaller operand, the second one on ties
     *
     */
    static public class Min extends Both
    {
        public static Operation INSTANCE = new Min();

        protected Min() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            int cmp = first.getOperand().compareValue( second.getOperand() );
            return new Restriction[]{cmp < 0 ? first : second };
        }
    }

    /**
     * Min with the arguments swapped
     *
     */
    static public class ReversedMin extends Min
    {
        public static Operation INSTANCE = new ReversedMin();

        protected ReversedMin() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            // Swapping the arguments changes the tie rule: equal operands keep the first
            // restriction. E.g. x < 5 then x <= 3 compares 3 with 5 and keeps x <= 3.
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the restriction with the greater operand, the second one on ties
     *
     */
    static public class Max extends Both
    {
        public static Operation INSTANCE = new Max();

        protected Max() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return first.getOperand().compareValue( second.getOperand() ) > 0 ? new Restriction[]{ first } : new Restriction[]{ second };
        }
    }

    /**
     * Max with the arguments swapped
     *
     */
    static public class ReversedMax extends Max
    {
        public static Operation INSTANCE = new ReversedMax();

        protected ReversedMax() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the first restriction if its operand is smaller, else none
     *
     */
    static public class LessFirst extends Both
    {
        public static Operation INSTANCE = new LessFirst();

        protected LessFirst() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            // Equal operands yield an empty result.
            return first.getOperand().compareValue( second.getOperand() ) < 0 ? new Restriction[]{ first } : new Restriction[]{};
        }
    }

    /**
     * LessFirst with the arguments swapped
     *
     */
    static public class ReversedLessFirst extends LessFirst
    {
        public static Operation INSTANCE = new ReversedLessFirst();

        protected ReversedLessFirst() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            // E.g. x < 5 then x == 3 compares 3 with 5, so x == 3 is kept. With x == 7 nothing is
            // kept.
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the first restriction if its operand is not greater, else none
     *
     */
    static public class LessEqualFirst extends Both
    {
        public static Operation INSTANCE = new LessEqualFirst();

        protected LessEqualFirst() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return first.getOperand().compareValue( second.getOperand() ) <= 0 ? new Restriction[]{ first } : new Restriction[]{};
        }
    }

    /**
     * LessEqualFirst with the arguments swapped
     *
     */
    static public class ReversedLessEqualFirst extends LessEqualFirst
    {
        public static Operation INSTANCE = new ReversedLessEqualFirst();

        protected ReversedLessEqualFirst() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the first restriction if its operand is greater, else none
     *
     */
    static public class GreaterFirst extends Both
    {
        public static Operation INSTANCE = new GreaterFirst();

        protected GreaterFirst() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return first.getOperand().compareValue( second.getOperand() ) > 0 ? new Restriction[]{ first } : new Restriction[]{};
        }
    }

    /**
     * GreaterFirst with the arguments swapped
     *
     */
    static public class ReversedGreaterFirst extends GreaterFirst
    {
        public static Operation INSTANCE = new ReversedGreaterFirst();

        protected ReversedGreaterFirst() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the first restriction if its operand is not smaller, else none
     *
     */
    static public class GreaterEqualFirst extends Both
    {
        public static Operation INSTANCE = new GreaterEqualFirst();

        protected GreaterEqualFirst() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return first.getOperand().compareValue( second.getOperand() ) >= 0 ? new Restriction[]{ first } : new Restriction[]{};
        }
    }

    /**
     * GreaterEqualFirst with the arguments swapped
     *
     */
    static public class ReversedGreaterEqualFirst extends GreaterEqualFirst
    {
        public static Operation INSTANCE = new ReversedGreaterEqualFirst();

        protected ReversedGreaterEqualFirst() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the first restriction if both operands are equal, else none
     *
     */
    static public class EqualFirst extends Operation
    {
        /**
         * This is the only combination that extends Operation directly. It is used for two EQUAL
         * restrictions.
         */
        public static Operation INSTANCE = new EqualFirst();

        protected EqualFirst() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            // Two equalities on different values keep nothing.
            return first.getOperand().compareValue( second.getOperand() ) == 0 ? new Restriction[]{ first } : new Restriction[]{};
        }
    }

    /**
     * Keeps both restrictions if the first operand is smaller, else none
     *
     */
    static public class LessBoth extends Both
    {
        public static Operation INSTANCE = new LessBoth();

        protected LessBoth() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return first.getOperand().compareValue( second.getOperand() ) < 0 ? new Restriction[]{ first, second } : new Restriction[]{};
        }
    }

    /**
     * LessBoth with the arguments swapped
     *
     */
    static public class ReversedLessBoth extends LessBoth
    {
        public static Operation INSTANCE = new ReversedLessBoth();

        protected ReversedLessBoth() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps both restrictions if the first operand is smaller, else none
     *
     */
    static public class IfLessBoth extends Both
    {
        public static Operation INSTANCE = new IfLessBoth();

        protected IfLessBoth() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            // The code is identical to LessBoth, but the table uses them for different operator
            // pairs. E.g. x > 3 then x < 5 compares 3 with 5 and keeps both.
            return first.getOperand().compareValue( second.getOperand() ) < 0 ? new Restriction[]{ first, second } : new Restriction[]{};
        }
    }

    /**
     * Keeps both restrictions if the first operand is greater, else none
     *
     */
    static public class IfGreaterBoth extends Both
    {
        public static Operation INSTANCE = new IfGreaterBoth();

        protected IfGreaterBoth() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            // E.g. x <= 5 then x > 3 compares 5 with 3 and keeps both. x <= 3 then x > 3 keeps
            // nothing.
            return first.getOperand().compareValue( second.getOperand() ) > 0 ? new Restriction[]{ first, second } : new Restriction[]{};
        }
    }

    /**
     * Discards both restrictions
     *
     */
    static public class Discard extends Both
    {
        public static Operation INSTANCE = new Discard();

        protected Discard() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return new Restriction[]{};
        }
    }

    /**
     * Keeps the restriction with the smaller operand, the first one on ties
     *
     */
    static public class MinInclusive extends Both
    {
        public static Operation INSTANCE = new MinInclusive();

        protected MinInclusive() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            int cmp = first.getOperand().compareValue( second.getOperand() );
            // Ties keep the first restriction. It is used for <= with <=, where either restriction
            // would do.
            return new Restriction[]{cmp <= 0 ? first : second };
        }
    }

    /**
     * Same as MinInclusive
     *
     */
    static public class MinInclusiveCopy extends MinInclusive
    {
        /**
         * Distinct instance for < with <.
         */
        public static Operation INSTANCE = new MinInclusiveCopy();

        protected MinInclusiveCopy() { }
        
    }

    /**
     * Equal with the arguments swapped
     *
     */
    static public class ReversedEqualBoth extends Equal
    {
        public static Operation INSTANCE = new ReversedEqualBoth();

        protected ReversedEqualBoth() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * IfLessBoth with the arguments swapped
     *
     */
    static public class ReversedIfLessBoth extends IfLessBoth
    {
        public static Operation INSTANCE = new ReversedIfLessBoth();

        protected ReversedIfLessBoth() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * IfGreaterBoth with the arguments swapped
     *
     */
    static public class ReversedIfGreaterBoth extends IfGreaterBoth
    {
        public static Operation INSTANCE = new ReversedIfGreaterBoth();

        protected ReversedIfGreaterBoth() { }

        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            return super.apply( second, first );  // Reverse both
        }
    }

    /**
     * Keeps the restriction with the greater operand, the first one on ties
     *
     */
    static public class MaxInclusive extends Both
    {
        public static Operation INSTANCE = new MaxInclusive();

        protected MaxInclusive() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            int cmp = first.getOperand().compareValue( second.getOperand() );
            return new Restriction[]{cmp >= 0 ? first : second };
        }
    }

    /**
     * Same as MaxInclusive
     *
     */
    static public class MaxInclusiveCopy extends MaxInclusive
    {
        /**
         * Distinct instance for > with >.
         */
        public static Operation INSTANCE = new MaxInclusiveCopy();

        protected MaxInclusiveCopy() { }
        
    }

    /**
     * Equal operands give a single EQUAL restriction; otherwise both are kept if the
     * first operand is smaller, else none
     *
     */
    static public class Equal extends Both
    {
        public static Operation INSTANCE = new Equal();

        protected Equal() { }
        
        @Override
        protected Restriction[] apply( Restriction first, Restriction second ) {
            int cmp = first.getOperand().compareValue( second.getOperand() );
            if( cmp == 0 ) {
               // The new restriction takes its operand from the first restriction and has origin
               // ValuePropagation. E.g. x >= 3 then x <= 3 becomes x == 3.
               Restriction restriction = new Restriction( first.getOperand(), ComparisonOperator.EQUAL, RestrictionOrigin.ValuePropagation );
               return new Restriction[]{ restriction };
            }
            // E.g. x >= 3 then x <= 5 keeps both, while x >= 5 then x <= 3 keeps nothing.
            return cmp < 0 ? new Restriction[]{ first, second } : new Restriction[]{};
        }
    }

    /**
     * The operand is held by Holder and returned by getOperand.
     */
    public Restriction( Expression operand, ComparisonOperator operator, RestrictionOrigin origin ) {
        super( operand );
        this.operator = operator;
        this.origin = origin;
    }

    /**
     * Returns the restricted operand
     *
     * @return
     */
    public Expression getOperand() {
        return get();
    }

    static public abstract class Operation {
        
        protected Operation() { }

        /**
         * Apply the table operation
         * 
         * @param x
         * @param y
         * @return
         */
        protected abstract Restriction[] apply( Restriction x, Restriction y );

        /**
         * Process intervals
         * 
         * @param first
         * @param second
         * @param qualifier
         * @param context
         * @return fragments
         * @throws Exception
         */
        static public Restriction[] split( Restriction first, Restriction second, int qualifier, ConnectionContext context ) throws Exception {
            // Integer.MIN_VALUE skips resolution and the table, so both restrictions are kept
            // unchanged.
            if( qualifier == Integer.MIN_VALUE ) {
                return new Restriction[]{ first, second };
            }
            // Both operands are resolved before the lookup because every apply compares their
            // values.
            first.getOperand().resolve( qualifier, context );
            second.getOperand().resolve( qualifier, context );
            // The row comes from the first restriction and the column from the second, so swapping
            // the arguments can change the result.
            return combineTable[first.getTableIndex()][second.getTableIndex()].apply( first, second );
        }
    }

    /**
     * 8 x 8 table of operations, indexed by the table index of the first and of the second restriction.
     */
    static private Operation [][]combineTable = new Operation [][] {
                    //  <       <=      ==      >=      >      IS     IS NOT    other
                { MinInclusiveCopy.INSTANCE, ReversedMin.INSTANCE, ReversedLessFirst.INSTANCE,   ReversedLessBoth.INSTANCE,   ReversedIfLessBoth.INSTANCE,     Discard.INSTANCE,    KeepFirst.INSTANCE, Both.INSTANCE }, // <
                {       Min.INSTANCE,      MinInclusive.INSTANCE,   ReversedLessEqualFirst.INSTANCE,   ReversedEqualBoth.INSTANCE,  IfGreaterBoth.INSTANCE,     Discard.INSTANCE,    KeepFirst.INSTANCE, Both.INSTANCE }, // <=      
                {   LessFirst.INSTANCE, LessEqualFirst.INSTANCE,          EqualFirst.INSTANCE,  GreaterEqualFirst.INSTANCE,  GreaterFirst.INSTANCE,     Discard.INSTANCE,    KeepFirst.INSTANCE, Both.INSTANCE }, // ==
                {   LessBoth.INSTANCE,  Equal.INSTANCE, ReversedGreaterEqualFirst.INSTANCE,      MaxInclusive.INSTANCE,         Max.INSTANCE,  Discard.INSTANCE,    KeepFirst.INSTANCE, Both.INSTANCE }, // >=
                {  IfLessBoth.INSTANCE, ReversedIfGreaterBoth.INSTANCE, ReversedGreaterFirst.INSTANCE,   ReversedMax.INSTANCE,   MaxInclusiveCopy.INSTANCE,     Discard.INSTANCE,    KeepFirst.INSTANCE, Both.INSTANCE }, // >
                {     DiscardAll.INSTANCE,   DiscardAll.INSTANCE,     DiscardAll.INSTANCE,     DiscardAll.INSTANCE,    DiscardAll.INSTANCE,  KeepFirst.INSTANCE,   DiscardAll.INSTANCE, Both.INSTANCE }, // IS
                {    KeepSecond.INSTANCE,  KeepSecond.INSTANCE,      KeepSecond.INSTANCE,     KeepSecond.INSTANCE,    KeepSecond.INSTANCE,     Discard.INSTANCE,    KeepSecond.INSTANCE, Both.INSTANCE }, // IS NOT
                {       Both.INSTANCE,      Both.INSTANCE,           Both.INSTANCE,             Both.INSTANCE,            Both.INSTANCE,         Both.INSTANCE,           Both.INSTANCE,        Both.INSTANCE }  // other
            };

    /*
     * Orders restrictions by their operand ranges, then by table index.
     */
    static public class RestrictionComparator implements Comparator {

       private final ConnectionContext context;

       public RestrictionComparator(ConnectionContext context) {
           this.context = context;
       }

       /**
        * Ranges that compare equal are ordered by table index, so on the same range < sorts before
        * <=, which sorts before ==. A non-zero range comparison always decides alone.
        */
       public int compareRestrictions( Restriction x, Restriction y ) {
           if( x == y ) {
               return 0;   // Same instance
           }
           int cmp = x.getOperand().getRange().compare( y.getOperand().getRange(), context );
           return cmp == 0? x.getTableIndex() - y.getTableIndex() : cmp;
       }

        @Override
        public int compare( Object x, Object y ) {
            // Both arguments must be Restriction instances, otherwise the cast throws
            // ClassCastException.
            return compareRestrictions( (Restriction)x, (Restriction)y );
        }
    }

}
