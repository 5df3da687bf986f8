package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** A SEQUENCE OF (or SET OF, by tag) items of one kind. */
abstract class RepeatedField extends FieldElement {

  protected int tag;
  protected List<FieldElement> items = new ArrayList<FieldElement>();

  protected abstract FieldElement newItem();

  /** Adds a new, empty item and returns it. */
  public FieldElement addItem() {
    FieldElement item = newItem();
    items.add(item);
    return item;
  }
}
