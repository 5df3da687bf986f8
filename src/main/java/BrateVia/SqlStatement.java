/*
 * Passes its text, parsed tree and type unchanged to ParsedStatement.
 */
package BrateVia;

public class SqlStatement extends ParsedStatement {
    public SqlStatement(String text, BaseStatement statement, StatementType type) {
        super(text, statement, type);
    }
}
