package BrateVia;

/** A SELECT built in code (SelectSpecification), not parsed. */
public abstract class QueryExpression extends SelectStatement {
    protected QueryExpression() {
        super(null);
    }
}
