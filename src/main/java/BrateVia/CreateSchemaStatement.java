/*
 * Parses and holds a CREATE SCHEMA statement with an optional IF NOT EXISTS clause, exposing the
 * schema name and that flag; clone rebuilds both fields through copyFrom.
 */
package BrateVia;

public class CreateSchemaStatement extends BaseStatement {
	private boolean ifNotExists = false;
	private String schemaName = "";
	
	public CreateSchemaStatement(ParseContext parseContext) {
		super(parseContext);		
	}
	
	public CreateSchemaStatement(TokenStream tokens, ParseContext parseContext) throws Exception {
		super(parseContext);
			
		// Skips the current token, and then SCHEMA must follow. The name is the single token after
		// SCHEMA or after IF NOT EXISTS, and an end token in its place raises a parse error.
		tokens.advance();
		tokens.expect("SCHEMA");
		Token next = tokens.current();
		
		if(next.matches("IF")) {
			tokens.advance();
			tokens.expect("NOT");
			tokens.expect("EXISTS");
			ifNotExists = true;
			next = tokens.current();
		}
			
		if(next.isEnd())
			throw tokens.error(Messages.get("Expected schema name but statement ended prematurely."));
		
		schemaName = next.value;
		tokens.advance();			
	}
	 
	public String getSchemaName() {
		return schemaName;
	}
	
	public boolean isIfNotExists() {
		return ifNotExists;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		//there is no expression to visit
	}	
	
	@Override
	public Object clone() {
		CreateSchemaStatement stmt = new CreateSchemaStatement(null);
		stmt.copyFrom(this);		
		return stmt;
	}
	
	@Override
	protected void copyFrom(BaseStatement stmt) {
		super.copyFrom(stmt);
	
		CreateSchemaStatement csStatement = (CreateSchemaStatement)stmt;
		ifNotExists = csStatement.ifNotExists;
		schemaName = csStatement.schemaName;
	}	
}
