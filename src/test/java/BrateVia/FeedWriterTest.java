package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeedWriterTest {

    /**
     * Takes name/value pairs; an odd count runs past the end of the array.
     */
    private static DataItem item(String... pairs) {
        DataItem d = new DataItem();
        for (int i = 0; i < pairs.length; i += 2) {
            d.add(pairs[i], pairs[i + 1]);
        }
        return d;
    }

    @Test
    public void writesAnAtomFeedOfTheRows() throws Exception {
        OperationInfo op = new OperationInfo("Campaigns");
        op.columns.add(new ColumnInfo("Id", "", "string", true));
        op.columns.add(new ColumnInfo("Spend", "", "double", false));
        op.columns.add(new ColumnInfo("Created", "", "datetime", false));
        OperationRuntime rt = new OperationRuntime();
        rt.operations.put("Campaigns", op);
        // The last segment of odata:link names the set, and what precedes it becomes xml:base.
        ScriptState st = new ScriptState(rt, item("odata:title", "Campaigns", "odata:link", "http://h/api.rsc/Campaigns",
            "odata:version", "2.0", "atom:updated", "2024-01-02T00:00:00Z", "_opname", "Campaigns"));
        FeedWriter w = new FeedWriter();
        w.initialize(st);
        w.processRow(st, item("Id", "a&1", "Spend", "2.5", "Created", "2024-01-02 10:00:00"));
        // In this row Spend is empty and Created is absent.
        w.processRow(st, item("Id", "b", "Spend", ""));
        String xml = w.complete(st);
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\""
            + " xml:base=\"http://h/api.rsc/\" "));
        assertTrue(xml, xml.contains("<title type=\"text\">Campaigns</title>\n  <id>http://h/api.rsc/Campaigns/</id>\n"
            + "  <updated>2024-01-02T00:00:00Z</updated>\n  <info:info title=\"Campaigns\"><info:attr name=\"Id\" type=\"string\" key=\"true\"/>"));
        // The key goes into the entry id in quotes, with & escaped as &amp;.
        assertTrue(xml, xml.contains("<id>http://h/api.rsc/Campaigns('a&amp;1')</id>"));
        // The edit link is relative to xml:base.
        assertTrue(xml, xml.contains("<link rel=\"edit\" title=\"Campaigns\" href=\"Campaigns('b')\"/>"));
        assertTrue(xml, xml.contains("<d:Spend m:type=\"Edm.Double\">2.5</d:Spend>"));
        // The datetime is rewritten with a T between date and time.
        assertTrue(xml, xml.contains("<d:Created m:type=\"Edm.DateTime\">2024-01-02T10:00:00</d:Created>"));
        // An empty value is written as m:null rather than as an empty element.
        assertTrue(xml, xml.contains("<d:Spend m:type=\"Edm.Double\" m:null=\"true\"/>"));
        assertEquals(2, xml.split("<entry>").length - 1);
        // Entries are written by processRow; complete only closes the feed.
        assertTrue(xml, xml.endsWith("</entry>\n\n</feed>\n"));
    }

    @Test
    public void writesASingleAtomEntry() throws Exception {
        OperationRuntime rt = new OperationRuntime();
        // FormatAsEntry writes one entry with its own prolog and no feed wrapper.
        rt.options.add("FormatAsEntry");
        ScriptState st = new ScriptState(rt, item("odata:title", "Ads", "odata:link", "http://h/api.rsc/Ads",
            "odata:version", "2.0", "odata:key", "Id"));
        FeedWriter w = new FeedWriter();
        w.initialize(st);
        w.processRow(st, item("Id", "7", "Name", "x"));
        String xml = w.complete(st);
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>  <entry xmlns:d=\""
            + "http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns=\"http://www.w3.org/2005/Atom\""));
        assertTrue(xml, xml.contains("<id>http://h/api.rsc/Ads('7')</id>"));
        assertTrue(xml, xml.endsWith("</entry>\n") && !xml.contains("<feed"));
    }

    @Test
    public void writesAJsonFeedOfTheRows() throws Exception {
        // Version 4.0 selects JSON. odata:count together with odata:return_count puts @odata.count
        // in the output.
        ScriptState st = new ScriptState(new OperationRuntime(), item("odata:title", "Ads", "odata:link", "http://h/api.rsc/Ads",
            "odata:version", "4.0", "odata:count", "true", "odata:return_count", "2", "odata:key", "Id"));
        FacebookFeedWriter w = new FacebookFeedWriter();
        w.initialize(st);
        w.processRow(st, item("Id", "1", "Name", "say \"hi\""));
        w.processRow(st, item("Id", "2", "Name", "x/y"));
        // Quotes and forward slashes in values are escaped.
        assertEquals("{\"@odata.context\":\"http://h/api.rsc/$metadata#Ads\",\"@odata.count\":2,\"value\":["
            + "{\"Id\": \"1\", \"Name\": \"say \\\"hi\\\"\"}, {\"Id\": \"2\", \"Name\": \"x\\/y\"}]}", w.complete(st));
    }

    @Test
    public void anErrorReplacesTheFeed() throws Exception {
        ScriptState st = new ScriptState(new OperationRuntime(), item("odata:title", "Ads", "odata:callback", "cb"));
        FacebookFeedWriter w = new FacebookFeedWriter();
        w.initialize(st);
        w.processRow(st, item("Id", "1"));
        // The error discards the row already written. The output becomes the error object and the
        // status becomes 400.
        w.onError(st, new ServiceException("odata", "Bad \"filter\""));
        assertEquals("{\"error\":{\"code\":\"0\",\"message\":\"Bad \\\"filter\\\"\"}}", w.complete(st));
        assertEquals("400", st.getItem("_response").getValue("statuscode"));
    }
}
