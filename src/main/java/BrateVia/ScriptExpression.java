package BrateVia;

import java.util.function.Supplier;

/**
 * The exp= condition of api:if, read once its [attr] parts are replaced: operands (numbers, 'quoted' or
 * "quoted" text, bare words), comparisons (== = != <> < > <= >=, numeric when both sides are numbers),
 * not/!, and/&&, or/|| and parentheses. It gives "true" or "false", or the operand when it is alone.
 */
public class ScriptExpression
{
	private static final String[] OPERATORS = { "==", "!=", "<>", "<=", ">=", "&&", "||", "=", "<", ">", "!", "(", ")" };
	private static final String COMPARISONS = " == = != <> < > <= >= ";
	private final Supplier<String> root;

	private final String text;
	private final ScriptElement element;

	private ScriptExpression(Supplier<String> root)
	{
		this.root = root;
		this.text = null;
		this.element = null;
	}

	/** An attribute's value of the element, its [attr | formatter] parts read when it is evaluated. */
	public ScriptExpression(String value, ScriptElement element)
	{
		this.root = null;
		this.text = value;
		this.element = element;
	}

	/** Reads the text; column is the column of its first character, for the error messages. */
	public static ScriptExpression parse(String text, int column) throws ExpressionException
	{
		Parser p = new Parser(text, column);
		p.next();
		Supplier<String> root = p.or();
		if (p.token != null) throw p.error("Unexpected " + p.token);
		return new ScriptExpression(root);
	}

	/** The value (the context is read only for an attribute value: a parsed expression has its attributes in its text already). */
	public String evaluate(ScriptContext context) throws ExpressionException
	{
		if (root != null) return root.get();
		try
		{
			return StringUtils.orDefault(ScriptEngine.eval(text, context, element), "");
		}
		catch (ExpressionException e)
		{
			throw e;
		}
		catch (AdsConfigException e)
		{
			throw new ExpressionException(e.getMessage());
		}
	}

	static boolean truth(String s)
	{
		return !(s.isEmpty() || s.equalsIgnoreCase("false") || s.equals("0"));
	}

	private static String bool(boolean b)
	{
		return b ? "true" : "false";
	}

	private static boolean compare(String op, String a, String b)
	{
		int c;
		try
		{
			c = Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch (NumberFormatException e)
		{
			c = a.compareTo(b);
		}
		switch (op)
		{
		case "==": case "=": return c == 0;
		case "!=": case "<>": return c != 0;
		case "<": return c < 0;
		case ">": return c > 0;
		case "<=": return c <= 0;
		default: return c >= 0;
		}
	}

	private static class Parser
	{
		final String text;
		final int column;
		int pos, start;
		String token;
		boolean operand;

		Parser(String text, int column)
		{
			this.text = text;
			this.column = column;
		}

		ExpressionException error(String message)
		{
			return new ExpressionException(message + " at column " + (column + start) + ".");
		}

		// Reads the next token: an operand (operand is true) or an operator; null at the end.
		void next() throws ExpressionException
		{
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
			start = pos;
			operand = true;
			if (pos >= text.length())
			{
				token = null;
				return;
			}
			char c = text.charAt(pos);
			if (c == '\'' || c == '"')
			{
				int end = text.indexOf(c, pos + 1);
				if (end < 0) throw error("The text lacks its closing quote");
				token = text.substring(pos + 1, end);
				pos = end + 1;
				return;
			}
			operand = false;
			for (String op : OPERATORS)
			{
				if (!text.startsWith(op, pos)) continue;
				token = op;
				pos += op.length();
				return;
			}
			while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && "()!=<>&|'\"".indexOf(text.charAt(pos)) < 0) pos++;
			if (pos == start) throw error("Unexpected " + c);
			String word = text.substring(start, pos).toLowerCase();
			operand = !word.equals("and") && !word.equals("or") && !word.equals("not");
			token = word.equals("and") ? "&&" : word.equals("or") ? "||" : word.equals("not") ? "!" : text.substring(start, pos);
		}

		boolean is(String op)
		{
			return !operand && op.equals(token);
		}

		Supplier<String> or() throws ExpressionException
		{
			Supplier<String> left = and();
			while (is("||"))
			{
				next();
				Supplier<String> a = left, b = and();
				left = () -> bool(truth(a.get()) || truth(b.get()));
			}
			return left;
		}

		Supplier<String> and() throws ExpressionException
		{
			Supplier<String> left = not();
			while (is("&&"))
			{
				next();
				Supplier<String> a = left, b = not();
				left = () -> bool(truth(a.get()) && truth(b.get()));
			}
			return left;
		}

		Supplier<String> not() throws ExpressionException
		{
			if (!is("!")) return comparison();
			next();
			Supplier<String> a = not();
			return () -> bool(!truth(a.get()));
		}

		Supplier<String> comparison() throws ExpressionException
		{
			Supplier<String> a = primary();
			if (operand || token == null || !COMPARISONS.contains(" " + token + " ")) return a;
			String op = token;
			next();
			Supplier<String> b = primary();
			return () -> bool(compare(op, a.get(), b.get()));
		}

		Supplier<String> primary() throws ExpressionException
		{
			if (token == null) throw error("The expression ends too soon");
			if (operand)
			{
				String value = token;
				next();
				return () -> value;
			}
			if (!token.equals("(")) throw error("Unexpected " + token);
			next();
			Supplier<String> inner = or();
			if (!is(")")) throw error("Missing )");
			next();
			return inner;
		}
	}
}
