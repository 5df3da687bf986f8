package BrateVia;

/** A growing buffer of response data: OutputBuffer under the name JsonPagedDataHandler uses. */
public class DataBuffer extends OutputBuffer
{
}
