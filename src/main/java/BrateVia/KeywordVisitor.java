package BrateVia;

/** What runs keywords: the script's context (ScriptContext implements it). */
public interface KeywordVisitor
{
	void setPosition(String position);

	void enter(KeywordNode node);

	void leave(KeywordNode node);

	void onError(KeywordNode node, ApiException error);

	/** The current output (the current item). */
	KeywordOutput getOutput();

	KeywordOutput createOutput();

	/**
	 * Runs the op with the input: each row it gives becomes the current item (and the item of the name, if
	 * one is given) while the body runs; with no body, the row goes to the output (null: the script's).
	 */
	void invoke(String op, KeywordOutput input, ScriptElement body, Operation output, String item) throws ApiException;
}
