package BrateVia;

/**
 * History of an LZ coder: the state number summing up the kinds of the last packets
 * (literal, match, repeat), 0 at the start.
 */
final class LzHistory {

    int state;

}
