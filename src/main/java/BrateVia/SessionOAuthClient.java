package BrateVia;

/** An OAuth client whose token is bound to a transport's session: resetting the session clears the client's. */
public abstract class SessionOAuthClient extends OAuthClient
{
	protected SessionOAuthClient(Object task, Object authorizeComponent)
	{
		super(task, authorizeComponent);
	}
}
