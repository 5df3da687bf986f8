/*
 * Builds a keyword tree node from a KeywordSpec, turning each spec entry into a KeywordParam
 * stored under its key, and lets a KeywordVisitor walk it. accept brackets the walk with enter and
 * leave. visitChildren evaluates the parameters in sorted key order into a fresh output, links
 * that output to the visitor's earlier one, and invokes the visitor with the node's description.
 */
package BrateVia;

import java.util.Enumeration;
import java.util.HashMap;

public class KeywordNode implements KeywordVisitable {
    static final Keyword ALIAS = new Keyword("alias", null, null, null);
    private String name = null;
    private KeywordSpec keywordSpec;
    protected HashMap<String, KeywordParam> children = new HashMap();
    protected String description = "";

    public KeywordNode(KeywordSpec spec) throws KeywordParseException {
        keywordSpec = spec;
        name = ALIAS.resolve(keywordSpec);
        description = KeywordRegistry.getDescriptions().get(keywordSpec.getName());
        try {
            Enumeration e = spec.entries.elements();
            while (e.hasMoreElements()) {
                KeywordEntry entry = (KeywordEntry) e.nextElement();
                String entryKey = entry.getKey();
                String entryValue = entry.getValue();
                // A repeated entry key replaces the earlier parameter in the map.
                children.put(entryKey, new KeywordParam(entryValue, keywordSpec));
            }
        } catch (ApiException ex) {
            // A failure while building a parameter is rethrown as a parse error that carries the
            // resolved name and the spec.
            throw new KeywordParseException(name, "Unable to parse keyword: " + ex.getMessage(), keywordSpec);
        }
    }

    @Override
    public void accept(KeywordVisitor e) throws ApiException {
        e.setPosition(keywordSpec.position);
        e.enter(this);
        try {
            visitChildren(this, e);
        } catch (ApiException ex) {
            e.onError(this, ex);
            throw ex;
        } finally {
            // leave runs even when a child fails, and on failure it runs after onError has seen
            // the error.
            e.leave(this);
        }
    }

    public static void visitChildren(KeywordNode node, KeywordVisitor e) throws ApiException {
        KeywordOutput previousOutput = e.getOutput();
        KeywordOutput keywordOutput = e.createOutput();
        // Sorting the keys gives a fixed evaluation order, which HashMap iteration order does not
        // provide.
        Enumeration elements = StringUtils.sortedKeys(node.children);
        while (elements.hasMoreElements()) {
            String keywordKey = (String) elements.nextElement();
            KeywordParam param = node.children.get(keywordKey);
            keywordOutput.put(keywordKey, param.evaluate(e));
        }
        // The parent link is set only after all parameters have been evaluated.
        keywordOutput.setParent(previousOutput);
        e.invoke(node.description, keywordOutput, null, null, null);
    }
}
