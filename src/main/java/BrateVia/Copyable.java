/*
 * A Clause subtype that declares no members of its own.
 */
package BrateVia;

public interface Copyable extends Clause {
}
