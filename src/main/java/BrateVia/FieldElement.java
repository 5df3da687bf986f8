package BrateVia;

/** A value that writes itself as DER. */
abstract class FieldElement {

  public abstract void serialize(EncodingBuffer s) throws EdiException;
}
