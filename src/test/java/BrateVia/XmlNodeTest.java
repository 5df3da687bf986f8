package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.junit.Test;

public class XmlNodeTest {

    private static DocumentTreeNode node(DocumentTreeNode parent, String name, String text) {
        DocumentTreeNode n = new DocumentTreeNode(parent, name, 1);
        n.setText(text);
        parent.appendChild(n);
        return n;
    }

    private static DocumentTreeNode order() {
        DocumentTreeNode root = new DocumentTreeNode(null, "order", 0);
        // The note sits between the two items. item[2] still finds B2, which shows the index
        // counts only siblings of that name.
        node(node(root, "item", ""), "sku", "A1");
        node(root, "note", "n");
        node(node(root, "item", ""), "sku", "B2");
        return root;
    }

    @Test
    public void selectPathFollowsOneBasedXPath() {
        DocumentTreeNode root = order();
        assertEquals("B2", root.selectPath(new StringTokenizer("/order/item[2]/sku", "/"), true, false).getText());
        assertEquals("B2", root.selectPath(new StringTokenizer("/order/item[last()]/sku", "/"), true, false).getText());
        // An index past the last match gives null rather than an error.
        assertNull(root.selectPath(new StringTokenizer("/order/item[9]", "/"), true, false));
    }

    @Test
    public void selectNodeFollowsZeroBasedDottedPath() {
        DocumentTreeNode root = order();
        // The dotted path is zero-based, so item[1] is the second item. XPath needs item[2] for
        // the same node.
        assertEquals("B2", root.selectNode(new PathTokenizer("$.item[1].sku")).getText());
        assertEquals("n", root.selectNode(new PathTokenizer("$.note")).getText());
    }

    @Test
    public void collectValuesFindsAttributesOfNamedDescendants() {
        XmlNode root = new XmlNode("a");
        XmlNode b = new XmlNode("b");
        XmlNode c = new XmlNode("c");
        c.addAttribute("id", "2");
        b.addAttribute("id", "1");
        b.addChild(c);
        root.addChild(b);
        root.addAttribute("id", "0");
        ArrayList<String> found = new ArrayList<String>();
        // Both calls add to the same list. A named search collects only the attributes of
        // descendants with that name (c's 2). With a null name only the root's own attribute (0)
        // is found, and b's is not.
        root.collectValues("c", "id", found);
        root.collectValues(null, "id", found);
        assertEquals("[2, 0]", found.toString());
    }
}
