/*
 * Encodes a tag-48 repeated field by serializing each ExtensionEntry into a scratch buffer,
 * wrapping that buffer in the tag, and appending the result to the caller's stream.
 */
package BrateVia;

class ExtensionsField extends RepeatedField {
  
  public ExtensionsField() {
    tag = 48;
  }
  
  @Override
  public void serialize(EncodingBuffer s) throws EdiException {
    EncodingBuffer fieldStream = new EncodingBuffer();
    for (int i = 0; i < items.size(); i++) {
      // The first item that is not an ExtensionEntry throws error 222 before anything reaches s.
      if (items.get(i) instanceof ExtensionEntry == false) {
        throw new EdiException(222, "Type validation error in Extensions.");
      }
      ((ExtensionEntry)items.get(i)).serialize(fieldStream);
    }
    fieldStream.wrapInTag(tag);
    s.write(fieldStream.toByteArray());
  }
  
  @Override
  protected FieldElement newItem() {
    return new ExtensionEntry();
  }
}
