/*
 * Interface extending ComponentContext without declaring any members of its own.
 */
package BrateVia;

public interface OAuthContext extends ComponentContext {

    
}
