package BrateVia;

/** StarExpression under the name the filter translator uses; the parser makes these. */
public class WildcardExpression extends StarExpression {
    public WildcardExpression(TableRef qualifier) {
        super(qualifier);
    }

    @Override
    public Object clone() {
        return new WildcardExpression(getTableRef());
    }
}
