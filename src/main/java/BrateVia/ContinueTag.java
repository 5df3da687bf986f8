/*
 * Script tag that rejects any attributes when constructed and, when executed, records its location
 * and throws ContinueSignal out of execute, exiting the tag on the way out.
 */
package BrateVia;

public class ContinueTag implements ScriptTag {

  private ScriptElement element;
  private String tagName = null;

  static final TagNames CONTINUE_TAG = new TagNames("continue", "rsb:continue", "api:continue", "arc:continue");

  public ContinueTag(ScriptElement element) throws TagException {
    this.element = element;
    tagName = CONTINUE_TAG.resolve(element);
    if (element.attributes != null && element.attributes.size() != 0) {
      throw new TagException(getTagName(), getTagName() + " should not have any attributes.", this.element);
    }
  }

  @Override
  public void execute(ScriptContext jobContext) throws AdsConfigException {
    jobContext.setLocation(element.location);
    jobContext.enterTag(this);

    try {
      // The finally block calls exitTag before the signal leaves execute, so every enterTag here
      // is paired with an exitTag.
      throw new ContinueSignal(element);
    }
    finally {
      jobContext.exitTag(this);
    }
  }

  public String getTagName() {
    return tagName;
  }
}
