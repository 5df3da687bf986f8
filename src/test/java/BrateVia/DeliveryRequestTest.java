package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DeliveryRequestTest {

    @Test
    public void buildsTheDeliveryHeader() {
        DeliveryRequest r = new DeliveryRequest(null);
        r.setDateTime("20240102T103000.000Z");
        r.setReceiverId("123456789");
        r.setSenderId("987654321");
        r.setTrackingId("T-1");
        String partner = "<PartnerIdentification><GlobalBusinessIdentifier>%s</GlobalBusinessIdentifier></PartnerIdentification>";
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeliveryHeader>"
            + "<isSecureTransportRequired><AffirmationIndicator>Yes</AffirmationIndicator></isSecureTransportRequired>"
            + "<messageDateTime><DateTimeStamp>20240102T103000.000Z</DateTimeStamp></messageDateTime>"
            + "<messageReceiverIdentification>" + String.format(partner, "123456789") + "</messageReceiverIdentification>"
            + "<messageSenderIdentification>" + String.format(partner, "987654321") + "</messageSenderIdentification>"
            + "<messageTrackingID><InstanceIdentifier>T-1</InstanceIdentifier></messageTrackingID></DeliveryHeader>",
            r.getRequest());
    }

    @Test
    public void onlyDunsDomainsAreAccepted() {
        DeliveryRequest r = new DeliveryRequest(null);
        r.load("<DeliveryHeader><messageReceiverIdentification><PartnerIdentification><domain><FreeFormText>DUNS"
            + "</FreeFormText></domain></PartnerIdentification></messageReceiverIdentification></DeliveryHeader>");
        r.setReceiverDomain("GLN");
        try {
            r.getRequest();
            fail();
        } catch (EdiException e) {
            assertEquals(3008, e.getCode());
        }
    }

    @Test
    public void startsFromTheGivenContent() {
        DeliveryRequest r = new DeliveryRequest(null);
        r.setContent("<!DOCTYPE DeliveryHeader SYSTEM \"DeliveryHeader_MS_V02_00.dtd\"><DeliveryHeader><messageReceiverIdentification>"
            + "<PartnerIdentification><GlobalBusinessIdentifier>1</GlobalBusinessIdentifier><locationID><Value>Dock 4</Value>"
            + "</locationID></PartnerIdentification></messageReceiverIdentification></DeliveryHeader>");
        r.setTrackingId("T-2");
        String request = r.getRequest();
        assertTrue(request, request.contains("<locationID><Value>Dock 4</Value></locationID>"));
        assertTrue(request, request.contains("<InstanceIdentifier>T-2</InstanceIdentifier>"));
    }
}
