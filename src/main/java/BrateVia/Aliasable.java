package BrateVia;

/** A term that has an alias. */
public interface Aliasable {
    String getAlias();
}
