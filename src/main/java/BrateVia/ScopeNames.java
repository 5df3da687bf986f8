package BrateVia;

/** AccountUtil under the name the service document uses. */
public class ScopeNames extends AccountUtil
{
}
