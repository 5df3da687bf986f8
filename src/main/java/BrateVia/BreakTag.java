/*
 * Wraps a parsed node as a break tag that rejects attributes and, when processed, throws a
 * BreakSignal carrying the node.
 */
package BrateVia;

/**
 * Break tag: raises a break signal when processed. It takes no attributes.
 */
public class BreakTag implements Tag {

	static final TagDefinition breakDefinition = new TagDefinition("break", "rsb:break", "api:break", "arc:break");

	private String name = null;
	private TagNode element;

	public BreakTag(TagNode node) throws TagException {
		element = node;

		name = breakDefinition.resolveName(element);

		// A null attribute map and an empty one are both accepted.
		if (element.attributes == null || element.attributes.size() == 0) {
		} else {
			throw new TagException(getName(), getName() + " should not have any attributes.", this.element);
		}
	}


	@Override
	public void process(ProcessingContext context) throws AdsConfigException {
		context.setLocation(element.location);

		context.push(this);

		try {
			throw new BreakSignal(element);
		} finally {
			context.pop(this);
		}
	}


	public String getName() {
		return name;
	}
}
