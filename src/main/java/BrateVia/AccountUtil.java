package BrateVia;

/** The account a request is served for, appended to the service's base URL as "@account/". */
public class AccountUtil
{
    /** The context's "account" object or input, null when there is no context or account. */
    public static String getAccountName(RequestContext context)
    {
        Object account = context == null ? null : context.getAttribute("account");
        return account == null ? null : account.toString();
    }

    public static String nameOf(RequestContext context)
    {
        return getAccountName(context);
    }
}
