package BrateVia;

/** Base of the resolvers. */
public abstract class BaseResolver implements Resolver {
}
