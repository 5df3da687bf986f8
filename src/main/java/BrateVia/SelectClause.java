package BrateVia;

/** The select of a parsed statement, as the last-result query uses it. */
public interface SelectClause extends SelectSection {
    boolean isQuery();

    void setTopLevel(boolean topLevel);

    boolean hasSubqueries();

    TableRef getSource();

    String getTableName();
}
