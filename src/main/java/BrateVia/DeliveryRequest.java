package BrateVia;

/**
 * The DeliveryRequest class is used to create a delivery request message.
 * <p/>
 */
public class DeliveryRequest extends XmlRequestBuilder
{
    private OutputBuffer content = new OutputBuffer();
    private OutputBuffer secureTransport = new OutputBuffer();
    private OutputBuffer dateTime = new OutputBuffer();
    private OutputBuffer receiverDomain = new OutputBuffer();
    private OutputBuffer receiverId = new OutputBuffer();
    private OutputBuffer receiverLocation = new OutputBuffer();
    private OutputBuffer senderDomain = new OutputBuffer();
    private OutputBuffer senderId = new OutputBuffer();
    private OutputBuffer senderLocation = new OutputBuffer();
    private OutputBuffer trackingId = new OutputBuffer();
    private boolean valid = true;


    /**
     * Creates a delivery request object.
     *
     * @param app	The owner object.
     */
    public DeliveryRequest(Object app)
    {
        super(app,"Delivery");
        initialize();
    }


    /**
     * Resets the request to its initial state.
     * <p/>
     */
    protected void initialize()
    {
        try
        {
            setSecureTransport(true);
            setDateTime("");
            setReceiverDomain("DUNS");
            setReceiverId("");
            setReceiverLocation("");
            setSenderDomain("DUNS");
            setSenderId("");
            setSenderLocation("");
            setTrackingId("");
        }
        catch (EdiException ignore)
        {
            return;
        }
        finally
        {
            super.clearModified();
        }
    }


    /**
     * Builds the XML request by inserting data items at the appropriate path
     * locations.
     *
     * @throws EdiException If an error occurs while processing the request.
     */
    @Override
    protected void populate()
            throws EdiException
    {
        writeValue(secureTransport,"/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator",true);
        writeValueAt(dateTime,"/DeliveryHeader/messageDateTime/DateTimeStamp","../..",true);

        setPartner("messageReceiverIdentification",receiverDomain,receiverId,receiverLocation);
        if (!receiverDomain.hasValue("DUNS"))
            throw new EdiException(3008,"Unknown value for message receiver domain.");

        setPartner("messageSenderIdentification",senderDomain,senderId,senderLocation);
        if (!senderDomain.hasValue("DUNS"))
            throw new EdiException(3008,"Unknown value for message sender domain.");

        writeValue(trackingId,"/DeliveryHeader/messageTrackingID/InstanceIdentifier",true);
    }


    /**
     * Constructs a Partner section in the request, and sets its values.
     *
     * @param path			The base path for the Partner identification.
     * @param domain	The id domain.
     * @param id		The id value.
     * @param location	The id location.
     * @throws EdiException If a processing error occurs.
     */
    private void setPartner(String path, OutputBuffer domain, OutputBuffer id, OutputBuffer location)
            throws EdiException
    {
        moveTo(path + "/PartnerIdentification",true);
        if (moveTo("domain",false))
        {
            writeValueAt(domain,"FreeFormText/","../..",true);
        }
        else
        {
            domain.setValue("DUNS");
        }
        writeValueAt(id,"GlobalBusinessIdentifier","..",true);
        if (moveTo("locationID/Value",false))
        {
            location.setValue(getCurrentText());
            moveTo("../..",true);
        }
        moveTo("../..",true);
    }


    /**
     * Sets the delivery content.
     *
     * @param value The current delivery content: the header XML that the request starts from.
     */
    public void setContent(String value)
    {
        setValue(content,value);
        load(value);
    }


    /**
     * Sets whether the request is valid.
     *
     * @param value The new valid state.
     */
    public void setValid(boolean value)
    {
        valid = value;
    }


    /**
     * Sets the delivery date and time.
     *
     * @param value	The new delivery date and time,
     * @throws EdiException				If an error occurs while setting the value.
     */
    public void setDateTime(String value) throws EdiException
    {
        setValue(dateTime,value);
    }


    /**
     * Sets the receiver id.
     *
     * @param value	The new receiver id,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setReceiverId(String value) throws EdiException
    {
        setValue(receiverId,value);
    }


    /**
     * Sets the receiver domain.
     *
     * @param value	The new receiver domain,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setReceiverDomain(String value) throws EdiException
    {
        setValue(receiverDomain,value);
    }


    /**
     * Sets the receiver location.
     *
     * @param value	The new receiver location,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setReceiverLocation(String value) throws EdiException
    {
        setValue(receiverLocation,value);
    }


    /**
     * Sets the sender id.
     *
     * @param value	The new sender id,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSenderId(String value) throws EdiException
    {
        setValue(senderId,value);
    }


    /**
     * Sets the sender domain.
     *
     * @param value	The new sender domain,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSenderDomain(String value) throws EdiException
    {
        setValue(senderDomain,value);
    }


    /**
     * Sets the sender location.
     *
     * @param value	The new sender location,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSenderLocation(String value) throws EdiException
    {
        setValue(senderLocation,value);
    }


    /**
     * Sets the tracking id.
     *
     * @param value	The new tracking id,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setTrackingId(String value) throws EdiException
    {
        setValue(trackingId,value);
    }


    /**
     * Sets the secure transport state.
     *
     * @param value	The new secure transport state,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSecureTransport(boolean value) throws EdiException
    {
        setFlag(secureTransport,value);
    }
}
