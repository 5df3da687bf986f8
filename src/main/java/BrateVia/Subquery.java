package BrateVia;

/** SubqueryStatement under the name some callers use. */
public class Subquery extends SubqueryStatement {
    public Subquery(SelectStatement query) {
        super(query);
    }
}
