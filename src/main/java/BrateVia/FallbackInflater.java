package BrateVia;

/** The inflater ContentDecoder uses when it is not in stream mode: the same raw inflate. */
class FallbackInflater extends StreamInflater
{
}
