package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServiceDocumentHandlerTest {

    private static ResponseRow row(String kind, String name) {
        ResponseRow r = new ResponseRow();
        r.set("odata:kind", kind);
        r.set("odata:name", name);
        return r;
    }

    @Test
    public void writesTheServiceDocument() throws Exception {
        RequestContext ctx = new RequestContext();
        // The schema name becomes the workspace title.
        ctx.setParam("odata:schema", "Ads");
        ResponseRow response = new ResponseRow();
        // xml:base is this link without its $metadata part.
        response.set("odata:link", "http://h/api.rsc/$metadata");
        ctx.setAttribute("_response", response);
        DataItem headers = new DataItem();
        headers.set("Accept", "application/xml");
        ctx.setAttribute("_httpheaders", headers);
        ServiceDocumentHandler h = new ServiceDocumentHandler();
        h.begin(ctx);
        h.processResponse(ctx, row("EntitySet", "Campaigns"));
        h.processResponse(ctx, row("Singleton", "Me"));
        // EntitySet rows become collections and Singleton rows become metadata:singleton, while
        // Function rows are left out.
        h.processResponse(ctx, row("Function", "F"));
        // Lines end in CRLF and nest by two spaces.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n<service xml:base=\"http://h/api.rsc/\" "
            + "xmlns:atom=\"http://www.w3.org/2005/Atom\" xmlns:app=\"http://www.w3.org/2007/app\" "
            + "xmlns:metadata=\"http://docs.oasis-open.org/odata/ns/metadata\" metadata:context=\"$metadata\" "
            + "xmlns=\"http://www.w3.org/2007/app\">\r\n  <workspace>\r\n    <atom:title>Ads</atom:title>\r\n"
            + "    <collection href=\"Campaigns\">\r\n      <atom:title>Campaigns</atom:title>\r\n    </collection>\r\n"
            + "    <metadata:singleton href=\"Me\">\r\n      <atom:title>Me</atom:title>\r\n    </metadata:singleton>\r\n"
            + "  </workspace>\r\n</service>\r\n", h.complete(ctx));
        // complete also sets the content type on the response row.
        assertEquals("application/xml;charset=utf-8", response.getValue("content-type"));
    }

    @Test
    public void aContextWithoutResponseGivesAnEmptyBase() throws Exception {
        // Neither begin nor a _response is needed; the base is then empty and no exception is
        // raised.
        RequestContext ctx = new RequestContext();
        ServiceDocumentHandler h = new ServiceDocumentHandler();
        h.processResponse(ctx, row("EntitySet", "A"));
        assertTrue(h.complete(ctx).contains("<service xml:base=\"\" "));
    }
}
