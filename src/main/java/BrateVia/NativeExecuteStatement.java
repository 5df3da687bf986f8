/*
 * Parses and holds a NativeExecute statement: the keyword, then exactly one token whose text is
 * kept as given, then an optional terminator. The parsing constructor consumes tokens and throws
 * when the token is missing or an extra one follows. clone and copyFrom duplicate the stored text.
 */
package BrateVia;

public class NativeExecuteStatement extends BaseStatement {
	private String nativeStatement;

	/**
	 * Leaves nativeStatement null; clone uses it and then fills the field through copyFrom.
	 */
	public NativeExecuteStatement(ParseContext context) {
		super(context);
	}

	public NativeExecuteStatement(TokenStream tokens, ParseContext context) throws Exception {
		super(context);

		tokens.expect("NativeExecute");
		Token token = tokens.next();
		if (token.isEnd()) {
			throw ParseErrors.create("Expected a native statement after 'NativeExecute', but statement ended prematurely.");
		}
		this.nativeStatement = token.text;

		// Peeks so the terminator is not consumed; anything other than end of input or a
		// terminator raises a parse error.
		token = tokens.peek();
		if ((!tokens.isEnd()) && (!token.equals(Token.TERMINATOR)))
			throw ParseErrors.create("Unexpected token encountered: [{0}].", new Object[] { token.text });
	}

	public String getNativeStatement() {
		return this.nativeStatement;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
	}

	@Override
	public Object clone() {
		NativeExecuteStatement stmt = new NativeExecuteStatement(null);
		stmt.copyFrom(this);
		return stmt;
	}

	@Override
	protected void copyFrom(BaseStatement value) {
		super.copyFrom(value);
		this.nativeStatement = ((NativeExecuteStatement) value).getNativeStatement();
	}
}
