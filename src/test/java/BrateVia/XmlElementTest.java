package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XmlElementTest {

    @Test
    public void readsJsonThroughXPathSettings() {
        XmlElement e = new XmlElement(null, null) { };
        e.load("{\"items\": [{\"id\": 1, \"name\": \"a\"}, {\"id\": 2, \"name\": \"b\\u00e9\"}], \"n\": null}");
        assertEquals("2", e.config("XChildCount"));
        // The index here is one-based: 2 selects the second item, the one with id 2.
        e.setIndexedPath("/json/items", 2, "");
        assertEquals("/json/items/[2]", e.config("XPath"));
        assertEquals("{\"id\": 2, \"name\": \"b\\u00e9\"}", e.config("XSubTree"));
        // Child indexes in config are zero-based, unlike the path index: [1] is the second child,
        // name.
        assertEquals("name", e.config("XChildName[1]"));
        assertEquals("bé", e.config("XChildXText[1]"));
        e.config("XPath=name");
        assertEquals("bé", e.config("XText"));
        // A path without a leading slash is resolved from the current element.
        assertEquals("", e.config("XParent"));
        e.config("XPath=/json");
        OutputBuffer out = new OutputBuffer();
        // A JSON null is read as the text "null". With the flag set, the same child is not read.
        assertTrue(e.readChildValue("n", false, out));
        assertEquals("null", out.getValue());
        // Reading a child value leaves XPath where it was.
        assertEquals("/json", e.getXPath());
        assertFalse(e.readChildValue("n", true, out));
    }

    @Test
    public void unknownPathIsAnError() {
        XmlElement e = new XmlElement(null, null) { };
        e.load("[1, 2]");
        try {
            // The array has only two items, so [3] does not exist.
            e.config("XPath=/json/[3]");
            fail();
        } catch (EdiException ex) {
            assertEquals(1011, ex.getCode());
        }
    }
}
